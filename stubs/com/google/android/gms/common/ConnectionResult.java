// Stand-in for the Google Play services app's ConnectionResult (not available here).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
