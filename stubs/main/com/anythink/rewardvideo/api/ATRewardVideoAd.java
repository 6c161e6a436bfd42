// Stand-in for the TopOn (AnyThink) ad SDK: com.anythink.rewardvideo.api.ATRewardVideoAd. load makes the ad
// ready, show plays it through (play start, play end, reward, closed; a skip set by a test closes it after
// the start); callbacks come on the main thread.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {

    private final String placementId;
    private ATRewardVideoListener listener;
    private volatile boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Requests nothing over the network, unlike TopOn; it only marks the ad ready.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!ATSDK.isInited()) {
                    listener.onRewardedVideoAdFailed(new AdError("2002", "ATSDK.init not called, placement " + placementId));
                    return;
                }
                if (ATSDK.isNoFill()) {
                    listener.onRewardedVideoAdFailed(new AdError("4001", "no fill, placement " + placementId));
                    return;
                }
                ready = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Ignores the activity and plays no video, unlike TopOn; the callbacks all fire at once in one
     * posted task.
     */
    public void show(Activity activity) {
        final boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ATAdInfo info = new ATAdInfo(0);
                if (!wasReady) {
                    listener.onRewardedVideoAdPlayFailed(new AdError("4001", "no ad loaded, placement " + placementId), info);
                    return;
                }
                listener.onRewardedVideoAdPlayStart(info);
                if (ATSDK.isSkip()) {
                    listener.onRewardedVideoAdClosed(info);
                    return;
                }
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
                listener.onRewardedVideoAdClosed(info);
            }
        });
    }
}
