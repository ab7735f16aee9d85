/*
 * Checks FCMManager's static helpers against the app's default shared preferences. Covered are the
 * three push options, the channel names stored under their ids, the device token and the colour
 * parser. Each test builds a fresh MainActivity, so the preferences come from a fully started app.
 * The assertions read the stored values straight back from those preferences.
 */
package com.gallerix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gallerix.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FCMManagerTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a newly built activity. The
     * preferences are the default ones that FCMManager writes to.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    @Test
    public void initPushNotificationsSavesTheThreeOptions() {
        FCMManager.InitPushNotifications(activity, true, false, true);

        // Each default passed to getBoolean is the opposite of the expected value, so an assertion
        // passes only when the key was really written.
        assertTrue(prefs.getBoolean(FCMManager.VIBRATION, false));
        assertFalse(prefs.getBoolean(FCMManager.SHOW_WHEN_APP_FOREGROUND, true));
        assertTrue(prefs.getBoolean(FCMManager.REPLACE_OLD_WITH_NEW, false));
    }

    @Test
    public void localizationStoresEachNameUnderItsIdAndTheDefaultId() {
        FCMManager.Localization(activity, new String[]{"news", "event"}, new String[]{"News", "Events"}, "event");

        // Each display name is stored with its own id as the key, and the default id is stored
        // under a key of its own.
        assertEquals("News", prefs.getString("news", ""));
        assertEquals("Events", prefs.getString("event", ""));
        assertEquals("event", prefs.getString(FCMManager.DC_DEFAULT_PUSH_CHANNEL_NOTIFICATION_ID, ""));
    }

    @Test
    public void registerDeviceIdReturnsTheToken() {
        String token = FCMManager.RegisterDeviceID(activity);

        assertFalse(token.isEmpty());
        // A second call must return the same token.
        assertEquals(token, FCMManager.RegisterDeviceID(activity));
    }

    @Test
    public void colorStringToIntAcceptsOnlyHashRRGGBB() {
        // Six hex digits gain a full alpha byte, so #FF8000 becomes 0xFFFF8000. An eight-digit
        // value or one without the leading hash gives 0.
        assertEquals(0xFFFF8000, FCMManager.ColorStringToInt("#FF8000"));
        assertEquals(0, FCMManager.ColorStringToInt("#80FF8000"));
        assertEquals(0, FCMManager.ColorStringToInt("FF8000"));
    }
}
