// Stand-in for LINE Login's LineApiResponseCode (a sign-in service, not available here).
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    SERVER_ERROR
}
