/*
 * Schedules local notifications with AlarmManager and keeps a persistent record of them.
 * ScheduleNotification first appends a JSON entry to an array stored under LOCAL_NOTIFICATION_CACH
 * in default shared preferences. It then packs every option into an Intent for
 * LocalNotificationReceiver and sets a one-shot or repeating RTC_WAKEUP alarm keyed by the
 * notification id. BootCompleted reads that array, clears it and schedules each entry again with
 * its remaining delay, which also rebuilds the array. RemoveCacheJsonObject rewrites the array
 * without a given id. Each method declares its own key literals, so they must stay identical
 * across all methods.
 */
package com.gallerix.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LocalNotification
{
    //inputs
    public static void ScheduleNotification(Activity activity, int id, String channelID, String contentTitle, String contentMessage, int inDelaySeconds, boolean vibration, boolean showIfAppForeground, boolean repeating, int inDelaySecondsRepeating, String bigPicture, String color, int wakeLockDurationMS)
    {
        // Passes on the application context, so neither the alarm nor the cache code keeps a
        // reference to the Activity.
        Context c = activity.getApplicationContext();
        ScheduleNotification(c, id, channelID, contentTitle, contentMessage, inDelaySeconds, vibration, showIfAppForeground, repeating, inDelaySecondsRepeating, bigPicture, color, wakeLockDurationMS);
    }

    public static void ScheduleNotification(Context context, int id, String channelID, String contentTitle, String contentMessage, int inDelaySeconds, boolean vibration, boolean showIfAppForeground, boolean repeating, int inDelaySecondsRepeating, String bigPicture, String color, int wakeLockDurationMS)
    {
        // Intent extra keys, written as literals; any reader of these extras must use exactly the
        // same strings.
        final String MESSAGE_KEY = "MESSAGE_KEY";
        final String TITLE_KEY = "TITLE_KEY";
        final String ID_KEY = "ID_KEY";
        final String VIBRATION = "VIBRATION";
        final String SHOW_IF_APP_FOREGROUND = "SHOW_IF_APP_FOREGROUND";

        final String REPEATING_KEY ="REPEATING_KEY";
        final String REPEAT_DELAY_KEY ="REPEAT_DELAY_KEY";
        final String BIG_PICTURE = "BIG_PICTURE";
        final String COLOR = "COLOR";
        final String WAKE_LOCK_DURATION_MS = "WAKE_LOCK_DURATION_MS";
        final String CHANNEL_KEY = "CHANNEL_KEY";

        Log.d("DC_NOTIFICATION", String.format("LocalNotification ScheduleLocalNotification ID:%d", id));

        // Appends to the cache even when this id is already cached, so rescheduling an id leaves
        // several entries with that id, and BootCompleted schedules each one.
        CacheNotification(context, contentTitle, contentMessage, inDelaySeconds, id, channelID, vibration, showIfAppForeground, repeating, inDelaySecondsRepeating, bigPicture, color, wakeLockDurationMS);

        Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
        notificationIntent.putExtra(TITLE_KEY, contentTitle);
        notificationIntent.putExtra(MESSAGE_KEY, contentMessage);
        notificationIntent.putExtra(ID_KEY, id);
        notificationIntent.putExtra(VIBRATION, vibration);
        notificationIntent.putExtra(SHOW_IF_APP_FOREGROUND, showIfAppForeground);
        notificationIntent.putExtra(REPEATING_KEY, repeating);
        notificationIntent.putExtra(REPEAT_DELAY_KEY, inDelaySecondsRepeating);
        notificationIntent.putExtra(BIG_PICTURE, bigPicture);
        notificationIntent.putExtra(COLOR, color);
        notificationIntent.putExtra(WAKE_LOCK_DURATION_MS, wakeLockDurationMS);
        notificationIntent.putExtra(CHANNEL_KEY, channelID);

        Calendar calendar = Calendar.getInstance();
        // The first trigger time is now plus the delay; a delay of 60 fires one minute from now.
        calendar.add(Calendar.SECOND, inDelaySeconds);

        // The id is the request code: scheduling an existing id again replaces that alarm and its
        // extras through FLAG_UPDATE_CURRENT, while different ids coexist.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeating)
        {
            long firstMillis = calendar.getTimeInMillis();
            // Multiplying by 1000L keeps the math in long, so 3600 seconds becomes 3,600,000 ms
            // without int overflow.
            long delay = inDelaySecondsRepeating * 1000L;

            am.setRepeating(AlarmManager.RTC_WAKEUP, firstMillis, delay, pendingIntent);
        }
        else
        {
            long firstMillis = calendar.getTimeInMillis();
            am.set(AlarmManager.RTC_WAKEUP, firstMillis, pendingIntent);
        }
    }

    /**
     * Reads the stored array, appends one entry and writes it back; if the stored string fails to
     * parse, cacheArray stays null and nothing is written, so this notification goes uncached.
     */
    private static void CacheNotification(Context c, String contentTitle, String contentMessage, int scheduleOffsetTimeS, int id, String channelID, boolean vibration, boolean showIfAppForeground, boolean repeating, int inDelaySecondsRepeating, String bigPicture, String color, int wakeLockDurationMS)
    {

        final String MESSAGE_KEY = "MESSAGE_KEY";
        final String TITLE_KEY = "TITLE_KEY";
        final String ID_KEY = "ID_KEY";
        final String SCHEDULE_OFFSET_TIME_S = "SCHEDULE_OFFSET_TIME_S";
        final String SCHEDULE_TIME = "SCHEDULE_TIME";
        final String VIBRATION = "VIBRATION";
        final String SHOW_IF_APP_FOREGROUND = "SHOW_IF_APP_FOREGROUND";

        final String REPEATING_KEY ="REPEATING_KEY";
        final String REPEAT_DELAY_KEY ="REPEAT_DELAY_KEY";
        final String BIG_PICTURE = "BIG_PICTURE";
        final String COLOR = "COLOR";
        final String WAKE_LOCK_DURATION_MS = "WAKE_LOCK_DURATION_MS";

        final String CHANNEL_KEY = "CHANNEL_KEY";

        // The key spelling is the stored value; changing it would orphan entries that are already
        // saved.
        final String LOCAL_NOTIFICATION_CACH = "LOCAL_NOTIFICATION_CACH";

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        String cacheString = pref.getString(LOCAL_NOTIFICATION_CACH, "");
        JSONArray cacheArray = null;

        if (!cacheString.isEmpty())
        {
            try
            {
                cacheArray = new JSONArray(cacheString);
            }
            catch (JSONException e)
            {
                Log.w("DC_NOTIFICATION", e.getMessage());
            }
        }
        else
        {
            cacheArray = new JSONArray();
        }

        if (cacheArray != null)
        {
            JSONObject obj = new JSONObject();
            try
            {
                // org.json drops a key whose value is null. BootCompleted reads a missing picture
                // or color as null; a null title, message or channel makes getString throw there,
                // and that entry is skipped.
                obj.put(TITLE_KEY, contentTitle);
                obj.put(MESSAGE_KEY, contentMessage);
                // The offset and the insert time below are both in seconds, and BootCompleted adds
                // them to get the due time: inserted at 1,000,000 with offset 3600, it is due at
                // 1,003,600.
                obj.put(SCHEDULE_OFFSET_TIME_S, scheduleOffsetTimeS);
                obj.put(ID_KEY, id);
                obj.put(VIBRATION, vibration);
                obj.put(SHOW_IF_APP_FOREGROUND, showIfAppForeground);
                obj.put(REPEATING_KEY, repeating);
                obj.put(REPEAT_DELAY_KEY, inDelaySecondsRepeating);
                obj.put(BIG_PICTURE, bigPicture);
                obj.put(COLOR, color);
                obj.put(WAKE_LOCK_DURATION_MS, wakeLockDurationMS);

                obj.put(CHANNEL_KEY, channelID);

                Calendar scheduleTime = Calendar.getInstance();

                long startMillis = scheduleTime.getTimeInMillis();

                // Seconds since the epoch, narrowed to int so it matches the getInt read in
                // BootCompleted.
                obj.put(SCHEDULE_TIME, (int)(startMillis / 1000));
                cacheArray.put(obj);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            SharedPreferences.Editor editor = pref.edit();
            // If a put call threw, obj was never appended, and the unchanged array is written
            // back.
            editor.putString(LOCAL_NOTIFICATION_CACH, cacheArray.toString()).apply();
        }
    }

    /**
     * Runs after a reboot to put cached alarms back; every entry it reschedules is cached again by
     * ScheduleNotification with a fresh insert time and the remaining offset, so the due time
     * survives repeated boots.
     */
    public static void BootCompleted(Context c)
    {
        Log.d("DC_NOTIFICATION", "LocalNotification::BootCompleted");

        final String MESSAGE_KEY = "MESSAGE_KEY";
        final String TITLE_KEY = "TITLE_KEY";
        final String ID_KEY = "ID_KEY";
        final String VIBRATION = "VIBRATION";
        final String SHOW_IF_APP_FOREGROUND = "SHOW_IF_APP_FOREGROUND";
        final String SCHEDULE_OFFSET_TIME_S = "SCHEDULE_OFFSET_TIME_S";
        final String SCHEDULE_TIME = "SCHEDULE_TIME";

        final String REPEATING_KEY ="REPEATING_KEY";
        final String REPEAT_DELAY_KEY ="REPEAT_DELAY_KEY";
        final String BIG_PICTURE = "BIG_PICTURE";
        final String COLOR = "COLOR";
        final String WAKE_LOCK_DURATION_MS = "WAKE_LOCK_DURATION_MS";
        final String LOCAL_NOTIFICATION_CACH = "LOCAL_NOTIFICATION_CACH";
        final String CHANNEL_KEY = "CHANNEL_KEY";

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // The string is read before the key is removed; because ScheduleNotification appends,
        // skipping the removal would leave a second copy of each entry after every boot.
        String cacheString = pref.getString(LOCAL_NOTIFICATION_CACH, "");

        // 이전 Cache를 삭제해준다 새로 스케쥴링 된다.
        pref.edit().remove(LOCAL_NOTIFICATION_CACH).apply();

        JSONArray cacheArray = null;

        if (!cacheString.isEmpty())
        {
            try
            {
                cacheArray = new JSONArray(cacheString);
            }
            catch (JSONException e)
            {
                Log.w("DC_NOTIFICATION", e.getMessage());
            }
        }
        else
        {
            cacheArray = new JSONArray();
        }

        if (cacheArray != null)
        {
            for (int i = 0; i < cacheArray.length(); i++)
            {
                try
                {
                    JSONObject jsonObject = cacheArray.getJSONObject(i);
                    // A missing or non-numeric field throws here, and the catch skips this entry;
                    // since the cache was already cleared, that entry is gone for good.
                    int offsetTime = jsonObject.getInt(SCHEDULE_OFFSET_TIME_S);
                    int scheduleTime = jsonObject.getInt(SCHEDULE_TIME); // Cache Insert Time

                    int actualTime = (int)(Calendar.getInstance().getTimeInMillis() / 1000); // Re-Scheduling Time

                    int rescheduleTime = (offsetTime + scheduleTime); // Time out Check;

                    int actualOffsetTime = 1; // if TimeOut 1 Second after Schedule

                    // Inserted at 1,000,000 with offset 3600, and now 1,001,000, the new delay is
                    // 2600; at now 1,005,000 the due time has passed, so the delay stays 1 second.
                    if(rescheduleTime >= actualTime)
                    {
                        actualOffsetTime = (rescheduleTime - actualTime);
                    }

                    int id = jsonObject.getInt(ID_KEY);
                    String channelID = jsonObject.getString(CHANNEL_KEY);
                    String contentTitle = jsonObject.getString(TITLE_KEY);
                    String contentMessage = jsonObject.getString(MESSAGE_KEY);
                    boolean vibration = jsonObject.getBoolean(VIBRATION);
                    boolean showIfAppForeground = jsonObject.getBoolean(SHOW_IF_APP_FOREGROUND);
                    boolean repeating = jsonObject.getBoolean(REPEATING_KEY);
                    int repeatDelaySeconds = jsonObject.getInt(REPEAT_DELAY_KEY);
                    // optString with a null fallback, because CacheNotification leaves out these
                    // keys when the picture or color was null.
                    String bigPicture = jsonObject.optString(BIG_PICTURE, null);
                    String color = jsonObject.optString(COLOR, null);
                    int wakeLockDurationMS = jsonObject.getInt(WAKE_LOCK_DURATION_MS);

                    // A repeating entry keeps its interval, but its first fire is the recomputed
                    // time rather than its original start.
                    ScheduleNotification(c, id, channelID, contentTitle, contentMessage, actualOffsetTime, vibration, showIfAppForeground, repeating, repeatDelaySeconds, bigPicture, color, wakeLockDurationMS);
                }
                catch (JSONException e)
                {
                    Log.w("DC_NOTIFICATION", e.getMessage());
                }
            }
        }
    }

    /**
     * Rewrites the cache without entries matching id; it touches only the cache. An empty or
     * unparsable cache leaves the stored string unchanged.
     */
    public static void RemoveCacheJsonObject(Context c, int id)
    {
        Log.d("DC_NOTIFICATION", "LocalNotification::RemoveCacheJsonObject");

        if (c == null)
        {
            Log.d("DC_NOTIFICATION", "LocalNotification::RemoveCacheJsonObject context is null");
            return;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        if(pref == null)
        {
            Log.d("DC_NOTIFICATION", "LocalNotification::RemoveCacheJsonObject prefs is null");
            return;
        }

        final String ID_KEY = "ID_KEY";
        final String LOCAL_NOTIFICATION_CACH = "LOCAL_NOTIFICATION_CACH";

        String cacheString = pref.getString(LOCAL_NOTIFICATION_CACH, "");
        JSONArray cacheArray = null;

        if (!cacheString.isEmpty())
        {
            try
            {
                cacheArray = new JSONArray(cacheString);
            }
            catch (JSONException e)
            {
                Log.w("DC_NOTIFICATION", e.getMessage());
                return;
            }
        }

        if (cacheArray != null)
        {
            //삭제 후 다시 Caching
            JSONArray reCacheArray = new JSONArray();

            for (int i = 0; i < cacheArray.length(); i++)
            {
                try
                {
                    JSONObject obj = cacheArray.getJSONObject(i);
                    // Every entry with a matching id is removed, duplicates included; an entry
                    // whose id can't be read also fails here and is dropped from the rewritten
                    // array.
                    if (obj != null && obj.getInt(ID_KEY) != id)
                    {
                        reCacheArray.put(obj);
                    }
                }
                catch (JSONException e)
                {
                    Log.w("DC_NOTIFICATION", e.getMessage());
                }
            }

            Log.d("DC_NOTIFICATION", String.format("LocalNotification RemoveBefore : %s  RemoveAfter : %s Remove ID : %d", cacheArray.toString(), reCacheArray.toString(), id));

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(LOCAL_NOTIFICATION_CACH, reCacheArray.toString()).apply();
        }
    }
}
