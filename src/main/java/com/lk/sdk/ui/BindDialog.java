/*
 * Shows a dialog that binds a phone number or WeChat to the current account. The constructor
 * builds the views and registers the dialog with LinkingSDK, which lets the WeChat flow reach
 * bindWXComplete. Requesting a code calls DataService.getVerifyCode2, stores the request time and
 * starts a 60-second countdown driven by handlerTime; checkCodeTime resumes that countdown when
 * the dialog is rebuilt within the minute. Binding calls DataService.phoneBind. On success a valid
 * mUser is reported to the SDK's uiHandler as a REQ_CODE_AUTH result; otherwise the account is
 * refreshed through a guest login.
 */
package com.lk.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linking.android.sdk.R;
import com.lk.common.callback.CommonCallback;
import com.lk.common.model.LKResult;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.manager.Constant;
import com.lk.sdk.manager.DialogStackManager;
import com.lk.sdk.manager.UIManager;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.NetworkUtils;
import com.lk.sdk.ut.SPUtil;
import com.lk.sdk.ut.ScreenUtils;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtilss;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDialog extends BaseDialog {

    private Activity mActivity;
    private View loginEntryView;
    private TextView tvCodeSend;
    private CommonCallback mCommonCallback;
    /**
     * Account being bound. When it is non-null and valid, a successful bind reports it to the SDK;
     * otherwise a guest login refreshes the account.
     */
    private User mUser;

    /**
     * Seconds left on the resend countdown, where 0 means the send button is enabled. The send
     * callback and checkCodeTime set it, and handlerTime decrements it once per tick.
     */
    private int takeTime = 0;
    /**
     * Countdown length in seconds, also used by checkCodeTime to work out how much time remains.
     */
    private final int takeTotalTime = 60;

    public BindDialog(final Activity activity, User userRes, CommonCallback commonCallback) {
        super(activity, R.style.lk_common_dialog_style);
        mActivity = activity;
        mCommonCallback = commonCallback;
        mUser = userRes;

        initViews();

        // Registers this instance with the SDK, so that later code can call bindWXComplete on it.
        LinkingSDK.getInstance().setBindDialog(this);
    }

    private Dialog mSelectLinkDialog;
    private Dialog mLicenseDialog;

    private void initViews() {
        // Outside taps are ignored, but the back key still closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        loginEntryView = getLayoutInflater().inflate(R.layout.activity_bind_dialog_register, null);
        setContentView(loginEntryView);

        final ImageView ivIcon = loginEntryView.findViewById(R.id.lk_image_icon);
        ImageView ivCloseTop = loginEntryView.findViewById(R.id.iv_lk_ic_close_bind_top);
        TextView tvWXLogin = loginEntryView.findViewById(R.id.com_lk_signin_with_wx);
        tvCodeSend = loginEntryView.findViewById(R.id.tv_code_send);
        LinearLayout llLoginOrLk = loginEntryView.findViewById(R.id.ll_login_main_or_lk);
        LinearLayout llLoginGgFb = loginEntryView.findViewById(R.id.ll_login_main_gg_fb);
        final EditText etCode = loginEntryView.findViewById(R.id.lk_et_code_login_dialog);
        final EditText etPhone = loginEntryView.findViewById(R.id.lk_et_phone_login_dialog);
        final EditText phonePwd = loginEntryView.findViewById(R.id.lk_et_phone_pwd_login_dialog);
        final View viewPwdLine = loginEntryView.findViewById(R.id.lk_line_phone_pwd_login_dialog);
        Button btn_login_phone = loginEntryView.findViewById(R.id.btn_login_phone);
        final LinearLayout ll_pwd_input = loginEntryView.findViewById(R.id.ll_pwd_input);

        // The alternative skin swaps the button and header drawables and sets the header image to
        // 50dp, converted to pixels.
        if (LinkingPreferencesUtil.single().isWsy()) {
            btn_login_phone.setBackgroundResource(R.drawable.lk_new_btn_red1_wsy);
            ivIcon.setImageResource(R.drawable.lk_bg_write_top_radiuse);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivIcon.getLayoutParams();
            params.height = ScreenUtils.getInstance().dip2px(50);
            ivIcon.setLayoutParams(params);
        }

        // Runs before any click is possible, so a countdown started by an earlier instance within
        // the last minute keeps the send button disabled.
        checkCodeTime();

        // The WeChat entry and its divider row are hidden only when an auth config exists and its
        // auth type does not contain "wechat". With no config they stay visible.
        if (LinkingPreferencesUtil.single().getAuth_config() != null
                && !StringUtils.isContains(LinkingPreferencesUtil.single().getAuth_config().getAuth_type(), "wechat")) {
            tvWXLogin.setVisibility(View.GONE);
            llLoginOrLk.setVisibility(View.GONE);
        } else {
            llLoginOrLk.setVisibility(View.VISIBLE);
            tvWXLogin.setVisibility(View.VISIBLE);
        }

        // Prefills the phone field with a stored number and puts the cursor at its end.
        final String phoneNumber = SPUtil.getInstance().getValue("SP_LOGIN_PHONE_NUM");
        if (StringUtils.isNoEmpty(phoneNumber)) {
            etPhone.setText(phoneNumber);
            etPhone.setSelection(etPhone.getText().length());
        }

        llLoginGgFb.setVisibility(View.VISIBLE);


        tvCodeSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = etPhone.getText().toString().trim();
                // Only the length is checked. Anything under 11 characters, such as a 10-digit
                // entry, is rejected before any request is sent.
                if (StringUtils.isEmpty(phone) || phone.length() < 11) {
                    ToastUtilss.showShort(mActivity, "请输入正确的手机号");
                    return;
                }

                showLoading();

                DataService.getVerifyCode2(phone, new HttpRequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            if (obj.has("success")) {
                                if (obj.getBoolean("success")) {
                                    // Stores the send time as a millisecond string so that
                                    // checkCodeTime can resume the countdown. The message with a
                                    // delay of 0 runs the first tick at once.
                                    SPUtil.getInstance().save("last_request_time3", System.currentTimeMillis() + "");
                                    takeTime = takeTotalTime;
                                    if (handlerTime != null) {
                                        handlerTime.sendEmptyMessageDelayed(1, 0);
                                    }
                                    // The data field says whether the number is already
                                    // registered. Only an unregistered number reveals the password
                                    // row, whose value phoneBind later sends along with the code.
                                    boolean isRegistered = obj.getBoolean("data");
                                    if (!isRegistered) {
                                        ToastUtilss.showShort(mActivity, "验证码已发送，请注意查收");
                                        ll_pwd_input.setVisibility(View.VISIBLE);
                                        viewPwdLine.setVisibility(View.VISIBLE);
                                    } else {
                                        ToastUtilss.showShort(mActivity, "手机号已经绑定账户，请使用新的手机号绑定或使用手机号直接登录");
                                    }
                                } else {
                                    if (obj.has("desc")) {
                                        if (StringUtils.isNoEmpty(obj.getString("desc"))) {
                                            ToastUtilss.showShort(mActivity, obj.getString("desc"));
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Sits outside the try block, so the loading indicator is dismissed even
                        // when the response is not valid JSON or has no success field.
                        dismissLoading();
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        if (!StringUtils.isEmpty(errorMsg)) {
                            ToastUtilss.showShort(mActivity, errorMsg);
                        }
                        dismissLoading();
                    }
                });
            }
        });


        tvWXLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network a retry prompt is shown with an empty callback. Otherwise the
                // SDK's WeChat login is started, and this listener does not handle its result.
                if (!NetworkUtils.IsNetWorkEnable(mActivity)) {
                    String retryContent = mActivity.getString(R.string
                            .com_fireflygames_authretry_content);

                    UIManager.PopupAuthRetryDialog(new CommonCallback() {
                        @Override
                        public void callback(int code) {
                        }
                    }, retryContent);
                } else {
                    LinkingSDK.getInstance().wxLogin(false);
                }
            }
        });


        ivCloseTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        btn_login_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (!NetworkUtils.IsNetWorkEnable(mActivity)) {
                    String retryContent = mActivity.getString(R.string.com_fireflygames_authretry_content);

                    UIManager.PopupAuthRetryDialog(new CommonCallback() {
                        @Override
                        public void callback(int code) {
                        }
                    }, retryContent);
                } else {

                    // Only the code is required. The phone and password are sent trimmed as typed
                    // and may be empty.
                    if (StringUtils.isEmpty(etCode.getText().toString().trim())) {
                        ToastUtilss.showShort(mActivity, "请输入验证码");
                        return;
                    }

                    final String code = etCode.getText().toString().trim();
                    final String pwd = phonePwd.getText().toString().trim();

                    showLoading();
                    final String phoneNum = etPhone.getText().toString().trim();
                    DataService.phoneBind(phoneNum, pwd, code, new HttpRequestCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                if (obj.has("success")) {
                                    if (obj.getBoolean("success")) {
                                        ToastUtilss.showShort(mActivity, "绑定成功");
                                        // The dialog is dismissed before the account branch, so
                                        // both paths continue with it closed.
                                        dismiss();

                                        // For a valid user, all stacked dialogs are closed and the
                                        // user is relabeled as a phone login. Its third id becomes
                                        // "Phone" plus its id, so id 42 gives "Phone42". The user
                                        // is then posted to the SDK's uiHandler as an LKResult
                                        // with code 0 under REQ_CODE_AUTH.
                                        if (mUser != null && mUser.isValid()) {
                                            DialogStackManager.getInstance().finishAllDialog();
                                            mUser.setThird_id("Phone" + mUser.getId());
                                            mUser.setLogin_type("Phone");
                                            mUser.setPhone(phoneNum);
                                            LKResult mLKResult = new LKResult(0, null, mUser);
                                            LinkingSDK.getInstance().uiHandler.sendMessage(LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AUTH, mLKResult));
                                        } else {
                                            // With no valid user, a guest login refreshes the
                                            // account and saves it. A bound account without a real
                                            // name is sent to real-name entry, and a broadcast
                                            // with type 2 asks the user center to refresh. A
                                            // failed guest login is ignored.
                                            DataService.guestLogin(new HttpRequestCallback<User>() {
                                                @Override
                                                public void onFail(String errorMsg) {
                                                }

                                                @Override
                                                public void onSuccess(User user) {
                                                    AccountManager.saveAccount(user);
                                                    if (user.isBind() && StringUtils.isEmpty(user.getReal_name())) {
                                                        LinkingSDK.getInstance().toRealName(false);
                                                    }

                                                    Intent intent = new Intent();
                                                    intent.setAction("com.lk.user_center_update");
                                                    intent.putExtra("type", 2);//通知用户中心的界面刷新数据
                                                    if (LinkingSDK.getInstance().mCurrActivity != null)
                                                        LinkingSDK.getInstance().mCurrActivity.sendBroadcast(intent);
                                                }
                                            });
                                        }

                                    } else {
                                        if (obj.has("desc")) {
                                            if (!StringUtils.isEmpty(obj.getString("desc"))) {
                                                ToastUtilss.showShort(mActivity, obj.getString("desc"));
                                            }
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Runs after the catch, so loading ends alike on success, on a false
                            // success flag and on a parse error.
                            dismissLoading();
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            if (!StringUtils.isEmpty(errorMsg)) {
                                ToastUtilss.showShort(mActivity, errorMsg);
                            }
                            dismissLoading();
                        }
                    });
                }
            }
        });


    }

    /**
     * Countdown ticker on the main looper. Each message with what 1 and a non-zero takeTime
     * disables and greys the button, shows the remaining seconds, schedules the next tick 1 s
     * later and then decrements. At 0 it re-enables the button. Starting from 60, the labels run
     * from 60s down to 1s, and the 61st message restores the button.
     */
    private Handler handlerTime = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && handlerTime != null) {
                if (takeTime != 0) {
                    tvCodeSend.setEnabled(false);
                    tvCodeSend.setText(takeTime + "s");
                    tvCodeSend.setTextColor(Color.parseColor("#999999"));
                    handlerTime.sendEmptyMessageDelayed(1, 1000);
                    takeTime--;
                } else {
                    tvCodeSend.setEnabled(true);
                    tvCodeSend.setTextColor(Color.parseColor("#DE5555"));
                    tvCodeSend.setText("获取");
                }
            }
        }
    };

    /**
     * Resumes a countdown from the stored send time, but only for spans strictly between 1 s and
     * 60 s. A span of 15000 ms gives 60 - 15 = 45 seconds left. A span of 1 s or less, of 60 s or
     * more, or a missing time leaves takeTime at 0.
     */
    private void checkCodeTime() {
        String time = SPUtil.getInstance().getValue("last_request_time3");
        long currentTime = System.currentTimeMillis();

        if (StringUtils.isNoEmpty(time)) {
            long span = currentTime - StringUtils.toLong(time);
            if (span < 1 * 60 * 1000 && span > 1 * 1000) {
                takeTime = takeTotalTime - (int) (span / 1000);
                if (handlerTime != null) {
                    handlerTime.sendEmptyMessageDelayed(1, 0);
                }
            }
        }
    }

    /**
     * Sizes the window before showing it: 65% of the screen width in landscape and 90% in
     * portrait. A 1080 px portrait screen gives 972 px. Any other orientation value keeps the
     * current width.
     */
    @Override
    public void show() {
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            int orientation = this.getContext().getResources().getConfiguration().orientation; //获取屏幕方向
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
                layoutParams.width = (int) (ScreenUtils.getInstance().getWidth() * 0.65);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                layoutParams.width = (int) (ScreenUtils.getInstance().getWidth() * 0.9);
            }
            this.getWindow().setAttributes(layoutParams);
        }

        super.show();
    }


    /**
     * Finishes a WeChat bind, but only while this dialog is showing. After all stacked dialogs are
     * closed, a valid user is relabeled with third id "WeChat" plus its id and reported to
     * uiHandler under REQ_CODE_AUTH with code 0. Unlike the phone path, no phone is set and
     * dismiss is not called here. Otherwise the dialog is dismissed and the account is refreshed
     * through a guest login, as after a phone bind.
     */
    public void bindWXComplete() {
        if (isShowing()) {
            if (mUser != null && mUser.isValid()) {
                DialogStackManager.getInstance().finishAllDialog();
                mUser.setThird_id("WeChat" + mUser.getId());
                mUser.setLogin_type("WeChat");
                LKResult mLKResult = new LKResult(0, null, mUser);
                LinkingSDK.getInstance().uiHandler.sendMessage(LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AUTH, mLKResult));
            } else {
                dismiss();
                DataService.guestLogin(new HttpRequestCallback<User>() {
                    @Override
                    public void onFail(String errorMsg) {
                    }

                    @Override
                    public void onSuccess(User user) {
                        AccountManager.saveAccount(user);
                        if (user.isBind() && StringUtils.isEmpty(user.getReal_name())) {
                            LinkingSDK.getInstance().toRealName(false);
                        }

                        Intent intent = new Intent();
                        intent.setAction("com.lk.user_center_update");
                        intent.putExtra("type", 2);
                        if (LinkingSDK.getInstance().mCurrActivity != null)
                            LinkingSDK.getInstance().mCurrActivity.sendBroadcast(intent);
                    }
                });
            }

        }
    }
}
