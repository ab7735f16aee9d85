/*
 * Static helpers for push notifications. They write notification options and channel names into
 * default shared preferences, and FCMMessageService reads them when a message arrives. They also
 * fetch the Firebase registration token, read a UI version code from build.prop, turn #RRGGBB
 * strings into ARGB ints, and test whether this app's package runs in a foreground process. The
 * methods share no fields; the preference keys declared here are the only link between the writers
 * and the readers. Call InitPushNotifications and Localization before messages arrive, because
 * otherwise the service falls back to false and empty strings.
 */
package com.gallerix.notification;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class FCMManager
{
    /**
     * Fixed notify id for the group summary, so each new summary replaces the previous one instead
     * of stacking beside it.
     */
    public static final int    DC_NOTIFICATION_GROUP_ID           = 82700800;
    /**
     * Group key set on both the summary and each grouped message, which lets the system bundle
     * them together.
     */
    public static final String DC_NOTIFICATION_GROUP_NAME         = "DC_NOTIFICATION_GROUP_NAME";
    /**
     * Preference key whose value is the default channel id; that id is then itself used as the key
     * for the channel name.
     */
    public static final String DC_DEFAULT_PUSH_CHANNEL_NOTIFICATION_ID = "DC_DEFAULT_PUSH_CHANNEL_NOTIFICATION_ID";

    /**
     * Raw resource name resolved with getIdentifier; if it is missing the lookup gives 0 and the
     * default sound is used instead.
     */
    public static final String NOTIFICATION_SOUND_NAME            = "notification_alarm";

    public static final String EMPTY                = "";
    public static final String GCM_DATA_PREFS_ID    = "GCM_DATA";
    /**
     * Keys for the three flags InitPushNotifications stores; FCMMessageService reads VIBRATION and
     * treats a missing value as false.
     */
    public static final String SHOW_WHEN_APP_FOREGROUND = "SHOW_WHEN_APP_FOREGROUND";
    public static final String REPLACE_OLD_WITH_NEW = "REPLACE_OLD_WITH_NEW";
    public static final String VIBRATION            = "VIBRATION";

    /**
     * Writes the three flags in one editor and drops any stored GCM_DATA entry; apply commits in
     * the background, so a read made right after may still see old values.
     */
    public static void InitPushNotifications(Activity context, boolean vibration, boolean showIfAppForeground, boolean replaceOldWithNew)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(VIBRATION, vibration);
        prefEditor.putBoolean(SHOW_WHEN_APP_FOREGROUND, showIfAppForeground);
        prefEditor.putBoolean(REPLACE_OLD_WITH_NEW, replaceOldWithNew);

        if (prefs.contains(GCM_DATA_PREFS_ID))
            prefEditor.remove(GCM_DATA_PREFS_ID);

        prefEditor.apply();
    }

    /**
     * Stores the default channel id plus one id-to-name pair per channel. For example, ids
     * {"news","promo"}, names {"News","Offers"} and default "news" produce the channel "news" with
     * the user-visible name "News".
     */
    public static void Localization(Activity context, String[] channelIDs_, String[] channelNames_, String defaultChannelID_)
    {
        Log.d("DC_NOTIFICATION", "FCMManager::Localization");

        // With either array null, nothing is written, not even the default channel id.
        if (channelIDs_ == null || channelNames_ == null)
        {
            Log.d("DC_NOTIFICATION", "FCMManager Localization channelIDs_ , channelNames_ is null");
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor prefEditor = prefs.edit();

        prefEditor.putString(DC_DEFAULT_PUSH_CHANNEL_NOTIFICATION_ID, defaultChannelID_);

        // Names are indexed by the id position, so channelNames_ needs at least as many elements
        // as channelIDs_; if an id repeats, the later name wins.
        for(int i = 0; i < channelIDs_.length; i++)
        {
            Log.d("DC_NOTIFICATION", String.format("FCMManager Localization channelIDs_ :%s  channelNames_ :%s", channelIDs_[i], channelNames_[i]));
            // Ids share the default preferences file with the keys above, so an id equal to one of
            // them would overwrite that setting.
            prefEditor.putString(channelIDs_[i], channelNames_[i]); //key: ChannelID Value: ChannelName
        }

        prefEditor.apply();
    }

    /**
     * Returns EMPTY when Play services report anything but SUCCESS or when getToken throws;
     * otherwise it returns whatever getToken gives.
     */
    public static String RegisterDeviceID(Activity context)
    {
        String result = EMPTY;

        Log.d("DC_NOTIFICATION", "FCMManager RegisterDeviceID");
        // Make sure the device has the proper dependencies.
        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context);
        if(resultCode == ConnectionResult.SUCCESS)
        {
            try
            {
                result = FirebaseInstanceId.getInstance().getToken();
            }
            catch (Exception ex)
            {
                Log.w("DC_NOTIFICATION", String.format("FCMManager RegisterDevice Fail getToken :%s", ex.toString()));
            }
        }
        else
        {
            Log.w("DC_NOTIFICATION", String.format("FCMManager RegisterDevice Fail isGooglePlayServicesAvailable result :%d", resultCode));
        }

        return result;
    }

    /**
     * Returns -1 unless the manufacturer string matches and build.prop yields a parsable
     * version-code property; FCMMessageService uses this value to decide on grouping.
     */
    public static int GetMIUICode()
    {
        int versionCode = -1;

        if(Build.MANUFACTURER.equals("Xiaomi")) // XiaoMi
        {
            try
            {
                String strVersionCode = EMPTY;
                try
                {
                    Properties properties = new Properties();
                    // Reads the system partition's build.prop as a Properties file; an IOException
                    // leaves strVersionCode empty, so the result stays -1.
                    properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
                    strVersionCode = properties.getProperty("ro.miui.ui.version.code", EMPTY);

                    if (strVersionCode != null && !strVersionCode.isEmpty())
                    {
                        Log.d("DC_NOTIFICATION", String.format("GetMIUICode versionCode:%s", strVersionCode));
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                if (strVersionCode != null && !strVersionCode.isEmpty())
                {
                    // A non-numeric value throws NumberFormatException, which the outer catch
                    // handles, so -1 is kept.
                    versionCode = Integer.parseInt(strVersionCode);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return versionCode;
    }

    /**
     * Needs a non-empty string, since charAt(0) is read first. Example: "#FF8000" parses to
     * 0xFF8000, gains the alpha 0xFF000000 and becomes 0xFFFF8000, which is -32768 as an int.
     * "#80FF8000", or any string without a leading '#', returns 0.
     */
    public static int ColorStringToInt(String colorString)
    {
        int result = 0;

        if (colorString.charAt(0) == '#')
        {
            // Remove the hash symbol, then parse the hex color
            long color = Long.parseLong(colorString.substring(1), 16);

            // Only #RRGGBB is accepted; add an opaque alpha value
            if (colorString.length() == 7)
            {
                // The alpha is applied as a long, and the cast below keeps only the low 32 bits,
                // which yields an opaque ARGB int.
                color |= 0x00000000ff000000;
                result = (int)color;
            }
        }

        return result;
    }

    /**
     * True only when a process with foreground importance lists this app's package name;
     * background or visible-only processes count as false.
     */
    public static boolean isForegroundRunning(Context context)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : procInfos)
        {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                for(String s : processInfo.pkgList)
                {
                    if(s.equals(context.getPackageName()))
                        return true;
                }
            }
        }

        return false;
    }
}
