/*
 * Shows toast messages for the SDK, either through a custom layout with its text centred
 * vertically or through the platform's default toast. The showShort, showLong and show methods
 * check the shared isShow switch and hand off to the makeText overloads, which inflate
 * lk_item_toast, put the text in its message view and return an unshown Toast. Only the
 * CharSequence showShort posts to the main looper; the others call show on the calling thread. The
 * ShowToast overloads skip the custom layout, use the SDK application context from Utils when none
 * is given, and do nothing if that is also null.
 */
package com.lk.sdk.ut;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.linking.android.sdk.R;

/**
 * Toast統一管理類
 */
public class ToastUtilss {
    /**
     * Throwing here keeps the class static-only, so even a reflective call to this constructor
     * fails.
     */
    private ToastUtilss() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Public mutable switch read by every show, showShort and showLong method; setting it false
     * silences those, but not makeText or the ShowToast overloads.
     */
    public static boolean isShow = true;

    /**
     * 短時間顯示Toast
     *
     * @param context
     * @param message
     */
    public static void showShort(final Context context, final CharSequence message) {
        // Building and showing inside the posted Runnable lets this overload be called from a
        // background thread, while the other show methods expect the caller to already be on a
        // looper thread.
        if (isShow)
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * 短時間顯示Toast
     *
     * @param context
     * @param message
     */
    public static void showShort(Context context, int message) {
        if (isShow)
            makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 長時間顯示Toast
     *
     * @param context
     * @param message
     */
    public static void showLong(Context context, CharSequence message) {
        if (isShow)
            makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 長時間顯示Toast
     *
     * @param context
     * @param message
     */
    public static void showLong(Context context, int message) {
        if (isShow)
            makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 自定義顯示Toast時間
     *
     * @param context
     * @param message
     * @param duration
     */
    public static void show(Context context, CharSequence message, int duration) {
        if (isShow)
            makeText(context, message, duration).show();
    }

    /**
     * 自定義顯示Toast時間
     *
     * @param context
     * @param message
     * @param duration
     */
    public static void show(Context context, int message, int duration) {
        if (isShow)
            makeText(context, message, duration).show();
    }

    /**
     * Builds the toast without showing it, so callers must call show() themselves; the layout is
     * inflated with a null parent and the toast is centred vertically with zero offsets.
     */
    public static Toast makeText(Context context, CharSequence message, int duration) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.lk_item_toast, null);
        TextView tv = v.findViewById(R.id.message);
        tv.setText(message);
        toast.setView(v);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        return toast;
    }

    /**
     * Same steps as the CharSequence overload, except setText(int) resolves id as a string
     * resource, so an id that is not one throws a resource-not-found exception.
     */
    public static Toast makeText(Context context, int id, int duration) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.lk_item_toast, null);
        TextView tv = v.findViewById(R.id.message);
        tv.setText(id);
        toast.setView(v);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        return toast;
    }

    /**
     * Uses the default toast at LENGTH_LONG, centred and shifted 300 pixels down from the centre.
     */
    public static void ShowToast(Context context, int id) {
        if (context == null) {
            context = Utils.getContext();
        }
        if (context != null) {
            Toast toast = Toast.makeText(context, id, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 300);
            toast.show();
        }
    }

    /**
     * The caller picks gravity and pixel offsets, while the duration stays LENGTH_LONG.
     */
    public static void ShowToast(Context context, int id, int gravity, int x, int y) {
        if (context == null) {
            context = Utils.getContext();
        }
        if (context != null) {
            Toast toast = Toast.makeText(context, id, Toast.LENGTH_LONG);
            toast.setGravity(gravity, x, y);
            toast.show();
        }
    }

    /**
     * The only ShowToast overload using LENGTH_SHORT; it always uses the SDK application context.
     */
    public static void ShowToast(int id) {
        if (Utils.getContext() != null) {
            Toast toast = Toast.makeText(Utils.getContext(), id, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 300);
            toast.show();
        }
    }

    /**
     * String variant with LENGTH_LONG and the same centred placement, 300 pixels down.
     */
    public static void ShowToast(String s) {
        if (Utils.getContext() != null) {
            Toast toast = Toast.makeText(Utils.getContext(), s, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 300);
            toast.show();
        }
    }
}
