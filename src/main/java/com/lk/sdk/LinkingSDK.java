/*
 * Acts as the single entry point a game calls into, tying app and activity lifecycle events to
 * account, payment, advertising, analytics, sharing and push-connection helpers. The host is
 * expected to call initApplication, then setCallback, then init, then login, since later steps
 * check for state set by earlier ones. init fetches a remote game configuration, and only a
 * parsed, valid response starts the ad, analytics and WeChat setup and posts the config-ready
 * message to uiHandler; a failed or invalid response opens a retry dialog that requests it again.
 * Most public methods are thin wrappers that log, check readiness flags such as initSuccess or a
 * non-null manager, and delegate to a helper singleton.
 */
package com.lk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.linking.android.sdk.R;
import com.lk.common.BasSDK;
import com.lk.common.callback.CommonCallback;
import com.lk.common.callback.LinkingCallback;
import com.lk.common.enumtype.AuthType;
import com.lk.common.enumtype.SdkLogType;
import com.lk.common.enumtype.VideoType;
import com.lk.common.model.Auth;
import com.lk.common.model.Billing;
import com.lk.common.model.LKPayInfo;
import com.lk.common.model.LKResult;
import com.lk.common.model.PayItemInfo;
import com.lk.common.model.SettingInfo;
import com.lk.common.model.User;
import com.lk.common.widget.ActionSheetDialog;
import com.lk.common.widget.GameFloatButton;
import com.lk.sdk.manager.ADManager;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.manager.AnalyticsManager;
import com.lk.sdk.manager.AppsFlyerHelper;
import com.lk.sdk.manager.ConfigManager;
import com.lk.sdk.manager.Constant;
import com.lk.sdk.manager.DialogStackManager;
import com.lk.sdk.manager.MQTTManager;
import com.lk.sdk.manager.RequestManager;
import com.lk.sdk.net.AsyncLogReport;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.net.okhttp.HttpProxy;
import com.lk.sdk.pay.GooglePayHelper;
import com.lk.sdk.pay.PayHelper;
import com.lk.sdk.ui.BindDialog;
import com.lk.sdk.ui.GameExitDialog;
import com.lk.sdk.ui.PayDialog;
import com.lk.sdk.ui.RealNameDialog;
import com.lk.sdk.ui.RestartLoginDialog;
import com.lk.sdk.ui.RetryDialog;
import com.lk.sdk.ui.SDKSplashDialog;
import com.lk.sdk.ut.AndroidHelper;
import com.lk.sdk.ut.ChannelUtil;
import com.lk.sdk.ut.CrashHandler;
import com.lk.sdk.ut.JsonUtils;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.PassportLog;
import com.lk.sdk.ut.SPUtil;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtils;
import com.lk.sdk.ut.Utils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the shared state the wrappers rely on: the Application from initApplication, the current
 * Activity used to build every dialog, and the managers created after configuration succeeds.
 */
public class LinkingSDK extends BasSDK {

    /**
     * Lazily created by getInstance and reused for the life of the process.
     */
    private static LinkingSDK mLinkingSDK;

    /**
     * Chosen by init; stays none until init runs, and the one-argument init picks topOn.
     */
    public VideoType m_videoType = VideoType.none;//广告SDK

    public Application mApplication;
    public Activity mCurrActivity;
    /**
     * Set from outside through setBindDialog so that a successful WeChat bind in setWxLoginCode
     * can tell the open dialog to update.
     */
    private BindDialog mBindDialog;
    /**
     * At most one floating ad button is kept; showFloatAd destroys the previous one before
     * creating another.
     */
    private GameFloatButton mGameFloatButton;
    private String sdk_version = "2.0.1";
    /**
     * Only stored here; a value set through setLoginPageLogo.
     */
    public int loginPageLogo = 0; //Custom login page logo
    /**
     * Filled from the WeChat section of the stored configuration each time initOtherSdk runs.
     */
    public String wxAppId;

    public static LinkingSDK getInstance() {
        if (mLinkingSDK == null)
            mLinkingSDK = new LinkingSDK();
        return mLinkingSDK;
    }

    public Application getSdkApplication() {
        return mApplication;
    }

