/*
 * Adapts the Twitter SDK to the same channel interface. doInit reads the consumer key and secret,
 * initializes the SDK, and creates one auth client and one callback; the callback reports to
 * whatever listener doLogin stored last. doLogin starts authorization with that pair, and
 * doActivityResult hands the activity result to the auth client so it can finish and fire the
 * callback. Session queries and logout go to the SDK's session manager instead of the auth client.
 */
package io.lorrerel.channel.twitter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.lorrerel.channel.LorreRelChannelInterface;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;

public class LorreRelTwitter implements LorreRelChannelInterface {

    /**
     * Read by the callback built in doInit when authorization finishes; each doLogin overwrites
     * it.
     */
    LorreRelChannelListener loginListener;

    /**
     * Both stay null if doInit returns early or throws before assigning them, which doLogin and
     * doActivityResult check.
     */
    TwitterAuthClient authClient;
    Callback<TwitterSession> callback;

    public LorreRelTwitter() {
        Log.i("version", "LorreRelTwitter : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_twitter_version));
    }

    @Override
    public void doInit(@NonNull Activity activity) {
        try {
            String consumerKey = activity.getResources().getString(R.string.lorrerel_twitter_consumerkey);
            String consumerSecret = activity.getResources().getString(R.string.lorrerel_twitter_consumersecret);

            // Both values are needed; with either one empty the SDK is not initialized and
            // authClient and callback stay null.
            if (TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)) {
                LorreRel.getInstance().safetyToast("LorreRelTwitter initialization failed. Please check the value both lorrerel_twitter_consumerkey and lorrerel_twitter_consumersecret in build.gradle");
                return;
            }

            TwitterConfig config = new TwitterConfig.Builder(activity)
                    .logger(new DefaultLogger(Log.DEBUG))
                    .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
                    .build();
            // Initialization comes before the auth client is created below.
            Twitter.initialize(config);

            authClient = new TwitterAuthClient();
            callback = new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    if (result != null && result.data != null) {
                        LorreRelLog.d("success - " + result.data.getUserName() + ", " + result.data.getUserId());
                    }
                    // Success reports an empty string even when result or its data is null; user
                    // details come later from doLocalUser.
                    if (loginListener != null) loginListener.onSuccess("");
                }

                @Override
                public void failure(TwitterException exception) {
                    if (exception != null) {
                        LorreRelLog.e(exception.getMessage(), exception);
                        if (loginListener != null) loginListener.onFailure(new LorreRelError(2003, exception.getMessage()));
                    } else {
                        if (loginListener != null) loginListener.onFailure(new LorreRelError(2003, "login failed with exception is null."));
                    }
                }
            };
        } catch (Exception e) {
            // Anything not yet assigned stays null, so a later doLogin reports 2003.
            LorreRelLog.e("LorreRelTwitter init failed!", e);
        }
    }

    @Override
    public void doLogin(@NonNull  Activity activity, @NonNull int requestCode, @NonNull LorreRelChannelListener listener) {
        LorreRelLog.d("doLogin - " + requestCode);

        loginListener = listener;

        if (authClient == null) {
            if (loginListener != null) loginListener.onFailure(new LorreRelError(2003, "authClient is null"));
            else LorreRelLog.e("authClient is null");
            return;
        }

        if (callback == null || activity == null) {
            if (loginListener != null) loginListener.onFailure(new LorreRelError(2003, "callback or activity is null"));
            else LorreRelLog.e("callback or activity is null");
            return;
        }

        // The outcome arrives later through the callback, once doActivityResult passes the result
        // to authClient.
        authClient.authorize(activity, callback);
    }

    @Override
    public void doLocalUser(@NonNull Activity activity, @NonNull LorreRelListener listener) {
        LorreRelLog.d("doLocalUser");
        try {
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            // If getActiveSession returns null, this call throws and the catch turns it into a
            // 2003 failure.
            TwitterAuthToken authToken = session.getAuthToken();
            // The numeric user id becomes text by string concatenation; picture URL and the fourth
            // field are empty.
            listener.onSuccess(new LorreRelUserInfo("" + session.getUserId(), session.getUserName(), "", "", authToken.token));
        } catch (Exception e) {
            LorreRelLog.e("doLocalUser failed!", e);
            if(listener != null) listener.onFailure(new LorreRelError(2003, e.getMessage()));
        }
    }

    @Override
    public void doLogout(@NonNull Activity activity, @NonNull LorreRelListener listener) {
        LorreRelLog.d("doLogout");
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        // Success is reported right after the session is cleared, with no check of the result.
        if (listener != null) listener.onSuccess("");
    }

    @Override
    public void doUnregister(@NonNull Activity activity) {
        LorreRelLog.d("doUnregister");
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    @Override
    public boolean doValidLogin(@NonNull Activity activity) {
        LorreRelLog.d("doValidLogin");
        try {
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            // Counts as logged in when an active session exists and its auth token is non-null;
            // the token is not checked further.
            return session != null && session.getAuthToken() != null;
        } catch (Exception e) {
            LorreRelLog.e("doValidLogin", e);
        }

        return false;
    }

    @Override
    public boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LorreRelLog.e("onActivityResult - requestCode : " + requestCode + ", resultCode : " + resultCode);
        if (authClient == null) {
            LorreRelLog.e("authClient is null. something wrong.");
            return false;
        }

        // Only the auth client's own request code is handled; false tells the caller the result
        // was not handled here.
        if (requestCode == authClient.getRequestCode()) {
            authClient.onActivityResult(requestCode, resultCode, data);
            return true;
        } else {
            return false;
        }
    }
}
