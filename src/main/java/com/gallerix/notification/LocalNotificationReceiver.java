/*
 * Turns broadcasts into posted notifications. A boot-completed broadcast is handed to
 * LocalNotification.BootCompleted. Any other broadcast carries one scheduled notification in its
 * extras. Its cache entry is dropped, and it may be suppressed while the app is in the foreground.
 * Otherwise the channel and group summary are set up and a builder is filled with texts, colour,
 * sound, vibration and an open-MainActivity intent. The screen is woken for the requested time,
 * and the notification is posted under its id with either a custom layout or a Base64 big picture.
 */
package com.gallerix.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;

import com.gallerix.cyborg.google.R;
import com.gallerix.main.MainActivity;

import java.util.StringTokenizer;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("DC_NOTIFICATION", String.format("LocalNotificationReceiver::onReceive ActionName :%s ", intent.getAction()));
        // Boot broadcasts carry none of the extras read below, so they must return here before the
        // bundle is touched.
        if(intent.getAction() != null && (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())))
        {
            LocalNotification.BootCompleted(context);
            return;
        }
        // Keys that are absent fall back to Bundle defaults: 0 for id and wakeLockDuration, false
        // for vibration and showIfAppForeground, and null for the strings.
        Bundle args = intent.getExtras();
        String title =  args.getString(LocalNotificationsManager.TITLE_KEY);
        String message = args.getString(LocalNotificationsManager.MESSAGE_KEY);
        int id = args.getInt(LocalNotificationsManager.ID_KEY);
        String channelKey = args.getString(LocalNotificationsManager.CHANNEL_KEY);
        boolean vibration = args.getBoolean(LocalNotificationsManager.VIBRATION);
        boolean showIfAppForeground = args.getBoolean(LocalNotificationsManager.SHOW_IF_APP_FOREGROUND);
        String bigPicture = args.getString(LocalNotificationsManager.BIG_PICTURE);
        String notificationColorString = args.getString(LocalNotificationsManager.COLOR);
        int wakeLockDuration = args.getInt(LocalNotificationsManager.WAKE_LOCK_DURATION_MS);

        Log.d("DC_NOTIFICATION", String.format("LocalNotificationReceiver title:%s message:%s", title, message));

        /* remove the posted notification from the cache right away */
        LocalNotification.RemoveCacheJsonObject(context, id);
        Log.d("DC_NOTIFICATION", "LocalNotificationReceiver::Notification");

        // The cache entry has already been removed at this point, so a notification dropped
        // because the app is in the foreground is also gone from the cache.
        if(!showIfAppForeground && FCMManager.isForegroundRunning(context))
        {
            Log.d("DC_NOTIFICATION", "LocalNotificationReceiver forground is running");
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs != null)
        {
            Log.d("DC_NOTIFICATION", "LocalNotificationReceiver prefs is not null");
        }
        else
        {
            Log.d("DC_NOTIFICATION", "LocalNotificationReceiver prefs is null");
        }
        // The readable channel name is stored in default preferences under the channel key itself;
        // a key never stored gives an empty name.
        String channelName = prefs.getString(channelKey, "");
        Log.d("DC_NOTIFICATION", String.format("LocalNotificationReceiver channelName : %s channelID : %s", channelName, channelKey));
        int color = ContextCompat.getColor(context, R.color.colorNotificationIcon);
        // Only values 0 through 8 skip grouping below; any negative value or 9 and above lets the
        // group summary be posted.
        int miuiCode = FCMManager.GetMIUICode();
        Resources res = context.getResources();
        
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager == null)
        {
            Log.d("DC_NOTIFICATION", "LocalNotificationReceiver notificationManager is null");
        }
        
        // Channels exist from API 26, and there the channel, not the builder, gives the sound and
        // vibration. Creating one with an id that already exists keeps its importance, sound and
        // vibration and only updates the name, so this can run for every notification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel(channelKey, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            // getIdentifier returns 0 when no raw resource has this name, and then the channel
            // keeps the system default sound.
            int soundID = res.getIdentifier(LocalNotificationsManager.NOTIFICATION_SOUND_NAME, "raw", context.getPackageName());
            if(soundID != 0)
            {
                notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundID), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            if(vibration)
            {
                // Android reads the pattern as alternating off and on times starting with a delay:
                // wait 250 ms, vibrate 500 ms, wait 250 ms, vibrate 500 ms.
                notificationChannel.setVibrationPattern(new long[] { 250, 500, 250, 500});
            }

            manager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelKey);

        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if(miuiCode >= 0 && miuiCode < 9)
            { //not allowed create notification group
                Log.d("DC_NOTIFICATION", String.format("LocalNotificationReceiver Can Not Create Group miuiCode:%d", miuiCode));
            }
            else
            {
                // The summary is posted only when something is already showing, so a first lone
                // notification appears ungrouped. Its fixed id DC_NOTIFICATION_GROUP_ID is also used by
                // PictureLoadingListener, so each post replaces the one summary instead of adding
                // another.
                StatusBarNotification[] notifications = manager.getActiveNotifications();
                if(notifications != null && notifications.length > 0)
                {
                    Notification groupSummary = new NotificationCompat.Builder(context, channelKey)
                            .setSmallIcon(R.drawable.notice)
                            .setGroupSummary(true)
                            .setGroup(FCMManager.DC_NOTIFICATION_GROUP_NAME)
                            .setColor(color)
                            .build();

                    manager.notify(FCMManager.DC_NOTIFICATION_GROUP_ID, groupSummary);
                    Log.d("DC_NOTIFICATION", String.format("LocalNotificationReceiver Success Create Group miuiCode:%d", miuiCode));
                }
                // The builder joins the group even when no summary was posted because nothing else
                // was showing.
                builder.setGroup(FCMManager.DC_NOTIFICATION_GROUP_NAME);
            }
        }
        
        // This default icon colour is overwritten below when a COLOR extra is supplied.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            builder.setColor(color);
        }

        builder.setContentTitle(title);
        builder.setContentText(message);

        // The extra must hold four '|'-separated integers in alpha, red, green, blue order. For
        // example, "255|0|128|255" gives Color.argb(255, 0, 128, 255), which is 0xFF0080FF. Fewer
        // tokens or a non-numeric part throws out of onReceive before anything is posted.
        if(notificationColorString != null && !notificationColorString.equals(""))
        {
            /*
            Send color as argb
            */
            StringTokenizer token = new StringTokenizer(notificationColorString, "|");
            int alpha = Integer.parseInt(token.nextToken());
            int red  = Integer.parseInt(token.nextToken());
            int green = Integer.parseInt(token.nextToken());
            int blue = Integer.parseInt(token.nextToken());
            builder.setColor(Color.argb(alpha, red, green, blue));
        }
        
        // This repeats the channel's sound lookup for the builder, which only governs sound and
        // vibration below API 26. DEFAULT_LIGHTS keeps only the default lights, so the explicit
        // sound set next is not replaced by the default one.
        int resourceID = res.getIdentifier(LocalNotificationsManager.NOTIFICATION_SOUND_NAME, "raw", context.getPackageName());
        Log.d("DC_NOTIFICATION", String.format("LocalNotificationReceiver soundName:%s resourceID:%d", LocalNotificationsManager.NOTIFICATION_SOUND_NAME, resourceID));
        if(resourceID != 0)
        {
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceID);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            builder.setSound(soundUri);
        }

        if(vibration)
        {
            builder.setVibrate(new long[] { 250, 500, 250, 500});
        }
        else
        {
            // An empty pattern means no vibration on builder-driven versions; on API 26 and later
            // the channel's settings apply instead.
            builder.setVibrate(new long[] { });
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // ACQUIRE_CAUSES_WAKEUP turns the screen on at once rather than only keeping it on. The
        // tag is the receiving context's class name.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP
                , context.getClass().getName());

        // The timed acquire releases the lock by itself after wakeLockDuration milliseconds, so no
        // release call follows.
        wakeLock.acquire(wakeLockDuration);

        Intent intentOpen = new Intent(context, MainActivity.class);
        intentOpen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentOpen.setAction(LocalNotificationsManager.NOTIFICATION_OPEN_ACTION);
        // The notification id is used as the request code, so each id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT reuses and updates the existing one for a repeated id. CLEAR_TOP
        // with SINGLE_TOP delivers to an existing MainActivity on top instead of starting a new
        // one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intentOpen, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.notice);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        
        // Without a big picture the notification uses the custom notification_layout. The title,
        // message, icon and a background bitmap are filled into it.
        if(bigPicture == null || bigPicture.equals(""))
        {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
            remoteView.setTextViewText(R.id.noti_message_text, message);
            remoteView.setTextViewText(R.id.noti_title_text, title);
            remoteView.setImageViewResource(R.id.noti_game_Icon, R.drawable.notice);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inScaled false the background is decoded at the drawable's own pixel size,
            // without density scaling.
            options.inScaled = false;

            Bitmap bgBitmap = BitmapFactory.decodeResource(res,R.drawable.notif_background, options);
            if(bgBitmap == null)
            {
                Log.d("DC_NOTIFICATION", "LocalNotificationReceiver bgBitmap null");
            }
            else
            {
                Log.d("DC_NOTIFICATION", "LocalNotificationReceiver bgBitmap Width : "+ bgBitmap.getWidth() + " Height : " + bgBitmap.getHeight());
            }
            
            // When decoding failed, the null bitmap is still passed on; only the log lines differ.
            remoteView.setImageViewBitmap(R.id.noti_background_image, bgBitmap);
            builder.setContent(remoteView);
        }
        else
        {
            try
            {
                // Input that is not valid Base64 throws IllegalArgumentException and falls through
                // to the big-text style. Valid Base64 that is not an image gives a null bitmap
                // without any exception.
                byte[] pictureBytes = Base64.decode(bigPicture, Base64.DEFAULT);
                Bitmap picture = BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length);

                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                        .bigPicture(picture)
                        .setBigContentTitle(title)
                        .setSummaryText(message);
                builder.setStyle(bigPictureStyle);
            }
            catch (Exception ex)
            {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(message);
                builder.setStyle(bigTextStyle);
            }
        }

        // A later post with the same id replaces this notification instead of adding a second one.
        manager.notify(id, builder.build());
    }
}
