// Stand-in for Crashlytics crash reporting: there is no crash server here, so reports go to the device log.
package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new LinkedHashMap<>();
    private static String userIdentifier;

    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    /** Reports a caught exception with the keys and user set so far. */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal, user " + userIdentifier + ", keys " + keys, throwable);
    }
}
