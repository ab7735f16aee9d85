// Stand-in for LINE Login's LineApiClient (a sign-in service, not available here): it reads and
// clears the session that the last successful login made. With no session, each call fails.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LineApiClient {
    private static volatile LineLoginResult session;

    public static void setSession(LineLoginResult login) {
        session = login;
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineLoginResult current = session;
        return new LineApiResponse<>(current == null ? null : current.getLineCredential().getAccessToken());
    }

    public LineApiResponse<LineProfile> getProfile() {
        LineLoginResult current = session;
        return new LineApiResponse<>(current == null ? null : current.getLineProfile());
    }

    public LineApiResponse<?> logout() {
        LineLoginResult ended = session;
        session = null;
        return new LineApiResponse<>(ended);
    }
}
