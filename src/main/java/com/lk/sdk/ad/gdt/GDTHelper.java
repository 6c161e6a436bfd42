/*
 * Lazily created singleton that routes banner, interstitial, full-screen and rewarded video
 * requests to one wrapper object per ad kind. init must run first, because every wrapper is built
 * with the stored activity. Banner and reward loads build a new wrapper each time, while the
 * interstitial and full-screen wrappers are created once and reused. When no wrapper exists yet,
 * the show and hide calls either return false or do nothing.
 */
package com.lk.sdk.ad.gdt;

import android.app.Activity;
import android.os.Handler;
import android.widget.FrameLayout;

import com.lk.common.model.SettingInfo;
import com.lk.sdk.manager.ADManager;

public class GDTHelper {

    static final String TAG = "TTAdHelper";
    private static GDTHelper mGDTHelper;
    private Activity m_Activity;
    public ADManager mADManager;
    private RVGDT rvGDT;
    private IGDT mInterstitialGDT;
    private BGDT mBannerGDT;
    private FSGDT mFSGDT;

    /**
     * Creates the instance on the first call; it holds no activity until init runs.
     */
    public static GDTHelper getInstance() {
        if (mGDTHelper == null) {
            mGDTHelper = new GDTHelper();
        }
        return mGDTHelper;
    }

    /**
     * Only the activity and the manager are kept; the handler and config arguments are not stored
     * here.
     */
    public void init(Activity activity, Handler uiHandler, SettingInfo.AdConfigAndroidBean.GDTBean gdt, ADManager adManager) {
        m_Activity = activity;
        mADManager = adManager;
    }

    /**
     * Each reward load builds a fresh wrapper and drops the reference to the previous one. The
     * interstitial and full-screen wrappers are kept, and each load destroys their previous ad.
     */
    public void loadRewardVideo(String codeId) {
        rvGDT = new RVGDT();
        rvGDT.LoadVideo(m_Activity, codeId, true);
    }

    public void loadBanner(FrameLayout bannerContainer, String mCodeId) {
        mBannerGDT = new BGDT(m_Activity, bannerContainer);
        mBannerGDT.loadBannerAd(mCodeId);
    }

    /**
     * Destroys the banner view but keeps the wrapper. A later loadBanner still builds a new one.
     */
    public void hideBanner() {
        if (mBannerGDT != null) {
            mBannerGDT.destroy();
        }
    }

    /**
     * Returns true whether or not the load succeeds; the outcome only shows up later in IGDT's
     * listener.
     */
    public boolean loadGDTInterstitial(String interstitialCodeId) {
        if (mInterstitialGDT == null) {
            mInterstitialGDT = new IGDT(m_Activity);
        }
        mInterstitialGDT.loadInteractionAd(interstitialCodeId);
        return true;
    }

    public void showGDTInterstitial() {
        if (mInterstitialGDT != null) {
            mInterstitialGDT.showAD();
        }
    }

    public boolean playRewardVideo() {
        if (rvGDT == null) {
            return false;
        }
        return rvGDT.showVideo();
    }

    public void loadFullScreenVideo(String mCodeId) {
        if (mFSGDT == null) {
            mFSGDT = new FSGDT(m_Activity);
        }
        mFSGDT.loadAd(mCodeId);
    }

    /**
     * False when no full-screen load was ever requested; otherwise FSGDT decides, possibly
     * starting a reload.
     */
    public boolean playFullScreenVideo() {
       if(mFSGDT!=null) return mFSGDT.showGDTFullScreenAD();
       else return false;
    }

}
