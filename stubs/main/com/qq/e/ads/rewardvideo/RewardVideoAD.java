// Stand-in for the GDT (Tencent 优量汇) ad SDK: com.qq.e.ads.rewardvideo.RewardVideoAD. loadAD makes one ad ready;
// showAD plays it through (show, expose, video complete, reward, close). Callbacks come on the main thread.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class RewardVideoAD {

    private final String posId;
    private final RewardVideoADListener listener;
    private volatile boolean loaded;
    private volatile boolean shown;

    /**
     * volumeOn and the context are ignored in this stub.
     */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!GDTAdSdk.isInitialized()) {
                    listener.onError(new AdError(2003, "GDTAdSdk.init not called, posId " + posId));
                    return;
                }
                loaded = true;
                shown = false;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD() {
        final boolean playable = loaded && !shown;
        if (playable) {
            shown = true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!playable) {
                    listener.onError(new AdError(4014, "no unshown ad loaded, posId " + posId));
                    return;
                }
                // The whole playback is called back at once with an empty reward map and no video
                // shown, unlike the GDT SDK.
                listener.onADShow();
                listener.onADExpose();
                listener.onVideoComplete();
                listener.onReward(new HashMap<String, Object>());
                listener.onADClose();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }
}
