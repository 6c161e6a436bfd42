/*
 * Loads a template interstitial ad on demand and shows it as soon as it renders, using the shared
 * TTAdNative from TTAdHelper. Construction only records the activity and code id.
 * loadInteractionAd builds the slot and requests one ad. The load callback stores the ad in mTTAd,
 * binds the listener and calls render(), and onRenderSuccess shows the ad on mActivity. When the
 * ad is dismissed, completion is reported to ADManager and a success message goes to LinkingSDK's
 * uiHandler. Each call makes a fresh network load, so nothing is preloaded between calls.
 */
package com.lk.sdk.ad.ttad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lk.common.enumtype.SdkLogType;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.ADManager;
import com.lk.sdk.manager.Constant;
import com.lk.sdk.manager.RequestManager;
import com.lk.sdk.ut.LogUtil;

import java.util.List;

/**
 * 穿山甲SDK的模板插屏广告接入
 */

public class ITT {
    private String TAG = getClass().getSimpleName();

    private Activity mActivity;
    private String mCodeId;
    /**
     * Rebuilt on every loadInteractionAd call.
     */
    private AdSlot adSlot;

    public ITT(Activity activity, String codeId) {
        mActivity=activity;
        mCodeId=codeId;
    }
    /**
     * 加载插屏广告，模板型
     */
    public void loadInteractionAd() {
        // Orientation follows the SDK's current activity: a landscape request gives horizontal,
        // anything else vertical.
        int mOrientation= TTAdConstant.VERTICAL;
        if(LinkingSDK.getInstance().mCurrActivity.getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mOrientation = TTAdConstant.HORIZONTAL;
        }
        adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(720, 1080)
                .setAdCount(1)
                .setExpressViewAcceptedSize(500, 500)//期望模板渲染的view大小
                .setOrientation(mOrientation)
                .build();
        // Skips the request when TTAdHelper.init has not yet created the loader.
        if (TTAdHelper.getInstance().mTTAdNative == null || adSlot == null) {
            return;
        }
        TTAdNative adNative= TTAdHelper.getInstance().mTTAdNative;
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            // A load error is ignored, so no message is posted and nothing is shown.
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0) {
                    return;
                }
                // Only the first ad is used, since the slot asks for one.
                mTTAd = list.get(0);
                bindAdListener(mTTAd);
                mTTAd.render();
            }
        });
    }

    /**
     * Holds the ad being rendered or shown. onRenderSuccess reads this field, so a newer load
     * replaces the ad that will be shown.
     */
    TTNativeExpressAd mTTAd;

    /**
     * 渲染监听，渲染成功后展示插屏
     * @param ad
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        // Show and tap are each reported when they happen. Dismissal counts as a finished
        // interstitial whether or not the user interacted.
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                LogUtil.i(TAG, "onAdDismiss");
                ADManager.getInstance().sendVideoFinish("interstitial", "Tiktok");
                Message msg = LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_TIKTOK_INTERSTIALVIDEO_SUCCESS, "TIKTOK reward Video success");
                LinkingSDK.getInstance().uiHandler.sendMessage(msg);
            }

            @Override
            public void onAdClicked(View view, int type) {
                LogUtil.i(TAG, "onAdClicked");
                RequestManager.repSdkLog(SdkLogType.videoClick, "Tiktok", "interstitial");
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtil.i(TAG, "onAdShow");
                RequestManager.repSdkLog(SdkLogType.videoShow, "Tiktok", "interstitial");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtil.e("ExpressView","render fail:"+(System.currentTimeMillis()));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogUtil.i(TAG, "onRenderSuccess加载完成");
                // With a null activity the rendered ad is never displayed.
                if (mTTAd != null && mActivity != null) {
                    mTTAd.showInteractionExpressAd(mActivity);
                }
            }
        });
        // Only download-type ads get a download listener, and its callbacks take no action.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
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


}
