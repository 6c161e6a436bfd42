/*
 * Reports whether any network is available by comparing Utils' network type with NET_TYPE_NO.
 */
package com.lk.sdk.ut;

import android.content.Context;

public class NetworkUtils {

    public static boolean IsNetWorkEnable(Context context) {
        return Utils.getNetworkType(context) != Utils.NET_TYPE_NO;
    }
}
