/*
 * Builds signed JSON request bodies for linking a third-party login to the stored account,
 * authenticating a guest or third-party user, and reporting activation and ad events. Each flow
 * puts fields into a JSONObject, picks a URL from the LinkingPreferencesUtil settings, signs the
 * body with JsonUtils.getSignJson and passes the URL and body to an async task on a new cached
 * thread pool. Results arrive through those task classes rather than return values. Event reports
 * go through DataService instead whenever spotSLSEnable() is true.
 */
package com.lk.sdk.manager;

import android.os.Build;
import android.os.LocaleList;

import com.lk.common.enumtype.SdkLogType;
import com.lk.common.model.LKResult;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.net.AsyncLogReport;
import com.lk.sdk.net.AsyncTaskAuthentication;
import com.lk.sdk.net.AsyncTaskLink;
import com.lk.sdk.net.DataService;
import com.lk.sdk.ut.AndroidHelper;
import com.lk.sdk.ut.ChannelUtil;
import com.lk.sdk.ut.JsonUtils;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.PassportLog;
import com.lk.sdk.ut.Utils;

import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * All members are static and the class keeps no state of its own; it reads the LinkingSDK
 * instance, the preferences singleton and the stored account on every call.
 */
public class RequestManager {
    /**
     * Only thirdLoginType and thirdAccessToken go into the request body, as "type" and "token";
     * the stored account's token travels separately as the task's head.
     */
    public static void linkAccount(String loginType, String gameRoleID, String loginPasswd, String thirdLoginType, String thirdUserId, String thirdAccessToken) {
        // password and access token are masked in the log
        PassportLog.debug("RequestManager", "doAuth(loginType:" + loginType + ",gameRoleId:" + gameRoleID + ",loginPassword:" + "***" + ",thirdLoginType:" + thirdLoginType + ",thirdUserId:" + thirdUserId + ",thirdAccessToken:" + "***" + ")");
        try {
            JSONObject json = new JSONObject();

            // loadAccount() can return null, as the check in repSdkLog shows. A null here throws,
            // the catch below logs it and reports the link as failed (302), and no request is sent.
            String head = AccountManager.loadAccount().getToken();
            String url = LinkingPreferencesUtil.single().getUrlStart() + LinkingPreferencesUtil.single().getAuth_config().getAuth_link();

            json.put("type", thirdLoginType);
            json.put("token", thirdAccessToken);

            String params = JsonUtils.getSignJson(json).toString();

            AsyncTaskLink task = new AsyncTaskLink(LinkingSDK.getInstance(), thirdLoginType);
            // head is assigned before the task is started, so it is already in place when the task
            // runs.
            task.head = head;
            // A new cached pool is created per call; the task receives its arguments in the order
            // url, params.
            task.executeOnExecutor(Executors.newCachedThreadPool(), url, params);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure during setup is reported to the UI handler as an LKResult with code 1, so
            // callers waiting on the link still get an answer.
            LinkingSDK.getInstance().uiHandler.sendMessage(LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_LINKACCOUNTFAIL, new LKResult(1, null, null)));
        }
    }

    /**
     * Every body carries the channel, device and version fields, and thirdLoginType picks both the
     * endpoint and the credential key. For example, "4" posts to the Google URI with id_token, and
     * "5" posts to /login/tp_login with the configured type and account=thirdUserId. Null, empty
     * or any other value goes to the guest URI. Unlike linkAccount, an exception here is only
     * printed and no failure message is posted.
     */
    public static void doAuth(String loginType, String gameRoleID, String loginPasswd, String thirdLoginType, String thirdUserId, String thirdAccessToken) {

        // password and access token are masked in the log
        PassportLog.debug("RequestManager", "doAuth(loginType:" + loginType + ",gameRoleId:" + gameRoleID + ",loginPassword:" + "***" + ",thirdLoginType:" + thirdLoginType + ",thirdUserId:" + thirdUserId + ",thirdAccessToken:" + "***" + ")");
        try {
            JSONObject json = new JSONObject();
            // Every branch below assigns url, so the empty string is never sent.
            String url = "";
            String device_id = AndroidHelper.getDeviceId();

            json.put("channel", "android");
            json.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            json.put("device_id", device_id);
            json.put("device_info", Utils.collectDeviceInfo());

            json.put("os", "android");
            json.put("version", "1.0.0");

            // The null check must come before the switch, because switching on a null String
            // throws NullPointerException.
            if (thirdLoginType != null && !thirdLoginType.isEmpty()) {
                // third
                switch (thirdLoginType) {
                    case "3":
                        url = LinkingPreferencesUtil.single().getUrlStart() + LinkingPreferencesUtil.single().getAuth_config().getAuth_fb_uri();
                        json.put("access_token", thirdAccessToken);
                        break;
                    case "4":
                        url = LinkingPreferencesUtil.single().getUrlStart() + LinkingPreferencesUtil.single().getAuth_config().getAuth_gg_uri();
                        json.put("id_token", thirdAccessToken);
                        break;
                    case "5":
                        // This path is a fixed literal appended to the base URL, unlike the other
                        // branches, which read their paths from the auth config.
                        url = LinkingPreferencesUtil.single().getUrlStart() + "/login/tp_login";
                        json.put("type", LinkingPreferencesUtil.single().getAuth_config().getAuth_third_type());
                        json.put("account", thirdUserId);
                        break;
                    default:
                        url = LinkingPreferencesUtil.single().getUrlStart() + LinkingPreferencesUtil.single().getAuth_config().getAuth_guest_uri();
                        break;
                }
            } else {
                // guest
                url = LinkingPreferencesUtil.single().getUrlStart() + LinkingPreferencesUtil.single().getAuth_config().getAuth_guest_uri();
            }

            String params = JsonUtils.getSignJson(json).toString();

            AsyncTaskAuthentication task = new AsyncTaskAuthentication(LinkingSDK.getInstance());
            task.executeOnExecutor(Executors.newCachedThreadPool(), url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 24 on, it takes the first entry of the user's preferred locale list, and older
     * versions fall back to Locale.getDefault(). The result is the locale's country code, which is
     * empty when the locale names no country.
     */
    public static String country() {
        Locale locale = Build.VERSION_CODES.N <= Build.VERSION.SDK_INT ? LocaleList.getDefault().get(0) : Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * The gameActivation case ignores campaign and ad_method, and every other type is treated as
     * an ad event. Exceptions in either branch are printed and swallowed, so the caller never
     * learns that a report failed.
     */
    public static void repSdkLog(SdkLogType type, String campaign, String ad_method) {

        JSONObject json = new JSONObject();

        if (type == SdkLogType.gameActivation) {
            // 激活
            if (!LinkingPreferencesUtil.single().spotSLSEnable()) {
                try {
                    JSONObject param = new JSONObject();
                    param.put("channel", "android");
                    param.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
                    param.put("device_id", AndroidHelper.getDeviceId());
                    param.put("device_info", Utils.collectDeviceInfo());
                    param.put("app_id", LinkingSDK.getInstance().getGameId());

                    json.put("ak",ConfigManager.getInstance().getAK());
                    json.put("tp","Activation");
                    json.put("param",param);

                    String url = LinkingPreferencesUtil.single().getUrlSpot();
                    String params = JsonUtils.getSignJson(json).toString();


                    AsyncLogReport task = new AsyncLogReport(LinkingSDK.getInstance());
                    task.executeOnExecutor(Executors.newCachedThreadPool(), url, params);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DataService.activationSLS();
            }
        } else {
            try {
                JSONObject param = new JSONObject();
                // With no stored account, is_new and user_id are simply left out of the report.
                User user = AccountManager.loadAccount();
                String event = "";

                param.put("ad_channel", campaign);
                param.put("channel", "android");
                param.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
                param.put("device_id", AndroidHelper.getDeviceId());
                param.put("device_info", Utils.collectDeviceInfo());
                param.put("country", country());
                param.put("ad_type", ad_method);
                param.put("app_id", LinkingSDK.getInstance().getGameId());
                if (user != null) {
                    param.put("is_new", user.isIs_new_user());
                    param.put("user_id", user.getId());
                }

                // param is attached to json before "event" is added. That still works because json
                // holds the same param object and signing happens later, after the event is set.
                json.put("ak",ConfigManager.getInstance().getAK());
                json.put("tp","Ad");
                json.put("param",param);

                // Each video type maps to one event name, for example videoFinish to "complete"
                // and videoPull to "pull_up". A type not listed here leaves event empty and adds
                // no "event" key to the body.
                if (type == SdkLogType.videoClick)// 广告点击事件
                {
                    //事件名称（show,click)

                    event = "click";
                    param.put("event", event);
                } else if (type == SdkLogType.videoShow)// 广告显示事件
                {
                    event = "show";
                    param.put("event", event);
                } else if (type == SdkLogType.videoFinish) {
                    event = "complete";
                    param.put("event", event);
                } else if (type == SdkLogType.videoFail) {
                    event = "show_fail";
                    param.put("event", event);
                } else if (type == SdkLogType.videoCancel) {
                    event = "cancel";
                    param.put("event", event);
                }
                else if (type == SdkLogType.videoLookFail) {
                    event = "look_fail";
                    param.put("event", event);
                }
                else if (type == SdkLogType.videoPull) {
                    event = "pull_up";
                    param.put("event", event );
                }

                // The SLS path does not use the JSON built above; it receives only the event name,
                // campaign and ad_method, so the device and user fields are not passed to it.
                if (LinkingPreferencesUtil.single().spotSLSEnable()) {
                    DataService.logADSLS(event,campaign,ad_method);
                } else {
                    String url = LinkingPreferencesUtil.single().getUrlSpot();
                    String params = JsonUtils.getSignJson(json).toString();

                    AsyncLogReport task = new AsyncLogReport(LinkingSDK.getInstance());
                    task.executeOnExecutor(Executors.newCachedThreadPool(), url, params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
