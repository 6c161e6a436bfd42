/*
 * Single entry point the SDK uses for TopOn: init starts the TopOn SDK from settings, and the
 * load, show and hide methods delegate to one held wrapper per ad format. The reward video wrapper
 * is kept across loads, while each banner or interstitial load replaces its wrapper.
 */
package com.lk.sdk.ad.topon;

import android.widget.FrameLayout;

import com.anythink.core.api.ATSDK;
import com.lk.common.model.SettingInfo;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.ut.LogUtil;

public class TopOnHelper {
    private static TopOnHelper mTopOnHelper;

    static final String TAG = "TopOnHelper";
    private InterstitialTopOn mInterstitialTopOn;
    private BannerTopOn mBannerTopOn;
    RewardVideoAdTopOn mRewardVideoAdTopon;

    /**
     * Created on the first call and shared by all later callers.
     */
    public static TopOnHelper getInstance() {
        if (mTopOnHelper == null) {
            mTopOnHelper = new TopOnHelper();
        }
        return mTopOnHelper;
    }

    public void init(SettingInfo.AdConfigAndroidBean.TopOn topOn) {
        // Test configurations turn on the library's network debug logging before the SDK is
        // initialised.
        if (topOn.isTest()) {
            ATSDK.setNetworkLogDebug(true);
        }
        LogUtil.i(TAG,"TopOn SDK version: " + ATSDK.getSDKVersionName());
        ATSDK.init(LinkingSDK.getInstance().mApplication,topOn.getAppId(), topOn.getAppKey());
    }

    public void loadRewardVideo(String unitId) {
        if(mRewardVideoAdTopon == null){
            mRewardVideoAdTopon = new RewardVideoAdTopOn();
        }
        mRewardVideoAdTopon.load(unitId);
    }

    public void loadBanner(final FrameLayout bannerContainer, String unitId) {
        mBannerTopOn = new BannerTopOn(bannerContainer);
        mBannerTopOn.loadBannerAd(unitId);
    }

    /**
     * Clears only the container passed to the most recent loadBanner call.
     */
    public void hideBanner() {
        if (mBannerTopOn != null) {
            mBannerTopOn.destroy();
        }
    }


    /**
     * Always returns true; the load outcome arrives later through the wrapper's listener.
     */
    public boolean loadInterstitial(String unitId) {
        mInterstitialTopOn = new InterstitialTopOn();
        mInterstitialTopOn.load(unitId);
        return true;
    }

    public void showInterstitial() {
        if(mInterstitialTopOn != null){
            mInterstitialTopOn.show();
        }
    }

    /**
     * Returns false without reporting a show failure when no reward video was ever loaded, unlike
     * show, which reports one.
     */
    public boolean playRewardVideo() {
        if(mRewardVideoAdTopon == null){
            return false;
        }

        return mRewardVideoAdTopon.show();
    }

    public String getADChannel(int channel) {
        String channelName = String.valueOf(channel);
        // Known firm ids get a fixed display name; any other id stays as its decimal text, for
        // example 3 becomes "3".
        switch (channel){
            case 28:
                channelName = "快手";
                break;
            case 8:
                channelName = "广点通";
                break;
           case 6:
                channelName = "Mintegral";
                break;
            case 15:
                channelName = "穿山甲";
                break;
        }
        return channelName;
    }
}
