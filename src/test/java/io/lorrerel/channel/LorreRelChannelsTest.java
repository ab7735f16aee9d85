/*
 * Tests the LINE and Twitter channels through the instances MainActivity created. Logins are
 * answered by feeding a result Intent back to the activity, so each answer takes the same
 * onActivityResult path as a real one. A Recorder captures which listener callback ran. LINE
 * answers local-user and logout requests from a background task, so those cases poll the main
 * looper, while Twitter answers at once. The tests cover login success, cancel and error codes,
 * user data, logout, unregister, validity, request-code routing and channels whose ids are empty.
 */
package io.lorrerel.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.gallerix.main.MainActivity;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.lorrerel.channel.line.LorreRelLine;
import io.lorrerel.channel.twitter.LorreRelTwitter;
import io.lorrerel.common.LorreRelError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LorreRelChannelsTest {
    /**
     * LINE's ordinal is 0, so this is 39720.
     */
    private static final int LINE_CODE = LorreRelChannelType.LINE.ordinal() + 39720;

    /**
     * Built per test, so every test gets channels that onCreate has just initialised.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final LorreRelChannelInterface line = activity.getLineChannel();
    private final LorreRelChannelInterface twitter = activity.getTwitterChannel();

    /** Records what a channel reports. */
    static class Recorder implements LorreRelChannelListener {
        Object success;
        LorreRelError failure;
        boolean cancelled;

        public void onSuccess(Object result) { success = result; }
        public void onFailure(LorreRelError error) { failure = error; }
        public void onCancel() { cancelled = true; }

        /**
         * True once any callback has run; await polls on this.
         */
        boolean answered() { return success != null || failure != null || cancelled; }
    }

    @Before
    public void signedOut() {
        // Sessions outlive a single activity, so both are cleared so that each test starts signed
        // out.
        LineApiClient.setSession(null);
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /** Starts a login and answers its screen through MainActivity.onActivityResult. */
    private Recorder login(LorreRelChannelInterface channel, int requestCode, int resultCode, Intent answer) {
        Recorder recorder = new Recorder();
        channel.doLogin(activity, requestCode, recorder);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Sends the result back through the activity, where MainActivity offers it to LINE first
        // and Twitter next. The channel must have started a screen, or started is null here.
        shadowOf(activity).receiveResult(started.intent, resultCode, answer);
        return recorder;
    }

    private Recorder lineSignIn() {
        // The extras stand in for the LINE login screen's answer, including the profile fields
        // that doLocalUser reports later.
        return login(line, LINE_CODE, Activity.RESULT_OK, new Intent().putExtra("access_token", "line-token")
                .putExtra("user_id", "U1").putExtra("display_name", "Brown").putExtra("picture_url", "https://example.com/brown.png"));
    }

    private Recorder twitterSignIn() {
        return login(twitter, 0, Activity.RESULT_OK, new Intent().putExtra("token", "tw-token")
                .putExtra("user_id", 42L).putExtra("screen_name", "jack"));
    }

    /** Runs the main looper until the channel's background task has answered. */
    private static Recorder await(Recorder recorder) throws InterruptedException {
        // Waits at most 250 rounds of 20 ms, about five seconds. An unanswered recorder is still
        // returned, so a later cast or getCode then fails.
        for (int i = 0; i < 250 && !recorder.answered(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return recorder;
    }

    @Test
    public void lineSignInReportsSuccessCancelOrTheErrorDescription() {
        Recorder recorder = new Recorder();
        line.doLogin(activity, LINE_CODE, recorder);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LineLoginApi.ACTION_LOGIN, started.intent.getAction());
        // The login screen is started with the request code the caller passed.
        assertEquals(LINE_CODE, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "line-token"));
        // A plain login success carries the empty string, not user data.
        assertEquals("", recorder.success);

        // A cancelled result reaches onCancel, not onFailure.
        assertTrue(login(line, LINE_CODE, Activity.RESULT_CANCELED, null).cancelled);

        // The error extra holds JSON whose error_description becomes the message, reported with
        // code 2003.
        LorreRelError error = login(line, LINE_CODE, Activity.RESULT_OK, new Intent().putExtra("error", "{\"error_description\":\"x\"}")).failure;
        assertEquals(2003, error.getCode());
        assertEquals("x", error.getMessage());
    }

    @Test
    public void lineLocalUserGivesTheSignedInUserOrFails() throws Exception {
        Recorder none = new Recorder();
        line.doLocalUser(activity, none);
        // With no session, the failure has code 2007 and arrives from a background task, hence
        // await.
        assertEquals(2007, await(none).failure.getCode());

        login(line, LINE_CODE, Activity.RESULT_OK, new Intent().putExtra("access_token", "line-token").putExtra("user_id", "U2"));
        Recorder noPicture = new Recorder();
        line.doLocalUser(activity, noPicture);
        // A missing picture URL is reported as an empty string, not null.
        assertEquals("", ((LorreRelUserInfo) await(noPicture).success).getPictureUrl());

        lineSignIn();
        Recorder recorder = new Recorder();

        line.doLocalUser(activity, recorder);

        LorreRelUserInfo user = (LorreRelUserInfo) await(recorder).success;
        assertEquals("U1", user.getUserId());
        assertEquals("Brown", user.getName());
        assertEquals("https://example.com/brown.png", user.getPictureUrl());
        assertEquals("line-token", user.getAccessToken());
    }

    @Test
    public void lineLogoutAndUnregisterEndTheSession() throws Exception {
        lineSignIn();
        Recorder recorder = new Recorder();
        line.doLogout(activity, recorder);
        assertEquals("", await(recorder).success);
        // After logout, the session no longer counts as valid.
        assertFalse(line.doValidLogin(activity));
        Recorder again = new Recorder();
        line.doLogout(activity, again);
        // A second logout with no session fails with code 2003.
        assertEquals(2003, await(again).failure.getCode());

        lineSignIn();
        // Unregister gives no callback, so the loop polls until the login stops being valid, for
        // about five seconds at most.
        line.doUnregister(activity);
        for (int i = 0; i < 250 && line.doValidLogin(activity); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(line.doValidLogin(activity));
    }

    @Test
    public void lineValidLoginFollowsTheSession() {
        assertFalse(line.doValidLogin(activity));
        lineSignIn();
        assertTrue(line.doValidLogin(activity));
    }

    @Test
    public void twitterSignInReportsSuccessOrFailure() {
        assertEquals("", twitterSignIn().success);

        // Unlike LINE, a cancelled Twitter login is reported as a failure with code 2003, not
        // through onCancel.
        assertEquals(2003, login(twitter, 0, Activity.RESULT_CANCELED, null).failure.getCode());
    }

    @Test
    public void twitterLocalUserGivesTheSessionOrFails() {
        Recorder none = new Recorder();
        twitter.doLocalUser(activity, none);
        // Twitter answers synchronously, so no await is needed.
        assertEquals(2003, none.failure.getCode());

        twitterSignIn();
        Recorder recorder = new Recorder();
        twitter.doLocalUser(activity, recorder);
        LorreRelUserInfo user = (LorreRelUserInfo) recorder.success;
        // The user id, passed as the long 42, comes back as the string "42".
        assertEquals("42", user.getUserId());
        assertEquals("jack", user.getName());
        assertEquals("tw-token", user.getAccessToken());
    }

    @Test
    public void twitterLogoutAndUnregisterClearTheSession() {
        twitterSignIn();
        Recorder recorder = new Recorder();
        twitter.doLogout(activity, recorder);
        assertEquals("", recorder.success);
        assertEquals(null, TwitterCore.getInstance().getSessionManager().getActiveSession());

        twitterSignIn();
        twitter.doUnregister(activity);
        // Unregister clears the session at once, with no background step.
        assertEquals(null, TwitterCore.getInstance().getSessionManager().getActiveSession());
    }

    @Test
    public void twitterValidLoginFollowsTheSession() {
        assertFalse(twitter.doValidLogin(activity));
        twitterSignIn();
        assertTrue(twitter.doValidLogin(activity));
    }

    @Test
    public void resultWithAnotherRequestCodeIsNotTaken() {
        // Each channel refuses the other's request code, which is what lets MainActivity's chain
        // pass a result on.
        assertFalse(line.doActivityResult(activity, new TwitterAuthClient().getRequestCode(), Activity.RESULT_OK, null));
        assertFalse(twitter.doActivityResult(activity, LINE_CODE, Activity.RESULT_OK, null));
    }

    @Test
    public void emptyIdsShowAToastAndLeaveTheChannelsUninitialised() throws Exception {
        // lineApiClient is a static field, so it is set through reflection with a null target.
        // Clearing it lets the new LINE channel start with no client.
        java.lang.reflect.Field client = LorreRelLine.class.getDeclaredField("lineApiClient");
        client.setAccessible(true);
        client.set(null, null);
        final Resources real = activity.getResources();
        // An activity whose every string resource reads as empty, so doInit finds no ids.
        Activity emptyIds = new Activity() {
            @Override
            public Resources getResources() {
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return "";
                    }
                };
            }
        };

        LorreRelChannelInterface uninitLine = new LorreRelLine();
        uninitLine.doInit(emptyIds);
        // The failure toast is posted to the main looper, so the looper is drained before the
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("LorreRelLine initialization failed"));
        Recorder lineRecorder = new Recorder();
        uninitLine.doLogin(activity, LINE_CODE, lineRecorder);
        // Login on the uninitialised channel fails with a message instead of starting a screen.
        assertEquals("lineApiClient is null", lineRecorder.failure.getMessage());

        LorreRelChannelInterface uninitTwitter = new LorreRelTwitter();
        uninitTwitter.doInit(emptyIds);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("LorreRelTwitter initialization failed"));
        Recorder twitterRecorder = new Recorder();
        uninitTwitter.doLogin(activity, 0, twitterRecorder);
        assertEquals("authClient is null", twitterRecorder.failure.getMessage());
    }
}
