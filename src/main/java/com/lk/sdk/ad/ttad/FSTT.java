/*
 * Loads and plays one full-screen video ad, keeping the ready ad in the static mttFullVideoAd
 * until showVideo plays it. init must supply the Handler, and mHelper must be set before the ad
 * closes, because onAdClose posts to that Handler and reports through mHelper's manager.
 * TTAdHelper sets both right after construction. After a play the stored ad is cleared. Closing
 * the ad posts a success or cancel message and starts loading the next ad with the same activity
 * and code id. The completed flag carries the result of onVideoComplete over to onAdClose for the
 * current play.
 */
package com.lk.sdk.ad.ttad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.lk.common.enumtype.SdkLogType;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.Constant;
import com.lk.sdk.manager.RequestManager;
import com.lk.sdk.ut.LogUtil;

public class FSTT {
    private String TAG="fullScrennVideoTTAd";
    private Activity mActivity;
    private String m_codeId="";
    /**
     * Static, so all FSTT instances share it; a load by a newer instance overwrites what an older
     * one stored.
     */
    public static TTFullScreenVideoAd mttFullVideoAd;
    private Handler mHandler;
    /**
     * Reset on each onAdShow and set by onVideoComplete; onAdClose reads it to choose between
     * success and cancel.
     */
    private boolean completed=false;
    public TTAdHelper mHelper;
    public void init(Handler handler) {
        mHandler = handler;
    }

    public void loadVideo(Activity activity,String codeId){
        mActivity=activity;
        m_codeId=codeId;

        int mOrientation= TTAdConstant.VERTICAL;
        // A landscape request on the SDK's current activity gives a horizontal slot; any other
        // orientation gives vertical.
        if(LinkingSDK.getInstance().mCurrActivity.getRequestedOrientation()== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mOrientation = TTAdConstant.HORIZONTAL;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(mOrientation)
                .build();
        // Uses the helper's loader without a null check, so TTAdHelper.init must have run first.
        TTAdHelper.getInstance().mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.e(TAG, "loadFullScreenVideoAd-" + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                LogUtil.d(TAG, "onFullScreenVideoAdLoad");
                // Both this callback and the cached callback store the ad and attach the listener,
                // unless showVideo has already played it in between.
                mttFullVideoAd = ttFullScreenVideoAd;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(listener);
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                LogUtil.d(TAG, "onFullScreenVideoCached");
                if (mttFullVideoAd == null) {
                    return;
                }
                mttFullVideoAd = ttFullScreenVideoAd;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(listener);
            }
        });
    }

    /**
     * Returns true only when a stored ad was handed to the SDK to show. Otherwise it starts a new
     * load with the last activity and code id and returns false, so a later call may succeed.
     */
    public boolean showVideo(){
        if (mttFullVideoAd != null) {
            // 在获取到广告后展示
            mttFullVideoAd.showFullScreenVideoAd(mActivity);
            // Clearing the stored ad after showing stops the same ad from being played twice, and
            // a later cached callback for it is then ignored.
            mttFullVideoAd = null;
            return true;
        } else {
            loadVideo(mActivity,m_codeId);
            LogUtil.i(TAG, "穿山甲fullVideoAd 显示失败");
        }
        return false;
    }

    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener listener=new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
        @Override
        public void onAdShow() {
            LogUtil.i(TAG, "穿山甲fullVideoAd onAdShow");
            completed = false;
            RequestManager.repSdkLog(SdkLogType.videoShow, "Tiktok", "video_full_screen");
        }

        @Override
        public void onAdVideoBarClick() {
            RequestManager.repSdkLog(SdkLogType.videoClick, "Tiktok", "video_full_screen");
        }

        @Override
        public void onAdClose() {
            LogUtil.i(TAG, "穿山甲fullVideoAd onAdClose");
            // 视频播完关闭
            if (completed) {
                mHelper.mMonetizationManager.sendVideoFinish("video_full_screen", "Tiktok");
                Message msg = mHandler.obtainMessage(Constant.REQ_CODE_AD_FULLSCREENVIDEO_SUCCESS, "Tiktok reward Video success");
                mHandler.sendMessage(msg);
            } else {
                Message msg = mHandler.obtainMessage(Constant.REQ_CODE_AD_FULLSCREEN_VIDEO_CANCEL, "Tiktok reward Video cancel");
                mHandler.sendMessage(msg);
            }
            // Reloading on every close keeps a fresh ad queued for the next showVideo.
            loadVideo(mActivity,m_codeId);
        }

        @Override
        public void onVideoComplete() {
            LogUtil.i(TAG, "穿山甲fullVideoAd complete");
            completed = true;
            // 一定不要在这里调用sendVideoFinish
        }

        @Override
        public void onSkippedVideo() {
            LogUtil.i(TAG, "穿山甲fullVideoAd onSkippedVideo");
        }
    };
}
