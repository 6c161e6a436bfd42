// Stand-in for the GDT (Tencent 优量汇) ad SDK: com.qq.e.comm.managers.GDTAdSdk. init only records that the SDK
// was started; the stand-in ads fail their loads until it has run.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {

    private static volatile boolean initialized;

    /**
     * Only records init; appId is ignored, unlike the GDT SDK.
     */
    public static void init(Context context, String appId) {
        initialized = true;
    }

    /** Used by the stand-in ad classes: true once init has been called. */
    public static boolean isInitialized() {
        return initialized;
    }
}
