// Stand-in for the TopOn (AnyThink) ad SDK: com.anythink.interstitial.api.ATInterstitial. load makes the ad
// ready, show plays it through (show, video start/end, close); callbacks come on the main thread.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATInterstitial {

    private final String placementId;
    private ATInterstitialListener listener;
    private volatile boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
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
                    listener.onInterstitialAdLoadFail(new AdError("2002", "ATSDK.init not called, placement " + placementId));
                    return;
                }
                if (ATSDK.isNoFill()) {
                    listener.onInterstitialAdLoadFail(new AdError("4001", "no fill, placement " + placementId));
                    return;
                }
                ready = true;
                listener.onInterstitialAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Ignores the activity and shows no ad screen, unlike TopOn; it fires all callbacks at once.
     */
    public void show(Activity activity) {
        final boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!wasReady) {
                    listener.onInterstitialAdVideoError(new AdError("4001", "no ad loaded, placement " + placementId));
                    return;
                }
                ATAdInfo info = new ATAdInfo(0);
                listener.onInterstitialAdShow(info);
                listener.onInterstitialAdVideoStart(info);
                listener.onInterstitialAdVideoEnd(info);
                listener.onInterstitialAdClose(info);
            }
        });
    }
}
