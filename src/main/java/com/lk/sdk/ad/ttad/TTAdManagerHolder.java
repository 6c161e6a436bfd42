/*
 * Initializes the ad SDK with a configuration built from the app id and app name, with debug
 * logging off and mediation on. TTAdHelper.init calls it before asking the SDK for its ad manager.
 */
package com.lk.sdk.ad.ttad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

class TTAdManagerHolder {

    /**
     * 初始化穿山甲广告SDK
     *
     * @param context 上下文（任意能用的Context即可：Application、Activity、Service等）
     */
    public static void init(Context context, String appId, String appName) {
        // Must run before TTAdSdk.getAdManager is used; the config is built from the same context
        // that is passed here.
        TTAdSdk.init(context, buildConfig(context, appId, appName));
    }

    /**
     * 构造广告SDK配置信息
     *
     * @param context 上下文
     * @return 配置信息
     */
    private static TTAdConfig buildConfig(Context context, String appId, String appName) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .debug(false)
                .useMediation(true)
                .build();
    }

}
