// Stand-in for the Tapjoy ad service's SDK (not available here): it logs the push payload it is
// handed.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Tapjoy {
    public static void setReceiveRemoteNotification(Context context, Map<String, String> data) {
        Log.d("Tapjoy", "setReceiveRemoteNotification " + data);
    }
}
