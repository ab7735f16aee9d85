/*
 * Adds a cancel callback to the success and failure pair.
 */
package io.lorrerel.channel;

import io.lorrerel.common.LorreRelListener;

public interface LorreRelChannelListener extends LorreRelListener {
    void onCancel();
}
