/*
 * Wraps one TopOn rewarded video ad for the SDK: load creates the ATRewardVideoAd once, attaches
 * its listener and requests an ad, and show plays it when ready. The completed flag links the
 * playback callbacks. It is cleared when play starts, set on play end or reward, and read at close
 * to choose between a finish report with a success message and a cancel message on the UI handler.
 * Load results go to the SDK's linkingCallback, and show failures go to ADManager.
 */
package com.lk.sdk.ad.topon;

import android.app.Activity;
import android.os.Message;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.lk.common.enumtype.SdkLogType;
import com.lk.common.model.LKResult;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.ADManager;
import com.lk.sdk.manager.ConfigManager;
import com.lk.sdk.manager.Constant;
import com.lk.sdk.manager.RequestManager;
import com.lk.sdk.ut.LogUtil;

public class RewardVideoAdTopOn {

    private String TAG = "RewardVideoAdToPon";

    /**
     * Created by the first load call made while an activity is current and kept afterwards, so its
     * placement id comes from that call and later placement ids are ignored.
     */
    private ATRewardVideoAd mRewardVideoAd;

    /**
     * True once the current play has ended or granted a reward; reset at the start of each play.
     */
    private boolean completed = false;

    public void load(String placementId) {
        if (mRewardVideoAd == null) {
            Activity activity = LinkingSDK.getInstance().mCurrActivity;
            // Without a current activity no ad object is created and no load starts; a later call
            // can try again.
            if (activity == null) {
                return;
            }
            mRewardVideoAd = new ATRewardVideoAd(LinkingSDK.getInstance().mCurrActivity, placementId);
            mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    LogUtil.d(TAG, "onRewardedVideoAdLoaded");
                    if (LinkingSDK.getInstance().linkingCallback != null) {
                        // LKResult code 0 reports a loaded ad here and 2 a failed load, both
                        // through onRewardedVideoAdLoad.
                        LinkingSDK.getInstance().linkingCallback.onRewardedVideoAdLoad(new LKResult(0, null, null));
                    }
                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    if (adError != null) {
                        LogUtil.e(TAG, "onRewardedVideoAdFailed " + adError.getFullErrorInfo());
                    }
                    if (LinkingSDK.getInstance().linkingCallback != null) {
                        LinkingSDK.getInstance().linkingCallback.onRewardedVideoAdLoad(new LKResult(2, null, null));
                    }
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                    LogUtil.d(TAG, "onRewardedVideoAdPlayStart");
                    completed = false;
                    RequestManager.repSdkLog(SdkLogType.videoShow, "TopOn", "video");
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                    completed = true;
                    LogUtil.d(TAG, "onRewardedVideoAdPlayEnd");
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                    ADManager.getInstance().sendVideoShowFail("video", "TopOn");
                    if (adError != null) {
                        LogUtil.e(TAG, "onRewardedVideoAdPlayFailed" + adError.getFullErrorInfo());
                    }
                    Message msg = LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AD_REWARD_VIDEO_FAIL, "topOn reward Video fail");
                    LinkingSDK.getInstance().uiHandler.sendMessage(msg);
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo entity) {
                    // When the config enables auto mode, the same ad object starts loading the
                    // next ad as soon as this one closes.
                    if (ConfigManager.getInstance().getADAuto() && mRewardVideoAd != null) {
                        mRewardVideoAd.load();
                    }

                    // getADChannel turns the network firm id into a readable name for the log,
                    // falling back to the number itself.
                    LogUtil.d(TAG,"topOn rewardVideoAd close " + TopOnHelper.getInstance().getADChannel(entity.getNetworkFirmId()));
                    // For example, a user who closes after onReward or onRewardedVideoAdPlayEnd
                    // gets the finish report and the success message, while closing before either
                    // gives the cancel message.
                    if (completed) {
                        ADManager.getInstance().sendVideoFinish("video", "TopOn");
                        Message msg = LinkingSDK.getInstance().uiHandler.obtainMessage(20003, "topOn reward Video success");
                        LinkingSDK.getInstance().uiHandler.sendMessage(msg);
                    } else {
                        Message msg = LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AD_REWARD_VIDEO_CANCEL, "topOn reward Video cancel");
                        LinkingSDK.getInstance().uiHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onReward(ATAdInfo entity) {
                    completed = true;
                    LogUtil.d(TAG, "onReward");
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                    LogUtil.d(TAG, "topOn rewardVideoAd bar click");
                    RequestManager.repSdkLog(SdkLogType.videoClick, "TopOn", "video");
                }

            });
        }

        if (mRewardVideoAd != null) {
            mRewardVideoAd.load();
        }

    }

    /**
     * Returns true only when a ready ad was passed to the library to play. Otherwise it reports a
     * video show failure and, if an ad object exists, starts reloading it.
     */
    public boolean show() {
        if (mRewardVideoAd != null) {
            if (mRewardVideoAd.isAdReady()) {
                mRewardVideoAd.show(LinkingSDK.getInstance().mCurrActivity);
                return true;
            } else {
                ADManager.getInstance().sendVideoShowFail("video", "TopOn");
                mRewardVideoAd.load();
                return false;
            }
        }
        ADManager.getInstance().sendVideoShowFail("video", "TopOn");
        return false;
    }
}
