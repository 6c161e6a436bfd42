/*
 * Singleton that gives pixel sizes from DisplayMetrics. The metrics come from the current
 * activity, else Utils' context, else the system resources.
 */
package com.lk.sdk.ut;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lk.sdk.LinkingSDK;

/**
 * Screen size in pixels of the current orientation, read again on every call.
 */
public class ScreenUtils {
    private static volatile ScreenUtils mInstance;

    public static ScreenUtils getInstance() {
        if (mInstance == null) {
            synchronized (ScreenUtils.class) {
                if (mInstance == null) {
                    mInstance = new ScreenUtils();
                }
            }
        }
        return mInstance;
    }

    private DisplayMetrics getMetrics() {
        Context context = LinkingSDK.getInstance().mCurrActivity;
        if (context == null) {
            context = Utils.getContext();
        }
        // Falls back to system-wide metrics so a size is always returned, even before any context
        // exists.
        return context == null ? Resources.getSystem().getDisplayMetrics() : context.getResources().getDisplayMetrics();
    }

    public int getWidth() {
        return getMetrics().widthPixels;
    }

    public int getHeight() {
        return getMetrics().heightPixels;
    }

    public int dip2px(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, cast to 28.
        return (int) (dp * getMetrics().density + 0.5f);
    }
}
