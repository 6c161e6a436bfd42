/*
 * Serves as the shared base of the SDK entry point: it drives login, account linking, logout, ad
 * results, notices, version updates and a periodic token check, and reports each outcome to the
 * game through linkingCallback. Background work posts Constant request codes to uiHandler, which
 * runs on the main looper and decides which dialog to show and which callback to fire. Login state
 * is held in mPendingAuth, the saved account in AccountManager and the floating button m_dragBtn.
 * A successful auth message saves the user and starts the token timer, and a deauth message stops
 * it again. Most UI is built against LinkingSDK.getInstance().mCurrActivity, so that activity must
 * be set before any of these paths run.
 */
package com.lk.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.linking.android.sdk.R;
import com.lk.common.callback.CommonCallback;
import com.lk.common.callback.LinkingCallback;
import com.lk.common.callback.ProgressListener;
import com.lk.common.enumtype.AuthType;
import com.lk.common.model.AddictionInfo;
import com.lk.common.model.Auth;
import com.lk.common.model.FloatAdSettingInfo;
import com.lk.common.model.LKResult;
import com.lk.common.model.SettingInfo;
import com.lk.common.model.User;
import com.lk.common.widget.DragFloatButton;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.ADManager;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.manager.AddictionManager;
import com.lk.sdk.manager.AnalyticsManager;
import com.lk.sdk.manager.ConfigManager;
import com.lk.sdk.manager.Constant;
import com.lk.sdk.manager.DialogStackManager;
import com.lk.sdk.manager.LoginManager;
import com.lk.sdk.manager.MQTTManager;
import com.lk.sdk.manager.RequestManager;
import com.lk.sdk.manager.UIManager;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.net.HttpUtils;
import com.lk.sdk.net.okhttp.HttpProxy;
import com.lk.sdk.ui.AutoLoginDialog;
import com.lk.sdk.ui.GuestBindDialog;
import com.lk.sdk.ui.LoadingDialog;
import com.lk.sdk.ui.LoginDialog;
import com.lk.sdk.ui.PayDialog;
import com.lk.sdk.ui.RestartLoginDialog;
import com.lk.sdk.ui.UserCenterDialog;
import com.lk.sdk.ui.VersionUpdateDialog;
import com.lk.sdk.ut.JsonUtils;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.SPUtil;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtils;
import com.lk.sdk.ut.UpdateUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base whose fields are shared with the LinkingSDK instance; several paths call back into
 * LinkingSDK.getInstance() rather than this, so both are expected to be the same object.
 */
public abstract class BasSDK {
    /**
     * Holds the runtime subclass's simple name, not "BasSDK", because getClass() is evaluated on
     * the concrete instance.
     */
    protected final String TAG = getClass().getSimpleName();
    protected final int RC_GOOGLE_SIGN_IN = 21121;
    /**
     * Minimum gap in milliseconds that checkAllowRequest demands between two accepted requests.
     */
    protected final int MIN_REQUEST = 50;
    /**
     * Set to true only by a successful REQ_CODE_CONFIG message; it stays false after a failed
     * config.
     */
    protected boolean initSuccess = false;

    /**
     * Marks a login asked for before config finished; the REQ_CODE_CONFIG handler replays login()
     * once and clears the flag.
     */
    protected boolean requestLogin = false;

    protected long mLastRequest;
    protected long mLastRequestBill;
    /**
     * Describes the login or link attempt in progress; its link and callback flags steer how
     * REQ_CODE_AUTH reacts, and it is cleared on login success, logout and successful deauth.
     */
    protected Auth mPendingAuth;

    protected PayDialog mPayDialog;
    public LoginDialog mLoginDialog;
    public LinkingCallback linkingCallback;
    protected ADManager mADManager;
    protected AnalyticsManager mAnalyticsManager;
    protected AutoLoginDialog mLoginAutoDialog;
    protected UserCenterDialog userCenterView;
    /**
     * Created once on the first link-success message and reused afterwards; each later message
     * rebuilds its content view and listeners.
     */
    protected Dialog mAuthRetryDialog;
    public HashSet<String> methods = new HashSet<>();

    /**
     * Records whether the last wxLogin call was started as a login (true) or from the user center
     * (false).
     */
    protected boolean isWXLogin = true;

