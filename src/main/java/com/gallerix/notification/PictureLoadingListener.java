/*
 * Posts a notification whose big picture is a bitmap loaded in the background. The constructor
 * captures the builder, manager, tap intent, texts and channel. When PictureLoadingTask delivers
 * the bitmap, which may be null, onPictureLoaded sets up the channel and group summary the way
 * LocalNotificationReceiver does. It then adds the picture style and posts under the request id.
 */
package com.gallerix.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.gallerix.cyborg.google.R;

class PictureLoadingListener implements PictureLoadingTaskListener
{
    private int _requestId = 0;
    private NotificationCompat.Builder _builder = null;
    private NotificationManager _manager = null;
    private PendingIntent _intent = null;
    private String _title = "";
    private String _message = "";
    private String _channelID = "";
    private String _channelName = "";

    /**
     * The no-argument constructor is private, so every instance receives its builder and manager
     * through the public constructor.
     */
    private PictureLoadingListener()
    {

    }

    public PictureLoadingListener(int requestId, NotificationCompat.Builder builder, NotificationManager manager,
                                  PendingIntent intent, String contentTitle, String contentMessage, String channelID, String channelName)
    {
        _requestId = requestId;
        _builder = builder;
        _manager = manager;
        _intent = intent;
        _title = contentTitle;
        _message = contentMessage;
        _channelID = channelID;
        _channelName = channelName;
    }

    /**
     * The builder's mContext field is restricted library API, which is what this suppression
     * covers.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onPictureLoaded(Bitmap bitmap)
    {
        int color = ContextCompat.getColor(_builder.mContext, R.color.colorNotificationIcon);
        int miuiCode = FCMManager.GetMIUICode();

        Log.d("DC_NOTIFICATION", String.format("PictureLoadingListener miuiCode:%d", miuiCode));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // This channel sets neither sound nor vibration. If a channel with this id already
            // exists, those settings are kept and only the name changes.
            NotificationChannel notificationChannel = new NotificationChannel(_channelID, _channelName, NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.enableLights(true);
            _manager.createNotificationChannel(notificationChannel);
            _builder.setChannelId(_channelID);
        }
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if(miuiCode >= 0 && miuiCode < 9)
            { //not allowed create notification group
                Log.d("DC_NOTIFICATION", String.format("PictureLoadingListener Can Not Create Group miuiCode:%d", miuiCode));
            }
            else
            {
                // The summary uses FCMManager.DC_NOTIFICATION_GROUP_ID, the same id as
                // LocalNotificationReceiver, so it replaces the single summary rather than adding
                // one.
                StatusBarNotification[] notifications = _manager.getActiveNotifications();
                if(notifications != null && notifications.length > 0)
                {
                    Notification groupSummary = new NotificationCompat.Builder(_builder.mContext, _channelID)
                            .setSmallIcon(R.drawable.notice)
                            .setGroupSummary(true)
                            .setGroup(FCMManager.DC_NOTIFICATION_GROUP_NAME)
                            .setColor(color)
                            .build();

                    _manager.notify(FCMManager.DC_NOTIFICATION_GROUP_ID, groupSummary);
                    Log.d("DC_NOTIFICATION", String.format("PictureLoadingListener Success Create Group miuiCode:%d", miuiCode));
                }
            }
            // Unlike LocalNotificationReceiver, the builder joins the group here for every
            // miuiCode, including 0 through 8.
            _builder.setGroup(FCMManager.DC_NOTIFICATION_GROUP_NAME);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            _builder.setColor(color);
        }

        _builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setBigContentTitle(_title).setSummaryText(_message));
        // Auto-cancel dismisses the notification when it is tapped and opens _intent.
        _builder.setContentIntent(_intent).setAutoCancel(true);
        _builder.setGroup(FCMManager.DC_NOTIFICATION_GROUP_NAME);

        // Posting under _requestId replaces any notification already shown with that id.
        _manager.notify(_requestId, _builder.build());
    }
}
