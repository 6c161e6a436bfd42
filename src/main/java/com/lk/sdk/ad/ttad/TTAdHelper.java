/*
 * Lazily created single instance that initializes the ad SDK and fronts the four ad formats. init
 * must run first. It stores the activity, Handler and ADManager, reads the app id, app name and
 * first reward-video entry, initializes the SDK and creates the shared TTAdNative. BTT, FSTT, ITT
 * and RVTT all read that loader. Each load method builds a new wrapper that replaces the previous
 * one, and the play and show methods act on the latest wrapper.
 */
package com.lk.sdk.ad.ttad;

import android.app.Activity;
import android.os.Handler;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lk.common.model.SettingInfo;
import com.lk.sdk.manager.ADManager;

/**
 * 穿山甲SDK 帮助类
 */
public class TTAdHelper {
    final static String TAG = "TTAdHelper";
    public TTAdManager ttAdManager;

    private Activity m_Activity;
    private Handler m_Handler;

    private RVTT mttRewardVideoAd;

    private FSTT mttFullVideoAd;

    private ITT mInterstitialTT;

    private BTT mBannerTT;

    public ADManager mMonetizationManager;

    public TTAdNative mTTAdNative;

    private String rewardName;
    private int rewardAmount;

    private static TTAdHelper s_Instance;

    /**
     * Not synchronized, so creation assumes all calls come from one thread.
     */
    public static TTAdHelper getInstance() {

        if (s_Instance == null) {
            s_Instance = new TTAdHelper();
        }

        return s_Instance;
    }

    public void init(Activity activity, Handler handler, SettingInfo.AdConfigAndroidBean.TiktokBean tiktokBean, ADManager monetizationManager) {
        m_Activity = activity;
        m_Handler = handler;
        mMonetizationManager = monetizationManager;

        String appId = tiktokBean.getAppid();
        String appName = tiktokBean.getAppname();
        // Reward name and amount come from the first reward-video entry only; an empty list makes
        // get(0) throw.
        SettingInfo.AdConfigAndroidBean.TiktokBean.RewardvideoBean bean = tiktokBean.getRewardvideo().get(0);
        rewardName = bean.getRewardName();
        rewardAmount = bean.getRewardAmount();
        TTAdManagerHolder.init(m_Activity, appId, appName);

        // The native loader is created from the passed activity after SDK init and is shared by
        // every format.
        ttAdManager = TTAdSdk.getAdManager();
        mTTAdNative = ttAdManager.createAdNative(activity);

    }

    // 加载激励视频广告
    public void loadRewardVideo(String codeId) {
        // Creates a new wrapper on each call, but the static ad field in RVTT persists across
        // wrappers.
        mttRewardVideoAd = new RVTT();
        mttRewardVideoAd.mHelper = this;
        mttRewardVideoAd.init(m_Handler);
        mttRewardVideoAd.LoadVideo(m_Activity, codeId, rewardName, rewardAmount);
    }


    // 加载全屏视频广告
    public void loadFullScrennVideo(String codeId){
        mttFullVideoAd = new FSTT();
        mttFullVideoAd.mHelper = this;
        mttFullVideoAd.init(m_Handler);
        mttFullVideoAd.loadVideo(m_Activity,codeId);
    }


    //加载穿山甲bannner广告

    public void loadBanner(FrameLayout container, String codeId) {
        mBannerTT = new BTT(m_Activity, container);
        mBannerTT.loadBannerAd(codeId);
    }

    // 关闭bannner广告

    public void hideBanner() {
        if (mBannerTT != null) {
            mBannerTT.destroy();
        }
    }

    // 初始化插屏广告

    public boolean loadTTInterstitial(String codeId) {
        // Only records the code id; no network request happens until showTTInterstitial.
        mInterstitialTT = new ITT(m_Activity, codeId);
        return true;
    }
    // 显示插屏广告

    public void showTTInterstitial() {
        if (mInterstitialTT != null) {
            // Loads, renders and then shows the ad; nothing is preloaded.
            mInterstitialTT.loadInteractionAd();
        }
    }

    // 播放激励视频

    public boolean playRewardVideo() {
        // Returns false before any loadRewardVideo call. Otherwise it returns the result of
        // showVideo, which may also start a reload.
        if (mttRewardVideoAd == null) {
            return false;
        }
        return mttRewardVideoAd.showVideo();
    }

    // 播放全屏视频

    public boolean playFullScreenVideo(){
        if(mttFullVideoAd == null){
            return false;
        }
        return mttFullVideoAd.showVideo();
    }
}
