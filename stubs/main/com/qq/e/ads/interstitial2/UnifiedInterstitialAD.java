// Stand-in for the GDT (Tencent 优量汇) ad SDK: com.qq.e.ads.interstitial2.UnifiedInterstitialAD. A load makes one
// ad ready; a show plays it through (opened, exposure, the video callbacks when a media listener is set, closed).
// Callbacks come on the main thread; a destroyed ad sends none.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private volatile boolean loaded;
    private volatile boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        load();
    }

    /**
     * Same as loadAD in this stub; the GDT SDK loads a full-screen video interstitial here instead
     * of a half-screen one.
     */
    public void loadFullScreenAD() {
        load();
    }

    public void show() {
        play();
    }

    public void showFullScreenAD(Activity activity) {
        play();
    }

    /** The stand-in's ad closes by itself at the end of a show, so nothing is left open here. */
    public void close() {
    }

    public void destroy() {
        destroyed = true;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    private void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (!GDTAdSdk.isInitialized()) {
                    listener.onNoAD(new AdError(2003, "GDTAdSdk.init not called, posId " + posId));
                    return;
                }
                loaded = true;
                listener.onADReceive();
                listener.onVideoCached();
                listener.onRenderSuccess();
            }
        });
    }

    private void play() {
        final boolean wasLoaded = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (!wasLoaded) {
                    listener.onNoAD(new AdError(4014, "no ad loaded, posId " + posId));
                    return;
                }
                // Nothing is put on screen in this stub; the show, video callbacks with a fixed
                // 15000 ms length, and close all come at once.
                listener.onADOpened();
                listener.onADExposure();
                if (mediaListener != null) {
                    mediaListener.onVideoInit();
                    mediaListener.onVideoLoading();
                    mediaListener.onVideoReady(15000);
                    mediaListener.onVideoStart();
                    mediaListener.onVideoComplete();
                }
                listener.onADClosed();
            }
        });
    }
}
