package com.gallerix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.lorrerel.channel.LorreRelChannelListener;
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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(RuntimeEnvironment.getApplication(), LorreRel.getInstance().getApplicationContext());

        final LorreRelError[] failure = new LorreRelError[1];
        activity.getTwitterChannel().doLogin(activity, 0, new LorreRelChannelListener() {
            public void onSuccess(Object result) { }
            public void onFailure(LorreRelError error) { failure[0] = error; }
            public void onCancel() { }
        });

        assertNull(failure[0]);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TwitterAuthClient.ACTION_AUTHORIZE, started.intent.getAction());
    }
}