    /**
     * Dispatches every result message on the main thread, so code on worker threads can post here
     * and safely touch dialogs and call linkingCallback.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.REQ_CODE_LINKACCOUNT: {
                    // account linked successfully
                    hideUserCenter();
                    if (mAuthRetryDialog == null) {
                        mAuthRetryDialog = new Dialog(LinkingSDK.getInstance().mCurrActivity, R.style.com_fireflygames_dialog4);
                    }
                    // Pressing back dismisses the retry dialog through UIManager instead of the
                    // dialog's own cancel, since setCancelable(false) below blocks the default
                    // cancel.
                    mAuthRetryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                UIManager.dismissAuthRetryDialog();
                            }
                            // Returning false leaves the key event unconsumed, so other handlers
                            // still see it.
                            return false;
                        }
                    });
                    View view = LayoutInflater.from(LinkingSDK.getInstance().mCurrActivity)
                            .inflate(R.layout.activity_com_linking_dialog_linksuccess, null);
                    mAuthRetryDialog.setContentView(view);
                    // Closing the success dialog also hides the user center a second time, in case
                    // it was reopened while the dialog was shown.
                    view.findViewById(R.id.com_link_success_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAuthRetryDialog.dismiss();
                            hideUserCenter();
                        }
                    });
                    // The dialog ignores outside touches and the default back cancel; the close
                    // button or the key listener above must dismiss it.
                    mAuthRetryDialog.setCanceledOnTouchOutside(false);
                    mAuthRetryDialog.setCancelable(false);
                    mAuthRetryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // full screen
                    mAuthRetryDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if (!mAuthRetryDialog.isShowing()) {
                        mAuthRetryDialog.show();
                    }
                    break;
                }
                case Constant.REQ_CODE_CONFIG: {

                    LKResult lkResult = (LKResult) msg.obj;
                    // On a failed config nothing happens here: initSuccess stays false, any
                    // deferred login stays pending and onInitFinished is not called.
                    if (lkResult.isSuccess()) {

                        initSuccess = true;
                        // The deferred login runs before the flag is cleared and before
                        // onInitFinished, so the game hears about init after login has already
                        // been started.
                        if (requestLogin) {
                            LinkingSDK.getInstance().login();
                            requestLogin = false;
                        }
                        linkingCallback.onInitFinished(lkResult);
                    }

                    break;
                }
                case Constant.REQ_CODE_AUTH: {

                    LKResult lkResult = (LKResult) msg.obj;

                    // With no pending auth the attempt is treated as a plain login that shows
                    // feedback: linkAction false, showCallback true.
                    boolean linkAction = false;
                    boolean showCallback = true;
                    try {
                        if (mPendingAuth != null) {
                            linkAction = mPendingAuth.isLinkAction();
                            showCallback = mPendingAuth.isCallback();
                        }
                        if (lkResult.isSuccess()) {
                            // A successful auth closes any restart-login prompt left from an
                            // expired session before the float button appears.
                            if (RestartLoginDialog.getInstance(LinkingSDK.getInstance().mCurrActivity) != null && RestartLoginDialog.getInstance(LinkingSDK.getInstance().mCurrActivity).isShowing()) {
                                RestartLoginDialog.getInstance(LinkingSDK.getInstance().mCurrActivity).dismiss();
                            }
                            showLoginSuccess();
                            User user = (User) lkResult.getObject();

                            // If the result carries no User, only the float button is shown; no
                            // account is saved and no callback fires.
                            if (user != null) {
                                AccountManager.saveAccount(user);
                                removePendingAuth();
                                // The token timer restarts after every successful login, replacing
                                // any timer already running.
                                timerTaskSSO();

                                // A response code of 4 skips the id card and real-name checks and
                                // reports the login straight away.
                                if (lkResult.getResponse() == 4) {
                                    linkingCallback.onLoginFinished(lkResult, user);
                                } else {
                                    if (StringUtils.isNoEmpty(user.getId_card())) {
                                        linkingCallback.onLoginFinished(lkResult, user);

                                        // The guest-bind prompt appears only when the login type
                                        // is "Token" and the user is a Guest with no third-party
                                        // id, and only after the callback has fired.
                                        if (StringUtils.isEquals(LoginManager.getInstance().getLoginType(), "Token")) {
                                            if ("Guest".equals(user.getLogin_type()) && StringUtils.isEmpty(user.getThird_id())) {
                                                new GuestBindDialog(LinkingSDK.getInstance().mCurrActivity).show();
                                            }
                                        }
                                    } else {
                                        // Without an id card and with the real-name switch on, the
                                        // login callback is held back and the real-name flow runs
                                        // instead.
                                        if (LinkingPreferencesUtil.single().isReal_name_switch()) {
                                            LinkingSDK.getInstance().toRealName(true);
                                        } else {
                                            linkingCallback.onLoginFinished(lkResult, user);
                                        }
                                    }
                                }
                            }
                        } else if (lkResult.isFailure()) {
                            // A failed plain login reopens the login page; a failed link keeps the
                            // user where they are.
                            if (!linkAction) {
                                loginPage();
                            }
                            // The retry popup is skipped when the pending auth disabled callbacks
                            // or when the message equals the fixed cancel text, so a cancelled
                            // attempt does not prompt a retry.
                            if (showCallback && !StringUtils.isEquals(lkResult.getMessage(), "取消")) {
                                UIManager.PopupAuthRetryDialog(new CommonCallback() {
                                    @Override
                                    public void callback(int value) {
                                        loginPage();
                                    }
                                }, lkResult.getMessage());
                            }
                            // Only a failed link clears the pending auth; a failed login keeps it
                            // so doPendingAuth can replay it.
                            if (linkAction) {
                                removePendingAuth();
                            }
                            linkingCallback.onLoginFinished(lkResult, lkResult.getObject() != null ? (User) lkResult.getObject() : null);
                        } else {
                            // Results that are neither success nor failure follow the failure path
                            // but show no retry popup and keep the pending auth.
                            if (!linkAction) {
                                loginPage();
                            }
                            linkingCallback.onLoginFinished(lkResult, lkResult.getObject() != null ? (User) lkResult.getObject() : null);
                        }
                    } catch (Exception e) {
                        // Any exception in the auth branch is only printed, so onLoginFinished may
                        // never be called for that message.
                        e.printStackTrace();
                    }
                    break;
                }
                case Constant.REQ_CODE_QUERYING: {
                    LKResult lkResult = (LKResult) msg.obj;
                    // The payload is passed on as a raw List, or null when the result has no
                    // object.
                    linkingCallback.onQueryingFinished(lkResult, lkResult.getObject() != null ? (List) lkResult.getObject() : null);
                    break;
                }
                case Constant.REQ_CODE_DEBUG: {
                    LKResult lkResult = (LKResult) msg.obj;
                    Object param = lkResult.getObject();
                    linkingCallback.onDebugFinished(lkResult, param);
                    break;
                }

                case Constant.REQ_CODE_SHARE: {
                    LKResult lkResult = (LKResult) msg.obj;
                    linkingCallback.onShareFinished(lkResult);
                    break;
                }

                case Constant.REQ_FB_LOGINCB: {
                    // The message text is the raw login payload; loginCB splits it and either logs
                    // in or links.
                    loginCB((String) msg.obj);
                    break;
                }

                case Constant.REQ_CODE_DEAUTH: {
                    LKResult lkResult = (LKResult) msg.obj;
                    Object param = lkResult.getObject();
                    if (lkResult.isSuccess()) {
                        // The pending auth is cleared only on success, but the token timer is
                        // cancelled and onLogoutFinished fires either way.
                        removePendingAuth();
                    }
                    cancelTimerTaskSSO();
                    linkingCallback.onLogoutFinished(lkResult, param);
                    break;
                }

                // reward video finished
                case 20001:
                case 20003:
                case 20005:
                // These literal codes report success (result 0); the named cancel and fail
                // constants below use results 1 and 2.
                case 20007: {
                    linkingCallback.onRewardVideoPlayFinished(new LKResult(0, null, null));
                    break;
                }
                // interstitial finished
                case 20002:
                case 20004:
                case 20006:
                case 20008: {
                    linkingCallback.onInterstitialPlayFinished(new LKResult(0, null, null));
                    break;
                }

                case Constant.REQ_CODE_AD_REWARD_VIDEO_CANCEL: {
                    // Result 1 goes with the cancel constants and result 2 with the fail
                    // constants, for reward, interstitial and full-screen video alike.
                    linkingCallback.onRewardVideoPlayFinished(new LKResult(1, null, null));
                    break;
                }
                case 20009: {
                    // This literal code reports an interstitial with result 2, the same value the
                    // named fail constants use.
                    linkingCallback.onInterstitialPlayFinished(new LKResult(2, null, null));
                    break;
                }
                case Constant.REQ_CODE_AD_FULLSCREENVIDEO_SUCCESS: {
                    linkingCallback.onFullScreenVideoFinished(new LKResult(0, null, null));
                    break;
                }

                case Constant.REQ_CODE_AD_REWARD_VIDEO_FAIL: {
                    linkingCallback.onRewardVideoPlayFinished(new LKResult(2, null, null));
                    break;
                }
                case Constant.REQ_CODE_AD_FULLSCREEN_VIDEO_CANCEL: {
                    linkingCallback.onFullScreenVideoFinished(new LKResult(1, null, null));
                    break;
                }
                case Constant.REQ_CODE_AD_FULLSCREEN_VIDEO_FAIL: {
                    linkingCallback.onFullScreenVideoFinished(new LKResult(2, null, null));
                    break;
                }

                case Constant.REQ_CODE_NOTICE: {
                    LKResult lkResult = (LKResult) msg.obj;
                    // Notice and version popups are shown only on success and expect the result
                    // object to be a JSONObject; a failed result is dropped silently.
                    if (lkResult.isSuccess()) {
                        JSONObject jsonObject = (JSONObject) lkResult.getObject();
                        UIManager.PopupNoticeDialog(jsonObject);
                    }
                    break;
                }
                case Constant.REQ_CODE_VERSION: {
                    LKResult lkResult = (LKResult) msg.obj;
                    if (lkResult.isSuccess()) {
                        JSONObject jsonObject = (JSONObject) lkResult.getObject();
                        UIManager.PopupVersionDialog(jsonObject);
                    }
                    break;
                }

                case 200021: {
                    // The result object must be an Integer here, or the cast throws; the value
                    // reaches PayDialog only while one is held.
                    int result = (Integer) ((LKResult) msg.obj).getObject();
                    if (mPayDialog != null) {
                        mPayDialog.setResult(result, 2);
                    }
                    break;
                }

                case Constant.REQ_CODE_LINKACCOUNTFAIL:
                    // A failed link passes its message to UIManager's retry flow rather than to
                    // linkingCallback.
                    UIManager.reTryLink(((LKResult) msg.obj).getMessage());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Handles a login callback only while an auth is pending; with no pending auth the message is
     * ignored.
     */
    private void loginCB(String message){
        if (mPendingAuth != null) {
            // The payload is split on ";&@"; the link path reads both the first and second parts,
            // so it needs at least two parts or the index access throws.
            String[] resultArr = message.split(";&@");
            if (!mPendingAuth.isLinkAction()) {
                doAuth(mPendingAuth.setAuthType(AuthType.Facebook));
            } else{
                // The first part is the access token, sent to linkAccount with type "Facebook" and
                // null for every other field.
                String token = resultArr[0];
                String json = resultArr[1];
                LogUtil.d("Token", token);
                RequestManager.linkAccount(null, null, null, "Facebook",
                        null, token);
            }
        }
    }
    //---------------------------------------------------------------------

