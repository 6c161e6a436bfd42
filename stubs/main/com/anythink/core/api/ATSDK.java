// Stand-in for the TopOn (AnyThink) ad SDK: com.anythink.core.api.ATSDK. init only records that the SDK
// was started; the stand-in ads fail their loads until it has run.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {

    private static volatile boolean inited;

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void init(Context context, String appId, String appKey) {
        inited = true;
    }

    /** Used by the stand-in ad classes: true once init has been called. */
    public static boolean isInited() {
        return inited;
    }
}
