/*
 * Loads one template-rendered banner through the shared TTAdNative held by TTAdHelper, renders it,
 * and puts the rendered view into the caller's FrameLayout. loadBannerAd builds the AdSlot and
 * requests the ad. The load callback takes the first ad, attaches listeners through bindAdListener
 * and calls render(). Only the render-success callback adds a view to the container. destroy
 * clears the container, and so does a load error. The activity and container are fixed at
 * construction, so each new banner needs a new instance.
 */
package com.lk.sdk.ad.ttad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lk.common.enumtype.SdkLogType;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.RequestManager;

import java.util.List;

/**
 * 穿山甲动态模板渲染的BannerView使用常见流程
 */
public class BTT {

    private Activity mActivity;
    private FrameLayout mBannerContainer;

    /**
     * Set to true on the first download-progress callback for a download-type ad and never reset
     * within this instance.
     */
    private boolean mHasShowDownloadActive=false;

    public BTT(Activity activity, FrameLayout bannerContainer) {
        mActivity=activity;
        mBannerContainer=bannerContainer;
    }
    /**
     * Orientation comes from the SDK's current activity, not from mActivity. A landscape request
     * gives a horizontal slot; any other requested orientation, including unspecified, gives
     * vertical.
     */
    public void loadBannerAd(String codeId) {

        int mOrientation=TTAdConstant.VERTICAL;
        if(LinkingSDK.getInstance().mCurrActivity.getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mOrientation = TTAdConstant.HORIZONTAL;
        }
        /*
         * 创建BannerAdSlot对象
         */
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640, 320)//期望模板渲染的view大小
                .setImageAcceptedSize(640, 320)
                .setOrientation(mOrientation)
                .build();
        // Returns quietly when TTAdHelper.init has not yet created the native loader, and the
        // built slot is discarded.
        if (TTAdHelper.getInstance().mTTAdNative== null) {
            return;
        }
        TTAdNative adNative= TTAdHelper.getInstance().mTTAdNative;
        if (adNative != null) {
            adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    // A failed load empties the container, so a banner shown earlier is removed
                    // rather than left in place.
                    mBannerContainer.removeAllViews();
                }

                /**
                 * 注意：拿到广告后需要调用render()
                 * @param list
                 */
                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    // The slot asks for one ad, so only the first list entry is used; a null or
                    // empty list leaves the container unchanged.
                    TTNativeExpressAd ad = list.get(0);
                    //设置轮播的时间间隔
                    ad.setSlideIntervalTime(30 * 1000);
                    bindAdListener(ad);
                    // render() must come after bindAdListener, because the rendered view arrives
                    // only through onRenderSuccess of the listener bound there.
                    ad.render();
                }
            });
        }
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                RequestManager.repSdkLog(SdkLogType.videoClick, "Tiktok", "banner");
            }

            @Override
            public void onAdShow(View view, int type) {
                RequestManager.repSdkLog(SdkLogType.videoShow, "Tiktok", "banner");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail:"+(System.currentTimeMillis()));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Removing the old children first leaves exactly one banner view in the container
                // after each successful render.
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(view);
            }
        });

        // Only ads whose interaction type is download get a download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    public void destroy(){
        if(mBannerContainer!=null){
            mBannerContainer.removeAllViews();
        }
    }
}
