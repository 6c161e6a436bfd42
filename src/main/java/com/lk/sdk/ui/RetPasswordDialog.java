/*
 * Resets an account password by phone: the user requests an SMS verification code, then submits
 * that code with a new password. A code request that succeeds stores its timestamp and the phone
 * number in SPUtil and starts a 60-second countdown on the send button, driven by handlerTime on
 * the main looper. Because the timestamp is persisted, a dialog built during the cooldown resumes
 * the remaining seconds through checkCodeTime. A successful reset drops the saved password of the
 * SDK's login dialog and dismisses this one.
 */
package com.lk.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linking.android.sdk.R;
import com.lk.common.callback.CommonCallback;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.UIManager;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.NetworkUtils;
import com.lk.sdk.ut.SPUtil;
import com.lk.sdk.ut.ScreenUtils;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RetPasswordDialog extends BaseDialog {

    private Dialog mLicenseDialog;
    View retEntryView;
    TextView tvCodeSend;

    /**
     * Seconds left on the send-code cooldown, where 0 means the button is idle. It is set to
     * takeTotalTime when a code is sent, or to the remainder in checkCodeTime, and handlerTime
     * lowers it by one per tick.
     */
    private int takeTime = 0;
    private final int takeTotalTime = 60;
    private CommonCallback mCommonCallback;
    private Activity mActivity;

    /**
     * initViews runs after the field initializers, so handlerTime already exists when
     * checkCodeTime posts to it.
     */
    public RetPasswordDialog(Activity context, CommonCallback mCallback) {
        super(context, R.style.lk_common_dialog_style);
        this.mActivity = context;
        this.mCommonCallback = mCallback;
        initViews();
    }

    private void initViews() {
        //设置点击dialog外部区域不消失
        setCanceledOnTouchOutside(false);
        //设置点击后退键不消失
        setCancelable(false);
        retEntryView = getLayoutInflater().inflate(R.layout.activity_ret_password_dialog_register, null);
        setContentView(retEntryView);

        final ImageView iv_common_close = retEntryView.findViewById(R.id.iv_common_close_lk);
        tvCodeSend = retEntryView.findViewById(R.id.tv_code_send);
        final EditText etCode = retEntryView.findViewById(R.id.lk_et_code_login_dialog);
        final EditText etPhone = retEntryView.findViewById(R.id.lk_et_phone_login_dialog);
        final EditText etPwd = retEntryView.findViewById(R.id.lk_et_phone_pwd_login_dialog);
        final EditText etPwdConfirm = retEntryView.findViewById(R.id.lk_et_phone_pwd_login_dialog2);
        View line = retEntryView.findViewById(R.id.lk_line_phone_pwd_login_dialog);

        final Button btnLoginPhone = retEntryView.findViewById(R.id.btn_login_phone);
        LinearLayout ll_forget_psw = retEntryView.findViewById(R.id.ll_pwd_input);


        //初始化倒计时
        checkCodeTime();

        // Prefills the phone field with the number saved by the last successful code request and
        // puts the cursor at its end.
        String phoneNum = SPUtil.getInstance().getValue("SP_LOGIN_PHONE_NUM");
        if (StringUtils.isNoEmpty(phoneNum)) {
            etPhone.setText(phoneNum);
            etPhone.setSelection(etPhone.getText().length());
        }

        if (LinkingPreferencesUtil.single().isWsy()) {
            btnLoginPhone.setBackgroundResource(R.drawable.lk_new_btn_red1_wsy);
        }
        iv_common_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RetPasswordDialog.this.dismiss();
            }
        });


        tvCodeSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = etPhone.getText().toString().trim();
                // Length is the only format check: after trimming, anything shorter than 11
                // characters is rejected before any request is made.
                if (StringUtils.isEmpty(phone) || phone.length() < 11) {
                    ToastUtils.showShortToast("请输入正确的手机号");
                    return;
                }
                showLoading();
                DataService.getVerifyCodeUpdatePwd(phone, new HttpRequestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a response whose success field is present and true starts the
                            // cooldown. Any other body just ends the loading state and shows no
                            // message.
                            if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                                long time = System.currentTimeMillis();
                                // The time is stored as a decimal string under last_request_time2,
                                // which checkCodeTime parses to resume the countdown in a later
                                // dialog.
                                SPUtil.getInstance().save("last_request_time2", "" + time);
                                SPUtil.getInstance().save("SP_LOGIN_PHONE_NUM", phone);
                                takeTime = takeTotalTime;
                                if (handlerTime != null) {
                                    // A zero delay makes the label show 60s at once, and the
                                    // handler then reschedules itself every second.
                                    handlerTime.sendEmptyMessageDelayed(1, 0);
                                }
                                ToastUtils.showShortToast("验证码已发送，请注意查收");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after a parsed body and after a JSONException alike, so the
                        // loading state ends in both cases.
                        dismissLoading();
                    }

                    @Override
                    public void onFail(String error) {
                        if (!StringUtils.isEmpty(error))
                            ToastUtils.showShortToast(error);
                        dismissLoading();
                    }
                });

            }
        });

        btnLoginPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, the retry popup is shown with a no-op callback, and nothing is
                // validated or sent.
                if (!NetworkUtils.IsNetWorkEnable(mActivity)) {
                    String msg = mActivity.getString(R.string.com_fireflygames_authretry_content);
                    UIManager.PopupAuthRetryDialog(new CommonCallback() {
                        @Override
                        public void callback(int retCode) {

                        }
                    }, msg);
                    return;
                }
                String code = etCode.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();
                String pwdConfirm = etPwdConfirm.getText().toString().trim();
                // The checks run in the order code, password, confirmation, and the first one that
                // fails shows its toast and stops.
                if (StringUtils.isEmpty(code)) {
                    ToastUtils.showShortToast("请输入验证码");
                    return;
                }
                if (StringUtils.isEmpty(pwd)) {
                    ToastUtils.showShortToast("请输新密码");
                    return;
                }
                if (!StringUtils.isEquals(pwdConfirm, pwd)) {
                    ToastUtils.showShortToast("请输相同的密码");
                    return;
                }
                showLoading();
                // The phone number is read from the field again at submit time, so it can differ
                // from the number the code was sent to.
                DataService.retPwd(etPhone.getText().toString().trim(), pwd, code, new HttpRequestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                                ToastUtils.showShortToast("重置密码成功");
                                // Removes the password saved by the SDK's login dialog after the
                                // reset. This relies on LinkingSDK holding a non-null
                                // mLoginDialog.
                                LinkingSDK.getInstance().mLoginDialog.removePassword();
                                dismiss();
                            } else if (StringUtils.isNoEmpty(jsonObject.optString("desc"))) {
                                ToastUtils.showShortToast(jsonObject.optString("desc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onFail(String error) {
                        if (!StringUtils.isEmpty(error))
                            ToastUtils.showShortToast(error);
                        dismissLoading();
                    }
                });
            }
        });

    }

    /**
     * Resumes a cooldown started by an earlier dialog. If the stored request time is more than 1 s
     * and less than 60 s ago, takeTime becomes the whole seconds left. Example: a request 15500 ms
     * ago gives 15500 / 1000 = 15, so the countdown resumes at 45s. With no stored time, or
     * outside that window, takeTime stays 0 and the button keeps its layout state.
     */
    private void checkCodeTime() {
        String time2 = SPUtil.getInstance().getValue("last_request_time2");
        long current = System.currentTimeMillis();
        if (StringUtils.isNoEmpty(time2)) {
            long time = StringUtils.toLong(time2);
            long between = current - time;
            if (between < 60000 && between > 1000) {
                takeTime = takeTotalTime - (int) (between / 1000);
                handlerTime.sendEmptyMessageDelayed(1, 0);
            }
        }
    }


    /**
     * Tick loop on the main looper for message 1. While takeTime is non-zero, it disables the
     * button, shows the value and posts the next tick 1 s later, then decrements. Starting from
     * 60, the labels run from 60s down to 1s, and the 61st tick, at 0, re-enables the button in
     * red with its fetch label.
     */
    private Handler handlerTime = new android.os.Handler(Looper.getMainLooper()) {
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

    @Override
    public void show() {
        // The width is set from ScreenUtils before super.show(): 65% of the screen width in
        // landscape and 90% in portrait. For example, a 2000 px landscape width gives 1300 px. Any
        // other orientation keeps the current width.
        if (getWindow() != null) {
            android.view.WindowManager.LayoutParams attributes = getWindow().getAttributes();
            Configuration configuration = getContext().getResources().getConfiguration();
            // 横屏
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                attributes.width = (int) (ScreenUtils.getInstance().getWidth() * 0.65);
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                attributes.width = (int) (ScreenUtils.getInstance().getWidth() * 0.9);
            }
            getWindow().setAttributes(attributes);
        }
        super.show();
    }

}
