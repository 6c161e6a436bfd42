/*
 * Static helpers for the SDK that mostly work from the application object held by LinkingSDK,
 * which getContext returns. They resolve resource ids by name at runtime, read manifest meta-data
 * and version info, check for and launch other installed apps, classify the active network, build
 * a cached device description, open a store page, and send an unbind request through
 * AsyncTaskLink. LinkingSDK must have mApplication set before the by-name lookups run, since they
 * call getContext() without a null check; getMetaValue checks it and the version getters catch the
 * resulting exception.
 */
package com.lk.sdk.ut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.net.AsyncTaskLink;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Utils {

    /**
     * Cache for collectDeviceInfo; it stays null until the first successful build and is then
     * reused for the life of the process.
     */
    private static String devicesInfo;

    public static Context getContext() {
        return LinkingSDK.getInstance().mApplication;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the host package,
     * so callers must treat 0 as not found; the name is trimmed first, and a null name throws.
     */
    public static int getLayoutByName(String layoutName) {
        return getContext().getResources().getIdentifier(layoutName.trim(), "layout", getContext().getPackageName());
    }

    public static int getDrawableByName(String drawableName) {
        return getContext().getResources().getIdentifier(drawableName.trim(), "drawable", getContext().getPackageName());
    }

    public static int getIdByName(String idName) {
        return getContext().getResources().getIdentifier(idName.trim(), "id", getContext().getPackageName());
    }

    public static int getStringByName(String stringName) {
        return getContext().getResources().getIdentifier(stringName.trim(), "string", getContext().getPackageName());
    }

    public static int getStyleByName(String styleName) {
        return getContext().getResources().getIdentifier(styleName.trim(), "style", getContext().getPackageName());
    }

    public static int getColorByName(String colorName) {
        return getContext().getResources().getIdentifier(colorName.trim(), "color", getContext().getPackageName());
    }

    public static int getDimensByName(String dimenName) {
        return getContext().getResources().getIdentifier(dimenName.trim(), "dimen", getContext().getPackageName());
    }

    public static int getAnimByName(String animName) {
        return getContext().getResources().getIdentifier(animName.trim(), "anim", getContext().getPackageName());
    }

    /**
     * Same lookup for the styleable type; a 0 result again means no match.
     */
    public static int getStyleableByName(String styleableName){
        return getContext().getResources().getIdentifier(styleableName.trim(), "styleable", getContext().getPackageName());
    }

    /**
     * Returns null when the context or key is missing, and an empty string when the package or its
     * meta-data bundle cannot be read. Otherwise it returns what Bundle.getString gives, which is
     * null for a missing key or for a non-string entry such as an integer meta-data value.
     */
    public static String getMetaValue(String metaKey) {
        if (getContext() == null || metaKey == null) {
            return null;
        }
        String retValue = "";

        try {
            ApplicationInfo ai = getContext().getPackageManager()
                    .getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = null;
            if (ai != null) {
                bundle = ai.metaData;
            }

            if (bundle != null) {
                retValue = bundle.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return retValue;
    }

    /**
     * Any failure, including a null context, is logged and reported as 0.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            LogUtil.e("getVersionCode", "get app version code failed" + e.getMessage());
        }
        return versionCode;
    }

    /**
     * Any failure is logged and reported as an empty string.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.e("getVersionCode", "get app version name failed" + e.getMessage());
        }
        return versionName;
    }

    /**
     * Success of getPackageInfo is what counts as installed; the GET_ACTIVITIES flag only enlarges
     * the returned info, which is discarded.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * getLaunchIntentForPackage gives null for a package without a launcher entry, and then
     * nothing happens; exceptions from startActivity are logged, not thrown.
     */
    public static void openOtherApp(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return;
        }
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("openOtherApp", "" + e);
        }
    }

    /**
     * Return codes of getNetworkType.
     */
    public final static int NET_TYPE_NO = 0;//无网络
    public final static int NET_TYPE_WIFI = 1;//WiFi
    public final static int NET_TYPE_MOBILE = 2;//移动数据

    /**
     * NET_TYPE_NO is returned only when there is no active network or it is not available. A null
     * context, a missing service or any exception yields NET_TYPE_MOBILE, and so does any
     * available network that is not WiFi, such as ethernet.
     */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return NET_TYPE_MOBILE;
        }
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return NET_TYPE_MOBILE;
            }
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                int type = info.getType();
                if (ConnectivityManager.TYPE_WIFI == type) {
                    return NET_TYPE_WIFI;
                } else {
                    return NET_TYPE_MOBILE;
                }
            }
        } catch (Exception e) {
            return NET_TYPE_MOBILE;
        }
        return NET_TYPE_NO;
    }

    /**
     * Produces a string like "BRAND=b;MODEL=m;CPU_ABI=a;CPU_ABI2=a2;SYSTEM_VERSION=v;", with every
     * pair ending in a semicolon. If building throws, devicesInfo stays null, null is returned,
     * and the next call tries again.
     */
    public static String collectDeviceInfo() {
        if (StringUtils.isEmpty(devicesInfo)) {
            StringBuilder sb = new StringBuilder();
            try {
                sb.append("BRAND" + "=" + Build.BRAND + ";");
                sb.append("MODEL" + "=" + Build.MODEL + ";");
                sb.append("CPU_ABI" + "=" + Build.CPU_ABI + ";");
                sb.append("CPU_ABI2" + "=" + Build.CPU_ABI2 + ";");
                sb.append("SYSTEM_VERSION" + "=" + Build.VERSION.RELEASE + ";");
                devicesInfo = sb.toString();
            } catch (Exception e) {
                LogUtil.e("collectDeviceInfo", "an error occured when collect crash info" + e.toString());
            }
        }
        return devicesInfo;
    }

    /**
     * Reads the debug flag stored through LinkingPreferencesUtil.
     */
    public static boolean isDebug() {
        return LinkingPreferencesUtil.single().isMode_debug();
    }

    /**
     * Checks the requested orientation, not the actual one, and only an exact
     * SCREEN_ORIENTATION_LANDSCAPE counts, so sensor or reverse landscape, or no current activity,
     * gives false.
     */
    public static boolean isScreenLand() {
        return LinkingSDK.getInstance().mCurrActivity != null && LinkingSDK.getInstance().mCurrActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * Tries the store app first with an intent pinned to its package; if nothing resolves it, it
     * falls back to the web page for the same id, and if neither resolves it returns silently.
     * Exceptions, such as one from a null context, are logged.
     */
    public static void openGoogleDetail(Context context, String packageName) {
        try {
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            marketIntent.setData(Uri.parse("market://details?id=" + packageName));
            marketIntent.setPackage("com.android.vending");
            if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(marketIntent);
                return;
            }
            Intent webIntent = new Intent("android.intent.action.VIEW");
            webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(webIntent);
                return;
            }
            return;
        } catch (Exception e) {
            Log.e("openGoogleDetail", "GoogleMarket Intent not found");
        }
    }


    /**
     * Sends a signed JSON body with type "google" and an empty token to port 8080 of the given
     * host, passing the stored account token as the AsyncTaskLink head. Each call runs the task on
     * a newly created cached thread pool, and exceptions while building the request are printed
     * rather than thrown.
     */
    public static void unBind(final String host) {
        try {
            JSONObject jsonObject = new JSONObject();
            String sessionKey = AccountManager.loadAccount().getToken();
            String url = "http://" + host + ":8080/s/qmscs/user/unbind";
            jsonObject.put("type", "google");
            jsonObject.put("token", "");
            String json = JsonUtils.getSignJson(jsonObject).toString();
            AsyncTaskLink asyncTaskLink = new AsyncTaskLink(LinkingSDK.getInstance(), "google");
            asyncTaskLink.head = sessionKey;
            asyncTaskLink.executeOnExecutor(Executors.newCachedThreadPool(), url, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quality 100 is passed to Bitmap.compress; PNG ignores the quality value, so only lossy
     * formats are affected by it.
     */
    public static byte[] bitmap2Bytes(Bitmap bm, Bitmap.CompressFormat format) {
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(format, 100, baos);
        return baos.toByteArray();
    }
}
