/*
 * Process-wide singleton that sits in front of the previous default uncaught-exception handler.
 * uncaughtException builds one report string from the thread name, Utils' device info, the version
 * name and the stack trace, and sends it to logcat and PassportLog.
 */
package com.lk.sdk.ut;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with the device info, then hands it to the handler that was the
 * default before init. init may run many times; it installs itself only once.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler mInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        // Without this check a second init would store this handler as mDefaultHandler, and
        // uncaughtException would then call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String info = "thread=" + thread.getName() + ";" + Utils.collectDeviceInfo()
                    + "version=" + Utils.getVersionName() + "\n" + Log.getStackTraceString(ex);
            Log.e(TAG, info);
            PassportLog.info(TAG, info);
        } catch (Throwable ignored) {
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
