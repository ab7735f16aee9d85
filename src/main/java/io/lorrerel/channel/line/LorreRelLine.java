/*
 * Adapts the LINE login SDK to the shared channel interface. doInit builds one static
 * LineApiClient from the channel id resource, and every other operation first checks that client
 * and reports 2003 or false when it is missing. Login spans two calls: doLogin stores the listener
 * and starts the LINE login activity, and doActivityResult later reads the returned intent and
 * reports success, cancel or failure to that stored listener. Profile lookup and logout run as
 * AsyncTasks, which call the client on a background thread and report to the caller's listener in
 * onPostExecute.
 */
package io.lorrerel.channel.line;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import io.lorrerel.channel.LorreRelChannelInterface;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LorreRelLine implements LorreRelChannelInterface {
    /**
     * Static, so every instance shares it; it stays null until doInit succeeds, and that null is
     * what every other method checks.
     */
    private static LineApiClient lineApiClient = null;

    /**
     * Set by doLogin and read when the login result arrives in doActivityResult; a second doLogin
     * before that result replaces it, so only the latest caller hears the outcome.
     */
    private LorreRelChannelListener loginListener;

    public LorreRelLine() {
        Log.i("version", "LorreRelLine : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_line_version));
    }

    @Override
    public void doInit(@NonNull Activity activity) {
        String channelId = activity.getResources().getString(R.string.lorrerel_line_channelid);
        // An empty channel id stops here with a toast and leaves the client null, so later calls
        // report 2003 or return false.
        if (TextUtils.isEmpty(channelId)) {
            LorreRel.getInstance().safetyToast("LorreRelLine initialization failed. Please check the value lorrerel_line_channelid in build.gradle");
            return;
        }

        // The channel id resource is read a second time here and gives the same value checked
        // above.
        lineApiClient = new LineApiClientBuilder(LorreRel.getInstance().getApplicationContext(),
                activity.getResources().getString(R.string.lorrerel_line_channelid)).build();
    }

    @Override
    public void doLogin(@NonNull Activity activity, @NonNull int requestCode, @NonNull LorreRelChannelListener listener) {
        LorreRelLog.d("doLogin - " + requestCode);
        try {
            // Stored before the null check so doActivityResult can reach it later; the early
            // failure below is delivered straight to it.
            this.loginListener = listener;

            if (lineApiClient == null) {
                if (loginListener != null) loginListener.onFailure(new LorreRelError(2003, "lineApiClient is null"));
                return;
            }

            Intent loginIntent = LineLoginApi.getLoginIntent(
                    activity,
                    activity.getResources().getString(R.string.lorrerel_line_channelid));

            // The result must be forwarded from the activity to doActivityResult, which only
            // accepts LorreRelChannelType.LINE.ordinal() + 39720 as the request code and ignores
            // results under any other code.
            activity.startActivityForResult(loginIntent, requestCode);
        } catch (Exception e) {
            // An exception is only logged, so in that case the listener is never called.
            LorreRelLog.e("ERROR", e);
        }

    }

    @Override
    public void doLocalUser(@NonNull Activity activity, @NonNull LorreRelListener listener) {
        LorreRelLog.d("doLocalUser");
        if (lineApiClient == null) {
            if (listener != null) listener.onFailure(new LorreRelError(2003, "lineApiClient is null"));
            return;
        }

        // Profile and token lookups run on a background thread; the listener hears the result in
        // onPostExecute.
        new LocalUserApiTask(activity, listener).execute();
    }

    @Override
    public void doLogout(@NonNull Activity activity, @NonNull LorreRelListener listener) {
        LorreRelLog.d("doLogout");
        if (lineApiClient == null) {
            if (listener != null) listener.onFailure(new LorreRelError(2003, "lineApiClient is null"));
            return;
        }

        new LogoutApiTask(activity, listener).execute();
    }

    @Override
    public void doUnregister(@NonNull Activity activity) {
        LorreRelLog.d("doUnregister");
        if (lineApiClient == null) {
            LorreRelLog.e("lineApiClient is null");
            return;
        }

        // Same logout as doLogout but with no listener, so the outcome shows only in the log.
        new LogoutApiTask(activity, null).execute();
    }

    @Override
    public boolean doValidLogin(@NonNull Activity activity) {
        LorreRelLog.d("doValidLogin");
        if (lineApiClient == null) {
            LorreRelLog.e("lineApiClient is null");
            return false;
        }

        LineApiResponse<LineAccessToken> response = lineApiClient.getCurrentAccessToken();
        // Logged in only when a current token is returned successfully and its string is
        // non-empty.
        return response != null && response.isSuccess() && !TextUtils.isEmpty(response.getResponseData().getAccessToken());
    }

    @Override
    public boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LorreRelLog.d("onActivityResult - requestCode : " + requestCode + ", resultCode : " + resultCode);
        // A false return tells the caller this channel did not handle the result.
        if (requestCode != LorreRelChannelType.LINE.ordinal() + 39720) {
            return false;
        }

        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

        LorreRelLog.d("response code - " + result.getResponseCode());
        switch (result.getResponseCode()) {
            case SUCCESS:
                // Login successful
                String accessToken = result.getLineCredential().getAccessToken().getAccessToken();
                // Logs only whether a token arrived, never the token itself.
                LorreRelLog.d("accessToken - " + (TextUtils.isEmpty(accessToken) ? "empty" : "received"));

                if (!TextUtils.isEmpty(accessToken)) {
                    LorreRelLog.d("getDisplayName - " + result.getLineProfile().getDisplayName());
                    LorreRelLog.d("getStatusMessage - " + result.getLineProfile().getStatusMessage());
                    LorreRelLog.d("getUserId - " + result.getLineProfile().getUserId());
                    LorreRelLog.d("getPictureUrl - " + result.getLineProfile().getPictureUrl());

                    // Success carries an empty string; profile and token are fetched later through
                    // doLocalUser.
                    if (loginListener != null) loginListener.onSuccess("");
                } else {
                    if (loginListener != null) loginListener.onFailure(new LorreRelError(2003, "Login was succeeded but can not get accesstoken"));
                }

                break;

            case CANCEL:
                // Login canceled by user
                LorreRelLog.e("LINE Login Canceled by user.");
                if (loginListener != null) loginListener.onCancel();
                break;

            default:
                // Login failed due to other error
                LorreRelLog.e("Login FAILED! - " + result.getErrorData().getMessage());
                // The message goes through getErrorDescription, so a JSON error body is reduced to
                // its error_description text.
                if (loginListener != null) loginListener.onFailure(new LorreRelError(2003, getErrorDescription(result.getErrorData())));
        }

        return true;
    }

    /**
     * Returns the error_description field when the message parses as a JSON object with a
     * non-empty value, otherwise the raw message. For example,
     * {"error":"x","error_description":"y"} gives y, {"error":"x"} gives the whole message because
     * optString returns an empty string, and plain text gives itself after the parse error is
     * logged.
     */
    private String getErrorDescription(LineApiError error) {
        String errorDescription = error.getMessage();

        try {
            JSONObject responseJson = new JSONObject(error.getMessage());
            errorDescription = responseJson.optString("error_description");
            if (TextUtils.isEmpty(errorDescription)) {
                errorDescription = error.getMessage();
            }
        } catch (JSONException e) {
            LorreRelLog.e("getErrorDescription error", e);
        }

        return errorDescription;
    }

    /**
     * Builds a LorreRelUserInfo from the profile and the current access token; the listener gets
     * 2007 when either one is missing.
     */
    private class LocalUserApiTask extends AsyncTask<Void, Void, LineProfile> {

        private LorreRelListener listener;

        public LocalUserApiTask(Activity activity, LorreRelListener listener) {
            this.listener = listener;
        }

        @Override
        protected LineProfile doInBackground(Void... param) {
            LorreRelLog.d("doInBackground");
            if (lineApiClient == null) return null;
            LineApiResponse<LineProfile> response = lineApiClient.getProfile();
            // A failed profile response becomes null, which onPostExecute reports as 2007.
            return response.isSuccess() ? response.getResponseData() : null;
        }

        @Override
        protected void onPostExecute(LineProfile profile) {
            LorreRelLog.d("onPostExecute - " + profile);
            if (lineApiClient == null) {
                if (listener != null) listener.onFailure(new LorreRelError(2007, "login was failed! something wrong."));
                return;
            }
            // The token is read after the profile arrives; a profile without a non-empty token
            // counts as a failure.
            LineApiResponse<LineAccessToken> tokenResponse = lineApiClient.getCurrentAccessToken();
            String accessToken = tokenResponse.isSuccess() ? tokenResponse.getResponseData().getAccessToken() : null;
            if (profile != null && !TextUtils.isEmpty(accessToken)) {
                // A missing picture URL becomes an empty string, and the fourth field is always
                // empty here.
                if (listener != null) listener.onSuccess(new LorreRelUserInfo(profile.getUserId(), profile.getDisplayName(), profile.getPictureUrl() == null ? "" : profile.getPictureUrl().toString(), "", accessToken));
            } else {
                if (listener != null) listener.onFailure(new LorreRelError(2007, "login was valid but can not get user profile"));
            }
        }
    }

    /**
     * A failed logout response or any exception from logout turns into false and is reported as
     * 2003. The listener is null when this runs from doUnregister.
     */
    private class LogoutApiTask extends AsyncTask<Void, Void, Boolean> {

        private LorreRelListener listener;

        public LogoutApiTask(Activity activity, LorreRelListener listener) {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            LorreRelLog.d("doInBackground");
            if (lineApiClient == null) return false;

            try {
                return lineApiClient.logout().isSuccess();
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean response) {
            LorreRelLog.d("onPostExecute - " + response);
            if (lineApiClient == null) {
                if (listener != null) listener.onFailure(new LorreRelError(2003, "logout was failed! something wrong."));
                return;
            }

            // doInBackground only returns true or false, so this unboxing never meets null.
            if (response) {
                if (listener != null) listener.onSuccess("");
            } else {
                if (listener != null) listener.onFailure(new LorreRelError(2003, "logout was failed! something wrong. 2"));
            }
        }
    }

}
