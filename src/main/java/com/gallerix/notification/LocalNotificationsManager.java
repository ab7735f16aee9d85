/*
 * Holds the extra keys, action names and sound name that the scheduler and
 * LocalNotificationReceiver share, plus a lazily created single instance for scheduling and
 * cancelling. Scheduling is passed straight to LocalNotification. Cancelling works from a JSON
 * array stored in default SharedPreferences under NOTIFICATION_PREFS_ID, where each object holds
 * its id under ID_KEY. Cancelling one id removes the matching entries and cancels that id's alarm.
 * Cancelling all cancels an alarm for every stored id and then deletes the stored array.
 */
package com.gallerix.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationsManager {
    //region Storage Constants

    public static final String NOTIFICATION_PREFS_ID  = "LOCAL_NOTIFICATION_CACH";
    //endregion

    //region Notification Constants

    public static final String TITLE_KEY = "TITLE_KEY";
    public static final String MESSAGE_KEY = "MESSAGE_KEY";
    public static final String BIG_PICTURE = "BIG_PICTURE";
    public static final String COLOR = "COLOR";
    public static final String ID_KEY = "ID_KEY";
    public static final String CHANNEL_KEY="CHANNEL_KEY";
    public static final String VIBRATION="VIBRATION";
    public static final String SHOW_IF_APP_FOREGROUND="SHOW_IF_APP_FOREGROUND";
    public static final String WAKE_LOCK_DURATION_MS="WAKE_LOCK_DURATION_MS";
    public static final String REPEAT_DELAY_KEY = "REPEAT_DELAY_KEY";
    public static final String SCHEDULE_TIME = "SCHEDULE_TIME";
    public static final String REPEATING_KEY="REPEATING_KEY";
    public static final String SCHEDULE_OFFSET_TIME_S = "SCHEDULE_OFFSET_TIME_S";

    public static final String NOTIFICATION_OPEN_ACTION = "com.gallerix.dc.androidplugin.notifications.intent.OPEN";
    public static final String NOTIFICATION_DELETE_ACTION = "com.gallerix.dc.androidplugin.notifications.intent.DELETE";
    public static final String NOTIFICATION_SOUND_NAME = "notification_alarm";

    /**
     * Created on the first GetInstance call and kept for the rest of the process.
     */
    private static LocalNotificationsManager _instance;

    //endregion

    //region Singleton

    public static  LocalNotificationsManager GetInstance()
    {
        if(_instance == null)
        {
            _instance = new LocalNotificationsManager();
        }

        return _instance;
    }

    //endregion



    @SuppressLint("NewApi")
    public void ScheduleNotification(Activity contextActivity, int id
                                                    , String title, String message, String channelKey, int scheduleOffsetTime
                                                    , boolean vibration, boolean showIfInForeground, boolean repeating, int repeatDelaySeconds
                                                    , String bigPicture, String color, int wakeLockDurationMS)
    {
        // LocalNotification takes channelKey before title and message, unlike this method's own
        // parameter order.
        LocalNotification.ScheduleNotification(contextActivity, id , channelKey, title , message, scheduleOffsetTime, vibration
                , showIfInForeground, repeating, repeatDelaySeconds, bigPicture, color, wakeLockDurationMS);
    }

    @SuppressLint("NewApi")
    public void CancelNotification(Activity contextActivity, int id)
    {

        Log.d("DC_NOTIFICATION",String.format("LocalNotificationsManager CancelNotification ID:%d", id));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity.getApplicationContext());

        JSONArray jsonArray = null;
        String cachedJsonString = prefs.getString(LocalNotificationsManager.NOTIFICATION_PREFS_ID, "");

        // With nothing stored, an empty array is written back as "[]". If the stored text does not
        // parse, jsonArray stays null, storage is left unchanged, and the alarm is still cancelled
        // below.
        if( !cachedJsonString.isEmpty())
        {
            try
            {
                jsonArray = new JSONArray(cachedJsonString);
            }
            catch (JSONException e)
            {
                Log.w("DC_NOTIFICATION", e.getMessage() );
            }
        }
        else
        {//no data found
            jsonArray = new JSONArray();
        }

        if(jsonArray != null)

        {
            // Walking backwards lets remove(iterate) shift only entries already visited, so every
            // duplicate of the id goes. For example, ids [5, 7, 5] with id 5 remove index 2 and
            // then index 0, leaving [7].
            for (int iterate = jsonArray.length() - 1; iterate >= 0; --iterate)
            {
                try
                {
                    JSONObject entry = jsonArray.getJSONObject(iterate);
                    // An entry that is not an object or has no ID_KEY throws here; it is logged
                    // and kept in the array.
                    int entryId = entry.getInt(LocalNotificationsManager.ID_KEY);

                    if (entryId == id)
                    {
                        jsonArray.remove(iterate);
                    }
                }
                catch (JSONException e)
                {
                    Log.w("DC_NOTIFICATION", e.getMessage() );
                }
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(LocalNotificationsManager.NOTIFICATION_PREFS_ID, jsonArray.toString());
            // apply writes the shortened array asynchronously.
            editor.apply();
        }

        Intent notificationIntent = new Intent(contextActivity.getApplicationContext(), LocalNotificationReceiver.class);

        AlarmManager alarmManager = (AlarmManager)contextActivity.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel removes alarms whose PendingIntent matches this one. A match needs
        // the same request code (the notification id) and an equal intent: component, action, data
        // and categories, with extras ignored.
        alarmManager.cancel(PendingIntent.getBroadcast(contextActivity.getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @SuppressLint("NewApi")
    public void CancelAllNotification(Activity contextActivity)
    {
        Log.d("DC_NOTIFICATION", "LocalNotificationsManager CancelAllNotification");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity.getApplicationContext());
        if(prefs == null)
        {
            Log.d("DC_NOTIFICATION", "LocalNotificationsManager CancelAllNotification prefs is null");
            return;
        }

        JSONArray jsonArray = null;
        String cachedJsonString = prefs.getString(LocalNotificationsManager.NOTIFICATION_PREFS_ID, "");

        // As in CancelNotification, unparseable stored text leaves jsonArray null, so nothing is
        // cancelled and storage is kept.
        if( !cachedJsonString.isEmpty())
        {
            Log.d("DC_NOTIFICATION", "CancelAllNotification cachedJsonString not null");
            try
            {
                jsonArray = new JSONArray(cachedJsonString);
            }
            catch (JSONException e)
            {
                Log.w("DC_NOTIFICATION", e.getMessage() );
            }
        }
        else
        {//no data found
            jsonArray = new JSONArray();
        }

        if(jsonArray != null)
        {
            // Each stored id gets its own cancel call because alarms are matched per request code;
            // the direction of the walk does not matter here.
            for (int iterate = jsonArray.length() - 1; iterate >= 0; --iterate)
            {
                try
                {
                    JSONObject entry = jsonArray.getJSONObject(iterate);
                    int uniqueID = entry.getInt(LocalNotificationsManager.ID_KEY);

                    Log.d("DC_NOTIFICATION", String.format("CancelAllNotification ID : %d", uniqueID));
                    Intent notificationIntent = new Intent(contextActivity.getApplicationContext(), LocalNotificationReceiver.class);
                    AlarmManager alarmManager = (AlarmManager) contextActivity.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(PendingIntent.getBroadcast(contextActivity.getApplicationContext(), uniqueID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
                catch (JSONException e)
                {
                    // An entry that fails to parse is skipped, so its alarm is not cancelled even
                    // though storage is cleared below.
                    Log.w("DC_NOTIFICATION", e.getMessage() );
                }
            }

            SharedPreferences.Editor editor = prefs.edit();
            // Putting null for a key removes it, so the next read sees an empty string.
            editor.putString(LocalNotificationsManager.NOTIFICATION_PREFS_ID, null);
            editor.apply();
        }
    }
}
