/*
 * Each call finds a context, then posts to a Handler on the main looper, which shows the text
 * through ToastUtilss. A caller on a background thread therefore returns before the toast appears,
 * and a null message is dropped.
 */
package com.lk.sdk.ut;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lk.sdk.LinkingSDK;

/**
 * Toasts with no Context argument, shown through ToastUtilss on the main thread. They use the
 * SDK application, else the current activity; with neither nothing is shown. Safe from any
 * thread.
 */
public class ToastUtils {

    private static Context getContext() {
        Context context = Utils.getContext();
        if (context == null) {
            context = LinkingSDK.getInstance().mCurrActivity;
        }
        return context;
    }

    private static void show(final String msg, final int duration) {
        // The context is captured when the call is made, not when the posted runnable runs.
        final Context context = getContext();
        if (context == null || msg == null) {
            return;
        }
        // Posting to the main looper is what lets callers on threads without a Looper show a
        // toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    ToastUtilss.show(context, msg, duration);
                } catch (Exception e) {
                    // Without this catch an exception in the posted runnable would reach the main
                    // thread's uncaught handler; here it is only logged.
                    LogUtil.e("ToastUtils", "" + e);
                }
            }
        });
    }

    public static void showShortToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    /**
     * Called exactly where the SDK may lack its application, and from any thread.
     */
    public static void showLongToastSafe(String msg) {
        try {
            show(msg, Toast.LENGTH_LONG);
        } catch (Exception e) {
            LogUtil.e("ToastUtils", "" + e);
        }
    }
}
