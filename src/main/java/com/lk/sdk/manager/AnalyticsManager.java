/*
 * Sends analytics events to AppsFlyer through AppsFlyerHelper, to the SDK's own log path, or to
 * both, depending on the spot type string stored in LinkingPreferencesUtil. init must run first:
 * it creates the AppsFlyer helper and stores mServer, which the own-log upload uses. The lifecycle
 * hooks are empty. Own-log events get app, channel, device and user fields added, then go either
 * to DataService.logSLS or to a signed upload via AsyncLogReport.
 */
package com.lk.sdk.manager;

import android.app.Activity;
import android.os.Handler;

import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.net.AsyncLogReport;
import com.lk.sdk.net.DataService;
import com.lk.sdk.ut.AndroidHelper;
import com.lk.sdk.ut.ChannelUtil;
import com.lk.sdk.ut.JsonUtils;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AnalyticsManager {

	static AnalyticsManager mAnalyticsManager;
	LinkingSDK mServer;
	Activity mActivity;
	Handler mHander;
	AppsFlyerHelper mAppsFlyerHelper = null;
	private static final String TAG = "AnalyticsManager";

	AnalyticsManager() {

	}

	public static AnalyticsManager getInstance() {
		if (mAnalyticsManager != null) {
			return mAnalyticsManager;
		}
		mAnalyticsManager = new AnalyticsManager();
		return mAnalyticsManager;
	}

	public void init(Activity activity, LinkingSDK mServer, Handler hander) {
		mActivity = activity;
		mHander = hander;
		this.mServer = mServer;

		mAppsFlyerHelper = AppsFlyerHelper.getInstance();
		// The AppsFlyer key is read from the stored point config, which has to hold an af section
		// when init runs.
		mAppsFlyerHelper.init(mActivity, LinkingPreferencesUtil.single().getPoint_config().getAf().getAppsflyer_key_android());
	}

	public void onStart(Activity activity) {

	}

	public void onResume(Activity activity) {
		
	}

	public void onPause(Activity activity) {

	}

	public void onStop(Activity activity) {

	}

	public void onBackPressed(Activity activity) {
	}

	public void onDestroy(Activity activity) {

	}


	/**
	 * 结合af和自建日志需要的参数
	 * @param event
	 * @param parameters
	 */
	public void logEvent(String event, Map<String, Object> parameters) {
        // Each output is chosen by StringUtils.isContains on this one value, so a value holding
        // both "AF" and "LK" sends the event both ways.
        String spotType = LinkingPreferencesUtil.single().spotType();
		//判断是否包含AF
		if (StringUtils.isContains(spotType, "AF")) {
			if (mAppsFlyerHelper!=null){
				mAppsFlyerHelper.logEvent(event, parameters);
			}

		}

		//判断是否包含自建
        if (StringUtils.isContains(spotType, "LK")) {

        	// A null map is replaced by a new one. Otherwise the caller's own map receives the
        	// added keys, and any existing values under those keys are overwritten.
        	if(parameters==null){ parameters  = new HashMap<>();}

			parameters.put("event", event);
			parameters.put("app_id", LinkingPreferencesUtil.single().getSdk_config().getApp_id_android());
			parameters.put("channel", "android");
			parameters.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
			parameters.put("device_id", AndroidHelper.getDeviceId());
			parameters.put("device_info", Utils.collectDeviceInfo());

			// user_id is added only when an account is in memory or stored in SPUtil.
			User account = AccountManager.loadAccount();
			if(account!=null){
				parameters.put("user_id",account.getId());
			}

			//日志数据统一采集
			customLog(event, new JSONObject(parameters));
		}

	}
	
 
	/**
	 * 自建log （Log Server） log 前 往日志服务器。
	 * @param
	 */
	private void customLog(String event, JSONObject parameters) {
		//判断是日志是否走飞天日志管理
        if (LinkingPreferencesUtil.single().spotSLSEnable())
        {
			//log走阿里飞天日志
			DataService.logSLS(event, parameters);
        }
        else
        {
		//log走 log Server
		try {
			// The envelope holds the access key, the fixed type "Event" and the enriched
			// parameters, and it is signed as a whole before upload.
			JSONObject data = new JSONObject();

			data.put("ak", ConfigManager.getInstance().getAK());
			data.put("tp", "Event");
			data.put("param", parameters);

			String logUrl = LinkingPreferencesUtil.single().getPoint_config().getLk().getLog_base_uri();
			//签名后的数据上报
			String signJson = JsonUtils.getSignJson(data).toString();
			// Each call creates a new cached thread pool for its AsyncLogReport task, passing the
			// log URL and the signed JSON as the task arguments.
			new AsyncLogReport(mServer).executeOnExecutor(Executors.newCachedThreadPool(), logUrl, signJson);
		} catch (Exception e) {
			// Any failure while building or signing the envelope only prints the stack trace, and
			// the event is not sent.
			e.printStackTrace();
		}

        }

	}

}
