/*
 * Loads and shows an interstitial ad for one placement, reloading after each close.
 * loadInteractionAd stores the code id and swaps in a new ad object through getIAD, which closes
 * and destroys the previous one before creating the next with an inline listener. The listener
 * logs events and reports open and click through RequestManager. On close it also reports a
 * finished view, posts a message to the SDK's UI handler and loads again. showAD shows whatever ad
 * object exists. When none exists, it reports a failure, posts a different message and retries the
 * load if a code id is stored.
 */
package com.lk.sdk.ad.gdt;

import android.app.Activity;
import android.os.Message;

import com.lk.common.enumtype.SdkLogType;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.ADManager;
import com.lk.sdk.manager.RequestManager;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.StringUtils;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class IGDT {
    private Activity mActivity;
    private UnifiedInterstitialAD iad;
    private String TAG = this.getClass().getSimpleName();
    private String mCodeId;

    public IGDT(Activity mActivity) {
        this.mActivity = mActivity;
    }


    /**
     * No loaded flag is kept here. Once this runs iad is set, so showAD takes its show branch
     * whether or not the ad has arrived yet.
     */
    public void loadInteractionAd(String mCodeId) {
        this.mCodeId = mCodeId;
        iad = getIAD(mCodeId);
        if (iad != null) {
            iad.loadAD();
        }
    }

    /**
     * The previous ad is closed and destroyed before the new one is built, so each wrapper drives
     * a single ad object at a time.
     */
    private UnifiedInterstitialAD getIAD(String mCodeId) {
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        iad = new UnifiedInterstitialAD(mActivity, mCodeId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                LogUtil.d(TAG, "优量汇InterstitialAD onADReceive");
            }

            @Override
            public void onVideoCached() {
                LogUtil.d(TAG, "优量汇InterstitialAD onVideoCached");
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.e(TAG, "优量汇InterstitialAD onNoAD" + adError.getErrorMsg());
            }

            @Override
            public void onADOpened() {
                LogUtil.d(TAG, "优量汇InterstitialAD onADOpened");
                RequestManager.repSdkLog(SdkLogType.videoShow, "gdt","interstitial");
            }

            @Override
            public void onADExposure() {
                LogUtil.d(TAG, "优量汇InterstitialAD onADExposure");
            }

            @Override
            public void onADClicked() {
                LogUtil.d(TAG, "优量汇InterstitialAD onADClicked");
                RequestManager.repSdkLog(SdkLogType.videoClick, "gdt","interstitial");
            }

            @Override
            public void onADLeftApplication() {
                LogUtil.d(TAG, "优量汇InterstitialAD onADLeftApplication");
            }

            @Override
            public void onADClosed() {
                LogUtil.d(TAG, "优量汇InterstitialAD onADClosed");
                ADManager.getInstance().sendVideoFinish("interstitial", "gdt");
                Message msg = LinkingSDK.getInstance().uiHandler.obtainMessage(20008, "GDT reward Video success");
                LinkingSDK.getInstance().uiHandler.sendMessage(msg);
                // Reloads with the outer instance's code id. Through getIAD this also closes and
                // destroys the ad that just closed.
                loadInteractionAd(IGDT.this.mCodeId);
            }

            @Override
            public void onRenderSuccess() {
                LogUtil.d(TAG, "优量汇FullScreen onRenderSuccess");
            }

            @Override
            public void onRenderFail() {
                LogUtil.d(TAG, "优量汇FullScreen onRenderFail");
            }
        });
        return iad;
    }

    /**
     * The else branch runs only before any load has created an ad, since getIAD reassigns iad
     * immediately after nulling it.
     */
    public void showAD() {
        if (iad != null) {
            iad.show();
        } else {
            RequestManager.repSdkLog(SdkLogType.videoFail, "gdt","interstitial");
            Message msg = LinkingSDK.getInstance().uiHandler.obtainMessage(20009, "GDT reward Video success");
            LinkingSDK.getInstance().uiHandler.sendMessage(msg);
            // With no code id stored there is nothing to reload, so only the failure report and
            // the message are sent.
            if (StringUtils.isNoEmpty(mCodeId)) {
                loadInteractionAd(mCodeId);
            }
        }
    }
}