    /**
     * Must run before init and login, which both stop with a toast while mApplication is null.
     */
    public void initApplication(Application application) {
        methods.add("initApplication");
        this.mApplication = application;
        // From Android P a WebView data directory cannot be shared by several processes of one
        // app, so every process other than the one named after the package gets its own directory
        // suffix.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // 非主进程使用独立的WebView数据目录
            /**
             * 获取当前进程名
             */
            String processName = Application.getProcessName();
            if (!application.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // Copies the test-environment flag into the preferences singleton so later reads there see
        // the same environment.
        LinkingPreferencesUtil.single().isTest = ConfigManager.getInstance().isTest();
    }

    /**
     * Sets up the local crash handler, then Bugly crash reporting only when the configuration
     * supplies a non-empty Bugly app id; does nothing before initApplication.
     */
    public void initCheckOkInfo() {
        if (mApplication != null) {
            //Exception crash log initialization
            CrashHandler.getInstance().init(mApplication);
            String app_id = ConfigManager.getInstance().getBuglyAppId();
            if (StringUtils.isNoEmpty(app_id)) {
                //Bugly crash report tool
                CrashReport.initCrashReport(mApplication.getApplicationContext(), app_id, false);
            }
        }
    }


    public void init(Activity activity) {
        init(activity, VideoType.topOn);
    }

    /**
     * Stops with a toast if initApplication was skipped; otherwise records the activity used by
     * every later dialog, logs screen and device details, and starts the configuration request
     * whose result decides whether the rest of the SDK starts.
     */
    public void init(Activity activity, VideoType videothird) {
        if (mApplication == null) {
            ToastUtils.showLongToastSafe("Please initialize initApplication");
            return;
        }
        initCheckOkInfo();
        methods.add("init");
        m_videoType = videothird;
        LogUtil.d("init", "初始化");
        mCurrActivity = activity;
        DisplayMetrics dm = new DisplayMetrics();
        mCurrActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        PassportLog.debug(TAG, "landscape:" + AndroidHelper.isLandscape(activity)
                + " DeviceId:" + AndroidHelper.getDeviceId(mCurrActivity.getApplicationContext())
                + " sdk-version:" + getSdkVersionName()
                + " widthPixels:" + dm.widthPixels
                + " heightPixels:" + dm.heightPixels
                + " scaledDensity:" + dm.scaledDensity);
        //Configuration information
        getConfigRequest();
    }

    /**
     * Fetches the game configuration; an empty or non-JSON body is reported and treated the same
     * as a network failure, and both lead to the retry dialog in setNetConfig.
     */
    private void getConfigRequest() {
        //Check the configuration information
        String url = ConfigManager.getInstance().getGameConfig();
        HttpProxy.get(url, null, null, new HttpRequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (StringUtils.isEmpty(response) || !StringUtils.isJson(response)) {
                    //The configuration information is abnormal and reported
                    DataService.exceptionRecord("配置json异常", response);
                    setNetConfig(false);
                    return;
                }
                //Parsing configuration information
                SettingInfo settingModel = new Gson().fromJson(response, SettingInfo.class);
                LinkingPreferencesUtil.single().setSettingInfo(settingModel);
                setNetConfig(true);
            }

            @Override
            public void onFail(String msg) {
                LogUtil.e("getConfigRequest", msg);
                setNetConfig(false);
            }
        });
    }

    /**
     * Success path order matters: other SDKs are set up before the config message is posted, so
     * anything reacting to that message finds the ad and analytics managers already created.
     */
    private void setNetConfig(boolean isSuccess) {
        //The configuration information is parsed successfully,
        if (isSuccess) {
            // Turns logging off in non-debug builds once configuration succeeds.
            if (!Utils.isDebug()) {
                LogUtil.isLogOpen = false;
            }
            //Initialize the other SDKs
            initOtherSdk();
            //Floating ad initialization
            initFloatAd();
            AndroidHelper.dismissProgressDialog();
            int versionCode = AndroidHelper.getVersionCode(mCurrActivity);
            //Update judgment
            int apkVer = LinkingPreferencesUtil.single().getUpdateGame() != null
                    ? StringUtils.toInt(LinkingPreferencesUtil.single().getUpdateGame().getApkVer()) : 0;
            if (apkVer > versionCode) {
                //Trigger update reminder
                showUpdate(LinkingPreferencesUtil.single().getUpdateGame());
            }
            //Report initial success callback
            uiHandler.sendMessage(uiHandler.obtainMessage(Constant.REQ_CODE_CONFIG, new LKResult(0, null, null)));
            //Report SDK activation success
            RequestManager.repSdkLog(SdkLogType.gameActivation, null, "");
        } else {
            //Pop-up reminder Initialization failed
            String msg = mCurrActivity.getString(R.string.lk_init_fail_notice_msg);
            // Each retry press calls getConfigRequest again, so the dialog can reappear until a
            // valid configuration arrives.
            RetryDialog retryDialog = new RetryDialog(mCurrActivity, msg, new CommonCallback() {
                @Override
                public void callback(int result) {
                    getConfigRequest();
                }
            });
            retryDialog.show();
        }
    }

    /**
     * The analytics and ad managers are created and initialised only once, guarded by their null
     * checks; the WeChat API registration runs on every call.
     */
    private void initOtherSdk() {
        if (mAnalyticsManager == null) {
            mAnalyticsManager = AnalyticsManager.getInstance();
            mAnalyticsManager.init(mCurrActivity, this, uiHandler);
        }
        if (mADManager == null) {
            mADManager = ADManager.getInstance();
            mADManager.init(mCurrActivity, uiHandler, this);
        }
        //Wechat
        wxAppId = LinkingPreferencesUtil.single().getWxConfigBean().getApp_id_android();
        final IWXAPI api = WXAPIFactory.createWXAPI(mCurrActivity, LinkingPreferencesUtil.single().getWxConfigBean().getApp_id_android(), false);
        api.registerApp(LinkingPreferencesUtil.single().getWxConfigBean().getApp_id_android());
    }


    /**
     * Wraps the game's callback: every event is logged, then forwarded if the game passed a
     * non-null callback, with extra SDK-side work added for login, payment, logout and ad-load
     * events. It also replaces mCurrActivity with the given activity.
     */
    public void setCallback(Activity activity, final LinkingCallback callback) {
        methods.add("setCallback");
        //Callback function
        linkingCallback = new LinkingCallback() {
            @Override
            public void onInitFinished(LKResult result) {
                LogUtil.i(TAG, "onInitFinished " + result.getMessage());
                if (callback != null)
                    callback.onInitFinished(result);
            }

            @Override
            public void onLoginFinished(LKResult result, User user) {
                LogUtil.i(TAG, "onLoginFinished " + result.getMessage());
                if (callback != null)
                    callback.onLoginFinished(result, user);
                // On a successful login the re-login dialog is closed, AppsFlyer records a
                // registration only for new users and a login for every successful login.
                if (result.isSuccess()) {//登录成功
                    RestartLoginDialog.getInstance(mCurrActivity).dismiss();
                    //The first registration of AF statistics
                    if (user != null && user.isIs_new_user()) {
                        AppsFlyerHelper.getInstance().completeRegistration(user.getLogin_type(), user.getId());
                    }
                    AppsFlyerHelper.getInstance().login();
                    if (user != null && StringUtils.isNoEmpty(user.getAge())) {
                        int age = StringUtils.toInt(user.getAge());
                        // Shows the anti-addiction notice only for ages 1 to 17; for example "16"
                        // parses to 16 and shows it, while "18" does not.
                        if (age > 0 && age < 18) {
                            String str = "您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，仅每周五、周六、周日和法定节假日每日20时至21时提供1小时网络游戏服务。未成年用户将接受以下管理：未满8周岁的用户无法在游戏中进行充值； 8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币；16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。请您合理安排游戏时间，适度消费。";
                            RetryDialog retryDialog = new RetryDialog(mCurrActivity, str, new CommonCallback() {
                                @Override
                                public void callback(int result) {
                                }
                            });
                            retryDialog.setBtnText("确认");
                            retryDialog.show();
                        }
                    }
                }
                //Close the re-login dialog whatever the login result
                RestartLoginDialog.getInstance(mCurrActivity).dismiss();
            }

            @Override
            public void onShareFinished(LKResult result) {
                LogUtil.i(TAG, "onShareFinished " + result.getMessage());
                if (callback != null)
                    callback.onShareFinished(result);
            }

            @Override
            public void onPayFinished(LKResult result, Billing billing) {
                LogUtil.i(TAG, "onPayFinished " + result.getMessage());
                // AppsFlyer purchase tracking runs before the game is notified, and only when a
                // billing object is present.
                if (billing != null) {
                    //AF recharge tracking
                    AppsFlyerHelper.getInstance().purchase(billing.getOrderId(), billing.getPrice());
                }
                if (callback != null)
                    callback.onPayFinished(result, billing);
            }

            @Override
            public void onQueryingFinished(LKResult result, List<Billing> lstBilling) {
                LogUtil.i(TAG, "onQueryingFinished " + result.getMessage());
                if (callback != null)
                    callback.onQueryingFinished(result, lstBilling);
            }

            @Override
            public void onLogoutFinished(LKResult result, Object obj) {
                LogUtil.i(TAG, "onLogoutFinished " + result.getMessage());
                if (callback != null)
                    callback.onLogoutFinished(result, obj);
                //Disconnect MQTT
                MQTTManager.getInstance().disConnect();
            }

            @Override
            public void onRewardVideoPlayFinished(LKResult result) {
                LogUtil.i(TAG, "onRewardVideoPlayFinished " + result.getMessage());
                if (callback != null)
                    callback.onRewardVideoPlayFinished(result);
            }

            @Override
            public void onInterstitialPlayFinished(LKResult result) {
                LogUtil.i(TAG, "onInterstitialPlayFinished " + result.getMessage());
                if (callback != null)
                    callback.onInterstitialPlayFinished(result);
            }

            @Override
            public void onFullScreenVideoFinished(LKResult result) {
                LogUtil.i(TAG, "onFullScreenVideoFinished " + result.getMessage());
                if (callback != null)
                    callback.onFullScreenVideoFinished(result);
            }

            @Override
            public void onRewardedVideoAdLoad(LKResult result) {
                LogUtil.i(TAG, "onRewardedVideoAdLoad " + result.getMessage());
                if (callback != null)
                    callback.onRewardedVideoAdLoad(result);
                // AppsFlyer ad-view tracking is recorded only for a successful rewarded-video
                // load.
                if (result.isSuccess()) {
                    AppsFlyerHelper.getInstance().adView();
                }
            }

            @Override
            public void onSubscribeQueryFinished(LKResult result, String token) {
                LogUtil.i(TAG, "onSubscribeQueryFinished " + result.getMessage());
                if (callback != null)
                    callback.onSubscribeQueryFinished(result, token);
            }
        };

        mCurrActivity = activity;
    }

    public LinkingCallback getLinkingCallback() {
        return linkingCallback;
    }

    /**
     * Does nothing until configuration has created mADManager; a pull event is always reported
     * first, and a second failure event is reported when showMonet returns false. curNum also
     * selects the reported ad type through getAdType.
     */
    public void adShow(int curNum) {
        LogUtil.d(TAG, "adShow=" + curNum);
        if (mADManager != null) {
            RequestManager.repSdkLog(SdkLogType.videoPull, ADManager.getInstance().getVideoChannel(), getAdType(curNum));
            boolean isShow = mADManager.showMonet(curNum);
            if (!isShow) {
                //Monetization Video Channel Statistics (Failure Dimension)
                RequestManager.repSdkLog(SdkLogType.videoFail, ADManager.getInstance().getVideoChannel(), getAdType(curNum));
            }
        }
    }

    /**
     * Calls the ADManager singleton directly, so unlike adShow it is not gated on mADManager.
     */
    public void loadAD() {
        LogUtil.d(TAG, "loadAD");
        ADManager.getInstance().loadAllTopOnADVideo();
    }

    /**
     * Requires setCallback and initApplication first; before initialization has finished it only
     * sets requestLogin instead of starting the auth flow.
     */
    public void login() {
        LogUtil.d(TAG, "login");
        if (linkingCallback == null) {
            ToastUtils.showLongToastSafe("Please set the listener callback");
            return;
        }
        if (mApplication == null) {
            ToastUtils.showLongToastSafe("Please initialize init Application");
            return;
        }
        //Initialization has been successful
        if (initSuccess) {
            doAuth(null, null, null, null, AuthType.AuthCenter);
        } else {//Initialization has not been completed
            requestLogin = true;
        }
    }

    /**
     * Logs in with a third-party account id; unlike login() it does not check for a callback or an
     * Application.
     */
    public void login(String openId) {
        LogUtil.d(TAG, "login=" + openId);
        //Initialization has been successful
        if (initSuccess) {
            doAuth(null, null, openId, null, AuthType.ThirdAccount);
        } else {//Initialization has not been completed
            requestLogin = true;
        }
    }

    public void logout() {
        LogUtil.d(TAG, "logout");
        LinkingSDK.getInstance().doAuth(null, null, null, null, AuthType.Logout);
    }

    /**
     * Blocks payment for a logged-in user with no ID card number when settings exist and their
     * pay_limit flag is false, showing a notice whose button opens real-name verification with the
     * same payment info. Otherwise a configured H5 pay URL sends payment to the web flow, else a
     * fresh native PayDialog replaces any showing one.
     */
    public void pay(final Map<String, String> payInfo) {
        LogUtil.d(TAG, "pay=" + payInfo.toString());
        User user = AccountManager.loginAccount();
        if (user != null && StringUtils.isEmpty(user.getId_card()) && LinkingPreferencesUtil.single().getSettingInfo() != null && !LinkingPreferencesUtil.single().getSettingInfo().isPay_limit()) {
            String msg = "亲爱的玩家：\n根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏的通知》，您的账号为非正式账号，禁止游戏内充值，请尽快完成实名认证。";
            RetryDialog retryDialog = new RetryDialog(mCurrActivity, msg, new CommonCallback() {
                @Override
                public void callback(int result) {
                    new RealNameDialog(mCurrActivity, false, false, payInfo).show();
                }
            }, "完成认证", true);
            retryDialog.show();
            return;
        }
        if (StringUtils.isNoEmpty(ConfigManager.getInstance().h5PayUrl())) {
            PayHelper.getInstance().payWeb(payInfo);
        } else {
            if (mPayDialog != null && mPayDialog.isShowing()) {
                mPayDialog.dismiss();
            }
            mPayDialog = new PayDialog(mCurrActivity, payInfo);
            if (!mPayDialog.isShowing()) {
                mPayDialog.show();
            }
        }
    }

    /**
     * Converts the game's JSON payment string into the map form expected by pay(Map), copying only
     * the seven listed fields.
     */
    public void pay(String payInfo) {
        LKPayInfo info = new Gson().fromJson(payInfo, LKPayInfo.class);
        Map<String, String> map = new HashMap<String, String>();
        map.put("extra", info.getExtra());
        map.put("productId", info.getProductId());
        map.put("orderId", info.getOrderId());
        map.put("serverId", info.getServerId());
        map.put("roleId", info.getRoleId());
        map.put("notifyUrl", info.getNotifyUrl());
        map.put("productPrice", info.getProductPrice());
        pay(map);
    }

    public void paySub(Map<String, String> subInfo) {
        PayHelper.getInstance().paySub(subInfo);
    }

    public void subscribeQuery(String token) {
        PayHelper.getInstance().subscribeQuery(token);
    }

    //Get system language
    public String language() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    //Show Splash page
    public void showSplashPage(Context context, int resID, String splashPageBottomUrl) {
        new SDKSplashDialog(context, resID, splashPageBottomUrl).start();
    }

    /**
     * Maps the ad index to the name used in SDK logs: 0 video, 1 interstitial, 2
     * video_full_screen, and any other value, such as 3 or -1, banner.
     */
    private String getAdType(int adType) {
        if (adType == 0) {
            return "video";
        } else if (adType == 1) {
            return "interstitial";
        } else if (adType == 2) {
            return "video_full_screen";
        } else {
            return "banner";
        }
    }

    /**
     * Returns without doing anything when checkAllowRequest refuses; otherwise stores the request
     * in mPendingAuth before handing it to the Auth overload, so the pending request can later be
     * cleared by removePendingAuth.
     */
    public void doAuth(String userName, String password, String thirdAccount, String thirdDesc, AuthType type) {
        if (!checkAllowRequest()) {
            return;
        }
        mPendingAuth = new Auth(true, false, userName, password, thirdAccount, thirdDesc, type);
        doAuth(mPendingAuth);
    }

    public void toRealName(boolean forced) {
        LogUtil.d(TAG, "toRealName=" + forced);
        new RealNameDialog(mCurrActivity, forced).show();
    }

    /**
     * Non-forced real name
     */
    public void toRealName() {
        LogUtil.d(TAG, "toRealName");
        new RealNameDialog(mCurrActivity, false).show();
    }

    /**
     * whether the logged-in user has done real-name authentication
     *
     */
    public boolean isRealName() {
        // True only when a user is logged in and that user's ID card field is non-empty.
        boolean isReal = false;
        User user = AccountManager.loginAccount();
        if (user != null) {
            if (StringUtils.isNoEmpty(user.getId_card())) {
                isReal = true;
            }
        }
        return isReal;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    /**
     * Only clears any progress dialog and logs the result; the request and result codes are not
     * acted on here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        methods.add("onActivityResult");
        AndroidHelper.dismissProgressDialog();
        PassportLog.debug(TAG, "onActivityResult:" + requestCode + "," + resultCode + "," + data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        PassportLog.debug(TAG, "newConfig=" + newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * Reconnects the push channel only for a logged-in user and marks the app as foreground.
     */
    public void onResume() {
        methods.add("onResume");
        if (isLogin()) {
            MQTTManager.getInstance().startOnResume();
        }
        if (mADManager != null) {
            mADManager.onResume();
        }

        isBackground = false;
    }

    /**
     * The push connection is closed on every pause of a logged-in session and restored by
     * onResume; the background flag is set in onStop, not here.
     */
    public void onPause() {
        methods.add("onPause");
        if (mADManager != null) {
            mADManager.onPause();
        }
        if (isLogin()) {
            MQTTManager.getInstance().disConnect();
        }
    }

    public void onStop() {
        methods.add("onStop");
        isBackground = true;
    }

    /**
     * A showing user-center view takes the back press first; otherwise the exit dialog's confirm
     * action closes every dialog, the float button and the activity, then ends the process.
     */
    public void onBackPressed() {
        if (userCenterView != null && userCenterView.isShowing()) {
            userCenterView.dismiss();
            return;
        }
        GameExitDialog dialog = new GameExitDialog(mCurrActivity, view -> {
            DialogStackManager.getInstance().finishAllDialog();
            if (mGameFloatButton != null) {
                mGameFloatButton.destory();
            }
            if (LinkingSDK.getInstance().mCurrActivity != null && !LinkingSDK.getInstance().mCurrActivity.isFinishing()) {
                LinkingSDK.getInstance().mCurrActivity.finish();
            }
            System.exit(0);
        });
        dialog.show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Clears pending auth and billing requests first, then releases the float button, ads, drag
     * button and dialogs; a failure while closing the log writer is only logged.
     */
    public void onDestroy() {
        PassportLog.debug(TAG, "Destroying helper.");
        removePendingAuth();
        removePendingBill();
        if (mGameFloatButton != null) {
            mGameFloatButton.destory();
        }
        if (mADManager != null) {
            mADManager.onDestroy();
        }
        //Floating ball
        hideDragBtn();
        //Destroy all pop-up
        DialogStackManager.getInstance().finishAllDialog();
        try {
            if (PassportLog.logWriter != null) {
                PassportLog.logWriter.close();
            }
        } catch (Exception e) {
            LogUtil.e("onDestroy", e.toString());
        }

    }

    public void deleteAccount() {

    }


    public void logEvent(String eventKey) {
        LogUtil.d(TAG, "logEvent=" + eventKey);
        //Custom statistics point without parameters
        if (mAnalyticsManager != null) {
            mAnalyticsManager.logEvent(eventKey, null);
        }
    }

    /**
     * Converts each top-level JSON value to a string before logging the event; any exception, such
     * as invalid JSON or a null analytics manager, falls back to logging the event without
     * parameters, where the null manager is checked.
     */
    public void logEvent(String eventKey, String params) {
        LogUtil.d(TAG, "logEvent=" + eventKey + "  json=" + params);
        //Custom statistics point with parameters
        try {
            JSONObject jsonobject = new JSONObject(params);
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> iterator = jsonobject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonobject.get(key).toString();
                map.put(key, value);
            }
            //Custom statistics point with parameters
            mAnalyticsManager.logEvent(eventKey, map);
        } catch (Exception e) {
            LogUtil.e("logEvent", "自定义打点参数异常");
            logEvent(eventKey);
        }
    }


    /**
     * Reports a banner pull event and shows the banner only after configuration has created
     * mADManager.
     */
    public void showBanner(FrameLayout mFlBanner) {
        LogUtil.d(TAG, "showBanner");
        if (mADManager != null) {
            RequestManager.repSdkLog(SdkLogType.videoPull, ADManager.getInstance().getVideoChannel(), "banner");
            mADManager.showBanner(mFlBanner);
        }
    }

    public void hideBanner() {
        LogUtil.d(TAG, "hideBanner");
        if (mADManager != null) {
            mADManager.hideBanner();
        }
    }

    public String getGameId() {
        return LinkingPreferencesUtil.single().getSdk_config().getApp_id_android();
    }

    /**
     * Runs only when the configured share switch is on; a configured content URL replaces both the
     * given title and URL. Any exception, including a resource id that cannot be decoded into a
     * bitmap, ends in the same "turned off" toast as a disabled switch.
     */
    public void share(String shareTitle, String shareDescription, String shareUrl, int rscID) {
        LogUtil.d(TAG, "share");
        try {
            //Switch control of the sharing function
            if (LinkingPreferencesUtil.single().getShare_info().isSwitchX()) {
                String content_url = LinkingPreferencesUtil.single().getShare_info().getContent_url();
                if (StringUtils.isNoEmpty(content_url)) {
                    shareTitle = LinkingPreferencesUtil.single().getShare_info().getTitle();
                    shareUrl = content_url;
                }
                final IWXAPI api = WXAPIFactory.createWXAPI(mCurrActivity, LinkingPreferencesUtil.single().getWxConfigBean().getApp_id_android(), false);
                WXWebpageObject webpage = new WXWebpageObject();
                // URL linking this object
                webpage.webpageUrl = shareUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);

                msg.title = shareTitle;
                msg.description = shareDescription;
                Bitmap bmp = BitmapFactory.decodeResource(mCurrActivity.getResources(), rscID);
                // WeChat limits thumbnail data size, so the image is scaled to 150 by 150 and sent
                // as PNG bytes, and the full bitmap is recycled straight away.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true); // Scaled-down thumbnail
                bmp.recycle();
                msg.thumbData = Utils.bitmap2Bytes(thumbBmp, Bitmap.CompressFormat.PNG);

                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "lk" + System.currentTimeMillis(); // unique identifier for the request, built from the current timestamp
                req.message = msg;
                /*shareSheet dialog box*/
                new ActionSheetDialog(mCurrActivity)
                        .builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("分享到朋友圈", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                        api.sendReq(req);
                                    }
                                })
                        .addSheetItem("分享给好友", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        req.scene = SendMessageToWX.Req.WXSceneSession;
                                        api.sendReq(req);
                                    }
                                }).show();
            } else {
                ToastUtils.showLongToastSafe("The sharing function was turned off");
            }
        } catch (Exception e) {
            ToastUtils.showLongToastSafe("The sharing function was turned off");
        }

    }

    /**
     * Needs an activity from init or setCallback; the created button's click listener does
     * nothing.
     */
    public void showFloatAd(String imageUrl, int[] position) {
        LogUtil.d(TAG, "showFloatAd");
        if (mCurrActivity != null) {
            if (mGameFloatButton != null) {
                mGameFloatButton.destory();
            }
            mGameFloatButton = new GameFloatButton(mCurrActivity, imageUrl, position, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            mGameFloatButton.show();
        }
    }

    public void hideFloatAd() {
        LogUtil.d(TAG, "hideFloatAd");
        if (mGameFloatButton != null) {
            mGameFloatButton.destory();
        }
    }

    public List<PayItemInfo> itemsList() {
        return GooglePayHelper.getInstance().getItemsList();
    }

    public String itemsListJson() {
        return new Gson().toJson(GooglePayHelper.getInstance().getItemsList());
    }

    public void setLoginPageLogo(int resID) {
        LogUtil.d(TAG, "setLoginPageLogo");
        loginPageLogo = resID;
    }

    /**
     * Has no effect until the drag button m_dragBtn exists.
     */
    public void setFloatButtonYPosition(int yRelative) {
        LogUtil.d(TAG, "setFloatButtonYPosition=" + yRelative);
        if (m_dragBtn != null) {
            m_dragBtn.updatePosition(yRelative);
        }
    }

    /*
     * state 1: show the floating center button, otherwise hide it
     * */
    public void folatCenterButton(int state) {
        // Acts only for a logged-in user; the choice is persisted under "lk_hide_xf", which is
        // removed when showing and set to "1" when hiding.
        LogUtil.d(TAG, "folatCenterButton=" + state);
        User user = AccountManager.loginAccount();
        if (user != null && AccountManager.isLogin()) {
            if (state == 1) {
                showLoginSuccess();
                SPUtil.getInstance().delete("lk_hide_xf");
            } else {
                hideDragBtn();
                SPUtil.getInstance().save("lk_hide_xf", "1");
            }
        }
    }

    //Wechat authorization code return monitoring
    public void setWxLoginCode(String code) {
        // An empty authorization code is logged and ignored; isWXLogin decides whether the code
        // logs in or binds the current account.
        if (StringUtils.isEmpty(code)) {
            LogUtil.e("setWxLoginCode", "code为空");
            return;
        }
        if (isWXLogin) {//login
            DataService.loginByWx(code, new HttpRequestCallback<User>() {
                @Override
                public void onSuccess(User result) {
                    // A successful WeChat login starts the push connection with the user's id and
                    // token, then posts the auth result with code REQ_CODE_AUTH to uiHandler.
                    if (result != null) {
                        //start mqtt
                        MQTTManager.getInstance().start(result.getId(), result.getToken());
                        LinkingSDK.getInstance().uiHandler.sendMessage(LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AUTH, new LKResult(0, null, result)));
                    }
                }

                @Override
                public void onFail(String msg) {
                    if (StringUtils.isNoEmpty(msg)) {
                        ToastUtils.showShortToast(msg);
                    }
                }
            });
        } else {//Binding
            DataService.wxBind(code, new HttpRequestCallback<String>() {
                @Override
                public void onSuccess(String msg) {
                    // The bind response is read as JSON: a true "success" confirms the bind and
                    // updates the bind dialog, a false one shows "desc" if present, and a response
                    // without "success" does nothing.
                    try {
                        JSONObject json = new JSONObject(msg);
                        if (json.has("success")) {
                            if (json.getBoolean("success")) {
                                ToastUtils.showShortToast("绑定成功");
                                if (mBindDialog != null) {
                                    mBindDialog.bindWXComplete();
                                }
                            } else {
                                if (json.has("desc") && !StringUtils.isEmpty(json.getString("desc"))) {
                                    ToastUtils.showShortToast(json.getString("desc"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String msg) {
                    ToastUtils.showShortToast(msg);
                }
            });
        }
    }

    public void setBindDialog(BindDialog dialog) {
        mBindDialog = dialog;
    }

    /**
     * Returns false instead of throwing when copying fails, for example when mCurrActivity is
     * still null.
     */
    public boolean clipBoard(final String value) {
        boolean copied = true;
        try {
            ClipboardManager cmb = (ClipboardManager) mCurrActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", value);
            cmb.setPrimaryClip(clip);
        } catch (Exception e) {
            copied = false;
        }
        return copied;
    }

    public boolean isLogin() {
        return AccountManager.isLogin();
    }

    public String getChannel() {
        return ChannelUtil.getChannel(mCurrActivity);
    }

    /*
     * Marketing monetization function
     * */
    public void logLevel(String eventKey, String val1, String val2, int val3) {
        // The AppsFlyer event methods below only forward once initialization has succeeded;
        // earlier calls are logged as errors and dropped.
        if (initSuccess) {
            AppsFlyerHelper.getInstance().levelAchieved(eventKey, val1, val2, val3);
        } else {
            LogUtil.e(TAG, "初始化未完成，logLevel");
        }
    }

    public void logStage(String eventKey, String val1, String val2, String val3) {
        if (initSuccess) {
            AppsFlyerHelper.getInstance().checkpoint(eventKey, val1, val2, val3);
        } else {
            LogUtil.e(TAG, "初始化未完成，logStage");
        }
    }

    public void logTutorial(String eventKey, String val1, String val2, String val3, String val4) {
        if (initSuccess) {
            AppsFlyerHelper.getInstance().tutorialCompletion(eventKey, val1, val2, val3, val4);
        } else {
            LogUtil.e(TAG, "初始化未完成，logTutorial");
        }
    }

    public void logEnterGame(boolean isCreateRole, String roleId, String serverId, String userId) {
        if (initSuccess) {
            AppsFlyerHelper.getInstance().enterGame(isCreateRole, serverId, roleId, userId);
        } else {
            LogUtil.e(TAG, "初始化未完成，logEnterGame");
        }
    }

    public void logShare(String val1) {
        if (initSuccess) {
            AppsFlyerHelper.getInstance().share(val1);
        } else {
            LogUtil.e(TAG, "初始化未完成，logShare");
        }
    }

    /**
     * Forwards without the initSuccess check used by the log methods above; logRoleCreate does the
     * same.
     */
    public void roleCreate(boolean isNew, String serverId, String roleId, String roleType) {
        AppsFlyerHelper.getInstance().roleCreate(isNew, serverId, roleId, roleType);
    }

    public void logRoleCreate(boolean isNew, String serverId, String roleId, String roleType) {
        AppsFlyerHelper.getInstance().roleCreate(isNew, serverId, roleId, roleType);
    }

    public boolean payUser = false;

    public void setPayUser(boolean payUser) {
        this.payUser = payUser;
    }

    public String getSdkVersionName() {
        return sdk_version;
    }

    /**
     * When the SLS switch is on, delegates to DataService; otherwise builds a signed StartUp
     * report with channel, sub-channel, device and app ids and sends it in the background through
     * AsyncLogReport on a new cached thread pool. Errors while building it are only printed.
     */
    public void logStarUp() {
        if (LinkingPreferencesUtil.single().spotSLSEnable()) {
            DataService.startUpSLS();
        } else {
            try {
                JSONObject params = new JSONObject();
                JSONObject param = new JSONObject();
                param.put("channel", "android");
                param.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
                param.put("device_id", AndroidHelper.getDeviceId());
                param.put("device_info", Utils.collectDeviceInfo());
                param.put("app_id", LinkingSDK.getInstance().getGameId());
                params.put("ak", ConfigManager.getInstance().getAK());
                params.put("tp", "StartUp");
                params.put("param", param);
                String reqUrl = LinkingPreferencesUtil.single().getUrlSpot();
                String reqBody = JsonUtils.getSignJson(params).toString();
                new AsyncLogReport(LinkingSDK.getInstance()).executeOnExecutor(Executors.newCachedThreadPool(), reqUrl, reqBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same shutdown as the exit dialog in onBackPressed, except that the float button is not
     * destroyed first.
     */
    public void exitGame() {
        DialogStackManager.getInstance().finishAllDialog();
        if (LinkingSDK.getInstance().mCurrActivity != null && !LinkingSDK.getInstance().mCurrActivity.isFinishing()) {
            LinkingSDK.getInstance().mCurrActivity.finish();
        }
        System.exit(0);
    }
}
