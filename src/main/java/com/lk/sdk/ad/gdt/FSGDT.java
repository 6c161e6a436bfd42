/*
 * Loads and shows a full-screen video ad, acting as its own listener for both ad events and
 * video-playback events. loadAd replaces any previous ad object and starts a load. onADReceive
 * marks the ad ready and attaches the media listener. showGDTFullScreenAD shows the ad only when
 * it is ready; otherwise it starts a new load and returns false. The completed flag is reset on
 * video start and set on video complete, and on close it decides whether a success or a cancel
 * message goes to the SDK's UI handler. Every close immediately loads the next ad.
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
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

public class FSGDT implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    private Activity mActivity;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Set only by onVideoComplete and cleared by onVideoStart, so a close after a partial play
     * takes the cancel branch of onADClosed.
     */
    private boolean completed = false;
    /**
     * True between onADReceive and the next loadAd or onNoAD. It gates showGDTFullScreenAD.
     */
    private boolean adLoaded;
    /**
     * Kept so the reloads after a close or a failed show use the same placement id.
     */
    private String mCodeId;
    UnifiedInterstitialAD iad;

    public FSGDT(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void loadAd(String mCodeId) {
        this.mCodeId = mCodeId;
        // Cleared before the request because getIAD destroys the previous ad. A show call made
        // during the load then returns false and reloads.
        adLoaded = false;
        iad = getIAD(mCodeId);
        if (iad != null) {
            iad.loadFullScreenAD();
        }
    }

    /**
     * Closes and destroys the previous ad first, so only one ad object from this wrapper is live.
     * The wrapper itself is passed as the ad listener.
     */
    private UnifiedInterstitialAD getIAD(String mCodeId) {
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        iad = new UnifiedInterstitialAD(mActivity, mCodeId, this);
        return iad;
    }

    /**
     * Returns whether the ad was shown. When it is not ready, a reload is started with the last
     * code id, so a later call can succeed; that id is null if loadAd never ran.
     */
    public boolean showGDTFullScreenAD() {
        if (adLoaded && iad != null) {
            iad.showFullScreenAD(mActivity);
            return true;
        } else {
            loadAd(mCodeId);
            return false;
        }
    }

    @Override
    public void onVideoInit() {
        LogUtil.d(TAG, "优量汇FullScreen onVideoInit");
    }

    @Override
    public void onVideoLoading() {
        LogUtil.d(TAG, "优量汇FullScreen onVideoLoading");
    }

    @Override
    public void onVideoReady(long videoDuration) {
        LogUtil.d(TAG, "优量汇FullScreen onVideoReady");
    }

    @Override
    public void onVideoStart() {
        completed = false;
        LogUtil.d(TAG, "优量汇FullScreen onVideoStart");
    }

    @Override
    public void onVideoPause() {
        LogUtil.d(TAG, "优量汇FullScreen onVideoPause");
    }

    @Override
    public void onVideoComplete() {
        LogUtil.d(TAG, "优量汇FullScreen onVideoComplete");
        completed = true;
    }

    @Override
    public void onVideoError(AdError adError) {
        LogUtil.d(TAG, "优量汇FullScreen onVideoError");
    }

    //视频播放页show的时候会回调
    @Override
    public void onVideoPageOpen() {
        LogUtil.d(TAG, "优量汇FullScreen onVideoPageOpen");
        RequestManager.repSdkLog(SdkLogType.videoShow, "gdt", "video_full_screen");
    }

    @Override
    public void onVideoPageClose() {
        LogUtil.d(TAG, "优量汇FullScreen onVideoPageClose");
    }

    @Override
    public void onADReceive() {
        // The media listener is attached only once the ad arrives, so the video callbacks,
        // including the ones that drive completed, depend on this step.
        if(iad!=null)
            iad.setMediaListener(this);
        adLoaded = true;
        LogUtil.d(TAG, "优量汇FullScreen onADReceive广告加载成功");
    }

    @Override
    public void onVideoCached() {
        LogUtil.d(TAG, "优量汇FullScreen onVideoCached");
    }

    @Override
    public void onNoAD(AdError adError) {
        adLoaded = false;
        LogUtil.e(TAG, "优量汇FullScreen onNoAD" + adError.getErrorMsg());
    }

    @Override
    public void onADOpened() {
        LogUtil.d(TAG, "优量汇FullScreen onADOpened");
        RequestManager.repSdkLog(SdkLogType.videoShow, "gdt", "video_full_screen");
    }

    @Override
    public void onADExposure() {
        LogUtil.d(TAG, "优量汇FullScreen onADExposure");
    }

    @Override
    public void onADClicked() {
        LogUtil.d(TAG, "优量汇FullScreen onADClicked");
        RequestManager.repSdkLog(SdkLogType.videoClick, "gdt", "video_full_screen");
    }

    @Override
    public void onADLeftApplication() {
        LogUtil.d(TAG, "优量汇FullScreen onADLeftApplication");
    }

    /**
     * Both branches reload with mCodeId so an ad is pending for the next show. Only the completed
     * branch reports a finished video through ADManager.
     */
    @Override
    public void onADClosed() {
        if (completed) {
            ADManager.getInstance().sendVideoFinish("video_full_screen", "gdt");
            Message msg = LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AD_FULLSCREENVIDEO_SUCCESS, "GDT reward Video success");
            LinkingSDK.getInstance().uiHandler.sendMessage(msg);
            loadAd(mCodeId);
        } else {
            Message msg = LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AD_FULLSCREEN_VIDEO_CANCEL, "GDT reward Video cancel");
            LinkingSDK.getInstance().uiHandler.sendMessage(msg);
            loadAd(mCodeId);
        }
        LogUtil.d(TAG, "优量汇FullScreen onADClosed");
    }

    @Override
    public void onRenderSuccess() {
        LogUtil.d(TAG, "优量汇FullScreen onRenderSuccess");
    }

    @Override
    public void onRenderFail() {
        LogUtil.d(TAG, "优量汇FullScreen onRenderFail");
    }

}
