/*
 * Shows a TopOn banner inside a FrameLayout supplied by the caller. loadBannerAd builds an
 * ATBannerView for the SDK's current activity, adds it to the container at full screen width,
 * attaches a listener and starts the load. The listener reports shows and clicks through
 * RequestManager and removes the view from its parent when the user closes it, while destroy
 * clears the whole container.
 */
package com.lk.sdk.ad.topon;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.lk.common.enumtype.SdkLogType;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.RequestManager;
import com.lk.sdk.ut.LogUtil;

public class BannerTopOn {
    /**
     * Owned by the caller; every banner view this object creates is added to this container.
     */
    private FrameLayout mBannerContainer;

    public BannerTopOn(FrameLayout bannerContainer) {
        mBannerContainer = bannerContainer;
    }

    public void loadBannerAd(String placementId) {
        LinkingSDK.getInstance().mCurrActivity.getRequestedOrientation();

        // Each call creates and adds a new view, so earlier banners stay in the container until
        // destroy or their own close callback removes them.
        final ATBannerView mBannerView = new ATBannerView(LinkingSDK.getInstance().mCurrActivity);
        // Width is the display width in pixels, for example 1080 on a 1080-pixel-wide screen, and
        // the height wraps the ad content.
        int width = LinkingSDK.getInstance().mCurrActivity.getResources().getDisplayMetrics().widthPixels;
        mBannerView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        mBannerContainer.addView(mBannerView);

        mBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
            }

            @Override
            public void onBannerFailed(AdError adError) {
                LogUtil.e("Banner TopOn", " onBannerFailed" + adError.getFullErrorInfo());
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                RequestManager.repSdkLog(SdkLogType.videoClick, "TopOn", "banner");
            }


            @Override
            public void onBannerShow(ATAdInfo entity) {
                RequestManager.repSdkLog(SdkLogType.videoShow, "TopOn", "banner");
            }

            // Detaches only this banner from whatever parent holds it; the container stays in
            // place and can receive later banners.
            @Override
            public void onBannerClose(ATAdInfo entity) {
                if (mBannerView != null) {
                    if (mBannerView.getParent() != null) {
                          ((ViewGroup)mBannerView.getParent()).removeView(mBannerView);
                    }
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
            }


            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
            }
        });

        mBannerView.setPlacementId(placementId);
        mBannerView.loadAd();

    }

    public void destroy() {
        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
        }
    }
}
