/*
 * Loads and plays one rewarded video ad, keeping the ready ad in the static mttRewardVideoAd until
 * showVideo plays it. LoadVideo stores the activity, code id and reward details, so showVideo and
 * onAdClose can reload with the same values. The load listener fills the static field; showVideo
 * attaches the interaction listener just before showing, then clears the field. init must supply
 * the Handler, and mHelper must be set before any close or video error, because both callbacks use
 * them. TTAdHelper sets both after construction. The completed flag, reset on show and set on
 * completion, decides whether a close posts success or cancel.
 */
package com.lk.sdk.ad.ttad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lk.common.enumtype.SdkLogType;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.Constant;
import com.lk.sdk.manager.RequestManager;
import com.lk.sdk.ut.LogUtil;

public class RVTT {
    private String TAG = "RewardVideoTTAd";
    private Activity mActivity;
    private String m_codeId = "";
    /**
     * Static, so every RVTT instance shares it; a load by any instance replaces the stored ad.
     */
    public static TTRewardVideoAd mttRewardVideoAd;
    private Handler mHandler;
    /**
     * Kept only to be passed back into LoadVideo on reloads; these values are not put into the
     * AdSlot.
     */
    private String mRewardName;
    private int mRewardAmount;
    private boolean completed = false;
    public TTAdHelper mHelper;

    public void init(Handler handler) {
        mHandler = handler;
    }

    public void LoadVideo(Activity activity, String codeId, String rewardName, int rewardAmount) {
        mActivity = activity;
        m_codeId = codeId;
        mRewardName = rewardName;
        mRewardAmount = rewardAmount;

        int mOrientation = TTAdConstant.VERTICAL;
        // A landscape request on the SDK's current activity gives a horizontal slot; any other
        // value gives vertical.
        if (LinkingSDK.getInstance().mCurrActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mOrientation = TTAdConstant.HORIZONTAL;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)
                .setUserID("")
                .setImageAcceptedSize(1080, 1920)   // 视频的宽，高，单位是px
                .setOrientation(mOrientation)
                .build();

        // Uses the helper's loader without a null check, so TTAdHelper.init must have run first.
        TTAdHelper.getInstance().mTTAdNative.loadRewardVideoAd(adSlot, mLoadRewardVideoAdListener);
    }

    private TTAdNative.RewardVideoAdListener mLoadRewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int code, String msg) {
            LogUtil.e(TAG, code + " " + msg);
        }

        /**
         * 视频广告的素材加载完毕
         */
        @Override
        public void onRewardVideoCached() {
            LogUtil.d(TAG, "rewardVideoAd video cached");
        }

        /**
         * 广告素材加载完毕后返回广告，可以直接播放。
         *
         * @param ad
         */
        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {
            // A null ad is ignored, and so is one that showVideo has already played since the
            // loaded callback.
            if (ad != null && mttRewardVideoAd != null) {
                mttRewardVideoAd = ad;
                LogUtil.d(TAG, "rewardVideoAd loaded onRewardVideoCached");
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            if (ad != null) {
                mttRewardVideoAd = ad;
                LogUtil.d(TAG, "rewardVideoAd loaded");
            }
        }
    };

    /**
     * 定义激励视频的广告的交互行为。跳转，下载，内部下载的交互监听。
     */
    private TTRewardVideoAd.RewardAdInteractionListener mRewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            LogUtil.d(TAG, "rewardVideoAd show");
            completed = false;
            RequestManager.repSdkLog(SdkLogType.videoShow, "Tiktok", "video");

        }

        @Override
        public void onAdVideoBarClick() {
            LogUtil.d(TAG, "穿山甲rewardVideoAd bar click");
            RequestManager.repSdkLog(SdkLogType.videoClick, "Tiktok", "video");
        }

        @Override
        public void onAdClose() {
            LogUtil.d(TAG, "穿山甲rewardVideoAd close");
            // 视频播完关闭
            if (completed) {
                mHelper.mMonetizationManager.sendVideoFinish("video", "Tiktok");
                Message msg = mHandler.obtainMessage(20003, "Tiktok reward Video success");
                mHandler.sendMessage(msg);
            } else {
                Message msg = mHandler.obtainMessage(Constant.REQ_CODE_AD_REWARD_VIDEO_CANCEL, "Tiktok reward Video cancel");
                mHandler.sendMessage(msg);
            }
            // Every close queues the next ad with the same code id and reward values.
            LoadVideo(mActivity,m_codeId,mRewardName,mRewardAmount);
        }

        @Override
        public void onVideoComplete() {
            LogUtil.d(TAG, "穿山甲rewardVideoAd complete");
            completed = true;
            // 一定不要在这里调用sendVideoFinish

        }

        // Reports a show failure and leaves completed unchanged.
        @Override
        public void onVideoError() {
            LogUtil.d(TAG, "穿山甲rewardVideoAd error");
            mHelper.mMonetizationManager.sendVideoShowFail("video", "Tiktok");
        }

        /**
         * 视频广告奖励验证结果：verify 是否有效、amount 奖励数量、name 奖励名称
         */
        @Override
        public void onRewardVerify(boolean verify, int amount, String name, int code, String msg) {
            LogUtil.d(TAG, "穿山甲verify:" + verify + " amount:" + amount + " name:" + name);
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

        }

        @Override
        public void onSkippedVideo() {
        }

    };

    /**
     * Returns true only when an ad was handed to the SDK. Otherwise it starts a reload with the
     * stored values and returns false.
     */
    public boolean showVideo() {
        if (mttRewardVideoAd != null) {
            // 设置广告播放时的交互行为
            mttRewardVideoAd.setRewardAdInteractionListener(mRewardAdInteractionListener);
            mttRewardVideoAd.showRewardVideoAd(mActivity);
            // Clearing after showing stops the same ad from being played twice, and a later cached
            // callback for it is then dropped.
            mttRewardVideoAd = null;
            return true;
        } else {
            LoadVideo(mActivity, m_codeId, mRewardName, mRewardAmount);
            LogUtil.e(TAG, "穿山甲Please load the advertisement first");
            return false;
        }
    }


}
