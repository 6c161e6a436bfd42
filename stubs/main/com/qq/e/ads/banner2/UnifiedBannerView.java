// Stand-in for the GDT (Tencent 优量汇) ad SDK: com.qq.e.ads.banner2.UnifiedBannerView. A loaded banner is a plain
// green placeholder inside the layout the caller added it to; callbacks come on the main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private final String posId;
    private final UnifiedBannerADListener listener;
    private volatile boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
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
                // No ad is fetched in this stub; the view is only tinted, and exposure follows at
                // once whether or not the view is on screen.
                setBackgroundColor(0xFF2E7D32);
                listener.onADReceive();
                listener.onADExposure();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
