package io.lorrerel.channel;

/**
 * A channel's login request code is its ordinal() + 39720.
 */
public enum LorreRelChannelType {
    LINE
}
