// Stand-in for the TopOn (AnyThink) ad SDK: com.anythink.core.api.ATSDK. init only records that the SDK
// was started; the stand-in ads fail their loads until it has run (and, for tests, while no fill is set;
// a test may also have the player skip a rewarded video).
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {

    private static volatile boolean inited;
    private static volatile boolean noFill;
    private static volatile boolean skip;

    public static void setNetworkLogDebug(boolean debug) {
    }

    /**
     * A fixed string, not TopOn's real version name.
     */
    public static String getSDKVersionName() {
        return "stand-in";
    }

    /**
     * Ignores its arguments and only sets a flag, unlike TopOn, which starts the SDK.
     */
    public static void init(Context context, String appId, String appKey) {
        inited = true;
    }

    /** Tests only: while set, rewarded video and interstitial loads fail with no fill. */
    public static void setNoFillForTest(boolean on) {
        noFill = on;
    }

    /** Tests only: while set, the player closes a rewarded video before its end. */
    public static void setSkipForTest(boolean on) {
        skip = on;
    }

    /** Used by the stand-in ad classes. */
    public static boolean isNoFill() {
        return noFill;
    }

    /** Used by the stand-in ad classes. */
    public static boolean isSkip() {
        return skip;
    }

    /** Used by the stand-in ad classes: true once init has been called. */
    public static boolean isInited() {
        return inited;
    }
}
