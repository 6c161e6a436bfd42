/*
 * Loads and shows a rewarded video ad and reports how each viewing ended. LoadVideo records the
 * activity and code id, clears the loaded flag and creates a new ad with an inline listener.
 * onADLoad marks the ad ready, onADShow resets completion, and either onReward or onVideoComplete
 * marks it complete. On close the listener posts a success or cancel message to the SDK's UI
 * handler, reports success also through ADManager, then reloads with the same settings. showVideo
 * shows only a loaded ad that has not been shown yet; otherwise it logs, reloads with volume on
 * and returns false.
 */
package com.lk.sdk.ad.gdt;

import android.app.Activity;
import android.os.Message;

import com.lk.common.enumtype.SdkLogType;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.ADManager;
import com.lk.sdk.manager.Constant;
import com.lk.sdk.manager.RequestManager;
import com.lk.sdk.ut.LogUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class RVGDT {
    private RewardVideoAD rewardVideoAD;
    private boolean adLoaded;//视频是否加载完毕
    private String TAG = "RewardVideoGDTAd";
    private String m_codeId = "";
    Activity mActivity;
    private boolean completed = false;//激励视频是否看完


    /**
     * Each call replaces rewardVideoAD with a new object; the previous one is only dropped.
     * volumeOn is captured so the reload after close keeps the same setting.
     */
    public void LoadVideo(final Activity activity, final String codeId, final boolean volumeOn) {
        mActivity = activity;
        m_codeId = codeId;
        adLoaded = false;//视频是否加载完毕
        RewardVideoADListener listener = new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                LogUtil.i(TAG, "优量汇rewardVideoAd loaded");
                adLoaded = true;
            }


            @Override
            public void onADShow() {
                LogUtil.i(TAG, "优量汇rewardVideoAd onADShow");
                completed = false;
                RequestManager.repSdkLog(SdkLogType.videoShow, "gdt","video");
            }

            @Override
            public void onReward(Map<String, Object> map) {
                LogUtil.d(TAG, "onReward");
                // Either a reward or a finished video counts as completed, so a close after either
                // one takes the success branch.
                completed = true;
            }

            @Override
            public void onADClick() {
                RequestManager.repSdkLog(SdkLogType.videoClick, "gdt","video");
            }

            @Override
            public void onVideoComplete() {
                LogUtil.d(TAG, "优量汇rewardVideoAd onVideoComplete");
                completed = true;
            }

            // The reload uses the activity and volume captured by this listener but the m_codeId
            // field, which a later LoadVideo call may have changed.
            @Override
            public void onADClose() {
                LogUtil.d(TAG, "优量汇rewardVideoAd onADClose");
                if (completed) {
                    ADManager.getInstance().sendVideoFinish("video", "gdt");
                    Message msg = LinkingSDK.getInstance().uiHandler.obtainMessage(20007, "GDT reward Video success");
                    LinkingSDK.getInstance().uiHandler.sendMessage(msg);
                    LoadVideo(activity, m_codeId, volumeOn);
                } else {
                    Message msg = LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AD_REWARD_VIDEO_CANCEL, "GDT reward Video cancel");
                    LinkingSDK.getInstance().uiHandler.sendMessage(msg);
                    LoadVideo(activity, m_codeId, volumeOn);
                }
            }

            @Override
            public void onError(AdError adError) {
                LogUtil.d(TAG, "优量汇rewardVideoAd onError");
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onVideoCached() {
            }
        };

        rewardVideoAD = new RewardVideoAD(activity, codeId, listener, volumeOn);
        rewardVideoAD.loadAD();
    }

    /**
     * Returns true only when the ad is loaded and not yet shown. A shown ad reports hasShown and
     * falls through to the reload. Both failure paths reload with volume on, whatever volumeOn the
     * last load used.
     */
    public boolean showVideo() {
        if (adLoaded && rewardVideoAD != null) {
            if (rewardVideoAD.hasShown()) {
                LogUtil.i(TAG, "此条广告已经展示过，请再次请求广告后进行广告展示！");
            } else {
                rewardVideoAD.showAD();
                return true;
            }
        } else {
            LogUtil.i(TAG, "成功广告失败，请稍后重试！");
        }
        LoadVideo(mActivity, m_codeId, true);
        return false;
    }
}
