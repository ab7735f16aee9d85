/*
 * Exercises LocalNotificationsManager and the receivers behind its alarms under Robolectric. Each
 * test schedules notifications through a helper, then inspects the shadow alarm manager, the JSON
 * cache in default preferences and the posted notifications. Alarms are fired by sending the
 * PendingIntent whose request code matches the notification id and then idling the main looper.
 * The tests cover foreground suppression, rescheduling after boot, cancelling one or all, the open
 * action, long repeat intervals, Base64 pictures and a cache that does not parse.
 */
package com.gallerix.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.gallerix.main.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final Context app = activity.getApplicationContext();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final LocalNotificationsManager local = LocalNotificationsManager.GetInstance();

    /**
     * Schedules a notification 60 seconds ahead on channel "news", with a title and message built
     * from the id. Repeating is turned on only when repeatDelay is positive. repeatDelay is in
     * seconds, so 3600 gives an interval of 3 600 000 ms.
     */
    private void schedule(int id, boolean showIfInForeground, int repeatDelay, String picture, String color) {
        local.ScheduleNotification(activity, id, "Title " + id, "Message " + id, "news", 60, true, showIfInForeground,
                repeatDelay > 0, repeatDelay, picture, color, 1000);
    }

    /**
     * Parses the JSON array the manager keeps under NOTIFICATION_PREFS_ID, treating a missing key
     * as an empty array.
     */
    private JSONArray cache() throws Exception {
        return new JSONArray(prefs.getString(LocalNotificationsManager.NOTIFICATION_PREFS_ID, "[]"));
    }

    private List<ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    /** Fires the alarm as the host does: its broadcast reaches LocalNotificationReceiver. */
    private Notification fire(int id) throws Exception {
        for (ScheduledAlarm alarm : scheduled()) {
            // An alarm's request code is its notification id, so only that id's alarm is sent.
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                alarm.operation.send();
            }
        }
        // Idling delivers the broadcast. getNotification returns null when nothing was posted
        // under the id.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void scheduleNotificationSetsTheAlarmAndCachesIt() throws Exception {
        long now = System.currentTimeMillis();
        schedule(7, true, 0, null, null);
        schedule(8, true, 3600, null, null);

        ScheduledAlarm once = scheduled().get(0);
        ScheduledAlarm repeating = scheduled().get(1);
        assertEquals(AlarmManager.RTC_WAKEUP, once.type);
        // 60 seconds gives a trigger time 60 000 ms from now, with 2 s allowed for the time the
        // call takes.
        assertTrue(Math.abs(once.triggerAtTime - (now + 60000)) < 2000);
        assertEquals(0, once.interval);
        assertEquals(3600 * 1000L, repeating.interval);

        Intent intent = shadowOf(once.operation).getSavedIntent();
        assertEquals("Title 7", intent.getStringExtra(LocalNotificationsManager.TITLE_KEY));
        assertEquals("Message 7", intent.getStringExtra(LocalNotificationsManager.MESSAGE_KEY));
        assertEquals("news", intent.getStringExtra(LocalNotificationsManager.CHANNEL_KEY));
        // Both entries are cached, in the order they were scheduled.
        assertEquals(2, cache().length());
        assertEquals("Title 7", cache().getJSONObject(0).getString(LocalNotificationsManager.TITLE_KEY));
    }

    @Test
    public void firedAlarmPostsTheNotificationAndDropsItsCacheEntry() throws Exception {
        FCMManager.Localization(activity, new String[]{"news"}, new String[]{"News"}, "news");
        // The colour string is four numbers separated by "|", read as alpha, red, green and blue.
        schedule(7, true, 0, null, "255|200|0|0");

        Notification notification = fire(7);
        assertEquals("Title 7", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message 7", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Color.argb(255, 200, 0, 0), notification.color);
        assertEquals("news", notification.getChannelId());
        assertEquals("News", manager.getNotificationChannel("news").getName());
        assertArrayEquals(new long[]{250, 500, 250, 500}, manager.getNotificationChannel("news").getVibrationPattern());
        // Firing the alarm must have taken a wake lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock() != null);
        // The fired one-shot entry is removed from the cache.
        assertEquals(0, cache().length());
    }

    @Test
    public void firedAlarmPostsNothingWhileTheAppIsInFrontUnlessAllowed() throws Exception {
        // Registers the app's own process as foreground with the shadow activity manager.
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(front));
        schedule(7, false, 0, null, null);
        schedule(8, true, 0, null, null);

        // Id 7 was scheduled with showIfInForeground false, so it is suppressed. Id 8 allowed it,
        // so it posts.
        assertNull(fire(7));
        assertTrue(fire(8) != null);
    }

    @Test
    public void bootCompletedReschedulesTheCachedNotifications() throws Exception {
        schedule(7, true, 0, null, null);
        schedule(8, true, 3600, null, "255|0|0|255");
        // Cancelling the alarms leaves only the cache, so any alarms found after boot must have
        // been rebuilt from it.
        for (ScheduledAlarm alarm : scheduled()) {
            alarms.cancel(alarm.operation);
        }

        // setPackage limits the broadcast to this app's receivers, and idling the looper delivers
        // it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        // Rebuilding keeps each entry's order, extras and repeat interval, and adds no duplicate
        // cache entries.
        assertEquals(2, scheduled().size());
        assertEquals(2, cache().length());
        assertEquals("Message 7", shadowOf(scheduled().get(0).operation).getSavedIntent().getStringExtra(LocalNotificationsManager.MESSAGE_KEY));
        assertEquals(3600 * 1000L, scheduled().get(1).interval);
    }

    @Test
    public void cancelNotificationDropsTheEntryAndItsAlarm() throws Exception {
        schedule(7, true, 0, null, null);
        schedule(8, true, 0, null, null);

        local.CancelNotification(activity, 7);

        // Cancelling id 7 removes both its alarm and its cache entry and leaves id 8 untouched.
        assertEquals(1, scheduled().size());
        assertEquals(8, shadowOf(scheduled().get(0).operation).getRequestCode());
        assertEquals(1, cache().length());
        assertEquals(8, cache().getJSONObject(0).getInt(LocalNotificationsManager.ID_KEY));
    }

    @Test
    public void cancelAllNotificationCancelsEveryAlarmAndEmptiesTheCache() throws Exception {
        schedule(7, true, 0, null, null);
        schedule(8, true, 3600, null, null);

        local.CancelAllNotification(activity);

        assertEquals(0, scheduled().size());
        // The key is removed outright instead of being left holding an empty array.
        assertFalse(prefs.contains(LocalNotificationsManager.NOTIFICATION_PREFS_ID));
    }

    @Test
    public void notificationOpensMainActivity() throws Exception {
        schedule(7, true, 0, null, null);

        // Sending the posted notification's content intent is what starts the activity.
        fire(7).contentIntent.send();

        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(LocalNotificationsManager.NOTIFICATION_OPEN_ACTION, opened.getAction());
    }

    @Test
    public void repeatIntervalOverTwentyFiveDaysStaysInMilliseconds() {
        schedule(7, true, 30 * 24 * 3600, null, null);

        // 30 days is 2 592 000 s, which times 1000 gives 2 592 000 000 ms. That is above the int
        // maximum of 2 147 483 647, about 24.8 days, so the interval only comes out right when
        // computed as a long.
        assertEquals(30L * 24 * 3600 * 1000, scheduled().get(0).interval);
    }

    @Test
    public void base64PictureIsShownBigOrFallsBackToBigTextInOneGroup() throws Exception {
        // Encodes a bundled PNG as Base64 so it can serve as an inline picture.
        String picture = java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("src/main/res/drawable/notice.png")));
        schedule(7, true, 0, picture, null);
        schedule(8, true, 0, "not base64!", null);

        // Decodable data gives the big-picture template and anything else falls back to big text.
        // Both are gathered under a group summary posted with DC_NOTIFICATION_GROUP_ID.
        assertEquals(Notification.BigPictureStyle.class.getName(), fire(7).extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(Notification.BigTextStyle.class.getName(), fire(8).extras.getString(Notification.EXTRA_TEMPLATE));
        assertTrue(shadowOf(manager).getNotification(FCMManager.DC_NOTIFICATION_GROUP_ID).isGroupSummary());
    }

    @Test
    public void cancelKeepsACacheThatDoesNotParseButStillCancelsTheAlarm() {
        schedule(7, true, 0, null, null);
        // Overwrites the cache with text that is not JSON.
        prefs.edit().putString(LocalNotificationsManager.NOTIFICATION_PREFS_ID, "not json").commit();

        local.CancelNotification(activity, 7);

        // The alarm is cancelled anyway, and the cache that does not parse is left as it was
        // instead of being cleared.
        assertEquals(0, scheduled().size());
        assertEquals("not json", prefs.getString(LocalNotificationsManager.NOTIFICATION_PREFS_ID, ""));
    }
}
