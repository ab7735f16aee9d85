// Stand-in for LINE Login's LineLoginApi (a sign-in service, not available here). LINE's login
// screen answers with no intent when cancelled, an "error" extra when it failed, or the signed-in
// user's "access_token", "user_id", "display_name", "status_message" and "picture_url".
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(ACTION_LOGIN).putExtra("channel_id", channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null);
        }
        String error = intent.getStringExtra("error");
        if (error != null) {
            return new LineLoginResult(LineApiResponseCode.SERVER_ERROR, null, null, new LineApiError(error));
        }

        String pictureUrl = intent.getStringExtra("picture_url");
        LineLoginResult result = new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(intent.getStringExtra("user_id"), intent.getStringExtra("display_name"),
                        intent.getStringExtra("status_message"), pictureUrl == null ? null : Uri.parse(pictureUrl)),
                new LineCredential(new LineAccessToken(intent.getStringExtra("access_token"))), null);
        LineApiClient.setSession(result);
        return result;
    }
}
