/*
 * Device and app queries for the SDK. The device id is computed once, then kept in a static field
 * and in SPUtil. Orientation and version data come from the activity or from Utils. The overloads
 * that take a Context ignore it and forward to the versions that take none.
 */
package com.lk.sdk.ut;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.lk.sdk.LinkingSDK;

import java.util.UUID;

public class AndroidHelper {
    /**
     * Preference key that keeps the id across launches, so a random fallback id stays the same
     * from then on.
     */
    private static final String SP_DEVICE_ID = "lk_device_id";
    private static String deviceId;

    /**
     * Stable device id sent as "device_id": the ANDROID_ID, else a random id kept in SPUtil.
     * "" while no context is available yet (nothing is cached then).
     */
    public static String getDeviceId() {
        if (StringUtils.isNoEmpty(deviceId)) {
            return deviceId;
        }
        // The context only has to exist before ANDROID_ID is read; Utils' context is tried first,
        // then the current activity.
        Context context = Utils.getContext();
        if (context == null) {
            context = LinkingSDK.getInstance().mCurrActivity;
        }
        if (context == null) {
            return "";
        }
        String id = SPUtil.getInstance().getValue(SP_DEVICE_ID);
        if (StringUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                LogUtil.e("AndroidHelper", "getDeviceId " + e);
            }
            if (StringUtils.isEmpty(id)) {
                // Fallback id: a random UUID with its dashes removed, 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
            }
            SPUtil.getInstance().save(SP_DEVICE_ID, id);
        }
        deviceId = id;
        return deviceId;
    }

    public static String getDeviceId(Context context) {
        return getDeviceId();
    }

    public static boolean isLandscape(Activity activity) {
        if (activity == null) {
            // With no activity, the orientation answer comes from Utils.isScreenLand.
            return Utils.isScreenLand();
        }
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Nothing in the SDK shows a progress dialog through this class, so there is nothing to close.
     */
    public static void dismissProgressDialog() {
    }

    /**
     * The host app's versionCode, through Utils (the SDK application's package).
     */
    public static int getVersionCode(Context context) {
        return Utils.getVersionCode();
    }

    public static String getVersionName(Context context) {
        return Utils.getVersionName();
    }
}
