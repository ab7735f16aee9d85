// Stand-in for Twitter Kit's TwitterException (a sign-in service, not available here).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