    private void FacebookAuth() {
    }


    /**
     * Marks the given auth as Guest and runs it through doAuth.
     */
    private void GuestAuth(Auth auth) {
        doAuth(auth.setAuthType(AuthType.Guest));
    }

    protected void removePendingBill() {
    }

    /**
     * Replays the stored auth with a new callback flag; it does nothing when no auth is pending.
     */
    private void doPendingAuth(boolean callback) {
        if (mPendingAuth != null) {
            doAuth(mPendingAuth.setCallback(callback));
        }
    }

    //---------------------------------------------------------------------


    private void hideUserCenter() {

        // Closes the user center's link dialog as well as the center itself, unlike
        // moveUserCenter, which only dismisses the center.
        try {
            if (userCenterView != null) {
                userCenterView.dismissLinkDialog();
            }
            if (userCenterView != null && userCenterView.isShowing()) {
                userCenterView.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only the user center window; logout uses it so any nested link dialog is left
     * alone.
     */
    private void moveUserCenter() {

        try {
            if (userCenterView != null && userCenterView.isShowing()) {
                userCenterView.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the user center through LinkingSDK's five-argument doAuth with AuthType.UserCenter.
     */
    private void showUserCenter() {
        try {
            LinkingSDK.getInstance().doAuth(null, null, null, null, AuthType.UserCenter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the float button: a visible center is dismissed, otherwise a new one is requested,
     * including when none has been built yet.
     */
    private void toggleUserCenter() {
        try {
            if (userCenterView != null) {
                if (userCenterView.isShowing()) {
                    userCenterView.dismiss();
                } else {
                    LinkingSDK.getInstance().doAuth(null, null, null, null, AuthType.UserCenter);
                }
            } else {
                LinkingSDK.getInstance().doAuth(null, null, null, null, AuthType.UserCenter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an IWXAPI auth request with the app id from saved preferences; the result arrives
     * outside this class, and isWXLogin tells that handler which flow started it.
     */
    public void wxLogin(boolean loginAction) {
        isWXLogin = loginAction;
        IWXAPI wxapi = WXAPIFactory.createWXAPI(LinkingSDK.getInstance().mCurrActivity, LinkingPreferencesUtil.single().getWxConfigBean().getApp_id_android(), false);
        // Without the client app installed, the user only sees a toast and no request is sent.
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.showLongToast("您的设备未安装微信客户端");
        } else {
            // The scope string and state "none" go unchanged into the SendAuth request.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
            req.state = "none";
            wxapi.sendReq(req);
        }
    }


    /**
     * Throttles requests by wall-clock time: with mLastRequest at 1000, a call at 1030 gives 30,
     * not more than 50, and returns false without updating; a call at 1051 returns true and stores
     * 1051.
     */
    protected boolean checkAllowRequest() {
        if (System.currentTimeMillis() - mLastRequest > MIN_REQUEST) {
            mLastRequest = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Zeroing the timestamp lets the next checkAllowRequest call pass at once.
     */
    protected void resetAllowRequest() {
        mLastRequest = 0;
    }

    //---------------------------------------------------------------------

    protected void removePendingAuth() {
        // Clearing the pending auth makes later REQ_CODE_AUTH results use the defaults linkAction
        // false and showCallback true.
        mPendingAuth = null;
    }

    /**
     * Maps an Auth to a server auth call, a dialog or a local logout, depending on its AuthType; a
     * null auth is ignored.
     */
    protected void doAuth(Auth auth) {
        if (auth == null) {
            return;
        }
        AuthType authType = auth.getAuthType();
        String username=auth.getUsername();
        // A null AuthType throws NullPointerException at this switch.
        switch (authType) {
            case ThirdAccount://第三方帐号登录
                // Third-account login sends the username and third user id; the other code strings
                // go to RequestManager as fixed literals.
                RequestManager.doAuth("5", username, null, "5", auth.getThirdUserId(),"");
                break;
            case Guest://游客
                RequestManager.doAuth("2", null,null, null, null,"");
                break;
            case ContentProvider:
                RequestManager.doAuth("1", username, null, null, null,"");
                break;
            case Google: {
                String google_id = auth.getThirdUserId();
                String google_token = auth.getThirdAccessToken();
                // The Google path sends the third-party id and access token without a username,
                // while the Facebook path below also sends the username.
                RequestManager.doAuth("2", null, null, "4", google_id,google_token);
                break;
            }
            case Facebook: {
                String fb_id = auth.getThirdUserId();
                String fb_token = auth.getThirdAccessToken();
                RequestManager.doAuth("2",username, null, "3", fb_id,fb_token);
                break;
            }

            case AuthCenter: {
                // A saved, valid account gets a new auto-login dialog; a missing or invalid one
                // falls back to the login page.
                User user = AccountManager.loadAccount();
                if (user != null && user.isValid()) {
                    mLoginAutoDialog = new AutoLoginDialog(LinkingSDK.getInstance().mCurrActivity, user);
                    if (!mLoginAutoDialog.isShowing()) {
                        mLoginAutoDialog.show();
                    }
                } else {
                    loginPage();
                }
                break;
            }

            case Logout: {
                // Logout deletes the saved account, clears the pending auth, closes the user
                // center and float button, then posts REQ_CODE_DEAUTH, which cancels the token
                // timer and fires onLogoutFinished.
                AccountManager.deleteAccount();
                removePendingAuth();
                moveUserCenter();
                hideDragBtn();
                uiHandler.sendMessage(
                        uiHandler.obtainMessage(Constant.REQ_CODE_DEAUTH, new LKResult(0, "logout Success!", null)));
                // Blocks the calling thread for 100 ms after posting; on the main thread the
                // deauth message cannot run until this returns.
                SystemClock.sleep(100);
                break;
            }

            case UserCenter: {
                // Any open center is closed first, and a new dialog is built on each request.
                hideUserCenter();
                userCenterView = new UserCenterDialog(LinkingSDK.getInstance().mCurrActivity, new CommonCallback() {
                    @Override
                    public void callback(int value) {
                        // Value 0 resets the throttle and stores a pending AuthCenter auth; any
                        // other value stores a pending Google auth and starts a non-login wxLogin;
                        // the center is dismissed in both cases.
                        if(value == 0) {
                            resetAllowRequest();
                            mPendingAuth = new Auth(false, true, null, null, null, null, AuthType.AuthCenter);
                            FacebookAuth();
                        } else {
                            mPendingAuth = new Auth(false, true, null, null, null, null, AuthType.Google);
                            wxLogin(false);
                        }
                        if(userCenterView != null){
                            userCenterView.dismiss();
                        }
                    }
                });
                if(!userCenterView.isShowing()){
                    userCenterView.show();
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * Shows the login dialog; its callback value picks the method: 1 for the Facebook-typed
     * pending auth, 2 for guest login, 3 for wxLogin.
     */
    public void loginPage() {
        // The dialog is built once and reused, so the callback captured on the first call serves
        // every later one.
        if(mLoginDialog == null)
        mLoginDialog = new LoginDialog(LinkingSDK.getInstance().mCurrActivity, new CommonCallback() {
            @Override
            public void callback(int value) {
                if (value == 1) {
                    resetAllowRequest();
                    mPendingAuth = new Auth(true, false, null, null, null, null, AuthType.Facebook);
                    FacebookAuth();
                } else if (value == 2) {
                    LoadingDialog loadingDialog = new LoadingDialog(LinkingSDK.getInstance().mCurrActivity);
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    // A loading dialog covers the guest login request; whatever the outcome, it is
                    // dismissed in the callback.
                    DataService.guestLogin(new HttpRequestCallback<User>() {
                        @Override
                        public void onSuccess(User user) {
                            // On success, MQTT starts with the new user's id and token before the
                            // login dialog closes.
                            MQTTManager.getInstance().start(user.getId(), user.getToken());
                            if (mLoginDialog != null) mLoginDialog.dismiss();
                            if (loadingDialog != null) {
                                loadingDialog.dismissLoading();
                            }
                            if (user != null) {
                                LKResult result = new LKResult(0, null, user);
                                // The guest user is reported through REQ_CODE_AUTH with result 0,
                                // so it follows the same success path as every other login.
                                LinkingSDK.getInstance().uiHandler.sendMessage(
                                        LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AUTH, result));
                            }
                        }

                        // On failure the login dialog stays open, and a toast appears only for a
                        // non-empty error.
                        @Override
                        public void onFail(String error) {
                            if (loadingDialog != null) {
                                loadingDialog.dismissLoading();
                            }
                            if (!StringUtils.isEmpty(error)) {
                                ToastUtils.showShortToast(error);
                            }
                        }
                    });
                } else if (value == 3) {
                    // Value 3 starts wxLogin as a login, so isWXLogin becomes true.
                    wxLogin(true);
                }
            }
        });
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    /**
     * The floating button shown after login; null while logged out.
     */
    public DragFloatButton m_dragBtn;

    /**
     * Replaces any existing float button with a new one bound to the current activity, so only one
     * is shown at a time, then closes the login dialog.
     */
    public void showLoginSuccess() {
        if (m_dragBtn != null) {
            hideDragBtn();
        }

        m_dragBtn = new DragFloatButton(LinkingSDK.getInstance().mCurrActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUserCenter();
            }
        });
        m_dragBtn.show();

        // The login dialog is dismissed here rather than by the login flows, so every successful
        // auth closes it.
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
        }
    }

    public void hideDragBtn() {
        if (m_dragBtn != null) {
            // Destroys the button's view and drops the reference so showLoginSuccess builds a new
            // one next time.
            m_dragBtn.destory();
            m_dragBtn = null;
        }
    }

    /**
     * Shows the update dialog only when an activity exists, updateGame is non-null and its APK URL
     * is non-empty; otherwise it does nothing.
     */
    protected void showUpdate(SettingInfo.UpdateGame updateGame) {
        if (LinkingSDK.getInstance().mCurrActivity != null && updateGame != null && StringUtils.isNoEmpty(updateGame.getApkUrl())) {
            VersionUpdateDialog updateDialog = new VersionUpdateDialog(LinkingSDK.getInstance().mCurrActivity);
            updateDialog.setCancelable(false);
            updateDialog.setContentGravity(Gravity.LEFT);
            updateDialog.setContent(updateGame.getUpdateMsg());
            UpdateUtil updateUtil = new UpdateUtil(LinkingSDK.getInstance().mCurrActivity);
            // When cancelling is not allowed, every other stacked dialog is closed first so the
            // update dialog is the only one left.
            if (updateGame.isCancelFlag()) {
                updateDialog.setCancel(true);
            } else {
                updateDialog.setCancel(false);
                DialogStackManager.getInstance().finishAllDialog();
            }
            // setMust(false) is called on both branches; only the dialog's cancel setting depends
            // on the cancel flag.
            updateUtil.setMust(false);
            updateDialog.setPositiveButton("立即更新", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateUtil != null) {
                        updateUtil.showChoiceDownLoadDialog(updateGame.getApkUrl());
                        // The progress listener is attached right after the download choice opens;
                        // progress values update the dialog, and the two negative statuses end
                        // with a toast.
                        updateUtil.setProgressListener(new ProgressListener() {
                            @Override
                            public void onProgressView(int status, int progress) {
                                // -1: download finished, -2: download failed
                                if (status == -1) {
                                    ToastUtils.showLongToast("下载完成");
                                    updateDialog.dismiss();
                                } else if (status == -2) {
                                    ToastUtils.showLongToast("下载失败");
                                } else {
                                    updateDialog.setProgressNumber(progress);
                                }
                            }
                        });
                    }
                }
            });
            updateDialog.show();
        }
    }

    public boolean isBackground() {
        // Starts as true, so the token check skips its request until the app is marked as in the
        // foreground.
        return isBackground;
    }

    protected boolean isBackground = true;


    /**
     * Returns only the language part of the user's first preferred locale, read from LocaleList on
     * API 24 and later; for example, a French locale yields "fr".
     */
    public String languageOnly() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.getLanguage();
    }

    /**
     * Loads the localized float-ad settings by replacing "zh.json" in the configured URL with the
     * device language; for language "fr", ".../zh.json" becomes ".../fr.json".
     */
    protected void initFloatAd() {
        String floatAdUrl = ConfigManager.getInstance().getFloatAdConfig();
        if (StringUtils.isNoEmpty(floatAdUrl)) {
            // If the URL has no "zh.json", replace leaves it unchanged, so the first request and
            // any fallback both use the same URL.
            HttpProxy.get(floatAdUrl.replace("zh.json", languageOnly() + ".json"), null, null, new HttpRequestCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        FloatAdSettingInfo floationData = new Gson().fromJson(data, FloatAdSettingInfo.class);
                        LinkingPreferencesUtil.single().setFloatAdSettingInfo(floationData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure of the localized file retries once with en.json; a
                        // failure of that retry is only printed.
                        HttpProxy.get(ConfigManager.getInstance().getFloatAdConfig().replace("zh.json", "en.json"), null, null, new HttpRequestCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                try {
                                    FloatAdSettingInfo floationData = new Gson().fromJson(data, FloatAdSettingInfo.class);
                                    LinkingPreferencesUtil.single().setFloatAdSettingInfo(floationData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String error) {

                            }
                        });
                    }
                }

                @Override
                public void onFail(String error) {
                    // A failed localized download also falls back to en.json, and failures of the
                    // fallback are ignored.
                    HttpProxy.get(ConfigManager.getInstance().getFloatAdConfig().replace("zh.json", "en.json"), null, null, new HttpRequestCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                FloatAdSettingInfo floationData = new Gson().fromJson(data, FloatAdSettingInfo.class);
                                LinkingPreferencesUtil.single().setFloatAdSettingInfo(floationData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String error) {

                        }
                    });
                }
            });

        }
    }

    /**
     * Timer and task for the periodic token check; they are set only by timerTaskSSO and cleared
     * by both methods that manage them.
     */
    private Timer timer;
    private TimerTask mTimerTask;

    /**
     * 开启token定时验证
     */
    public void timerTaskSSO() {
        // Any earlier timer is stopped first, so repeated logins never run two checks at once.
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        }

        // When the MQTT settings enable mqtt_check, no polling timer starts; the old one is
        // already cancelled above.
        if (LinkingPreferencesUtil.single().getSettingInfo() != null && LinkingPreferencesUtil.single().getSettingInfo().getMqtt() != null && LinkingPreferencesUtil.single().getSettingInfo().getMqtt().isMqtt_check()) {
            return;
        }

        LogUtil.i(TAG, "开启token定时验证");
        // The default URL uses the stored URL prefix; a non-empty check_token_url replaces it with
        // that base plus the game id and the same path.
        String checkUserUrl = LinkingPreferencesUtil.single().getUrlStart() + "/user/check_token";
        if (LinkingPreferencesUtil.single().getAuth_config() != null && StringUtils.isNoEmpty(LinkingPreferencesUtil.single().getAuth_config().getCheck_token_url()))
            checkUserUrl = LinkingPreferencesUtil.single().getAuth_config().getCheck_token_url() + LinkingSDK.getInstance().getGameId() + "/user/check_token";
        // The period in seconds defaults to 30; a configured check_time of 10 or less is also
        // replaced by 30, so "60" gives 60 s and "5" gives 30 s.
        int playTime = 30;
        if (LinkingPreferencesUtil.single().getAuth_config() != null) {
            playTime = StringUtils.toInt(LinkingPreferencesUtil.single().getAuth_config().getCheck_time());
            if (playTime <= 10) {
                playTime = 30;
            }
        }
        // The timer starts only when a logged-in account exists at this moment.
        User user = AccountManager.loginAccount();
        if (user != null) {
            timer = new Timer();
            int finalPlayTime = playTime;
            String finalCheckUserUrl = checkUserUrl;
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread and re-reads the account each tick, so
                    // a logout stops the requests even if the timer is still running.
                    User user = AccountManager.loginAccount();
                    if (user != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("time", String.valueOf(finalPlayTime));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String parmas = JsonUtils.getSignJson(jsonObject).toString();

                        // While isBackground() is true the tick sends nothing; the signed body
                        // always carries the period as "time".
                        if (!isBackground()) {
                            HttpUtils.post_body(finalCheckUserUrl, user.getToken(), parmas, new HttpUtils.StringCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    // An empty response is ignored; otherwise the red-dot flag is
                                    // saved and mirrored on the float button before the code is
                                    // checked.
                                    if (StringUtils.isNoEmpty(response)) {
                                        try {
                                            AddictionInfo addictionInfo = new Gson().fromJson(response, AddictionInfo.class);
                                            if (addictionInfo == null) return;
                                            if (addictionInfo.getData() != null) {
                                                LinkingPreferencesUtil.single().setHasInfo(addictionInfo.getData().isQuestion_red_dot());
                                                if (m_dragBtn != null) {
                                                    m_dragBtn.setDotShow(addictionInfo.getData().isQuestion_red_dot());
                                                }
                                            }
                                            // Code 2101 logs out, waits 200 ms and shows the
                                            // restart dialog whose button logs in again; code 2310
                                            // shows a retry popup that logs out and in; any other
                                            // failure code goes to AddictionManager.
                                            if (!addictionInfo.isSuccess()) {
                                                if (StringUtils.isEquals(addictionInfo.getCode(), "2101")) {
                                                    LinkingSDK.getInstance().logout();
                                                    SystemClock.sleep(200);
                                                    RestartLoginDialog.getInstance(LinkingSDK.getInstance().mCurrActivity).show();
                                                    RestartLoginDialog.getInstance(LinkingSDK.getInstance().mCurrActivity).setButtonListener(view -> LinkingSDK.getInstance().login());
                                                    ToastUtils.showLongToast("登录失效或账号在其它设备登录");
                                                } else if (StringUtils.isEquals(addictionInfo.getCode(), "2310")) {
                                                    UIManager.PopupAuthRetryDialog(new CommonCallback() {
                                                        @Override
                                                        public void callback(int value) {
                                                            LinkingSDK.getInstance().logout();
                                                            LinkingSDK.getInstance().login();
                                                        }
                                                    }, addictionInfo.getDesc(), false);
                                                } else
                                                    AddictionManager.getInstance().addiction(addictionInfo.getCode(), addictionInfo.getDesc(), "");
                                            } else {
                                                // 实名阈值
                                                if (addictionInfo.getData() == null || addictionInfo.getData().isOk())
                                                    return;
                                                // The limit notice is only for users with a real
                                                // name and a parsed age under 18; an age of -1 is
                                                // excluded.
                                                if (StringUtils.toInt(user.getAge()) < 18 && StringUtils.isNoEmpty(user.getReal_name()) && StringUtils.toInt(user.getAge()) != -1) {
                                                    // Integer division by 60: 2700 becomes 45 and 3659
                                                    // becomes 60.
                                                    int limit = addictionInfo.getData().getLimit() / 60;
                                                    int time = addictionInfo.getData().getTime() / 60;

                                                    // The notice fires only when the divided time is
                                                    // exactly 60, so 3600 through 3659 trigger it and
                                                    // 3660 does not.
                                                    if (time == 60) {
                                                        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM");
                                                        String dateString = ft.format(new Date());
                                                        // The key is the current "yyyy-MM" month plus the
                                                        // user id; saving "1" under it shows the notice at
                                                        // most once per user per month.
                                                        if (StringUtils.isEmpty(SPUtil.getInstance().getValue(ft.format(new Date()) + user.getId()))) {
                                                            dateString = ft.format(new Date());
                                                            SPUtil.getInstance().save(ft.format(new Date()) + user.getId(), "1");
                                                            AddictionManager.getInstance().showDialog(new CommonCallback() {
                                                                @Override
                                                                public void callback(int value) {

                                                                }
                                                            }, "根据实名验证信息，您是未成年人，按照有关规定，您今日只能使用" + limit + "分钟游戏时间,目前在线" + time + "分钟。为了您的身体健康，请控制游戏时间。", "");
                                                        }
                                                    }
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFail(int errorCode, Exception e, String msg) {

                                }
                            });
                        }
                    }
                }
            };
            // The first check runs one full period after scheduling, then repeats every period;
            // for 30 s both the delay and the period are 30000 ms.
            timer.schedule(mTimerTask, playTime * 1000, playTime * 1000);
        }
    }

    /**
     * Stops the token check; the task is cancelled only when a timer exists, matching how
     * timerTaskSSO always sets both together.
     */
    public void cancelTimerTaskSSO() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        }
    }
}
