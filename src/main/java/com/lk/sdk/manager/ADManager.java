/*
 * Routes ad loading and display to one of three network helper singletons and reports video
 * results to the server. init must run first: it maps LinkingSDK's video type to adNetwork, which
 * every show, hide and channel call then switches on. It also initializes the TopOn helper, and
 * may preload its slots, whichever network was selected. Ad ids come from the ad config stored in
 * LinkingPreferencesUtil, and one id per slot list is loaded. showMonet is the placement entry
 * point; when a reward or full-screen show fails it posts a failure code to LinkingSDK's
 * uiHandler.
 */
package com.lk.sdk.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.lk.common.enumtype.SdkLogType;
import com.lk.common.enumtype.VideoType;
import com.lk.common.model.SettingInfo;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.ad.gdt.GDTHelper;
import com.lk.sdk.ad.topon.TopOnHelper;
import com.lk.sdk.ad.ttad.TTAdHelper;
import com.lk.sdk.ut.ChannelUtil;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.StringUtils;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.List;

/**
 * 广告管理器
 */
public class ADManager {
	/**广告渠道 填写内容，不要随意修改， gdt TopOn Tiktok**/
	public static final String GDT = "gdt";
	public static final String TOPON = "TopOn";
	public static final String TIKTOK = "Tiktok";

	private static final String TAG = "ADManager";
	/**
	 * Shared instance created by the first getInstance call. The constructor is public, so an
	 * instance built with new keeps its own adNetwork, separate from this one.
	 */
	private static ADManager mMADManager;
	/**
	 * Set by init and handed to the network helpers' init calls.
	 */
	Activity mActivity;
	Handler mHander;

	/**
	 * Selects the ad network for every show/hide call: 0 goes to TTAdHelper, 1 to GDTHelper, 2 to
	 * TopOnHelper. Any other value, such as the -1 kept for video type none, makes those calls do
	 * nothing or return false.
	 */
	public int adNetwork = -1;
	
	public static ADManager getInstance() {
		if (mMADManager != null) {
			return mMADManager;
		}
		mMADManager = new ADManager();
		return mMADManager;
	}

	public ADManager() {
	}

