// Stand-in for the Pangle CN (穿山甲) ad SDK: com.bytedance.sdk.openadsdk.TTAdSdk. init only records that the
// SDK was started; the stand-in loads fail through onError until it has run.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static volatile boolean inited;
    private static final TTAdManager adManager = new TTAdManager();

    /**
     * Only sets the flag; the context and config are ignored, unlike the Pangle SDK.
     */
    public static void init(Context context, TTAdConfig config) {
        inited = true;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    static boolean isInited() {
        return inited;
    }
}
