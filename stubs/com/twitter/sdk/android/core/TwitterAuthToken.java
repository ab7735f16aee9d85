// Stand-in for Twitter Kit's TwitterAuthToken (a sign-in service, not available here).
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;

    public TwitterAuthToken(String token) {
        this.token = token;
    }
}