	/**
	 * Video type tiktok gives 0, gdt gives 1 and topOn gives 2. Type none, or any other type,
	 * leaves adNetwork at its current value, which is -1 on a fresh instance.
	 */
	public void init(Activity activity, Handler hander, LinkingSDK mServer) {
		mActivity = activity;
		mHander = hander;
		if(LinkingSDK.getInstance().m_videoType!=VideoType.none){
			if (LinkingSDK.getInstance().m_videoType == VideoType.tiktok) {
				adNetwork = 0;
			} else if (LinkingSDK.getInstance().m_videoType == VideoType.gdt) {
				adNetwork = 1;
			}else if (LinkingSDK.getInstance().m_videoType == VideoType.topOn) {
				adNetwork = 2;
			}
		}
		
		//初始化topon广告
		initTopOnAd();
		// TopOn slots are preloaded whenever the ConfigManager auto flag is set, so this also runs
		// when adNetwork selects TT or GDT.
		if (ConfigManager.getInstance().getADAuto()) {
			//加载视频广告
			loadAllTopOnADVideo();
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	/**
	 * 视频点击完成上报
	 * @param adType
	 * @param adChannel
	 */
	public void sendVideoFinish(String adType, String adChannel) {
		// RequestManager.repSdkLog takes the channel before the type, the reverse of this method's
		// parameter order; sendVideoShowFail passes them the same way.
		RequestManager.repSdkLog(SdkLogType.videoFinish, adChannel, adType);
	}

	/**
	 * 视频加载失败上报
	 * @param adType
	 * @param adChannel
	 */
	public void sendVideoShowFail(String adType, String adChannel) {
		RequestManager.repSdkLog(SdkLogType.videoLookFail, adChannel, adType);
	}
	/**
	 * 初始化穿山甲
	 */
	private void initTTAd(){
		SettingInfo.AdConfigAndroidBean.TiktokBean tiktok = LinkingPreferencesUtil.single().getAd_config_android().getTiktok();
		//穿山甲需要预加载才能初始化
		if(tiktok != null && tiktok.isNeedpreloading()){
			TTAdHelper.getInstance().init(mActivity, mHander, tiktok,this);
		}
	}

	/**
	 * 初始化广点通
	 */
	private void initGDTAd(){
		if (LinkingPreferencesUtil.single().getAd_config_android() != null && LinkingPreferencesUtil.single().getAd_config_android().getGdt() != null) {
			// The GDT SDK is initialized with the configured app id before GDTHelper receives the
			// same config section.
			GDTAdSdk.init(mActivity, LinkingPreferencesUtil.single().getAd_config_android().getGdt().getAppid());
			SettingInfo.AdConfigAndroidBean.GDTBean gdt = LinkingPreferencesUtil.single().getAd_config_android().getGdt();
			GDTHelper.getInstance().init(mActivity, mHander, gdt,this);
		}
	}

	/**
	 * 初始化topon
	 */
	private void initTopOnAd(){
		if (LinkingPreferencesUtil.single().getAd_config_android() != null && LinkingPreferencesUtil.single().getAd_config_android().getTopOn() != null) {
			// Skipped when no ad config or no TopOn section is stored, which leaves the TopOn
			// helper uninitialized.
			TopOnHelper.getInstance().init(LinkingPreferencesUtil.single().getAd_config_android().getTopOn());
		}
	}
	/**
	 * 加载所有广告位 穿山甲
	 */
	private void loadAllTTADVideo() {
		SettingInfo.AdConfigAndroidBean.TiktokBean tiktok = LinkingPreferencesUtil.single().getAd_config_android().getTiktok();
		List<SettingInfo.AdConfigAndroidBean.TiktokBean.RewardvideoBean> rewardvideo = tiktok.getRewardvideo();
		List<SettingInfo.AdConfigAndroidBean.TiktokBean.FullscreenBean> fullscreen = tiktok.getFullscreen();
		List<SettingInfo.AdConfigAndroidBean.TiktokBean.InterstitialBean> interstitial = tiktok.getInterstitial();

		// Each slot preloads only the first configured id; a null or empty list skips that slot.
		if (rewardvideo != null && rewardvideo.size() > 0 ) {//激励视频
			TTAdHelper.getInstance().loadRewardVideo(rewardvideo.get(0).getId());
		}

		if (interstitial != null && interstitial.size() > 0 ) {//插屏
			TTAdHelper.getInstance().loadTTInterstitial(interstitial.get(0).getId());
		}
		if (fullscreen != null && fullscreen.size() > 0 ) {//全屏视频
			TTAdHelper.getInstance().loadFullScrennVideo(fullscreen.get(0).getId());
		}

	}

	/**
	 * 加载所有广告位 广点通
	 */
	private void loadAllGDTADVideo() {

		SettingInfo.AdConfigAndroidBean.GDTBean gdt = LinkingPreferencesUtil.single().getAd_config_android().getGdt();
		// Same rule as the TT loader: one id per slot, the first in its list. A null gdt section
		// skips all three slots.
		if (gdt != null && gdt.getRewardvideo().size() > 0) {//激励视频
			GDTHelper.getInstance().loadRewardVideo(gdt.getRewardvideo().get(0));
		}
		if (gdt != null && gdt.getInterstitial().size() > 0) {//插屏
			GDTHelper.getInstance().loadGDTInterstitial(gdt.getInterstitial().get(0));
		}
		if (gdt != null && gdt.getFullscreen().size() > 0) {//全屏视频
			GDTHelper.getInstance().loadFullScreenVideo(gdt.getFullscreen().get(0));
		}
	}

	/**
	 * 加载所有广告位 topon
	 */
	public void loadAllTopOnADVideo() {
		// Null when no ad config is stored; in that case neither slot is loaded.
		SettingInfo.AdConfigAndroidBean.TopOn topOn = LinkingPreferencesUtil.single().getAd_config_android() != null ? LinkingPreferencesUtil.single().getAd_config_android().getTopOn() : null;
		if (topOn != null && topOn.getRewardvideo().size() > 0) {//激励视频

			String videoCode =null;
			// An entry matches when StringUtils.isContains reports that it contains the current
			// channel from ChannelUtil, and the first match wins. For example, with channel "abc"
			// the entries "111|xyz" and "222|abc" yield id "222".
			for (String video_channel:topOn.getRewardvideo()){

				//配置渠道和视频保持前一致，选择对应渠道的视频id
				if (StringUtils.isContains(video_channel, ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity))) {
					// The id is the text before the first pipe; an entry with no pipe is used
					// whole.
					videoCode = video_channel.split("\\|")[0];
					LogUtil.i(TAG, "topOn 激励视频匹配到" + ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity) + " 渠道 " + videoCode);
					break;
				}
			}

			//没找到和渠道一样的广告id就取list第一个。
			if(StringUtils.isNoEmpty(videoCode)){
				TopOnHelper.getInstance().loadRewardVideo(videoCode);
			}else {
				TopOnHelper.getInstance().loadRewardVideo(topOn.getRewardvideo().get(0).split("\\|")[0]);
			}
		}
		if (topOn != null && topOn.getInterstitial().size() > 0) {//插屏

			String interstitialCode =null;
			// Interstitial entries use the same channel match and first-entry fallback as the
			// reward list above.
			for (String interstitial_cannel:topOn.getInterstitial()){

				if (StringUtils.isContains(interstitial_cannel, ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity))) {
					interstitialCode = interstitial_cannel.split("\\|")[0];
					LogUtil.i(TAG, "topOn 插屏匹配到" + ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity) + " 渠道 " + interstitialCode);
					break;
				}
			}
			if(StringUtils.isNoEmpty(interstitialCode)){
				TopOnHelper.getInstance().loadInterstitial(interstitialCode);
			}else {
				TopOnHelper.getInstance().loadInterstitial(topOn.getInterstitial().get(0).split("\\|")[0]);
			}
		}
	}

	/**
	 * Returns the selected helper's reward-video result, or false when adNetwork is not 0, 1 or 2.
	 */
	public boolean showVideo() {
		if (adNetwork == 0) {
			return showTTadVideo(0);
		}
		else if (adNetwork == 1) {
			return GDTHelper.getInstance().playRewardVideo();
		}else if (adNetwork == 2) {
			return TopOnHelper.getInstance().playRewardVideo();
		}
		return false;
	}

	public void showInterstitial() {
		// Does nothing when no network is selected, and no result is reported back either way.
		if (adNetwork == 0) {
			showTTInterstitial();
		}
		else if (adNetwork == 1) {
			GDTHelper.getInstance().showGDTInterstitial();
		}
		else if (adNetwork == 2) {
			TopOnHelper.getInstance().showInterstitial();
		}
	}

	/**
	 * Full-screen video exists only for networks 0 and 1. With TopOn selected this returns false,
	 * and showMonet then posts the full-screen failure message.
	 */
	public boolean showFullScreen() {
		if (adNetwork == 0) {
			return showTTadVideo(1);
		}
		else if (adNetwork == 1) {
			return GDTHelper.getInstance().playFullScreenVideo();
		}
		return false;
	}

	/**
	 * Returns true for any known network even when no banner id is configured and nothing is
	 * loaded, and false when no ad config is stored. Only the first configured banner id is used.
	 */
	public boolean showBanner(FrameLayout layout) {
		if (LinkingPreferencesUtil.single().getAd_config_android() == null) {
			return false;
		}
		if (adNetwork == 0) {
			List<SettingInfo.AdConfigAndroidBean.TiktokBean.BannerBean> banner = LinkingPreferencesUtil.single().getAd_config_android().getTiktok().getBanner();
			if (banner != null && banner.size() > 0) {
				TTAdHelper.getInstance().loadBanner(layout, banner.get(0).getId());
			}
			return true;
		}
		else if (adNetwork == 1) {
			List<String> banner = LinkingPreferencesUtil.single().getAd_config_android().getGdt().getBanner();
			if (banner != null && banner.size() > 0) {
				GDTHelper.getInstance().loadBanner(layout, banner.get(0));
			}
			return true;
		}
		else if (adNetwork == 2) {
			List<String> banner = LinkingPreferencesUtil.single().getAd_config_android().getTopOn().getBanner();
			if (banner != null && banner.size() > 0) {
				TopOnHelper.getInstance().loadBanner(layout, banner.get(0));
			}
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when adNetwork is not 0, 1 or 2.
	 */
	public void hideBanner() {
		if (adNetwork == 0) {
			TTAdHelper.getInstance().hideBanner();
		}
		else if (adNetwork == 1) {
			GDTHelper.getInstance().hideBanner();
		}
		else if (adNetwork == 2) {
			TopOnHelper.getInstance().hideBanner();
		}
	}

	/**
	 * 穿山甲视频
	 * @param type 根据type 进行加载
	 * @return
	 */
	private boolean showTTadVideo(int type) {
		// Type 0 plays the TT reward video and type 1 the TT full-screen video; any other type
		// returns false.
		if (type == 0)
		{
			return TTAdHelper.getInstance().playRewardVideo();
		}
		else if (type == 1)
		{
			return TTAdHelper.getInstance().playFullScreenVideo();
		}
		return false;
	}

	private void showTTInterstitial() {
		TTAdHelper.getInstance().showTTInterstitial();
	}

	/**
	 * Placement 0 shows a reward video, 1 an interstitial and 2 a full-screen video. Any other
	 * placement returns false without posting anything. Placement 1 always returns true because
	 * showInterstitial reports no result. When 0 or 2 fails, a message with a null obj goes to
	 * LinkingSDK's uiHandler before false is returned.
	 */
	public boolean showMonet(int mpoint) {
		switch (mpoint) {
			case 0: // 奖励
				boolean showVideo = showVideo();
				if (!showVideo) {
					Message message = LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AD_REWARD_VIDEO_FAIL, null); // 在子线程中，需要接收后在主线程中进行UI修改
					LinkingSDK.getInstance().uiHandler.sendMessage(message);
				}
				return showVideo;
			case 1://插屏
				showInterstitial();
				return true;
			case 2://全屏、游戏完成
				boolean showFullSrceen = showFullScreen();
				if (!showFullSrceen) {
					Message message = LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AD_FULLSCREEN_VIDEO_FAIL, null); // 在子线程中，需要接收后在主线程中进行UI修改
					LinkingSDK.getInstance().uiHandler.sendMessage(message);
				}

				return showFullSrceen;
			default:
				break;
		}
		return false;
	}

	/**
	 * Returns the name of the selected network, or an empty string when none is selected. TopOn
	 * yields the literal "topOn", which differs in case from the TOPON constant.
	 */
	public String getVideoChannel(){
		//激励视频渠道
		String videoChannel = "";
		if (adNetwork == 0) {
			videoChannel = ADManager.TIKTOK;
		}else if(adNetwork == 1){
			videoChannel = ADManager.GDT;
		}else if(adNetwork == 2){
			videoChannel = "topOn";
		}
		return videoChannel;
	}

}
