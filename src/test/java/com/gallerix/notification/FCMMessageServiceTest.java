/*
 * Drives FCMMessageService under Robolectric, both as a started service and through
 * selfonMessageReceived with a RemoteMessage built from a Bundle. The tests check the channel,
 * title, text, colour and custom view of the posted notification. They also check that a picture
 * is downloaded in the background before posting, and that a malformed colour drops the message. A
 * failed picture download still posts. The notification checks run after FCMManager.Localization
 * has set up the "news" channel, and the asynchronous cases poll the main looper until something
 * is posted.
 */
package com.gallerix.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.gallerix.main.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FCMMessageServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Reads the arguments as key, value pairs. An odd count would index past the end and throw.
     */
    private static Bundle payload(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    /**
     * Localization runs first so that "news" is the default channel and has its display name
     * before the service is created.
     */
    private FCMMessageService service() {
        FCMManager.Localization(Robolectric.buildActivity(MainActivity.class).setup().get(), new String[]{"news"}, new String[]{"News"}, "news");
        return Robolectric.buildService(FCMMessageService.class).create().get();
    }

    /** Runs the main looper until the picture download has ended and a notification is posted. */
    private Notification awaitNotification() throws InterruptedException {
        // Polls for at most 250 rounds of draining the main looper and sleeping 20 ms, about five
        // seconds. get(0) then throws if nothing was posted.
        for (int i = 0; i < 250 && shadowOf(manager).size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void startedServiceHandsTheDataToTapjoy() {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(payload("from", "sender", "alert", "Hello"));
        Robolectric.buildService(FCMMessageService.class, intent).create().startCommand(0, 1);

        // Only the "alert" pair may appear in what was logged. The sender given under "from" must
        // be left out.
        String logged = ShadowLog.getLogsForTag("Tapjoy").get(0).msg;
        assertTrue(logged, logged.contains("alert=Hello"));
        assertTrue(logged, !logged.contains("sender"));
    }

    @Test
    public void selfonMessageReceivedPostsTheStyledNotification() {
        FCMManager.InitPushNotifications(Robolectric.buildActivity(MainActivity.class).setup().get(), true, false, true);
        // Vibration is turned on first, which the channel's vibration pattern below reflects.
        service().selfonMessageReceived(new RemoteMessage(payload("fttbar", "Title", "alert", "Text", "fttstyle", "bc:#112233,tc:#FFFFFF")));

        // No waiting is needed here: without a picture, the notification is posted during the
        // call.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("news", notification.getChannelId());
        assertEquals("News", manager.getNotificationChannel("news").getName());
        assertArrayEquals(new long[]{500, 500, 500, 500}, manager.getNotificationChannel("news").getVibrationPattern());
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
        // The bc value #112233 becomes the notification colour with full alpha, 0xFF112233.
        assertEquals(0xFF112233, notification.color);
        assertNotNull(notification.contentView);
    }

    @Test
    public void pictureMessageIsPostedAsBigPictureOnceDownloaded() throws Exception {
        String picture = new File("src/main/res/drawable/notif_background.png").toURI().toString();
        service().selfonMessageReceived(new RemoteMessage(payload("fttbar", "Title", "alert", "Text", "fttimagesrc", picture)));
        // The picture is fetched in the background, so nothing is posted straight after the call.
        assertEquals(0, shadowOf(manager).size());

        Notification notification = awaitNotification();
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // The width of 256 comes from the bundled image file, which shows that the downloaded
        // bitmap was attached.
        assertEquals(256, ((android.graphics.Bitmap) notification.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
    }

    @Test
    public void malformedColourDropsTheMessageAndAFailedDownloadStillPosts() throws Exception {
        FCMMessageService service = service();
        // #GG0000 is not valid hex, so the whole message is dropped instead of being posted
        // without a colour.
        service.selfonMessageReceived(new RemoteMessage(payload("alert", "Text", "fttstyle", "bc:#GG0000")));
        assertEquals(0, shadowOf(manager).size());

        service.selfonMessageReceived(new RemoteMessage(payload("alert", "Text", "fttimagesrc", new File("missing.png").toURI().toString())));
        // A picture that cannot be read still ends in a big-picture notification. Because the
        // first message posted nothing, get(0) is this one.
        assertEquals(Notification.BigPictureStyle.class.getName(), awaitNotification().extras.getString(Notification.EXTRA_TEMPLATE));
    }
}
