/*
 * Immutable pair of a numeric code and a message, passed to a listener's onFailure.
 */
package io.lorrerel.common;

public class LorreRelError {
    private final int code;
    private final String message;

    public LorreRelError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
