/*
 * Receives Firebase messages: the overriding handler passes the data map to Tapjoy, while
 * selfonMessageReceived turns a data payload into a status-bar notification. That method reads the
 * vibration flag and the default channel id and name that FCMManager stored in default shared
 * preferences, and it parses the title, text, style and picture keys. It then configures a
 * NotificationCompat builder: it creates the channel on Android O and later, adds a group summary
 * on N and later unless GetMIUICode reports 0 to 8, and sets color, sound and vibration. With a
 * picture URI it hands the builder to a PictureLoadingListener through FCMPictureRunnable on the
 * main looper; without one it posts a custom RemoteViews notification itself.
 */
package com.gallerix.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tapjoy.Tapjoy;
import com.gallerix.cyborg.google.R;
import com.gallerix.main.MainActivity;

import java.util.Map;

public class FCMMessageService extends FirebaseMessagingService
{
    /**
     * Keys read from the message data map; the values arrive as strings or are absent.
     */
    public final static String FTT_GCM_MESSAGE            = "alert";
    public final static String FTT_GCM_TITLE              = "fttbar";
    public final static String FTT_STYLE                  = "fttstyle";
    public final static String FTT_GCM_BIG_PICTURE_URI    = "fttimagesrc";
    public final static String FTT_SOUND                  = "sound";


    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        // Hands the raw data map to Tapjoy; this override does not reach the notification building
        // in selfonMessageReceived.
        Tapjoy.setReceiveRemoteNotification(getApplicationContext(), message.getData());
    }

    /**
     * Builds and posts one notification per data message; any exception inside is logged by the
     * closing catch, and that message then shows nothing.
     */
    public void selfonMessageReceived(RemoteMessage message)
    {
        Log.d("DC_NOTIFICATION", String.format("FCMMessagingService onMessageReceived FROM:%s ", message.getFrom()));

        try
        {
            Context c = getApplicationContext();

            ///////////////////////////////////NOTIFICATION OPTIONS/////////////////////////
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

            if(prefs == null)
                Log.d("DC_NOTIFICATION", "FCMMessagingService prefs is null");

            boolean hasVibration = prefs.getBoolean(FCMManager.VIBRATION, false);
            String channelID = prefs.getString(FCMManager.DC_DEFAULT_PUSH_CHANNEL_NOTIFICATION_ID, "");
            // Looks up the name under the channel id itself, matching the id-to-name pairs
            // Localization wrote; if Localization never ran, both values are empty strings.
            String channelName = prefs.getString(channelID, "");
            ////////////////////////////////////////////////////////////////////////////////
            int notificationID  = (int) System.currentTimeMillis();

            Map<String, String> data = message.getData();
            String title        = data.get(FTT_GCM_TITLE);
            String message_     = data.get(FTT_GCM_MESSAGE);
            String fttStyle     = data.get(FTT_STYLE);
            String bigPictureURI= data.get(FTT_GCM_BIG_PICTURE_URI);
            String sound        = data.get(FTT_SOUND);

            Log.d("DC_NOTIFICATION", String.format("FCMMessagingService data title:%s ", data.get(FTT_GCM_TITLE)));
            Log.d("DC_NOTIFICATION", String.format("FCMMessagingService data alert:%s ", data.get(FTT_GCM_MESSAGE)));
            Log.d("DC_NOTIFICATION", String.format("FCMMessagingService data style:%s ", data.get(FTT_STYLE)));

            // Missing keys become EMPTY, so the equals checks and builder calls below never
            // receive null.
            if (title == null)
                title = FCMManager.EMPTY;

            if (message_ == null)
                message_ = FCMManager.EMPTY;

            if (fttStyle == null)
                fttStyle = FCMManager.EMPTY;

            if(bigPictureURI == null)
                bigPictureURI = FCMManager.EMPTY;

            String titleColor = FCMManager.EMPTY;
            String messageColor = FCMManager.EMPTY;

            Log.d("DC_NOTIFICATION", String.format("FCMMessagingService title:%s message:%s fttStyle:%s bigPictureURI:%s ", title, message_, fttStyle, bigPictureURI));

            if(fttStyle != null && !fttStyle.equals(FCMManager.EMPTY))
            {
                // Example: "bc:#FF8000,tc:#FFFFFF" gives titleColor "#FF8000" and messageColor
                // "#FFFFFF"; unknown prefixes are ignored, and a repeated prefix keeps its last
                // value.
                String[] stylePart = fttStyle.split(","); // e.g. bc:#FFFFFF,tc:#FFFFFF
                if(stylePart != null && stylePart.length > 0)
                {
                    for (int i = 0; i < stylePart.length; i++)
                    {
                        String[] part = stylePart[i].split(":");
                        // An entry without a colon, such as "bc", yields one part and is skipped;
                        // with extra colons only the second part is used, so "bc:#12:34" gives
                        // "#12".
                        if (part == null || 2 > part.length)
                            continue;

                        if (part[0].equals("bc"))
                            titleColor = part[1];
                        else if (part[0].equals("tc"))
                            messageColor = part[1];
                    }
                }
            }

            Log.d("DC_NOTIFICATION", String.format("FCMMessagingService title:%s message:%s titleColor:%s messageColor:%s bigPictureURI:%s", title, message_, titleColor, messageColor, bigPictureURI));

            Resources resource = getResources();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(c, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
            // stacking a new one on top of it.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.setAction("com.gallerix.dc.androidplugin.notifications.intent.OPEN");
            // Request code 0 with FLAG_UPDATE_CURRENT means every push shares one PendingIntent,
            // which is updated in place rather than created anew.
            PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // On O and later the builder must name an existing channel; the block below creates
            // channelID before any notify call.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(c, channelID);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.notice);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);

            // Resource accent color, used by the group summary and by this message unless the
            // style's bc entry overrides it.
            int color = ContextCompat.getColor(c, R.color.colorNotificationIcon);

            int miuiCode = FCMManager.GetMIUICode();
            Log.d("DC_NOTIFICATION", String.format("FCMMessagingService miuiCode:%d", miuiCode));

            // Oreo and above need a notification channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // The channel is created again on every message; for an id that already exists,
                // the platform keeps the channel's first sound and vibration, so later changes to
                // VIBRATION do not reach it.
                NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, importance);
                notificationChannel.enableLights(true);
                // The channel, not the builder, gives the sound and vibration here.
                int soundID = resource.getIdentifier(FCMManager.NOTIFICATION_SOUND_NAME, "raw", c.getPackageName());
                // getIdentifier returns 0 when the raw resource is absent, and the channel then
                // keeps the platform default sound.
                if (soundID != 0)
                    notificationChannel.setSound(Uri.parse("android.resource://" + c.getPackageName() + "/" + soundID), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                // Pattern in milliseconds: wait 500, vibrate 500, wait 500, vibrate 500.
                if (hasVibration)
                    notificationChannel.setVibrationPattern(new long[]{500, 500, 500, 500});
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Notification.GROUP
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                // GetMIUICode gives -1 on other devices or when the property is unreadable, and
                // those devices group normally; codes 0 through 8 skip grouping, so 8 posts
                // ungrouped while 10 groups.
                if(miuiCode >= 0 && miuiCode < 9)
                {
                    Log.d("DC_NOTIFICATION", String.format("FCMMessagingService Can Not Create Group miuiCode:%d", miuiCode));
                }
                else
                {
                    StatusBarNotification[] arr = notificationManager.getActiveNotifications();
                    // getActiveNotifications lists only this app's notifications, so the first
                    // message appears alone and the second brings a summary; the fixed group id
                    // makes each later summary replace the previous one.
                    if (arr != null && arr.length > 0)
                    {
                        NotificationCompat.Builder builderGroup = new NotificationCompat.Builder(c, channelID)
                                .setSmallIcon(R.drawable.notice)
                                .setGroupSummary(true)
                                .setGroup(FCMManager.DC_NOTIFICATION_GROUP_NAME)
                                .setColor(color);

                        notificationManager.notify(FCMManager.DC_NOTIFICATION_GROUP_ID, builderGroup.build());
                        Log.d("DC_NOTIFICATION", String.format("FCMMessagingService Success Create Group miuiCode:%d", miuiCode));
                    }

                    // Set whether or not a summary was posted, so every message on this path
                    // carries the group key.
                    builder.setGroup(FCMManager.DC_NOTIFICATION_GROUP_NAME); // Group name
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // Must run before the style override below, whose second setColor call wins.
                builder.setColor(color); // Lollipop and above only
            }

            builder.setContentTitle(title);
            builder.setContentText(message_);

            if(titleColor != null && !titleColor.equals(FCMManager.EMPTY))
            {
                // A malformed hex value makes parseLong throw, and the closing catch then drops
                // the whole notification; any value other than #RRGGBB gives color 0.
                builder.setColor(FCMManager.ColorStringToInt(titleColor));
            }

            // for Android OS below Oreo
            int resourceID = resource.getIdentifier(FCMManager.NOTIFICATION_SOUND_NAME, "raw", c.getPackageName());
            Log.d("DC_NOTIFICATION", String.format("FCMMessagingService soundName:%s resourceID:%d", FCMManager.NOTIFICATION_SOUND_NAME, resourceID));

            // With a custom sound, only the lights are kept as defaults, because DEFAULT_SOUND
            // would override the setSound call.
            if (resourceID != 0) // has resource
            {
                Uri uri = Uri.parse("android.resource://" + c.getPackageName() + "/" + resourceID);
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
                builder.setSound(uri);
            }
            else //  or default sound
            {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            }

            if(hasVibration)
            {
                builder.setVibrate(new long[]{500, 500, 500, 500}); //ON & OFF
            }
            else
            {
                builder.setVibrate(new long[0]);
            }

            if(!bigPictureURI.equals(FCMManager.EMPTY))
            {
                builder.setContentText(message_);
                // Nothing is posted on this path: the builder, notificationID, pendingIntent,
                // texts and channel travel in the listener to the picture loading started by
                // FCMPictureRunnable.
                PictureLoadingListener  pPictureListener = new PictureLoadingListener(notificationID, builder, notificationManager, pendingIntent, title, message_, channelID, channelName);

                // Posting to the main looper means the loading task is created and executed on the
                // main thread, not on the thread delivering the message.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new FCMPictureRunnable(pPictureListener, bigPictureURI));

                Log.d("DC_NOTIFICATION", "FCMMessagingService bigPictureURI");
            }
            else
            {
                Log.d("DC_NOTIFICATION", "FCMMessagingService Not bigPictureURI");

                // Without a picture, this custom layout replaces the standard content and repeats
                // the title and text inside its own views.
                RemoteViews contentView = new RemoteViews(c.getPackageName(), R.layout.notification_layout);

                contentView.setTextViewText(R.id.noti_title_text, title);
                contentView.setTextViewText(R.id.noti_message_text, message_);

                final Bitmap largeIcon = BitmapFactory.decodeResource(resource, R.drawable.notice);
                contentView.setImageViewBitmap(R.id.noti_game_Icon, largeIcon);

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Turning off inScaled decodes the background at its stored pixel size, with no
                // density scaling.
                bmOptions.inScaled = false;

                Bitmap bmp = BitmapFactory.decodeResource(resource, R.drawable.notif_background, bmOptions);
                if (bmp == null)
                {
                    Log.d("DC_NOTIFICATION", "FCMMessagingService bgBitmap null");
                }
                else
                {
                    Log.d("DC_NOTIFICATION", "FCMMessagingService bgBitmap Width : " + bmp.getWidth() + " Height : " + bmp.getHeight());
                }

                // A null bitmap is still passed in, which leaves the background view empty.
                contentView.setImageViewBitmap(R.id.noti_background_image,bmp);
                builder.setContent(contentView);

                // Posted under the per-message id, so earlier messages stay visible.
                notificationManager.notify(notificationID, builder.build());
            }
        }
        catch (Exception ex)
        {
            Log.d("DC_NOTIFICATION", ex.toString());
        }
    }
}
