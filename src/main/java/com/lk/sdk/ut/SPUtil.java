/*
 * Lazily created singleton around one private SharedPreferences file named by SP_NAME. Every call
 * finds the context again: the SDK application first, then the current activity's application
 * context. So it works before the application is registered, as long as an activity is known.
 */
package com.lk.sdk.ut;

import android.content.Context;
import android.content.SharedPreferences;

import com.lk.sdk.LinkingSDK;

/**
 * String values in the SDK's SharedPreferences file. Without an application context nothing is
 * saved and getValue returns null. Safe from any thread.
 */
public class SPUtil {
    public static final String SP_NAME = "lk_sdk_sp";
    private static volatile SPUtil mInstance;

    public static SPUtil getInstance() {
        if (mInstance == null) {
            synchronized (SPUtil.class) {
                if (mInstance == null) {
                    mInstance = new SPUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Nothing is cached here; the context hands back the same SharedPreferences instance for the
     * same file name.
     */
    private SharedPreferences getSp() {
        Context context = LinkingSDK.getInstance().getSdkApplication();
        if (context == null && LinkingSDK.getInstance().mCurrActivity != null) {
            context = LinkingSDK.getInstance().mCurrActivity.getApplicationContext();
        }
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        SharedPreferences sp = getSp();
        if (sp != null) {
            // apply writes to disk in the background, but getValue sees the new value at once.
            sp.edit().putString(key, value).apply();
        }
    }

    public String getValue(String key) {
        SharedPreferences sp = getSp();
        // A missing key gives null, the same answer as having no context.
        return sp == null ? null : sp.getString(key, null);
    }

    public void delete(String key) {
        SharedPreferences sp = getSp();
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }
}
