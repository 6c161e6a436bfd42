/*
 * Collects a real name and an ID number for the logged-in account, submits them with
 * DataService.realName and passes the result back into the SDK. The account's verification state,
 * the realNameMust flag and the real-name switch in preferences decide what is prefilled and
 * whether the close button appears. On success the returned user replaces the cached one and is
 * saved. An under-age limit can force the game to exit. Otherwise the dialog either completes the
 * login through the UI handler or broadcasts a user-center update, and it resumes any stored pay
 * request last.
 */
package com.lk.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.linking.android.sdk.R;
import com.lk.common.model.LKResult;
import com.lk.common.model.User;
import com.lk.common.widget.EditTextWithDel;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.manager.Constant;
import com.lk.sdk.manager.AddictionManager;
import com.lk.sdk.manager.DialogStackManager;
import com.lk.sdk.manager.MQTTManager;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.ScreenUtils;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtils;
import com.lk.sdk.ut.ToastUtilss;
import com.lk.sdk.ut.Utils;

import java.util.Map;

/**
 * 实名认证页面
 */
public class RealNameDialog extends BaseDialog {
    private EditTextWithDel et_real_name;
    private EditTextWithDel et_identity_num;
    private Button btn_real_confirm;
    private ImageButton btnCancel;

    private View mView;
    private User user;
    /**
     * When true, the close button is hidden during setup. When the real-name switch in preferences
     * is off, the button is shown again regardless.
     */
    private boolean realNameMust = false;
    /**
     * Set only by the four-argument constructor; after a successful submission it is handed to
     * LinkingSDK.pay so that the interrupted payment continues.
     */
    private Map<String, String> payInfo = null;

    /**
     * Chooses what follows a submission or cancel: reporting a login result (true) or broadcasting
     * a user-center update (false).
     */
    private boolean mFromLogin;

    /**
     * When not empty, it is sent with the real-name request, and both cancel and success then run
     * guestLogin.
     */
    private String user_id;

    public RealNameDialog(Context context, boolean fromLogin) {
        super(context, R.style.lk_common_dialog_style);
        this.setCanceledOnTouchOutside(false);
        // With cancelable off, the back key and outside taps do nothing, so only the two buttons
        // can close the dialog.
        this.setCancelable(false);
        this.mFromLogin = fromLogin;
    }

    public RealNameDialog(Context context, boolean fromLogin, boolean realNameMust) {
        super(context, R.style.lk_common_dialog_style);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.mFromLogin = fromLogin;
        this.realNameMust = realNameMust;
    }

    public RealNameDialog(Context context, boolean fromLogin, boolean realNameMust, String user_id) {
        super(context, R.style.lk_common_dialog_style);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.mFromLogin = fromLogin;
        this.realNameMust = realNameMust;
        this.user_id = user_id;
    }

    public RealNameDialog(Context context, boolean fromLogin, boolean realNameMust,
                          Map<String, String> payInfo) {
        super(context, R.style.lk_common_dialog_style);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.mFromLogin = fromLogin;
        this.realNameMust = realNameMust;
        this.payInfo = payInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account is read in onCreate rather than in the constructor, so it reflects whoever
        // is logged in when the dialog is first created.
        user = AccountManager.loginAccount();
        mView = getLayoutInflater().inflate(R.layout.lk_dialog_real_name, null);
        setContentView(mView);

        initViews();
    }

