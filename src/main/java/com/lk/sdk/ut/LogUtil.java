/*
 * Puts all SDK logcat output behind the static isLogOpen flag, which is checked on every call. The
 * one-argument overloads log under the shared LinkingSDK tag.
 */
package com.lk.sdk.ut;

import android.util.Log;

/**
 * Logcat wrapper. Nothing is logged once isLogOpen is false (set when the config is not debug).
 */
public class LogUtil {
    private static final String TAG = "LinkingSDK";

    /**
     * Starts true, so anything logged before the config turns it off still appears.
     */
    public static boolean isLogOpen = true;

    public static void d(String tag, String msg) {
        if (isLogOpen) {
            // String.valueOf makes a null message print as null instead of handing null to Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isLogOpen) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isLogOpen) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
