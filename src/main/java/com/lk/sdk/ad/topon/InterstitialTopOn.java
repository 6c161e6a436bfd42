/*
 * Loads and shows a TopOn interstitial ad tied to the SDK's current activity. load replaces the
 * held ATInterstitial with a new one for the given placement and starts fetching it, and show
 * displays it only once the library reports it ready. The listener logs results and reports shows
 * and clicks through RequestManager. On close it tells ADManager the ad finished and posts a
 * message to the SDK's UI handler.
 */
package com.lk.sdk.ad.topon;

import android.os.Message;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.lk.common.enumtype.SdkLogType;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.ADManager;
import com.lk.sdk.manager.RequestManager;
import com.lk.sdk.ut.LogUtil;

public class InterstitialTopOn {
    private String TAG = "InterstitialTopOn";
    /**
     * Null until load is first called; each load call replaces it, dropping any earlier ad and its
     * listener.
     */
    private ATInterstitial mInterstitialAd;

    public void load(String placementId) {
        mInterstitialAd = new ATInterstitial(LinkingSDK.getInstance().mCurrActivity, placementId);
        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            //Callback when the Ad has successfully loaded.
            @Override
            public void onInterstitialAdLoaded() {
                LogUtil.d(TAG, "onInterstitialAdLoaded");
            }

            //Callback when an Ad has failed to load. AdError: Error code and error message.
            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                if (adError != null) {
                    LogUtil.e(TAG, "onInterstitialAdLoadFail " + adError.getFullErrorInfo());
                }
            }


            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                LogUtil.d(TAG, "topOn onInterstitialAdClicked bar click");
                RequestManager.repSdkLog(SdkLogType.videoClick, "TopOn", "interstitial");
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                RequestManager.repSdkLog(SdkLogType.videoShow, "TopOn", "interstitial");
            }

            // Any close counts as completion, so the finish report and the UI message are sent
            // however the ad was dismissed.
            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                LogUtil.d(TAG, "topOn onInterstitialAdClose close");
                ADManager.getInstance().sendVideoFinish("interstitial", "TopOn");
                // obtainMessage takes a pooled Message with what set to 20008 and the text as obj,
                // and sendMessage queues it on the handler's thread.
                final Message msg = LinkingSDK.getInstance().uiHandler.obtainMessage(20008, "topOn  interstitial success");
                LinkingSDK.getInstance().uiHandler.sendMessage(msg);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                LogUtil.d(TAG, "topOn onInterstitialAdVideoStart ");
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                LogUtil.d(TAG, "topOn onInterstitialAdVideoEnd ");
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                if (adError != null) {
                    LogUtil.e(TAG, "onInterstitialAdVideoError " + adError.getFullErrorInfo());
                }
            }

        });

        //Start loading an Ad.
        if (mInterstitialAd != null) {
            mInterstitialAd.load();
        }
    }

    /**
     * Returns true only when a ready ad was handed to the library to display. When the ad is not
     * ready it reports a show failure to ADManager and starts a new load, so a later call can
     * succeed. If load was never called it only reports the failure.
     */
    public boolean show() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isAdReady()) {
                mInterstitialAd.show(LinkingSDK.getInstance().mCurrActivity);
                return true;
            } else {
                ADManager.getInstance().sendVideoShowFail("interstitial", "TopOn");
                mInterstitialAd.load();
                return false;
            }
        }
        ADManager.getInstance().sendVideoShowFail("interstitial", "TopOn");
        return false;
    }
}
