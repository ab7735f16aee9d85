// Stand-in for Twitter Kit's DefaultLogger (a sign-in service, not available here): this stand-in
// logs nothing of its own.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    public DefaultLogger(int logLevel) {
    }
}