    private void initViews() {
        // View IDs are looked up by name at runtime through Utils.getIdByName instead of R
        // constants.
        et_real_name = mView.findViewById(Utils.getIdByName("jz_et_real_name"));
        TextView tv_lk_real_name_remark = mView.findViewById(
                Utils.getIdByName("tv_lk_real_name_remark"));
        et_identity_num = mView.findViewById(Utils.getIdByName("jz_et_identity_num"));
        btn_real_confirm = mView.findViewById(Utils.getIdByName("jz_btn_real_confirm"));
        btnCancel = mView.findViewById(Utils.getIdByName("jz_btn_cancel_real_name_dialog"));

        if (LinkingPreferencesUtil.single().isWsy()) {
            btn_real_confirm.setBackgroundResource(R.drawable.lk_new_btn_red1_wsy);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from login, closing still reports a finished login: the cached user
                // with an LKResult of code 0 goes to the SDK callback. If user_id is set,
                // guestLogin also runs and posts its user to uiHandler as REQ_CODE_AUTH. dismiss()
                // runs straight away without waiting for that request.
                if (mFromLogin) {
                    if (user != null && LinkingSDK.getInstance().linkingCallback != null) {
                        LKResult result = new LKResult(0, null, null);
                        LinkingSDK.getInstance().linkingCallback.onLoginFinished(result, user);
                    }
                    if (StringUtils.isNoEmpty(user_id)) {
                        DataService.guestLogin(new HttpRequestCallback<User>() {
                            @Override
                            public void onSuccess(User user) {
                                if (null != user) {
                                    LKResult result = new LKResult(0, null, user);
                                    LinkingSDK.getInstance().uiHandler
                                            .sendMessage(LinkingSDK.getInstance().uiHandler
                                                    .obtainMessage(Constant.REQ_CODE_AUTH, result));
                                }
                            }

                            @Override
                            public void onFail(String msg) {
                                if (!StringUtils.isEmpty(msg)) {
                                    ToastUtils.showShortToast(msg);
                                }
                            }
                        });
                    }

                }
                dismiss();
            }
        });

        btn_real_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realName();
            }
        });

        et_identity_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_real_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The account already has submitted data. A real_verify of 1 shows the name with an "in
        // verification" suffix, and other non-zero values show the name alone. Both fields are
        // locked, confirm is hidden and close is shown, so the dialog becomes read-only.
        if (user != null && StringUtils.isNoEmpty(user.getId_card())
                && user.getReal_verify() != 0) {
            if (user.getReal_verify() == 1) {
                et_real_name.setText(user.getReal_name() + " （认证中）");
            } else {
                et_real_name.setText(user.getReal_name());
            }
            et_identity_num.setText(user.getId_card());
            et_identity_num.setClearIconVisible(false);
            et_real_name.setClearIconVisible(false);
            et_real_name.setFocusable(false);
            et_identity_num.setFocusable(false);
            btn_real_confirm.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
        }

        // These checks run in order and the later one wins. With the switch off, close is always
        // visible and the remark text is replaced. With the switch on, an account with real_verify
        // 0 loses the close button.
        if (realNameMust) {
            btnCancel.setVisibility(View.GONE);
        }
        if (!LinkingPreferencesUtil.single().isReal_name_switch()) {
            btnCancel.setVisibility(View.VISIBLE);
            tv_lk_real_name_remark.setText("*实名信息提交后不可修改，请慎重填写。");
        } else {
            if (user != null && user.getReal_verify() == 0) {
                btnCancel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Validates the input, then submits it. The name must not be empty. The trimmed ID must have
     * at least 15 characters and must not have 16 or 17. For example, lengths 15 and 18 pass, 17
     * is rejected, and anything longer than 18 also passes these checks.
     */
    private void realName() {
        String realName = et_real_name.getText().toString().trim();
        String identityNum = et_identity_num.getText().toString().trim();
        if (StringUtils.isEmpty(realName)) {
            ToastUtilss.showShort(LinkingSDK.getInstance().mCurrActivity, "请输入姓名");
            return;
        }
        if (StringUtils.isEmpty(identityNum) || identityNum.length() < 15) {
            ToastUtilss.showShort(LinkingSDK.getInstance().mCurrActivity, "请输入正确的身份证号");
            return;
        }

        // 16 和 17 位的证件号不合法
        if (identityNum.length() == 16 || identityNum.length() == 17) {
            ToastUtilss.showShort(LinkingSDK.getInstance().mCurrActivity, "请输入正确的身份证号");
            return;
        }

        // The loading view is shown before the request; both callbacks hide it again before
        // leaving the dialog.
        showLoading();
        DataService.realName(realName, identityNum, user_id, new HttpRequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (StringUtils.isNoEmpty(data)) {
                    // The response is parsed as a User. It replaces the cached account only if
                    // isValid() holds; otherwise the account from onCreate is saved again.
                    User user1 = new Gson().fromJson(data, User.class);
                    if (user1 != null && user1.isValid()) {
                        user = user1;
                    }
                    AccountManager.saveAccount(user);
                    if (user != null && user.getReal_verify() == 1) {
                        ToastUtilss.showShort(LinkingSDK.getInstance().mCurrActivity, "认证中...");
                    }
                    if (user != null && user.getReal_verify() == 2) {
                        ToastUtilss.showShort(LinkingSDK.getInstance().mCurrActivity, "认证成功");
                    }
                    // An under-age limit of 1 shows the addiction dialog, whose button exits the
                    // game, and returns at once. Loading dismissal, login reporting, payment and
                    // closing this dialog all stay skipped.
                    if (user1 != null) {
                        if (user1.getUnder_age_limit() == 1) {
                            AddictionManager.getInstance().showDialog((v) -> {
                                LinkingSDK.getInstance().exitGame();
                            }, user1.getUnder_age_limit_msg(), "退出");
                            return;
                        }
                    }

                    // Any RealNameDialog on the dialog stack is finished, then the SSO timer
                    // starts and MQTT connects with the account's id and token.
                    DialogStackManager.getInstance().finishDialog(RealNameDialog.this.getClass());
                    LinkingSDK.getInstance().timerTaskSSO();
                    if (user != null) {
                        MQTTManager.getInstance().start(user.getId(), user.getToken());
                    }
                }
                // This branch runs even when the response data was empty. With user_id set,
                // guestLogin supplies the user that is posted as REQ_CODE_AUTH. Without it, the
                // cached user is posted, but only if a linkingCallback is registered.
                if (mFromLogin) {
                    if (StringUtils.isNoEmpty(user_id)) {
                        DataService.guestLogin(new HttpRequestCallback<User>() {
                            @Override
                            public void onSuccess(User user) {
                                if (null != user) {
                                    LKResult result = new LKResult(0, null, user);
                                    LinkingSDK.getInstance().uiHandler
                                            .sendMessage(LinkingSDK.getInstance().uiHandler
                                                    .obtainMessage(Constant.REQ_CODE_AUTH, result));
                                }
                            }

                            @Override
                            public void onFail(String msg) {
                                if (!StringUtils.isEmpty(msg)) {
                                    ToastUtilss.showShort(LinkingSDK.getInstance().mCurrActivity, msg);
                                }
                            }
                        });
                    } else {
                        if (user != null && LinkingSDK.getInstance().linkingCallback != null) {
                            LKResult result = new LKResult(0, null, user);
                            LinkingSDK.getInstance().uiHandler
                                    .sendMessage(LinkingSDK.getInstance().uiHandler
                                            .obtainMessage(Constant.REQ_CODE_AUTH, result));
                        }
                    }
                } else {
                    // Outside the login flow, the user center is told to refresh through a
                    // broadcast with type 1; it is skipped when there is no current activity.
                    Intent intent = new Intent();
                    intent.setAction("com.lk.user_center_update");
                    intent.putExtra("type", 1);
                    if (LinkingSDK.getInstance().mCurrActivity != null) {
                        LinkingSDK.getInstance().mCurrActivity.sendBroadcast(intent);
                    }
                }

                dismissLoading();
                // The stored payment resumes only after loading is hidden and before this dialog
                // closes.
                if (RealNameDialog.this.payInfo != null) {
                    LinkingSDK.getInstance().pay(RealNameDialog.this.payInfo);
                }
                RealNameDialog.this.dismiss();
            }

            @Override
            public void onFail(String msg) {
                if (StringUtils.isNoEmpty(msg)) {
                    ToastUtilss.showShort(LinkingSDK.getInstance().mCurrActivity, msg);
                }
                dismissLoading();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void show() {
        if (getWindow() != null) {
            WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            int orientation = getContext().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
                windowParams.width = (int) (ScreenUtils.getInstance().getWidth() * 0.65);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
                windowParams.width = (int) (ScreenUtils.getInstance().getWidth() * 0.9);
            }
            getWindow().setAttributes(windowParams);
        }
        if (!DialogStackManager.getInstance().findOneNameContain(RealNameDialog.class.getSimpleName())) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
