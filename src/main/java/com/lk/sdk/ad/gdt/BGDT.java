/*
 * Shows one banner ad inside a container supplied by the caller, sized to the full screen width.
 * loadBannerAd builds a fresh banner view through getBanner, which first removes and destroys any
 * earlier view, then attaches the new one to the container before the load starts. The listener
 * logs events and reports receive, close and click through RequestManager. destroy clears the
 * container and releases the current view, so a later load starts from an empty container.
 */
package com.lk.sdk.ad.gdt;

import android.app.Activity;
import android.graphics.Point;
import android.widget.FrameLayout;

import com.lk.common.enumtype.SdkLogType;
import com.lk.sdk.manager.RequestManager;
import com.lk.sdk.ut.LogUtil;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class BGDT {
    private Activity mActivity;
    private FrameLayout mBannerContainer;
    private String TAG = this.getClass().getSimpleName() + " banner";
    /**
     * Current banner view. getBanner replaces it and destroy nulls it, so at most one view from
     * this object sits in the container.
     */
    UnifiedBannerView bv;
    String mPosId;

    public BGDT(Activity mActivity, FrameLayout mBannerContainer) {
        this.mActivity = mActivity;
        this.mBannerContainer = mBannerContainer;
    }

    public void loadBannerAd(String mPosId) {
        this.mPosId = mPosId;
        getBanner(mPosId).loadAD();
    }

    /**
     * Tearing down the old view before creating the new one keeps repeated loads from stacking
     * banners in the container.
     */
    private UnifiedBannerView getBanner(String mPosId) {
        if (bv != null) {
            mBannerContainer.removeView(bv);
            bv.destroy();
        }
        bv = new UnifiedBannerView(mActivity, mPosId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtil.d(TAG, "优量汇onNoAD");
            }

            @Override
            public void onADReceive() {
                LogUtil.d(TAG, "优量汇banner onADReceive广告加载成功");
                RequestManager.repSdkLog(SdkLogType.videoShow, "gdt", "banner");
            }

            @Override
            public void onADExposure() {
                LogUtil.d("BGDT", "优量汇banner onADExposure");
            }

            @Override
            public void onADClosed() {
                LogUtil.d(TAG, "onADClosed");
                RequestManager.repSdkLog(SdkLogType.videoFinish, "gdt", "banner");
            }

            @Override
            public void onADClicked() {
                RequestManager.repSdkLog(SdkLogType.videoClick, "gdt", "banner");
                LogUtil.d(TAG, "onADClicked");
            }

            @Override
            public void onADLeftApplication() {
                LogUtil.d(TAG, "onADLeftApplication");
            }
        });

        mBannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }

    /**
     * Height keeps a 640:100 ratio to the screen width. A 1080-pixel-wide screen gives 1080 / 6.4
     * = 168.75, which rounds to 169.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / (640.0f / 100)));
    }

    /**
     * Removes every child of the container, not only the banner. A second call does nothing more
     * to the view, since bv is nulled here.
     */
    public void destroy() {
        if (mBannerContainer != null) {
            mBannerContainer.removeAllViews();
        }
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }
}
