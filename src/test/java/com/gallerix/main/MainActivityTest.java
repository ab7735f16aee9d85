/*
 * Checks, under Robolectric, that creating MainActivity sets up the SDK and both login channels.
 * Setup must have given LorreRel the application context. Both channels must then be ready enough
 * to start their login screens without reporting a failure.
 */
package com.gallerix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsLorreRelAndInitialisesBothChannels() {
        // setup() runs the activity through onCreate, which initialises LorreRel and then both
        // channels.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(RuntimeEnvironment.getApplication(), LorreRel.getInstance().getApplicationContext());

        // A one-slot array lets the anonymous listener record a failure, because a local it
        // captures must be effectively final.
        final LorreRelError[] failure = new LorreRelError[1];
        LorreRelChannelListener listener = new LorreRelChannelListener() {
            public void onSuccess(Object result) { }
            public void onFailure(LorreRelError error) { failure[0] = error; }
            public void onCancel() { }
        };
        // The LINE request code follows the enum's rule: ordinal 0 plus 39720 gives 39720.
        activity.getLineChannel().doLogin(activity, LorreRelChannelType.LINE.ordinal() + 39720, listener);
        activity.getTwitterChannel().doLogin(activity, 0, listener);

        assertNull(failure[0]);
        ShadowActivity shadow = shadowOf(activity);
        // Each login must have started an activity for result. The Twitter authorize intent is
        // expected to come off first and the LINE login intent second.
        assertEquals(TwitterAuthClient.ACTION_AUTHORIZE, shadow.getNextStartedActivityForResult().intent.getAction());
        assertEquals(LineLoginApi.ACTION_LOGIN, shadow.getNextStartedActivityForResult().intent.getAction());
    }
}
