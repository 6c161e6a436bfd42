// Stand-in for the TopOn (AnyThink) ad SDK: com.anythink.banner.api.ATBannerView. A loaded banner is a plain
// blue placeholder inside the layout the caller added it to; callbacks come on the main thread.
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATBannerView extends FrameLayout {

    private ATBannerListener listener;
    private String placementId;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Requests no ad over the network, unlike TopOn, which fetches a banner; this only colours the
     * view and reports a load and a show.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!ATSDK.isInited()) {
                    listener.onBannerFailed(new AdError("2002", "ATSDK.init not called, placement " + placementId));
                    return;
                }
                setBackgroundColor(0xFF1565C0);
                setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
                listener.onBannerLoaded();
                listener.onBannerShow(new ATAdInfo(0));
            }
        });
    }
}
