/*
 * Both methods get their SharedPreferences through getSp, which opens the file via the application
 * context of whichever context it found. setBoolean uses apply(), so the call returns at once and
 * the write finishes in the background.
 */
package com.lk.sdk.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.lk.sdk.LinkingSDK;
import com.lk.sdk.ut.SPUtil;

/**
 * Boolean flags in the SDK's SharedPreferences file (the one SPUtil uses). A null context falls
 * back to the SDK application, then to the current activity; with none, getBoolean returns the
 * default and setBoolean does nothing.
 */
public class SharedUtil {

    private static SharedPreferences getSp(Context context) {
        if (context == null) {
            context = LinkingSDK.getInstance().getSdkApplication();
        }
        if (context == null) {
            context = LinkingSDK.getInstance().mCurrActivity;
        }
        return context == null ? null
                : context.getApplicationContext().getSharedPreferences(SPUtil.SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        SharedPreferences sp = getSp(context);
        // getBoolean also returns def when the key is absent, for example on a fresh install.
        return sp == null ? def : sp.getBoolean(key, def);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = getSp(context);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }
}
