/*
 * Shows the SDK's login dialog with guest, WeChat and phone sign-in, where the phone route accepts
 * either an SMS code or a password and can reuse a saved token. The constructor builds all views
 * and listeners through initViews. The guest and WeChat buttons only report the choice through the
 * CommonCallback (2 or 3). The phone route calls DataService itself and, on success, posts an
 * LKResult to the SDK's uiHandler. A 60-second resend countdown is shared by handlerTime, takeTime
 * and the persisted last_request_time, so it resumes when the dialog is rebuilt. The agreement box
 * must be ticked before any login, and show() clears it every time.
 */
package com.lk.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.linking.android.sdk.R;
import com.lk.common.callback.CommonCallback;
import com.lk.common.callback.OnMultiClickListener;
import com.lk.common.model.LKResult;
import com.lk.common.model.User;
import com.lk.common.model.UserDataInfo;
import com.lk.common.ui.TestMethodsActivity;
import com.lk.common.widget.SpanTextView;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AddictionManager;
import com.lk.sdk.manager.Constant;
import com.lk.sdk.manager.MQTTManager;
import com.lk.sdk.manager.UIManager;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.NetworkUtils;
import com.lk.sdk.ut.SPUtil;
import com.lk.sdk.ut.ScreenUtils;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtilss;
import com.lk.sdk.ut.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends BaseDialog {
    /**
     * Length of the code resend countdown in seconds; checkCodeTime multiplies it by 1000 to
     * compare against elapsed milliseconds.
     */
    private final int takeTotalTime = 60;
    private CommonCallback mCommonCallback;
    private Activity mActivity;
    private TextView tvCodeSend;
    private View loginEntryView;
    private Dialog mLicenseDialog;
    private Dialog mSelectLinkDialog;
    private CheckBox check_login;
    private CheckBox cbCheck;
    private EditText etCode;
    private LinearLayout ll_pwd_input;
    private View viewPwdLine;
    /**
     * Set from the boolean "data" field of the verify-code response; when false, the phone login
     * also sends the new password typed into editTextPwd along with the code.
     */
    private boolean isOld = true;

    /**
     * Marker text written into the code field when a token is stored for the saved phone; on
     * submit, a field equal to it routes to tokenLogin instead of sending a password.
     */
    private final String tokenPassword = "!@#$";

    public LoginDialog(Activity activity, CommonCallback callback) {
        super(activity, R.style.lk_common_dialog_style);
        mActivity = activity;
        mCommonCallback = callback;
        initViews();
    }

    /**
     * Seconds left on the resend countdown; handlerTime decrements it once per tick and 0 means
     * the send button is available.
     */
    private int takeTime = 0;

    private void initViews() {

        // Layout inflation and all listener wiring follow here, so initViews must run before
        // show() touches ll_pwd_input, viewPwdLine, cbCheck or check_login.
        LinkingSDK.getInstance().logStarUp();

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        loginEntryView = getLayoutInflater().inflate(R.layout.lk_dialog_login, null);
        ImageView guestButton = loginEntryView.findViewById(R.id.com_fireflygames_signin_with_guest);
        ImageView lkIcon = loginEntryView.findViewById(R.id.lk_image_icon);
        ImageView wechatButton = loginEntryView.findViewById(R.id.com_lk_signin_with_wx);

        tvCodeSend = loginEntryView.findViewById(R.id.tv_code_send);

        SpanTextView spanTextView = loginEntryView.findViewById(R.id.com_fireflygames_text_agreement);
        LinearLayout llLoginMain = loginEntryView.findViewById(R.id.ll_login_main_or_lk);
        LinearLayout llLoginMainGG_FB = loginEntryView.findViewById(R.id.ll_login_main_gg_fb);


        cbCheck = loginEntryView.findViewById(R.id.lk_cb_pwd_code_check);

        etCode = loginEntryView.findViewById(R.id.lk_et_code_login_dialog);
        EditText phoneEditText = loginEntryView.findViewById(R.id.lk_et_phone_login_dialog);
        EditText editTextPwd = loginEntryView.findViewById(R.id.lk_et_phone_pwd_login_dialog);

        viewPwdLine = loginEntryView.findViewById(R.id.lk_line_phone_pwd_login_dialog);

        ImageView lk_image_phone_login = loginEntryView.findViewById(R.id.btn_login_phone);

        ll_pwd_input = loginEntryView.findViewById(R.id.ll_pwd_input);

        check_login = loginEntryView.findViewById(R.id.checkBoxRegister);

        setContentView(loginEntryView);

        // Holds the times of the last four taps on the icon, oldest first; it starts as zeros, so
        // the first three taps can never pass the one-second test.
        long[] mHits = new long[4];

        lkIcon.setOnClickListener(v -> {
            if (Utils.isDebug()) {
                // Shifts the window left and stores the newest tap. For example, taps at 5000,
                // 5200, 5500 and 5900 ms leave mHits[0]=5000 ≥ 5900−1000, so four taps within a
                // second open the test screen with request code 1235.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (mHits[mHits.length - 1] - 1000)) {
                    //进入测试界面
                    Intent intent = new Intent(LinkingSDK.getInstance().mCurrActivity,
                            TestMethodsActivity.class);
                    LinkingSDK.getInstance().mCurrActivity.startActivityForResult(intent, 1235);
                }
            }
        });


        // With no auth config both buttons stay visible; with one, each button is hidden unless
        // its type name appears in auth_type.
        if (LinkingPreferencesUtil.single().getAuth_config() != null && !StringUtils.isContains(LinkingPreferencesUtil.single().getAuth_config().getAuth_type(), "wechat")) {
            wechatButton.setVisibility(View.GONE);
        } else {
            wechatButton.setVisibility(View.VISIBLE);
        }
        if (LinkingPreferencesUtil.single().getAuth_config() != null && !StringUtils.isContains(LinkingPreferencesUtil.single().getAuth_config().getAuth_type(), "guest")) {
            guestButton.setVisibility(View.GONE);
        } else {
            guestButton.setVisibility(View.VISIBLE);
        }

        // Restores a countdown left running from an earlier request before the mode listener below
        // is attached.
        checkCodeTime();

        if (LinkingPreferencesUtil.single().isWsy()) {
            lk_image_phone_login.setBackgroundResource(R.drawable.lk_new_btn_red1_wsy_login);
            lkIcon.setImageResource(R.drawable.lk_bg_write_top_radiuse);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lkIcon.getLayoutParams();
            layoutParams.height = ScreenUtils.getInstance().dip2px(20);
            lkIcon.setLayoutParams(layoutParams);
            Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.lk_agreement_button_selected_wsy);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            check_login.setCompoundDrawables(drawable, null, null, null);
            cbCheck.setButtonDrawable(R.drawable.lk_cb_password_code_wsy);
        }

        // Checked means password mode: the send label turns into a forgot-password link and the
        // new-password row is hidden. Unchecked means code mode: the field is cleared, which also
        // removes the token marker, and the countdown is re-derived from the saved request time.
        cbCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                etCode.setHint("请输入密码");
                tvCodeSend.setText("忘记密码");
                tvCodeSend.setEnabled(true);
                etCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etCode.setTransformationMethod(new PasswordTransformationMethod());
                tvCodeSend.setTextColor(Color.parseColor("#999999"));
                if (ll_pwd_input != null) {
                    ll_pwd_input.setVisibility(View.GONE);
                }
                if (viewPwdLine != null) {
                    viewPwdLine.setVisibility(View.GONE);
                }

            } else {
                etCode.setHint("请输入验证码");
                tvCodeSend.setText("获取");
                etCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                etCode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etCode.setText("");
                tvCodeSend.setTextColor(Color.parseColor("#DE5555"));
                checkCodeTime();
            }
        });

        // Prefills the last phone that received a code or logged in. If a token is stored for it,
        // the marker goes into the code field and password mode is switched on. The listener above
        // then runs with checked=true, which keeps the marker in place.
        final String phone = SPUtil.getInstance().getValue("SP_LOGIN_PHONE_NUM");
        if (StringUtils.isNoEmpty(phone)) {
            phoneEditText.setText(phone);
            phoneEditText.setSelection(phoneEditText.getText().length());
            final String token = SPUtil.getInstance().getValue("SP_LOGIN_PHONE_NUM_TOKEN" + phone);
            if (StringUtils.isNoEmpty(token)) {
                etCode.setText(tokenPassword);
                cbCheck.setChecked(true);
            }
        }
        // Attached after the prefill so that filling the saved phone does not wipe the marker.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the phone clears the code field, so a marker or code entered for one
                // number is never submitted with another.
                if (etCode != null && etCode.getText() != null && StringUtils.isNoEmpty(etCode.getText().toString())) {
                    etCode.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The agreement text is built from four segments, indexed 0 to 3; only index 1 (user
        // agreement) and index 3 (privacy terms) open a page.
        List<SpanTextView.BaseSpanModel> list = new ArrayList<>();
        SpanTextView.ClickSpanModel startText = new SpanTextView.ClickSpanModel();
        startText.setContent(mActivity.getString(R.string.lk_login_user_xy_start));
        list.add(startText);
        SpanTextView.ClickSpanModel userXy = new SpanTextView.ClickSpanModel();

        userXy.setContent("《游戏用户服务协议》");
        list.add(userXy);
        SpanTextView.ClickSpanModel startText2 = new SpanTextView.ClickSpanModel();
        startText2.setContent("及");
        list.add(startText2);
        SpanTextView.ClickSpanModel privacy = new SpanTextView.ClickSpanModel();
        privacy.setContent("《隐私条款》");
        list.add(privacy);
        spanTextView.setText(list, index -> {
            switch (index) {
                case 1:
                    // With no auth config the URL passed on is null.
                    String licenseagreement = LinkingPreferencesUtil.single().getAuth_config() == null ? null : LinkingPreferencesUtil.single().getAuth_config().getLicenseagreement();
                    showAgreement(licenseagreement);
                    break;
                case 3:
                    String privacypolicy = LinkingPreferencesUtil.single().getAuth_config() == null ? null : LinkingPreferencesUtil.single().getAuth_config().getPrivacypolicy();
                    showAgreement(privacypolicy);
                    break;
            }
        });

        // Keeps the row holding the guest and WeChat buttons visible when there is no config or at
        // least one of the two types is allowed; otherwise the whole row is hidden.
        boolean isValid = LinkingPreferencesUtil.single().getAuth_config() == null || (StringUtils.isContains(LinkingPreferencesUtil.single().getAuth_config().getAuth_type(), "wechat") || StringUtils.isContains(LinkingPreferencesUtil.single().getAuth_config().getAuth_type(), "guest"));

        if (isValid) {
            llLoginMain.setVisibility(View.VISIBLE);
        } else {
            llLoginMain.setVisibility(View.GONE);
        }

        llLoginMainGG_FB.setVisibility(View.VISIBLE);

        // A transparent button drawable is set here; the visible tick comes from the layout or
        // from the compound drawable set in the wsy branch above.
        check_login.setButtonDrawable(R.color.lk_transparent);
        check_login.setChecked(false);

        tvCodeSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In password mode this control is the forgot-password link, so it opens
                // RetPasswordDialog instead of requesting a code.
                if (cbCheck.isChecked()) {
                    new RetPasswordDialog(mActivity, new CommonCallback() {
                        @Override
                        public void callback(int result) {
                        }
                    }).show();
                    return;
                }

                final String phone = phoneEditText.getText().toString().trim();
                // Only checks that the input has at least 11 characters; the server decides
                // whether it is a real number.
                if (StringUtils.isEmpty(phone) || phone.length() < 11) {
                    ToastUtilss.showShort(mActivity, "请输入正确的手机号");
                    return;
                }
                showLoading();
                DataService.getVerifyCode(phone, new HttpRequestCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.has("success")) {
                                if (jsonObject.getBoolean("success")) {
                                    // Both the request time and the phone are persisted so that
                                    // checkCodeTime and the prefill can restore the countdown and
                                    // the number on a later dialog.
                                    SPUtil.getInstance().save("last_request_time", System.currentTimeMillis() + "");
                                    SPUtil.getInstance().save("SP_LOGIN_PHONE_NUM", phone);
                                    // Starts a fresh countdown from 60; the immediate message
                                    // makes the button show "60s" right away.
                                    takeTime = takeTotalTime;
                                    if (handlerTime != null) {
                                        handlerTime.sendEmptyMessageDelayed(1, 0);
                                    }
                                    ToastUtilss.showShort(mActivity, "验证码已发送，请注意查收");
                                    // getBoolean throws if "data" is missing; the catch below
                                    // absorbs that and the loading view is still dismissed after
                                    // it.
                                    isOld = jsonObject.getBoolean("data");
                                    if (!isOld) {
                                        // A false value means the account still needs a password,
                                        // so the new-password row is shown for the login request.
                                        ll_pwd_input.setVisibility(View.VISIBLE);
                                        viewPwdLine.setVisibility(View.VISIBLE);
                                        ToastUtilss.showShort(mActivity, "请输入新密码，并牢记！");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onFail(String err) {
                        if (!StringUtils.isEmpty(err)) {
                            ToastUtilss.showShort(mActivity, err);
                        }
                        dismissLoading();
                    }
                });
            }
        });

        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.IsNetWorkEnable(mActivity)) {
                    String message = mActivity.getString(R.string.com_fireflygames_authretry_content);
                    UIManager.PopupAuthRetryDialog(new CommonCallback() {
                        @Override
                        public void callback(int result) {

                        }
                    }, message);
                    return;
                }
                // Login by guest needs the agreement ticked, and the callback is skipped while a
                // request's loading view is up, so a pending request cannot start a second login.
                if (check_login.isChecked()) {
                    if (!loadingIsShowing()) {
                        mCommonCallback.callback(2);
                    }
                } else {
                    if (mActivity != null) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.lk_login_checkd_agreement), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.IsNetWorkEnable(mActivity)) {
                    String message = mActivity.getString(R.string.com_fireflygames_authretry_content);
                    UIManager.PopupAuthRetryDialog(new CommonCallback() {
                        @Override
                        public void callback(int result) {

                        }
                    }, message);
                    return;
                }
                if (check_login.isChecked()) {
                    if (!loadingIsShowing()) {
                        // Reports WeChat as choice 3 to the owner, which performs the actual
                        // authorization.
                        mCommonCallback.callback(3);
                    }
                } else {
                    if (mActivity != null) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.lk_login_checkd_agreement), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        lk_image_phone_login.setOnClickListener(new OnMultiClickListener(300) {
            @Override
            public void onMultiClick(View v) {
                if (!NetworkUtils.IsNetWorkEnable(mActivity)) {
                    String message = mActivity.getString(R.string.com_fireflygames_authretry_content);
                    UIManager.PopupAuthRetryDialog(new CommonCallback() {
                        @Override
                        public void callback(int result) {

                        }
                    }, message);
                    return;
                }
                // The phone route checks the network first and then the agreement, like the guest
                // and WeChat buttons.
                if (!check_login.isChecked()) {
                    if (mActivity != null) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.lk_login_checkd_agreement), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                final String phone = phoneEditText.getText().toString().trim();
                String pwd = "";
                String code = "";
                final String codeOrPassword = etCode.getText().toString().trim();
                // The empty-field message depends on the mode: code mode asks for the code,
                // password mode asks for the password.
                if (StringUtils.isEmpty(codeOrPassword)) {
                    if (!cbCheck.isChecked()) {
                        ToastUtilss.showShort(mActivity, "请输入验证码");
                    } else {
                        ToastUtilss.showShort(mActivity, "请输入密码");
                    }
                    return;
                }

                // Checked before the mode split, so the marker leads to a token login in either
                // mode and is never sent as a password.
                if (StringUtils.isEquals(codeOrPassword, tokenPassword)) {
                    tokenLogin(phone);
                    return;
                }

                // Code mode sends the code, plus the new password when isOld is false; password
                // mode sends the field as pwd with an empty code.
                if (!cbCheck.isChecked()) {
                    if (isOld) {
                        //验证码
                        code = etCode.getText().toString().trim();
                    } else {
                        //验证码和新密码
                        code = etCode.getText().toString().trim();
                        pwd = editTextPwd.getText().toString().trim();
                    }
                } else {
                    //密码
                    pwd = etCode.getText().toString().trim();
                }

                showLoading();
                DataService.pwdOrCodeToLogin(phone, pwd, code, new HttpRequestCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.has("success")) {
                                if (jsonObject.getBoolean("success")) {
                                    // The "data" field holds a JSON string that is parsed into
                                    // UserDataInfo, whose token is stored under the per-phone key
                                    // so the next dialog can offer token login.
                                    UserDataInfo user = new Gson().fromJson(jsonObject.getString("data"), UserDataInfo.class);
                                    SPUtil.getInstance().save("SP_LOGIN_PHONE_NUM", phone);
                                    SPUtil.getInstance().save("SP_LOGIN_PHONE_NUM_TOKEN" + phone, user.getToken());
                                    LKResult lkResult = new LKResult(0, null, user.getUser());
                                    // The result goes to the SDK's uiHandler as a REQ_CODE_AUTH
                                    // message with result code 0; the MQTT connection then starts
                                    // with the user's id and token.
                                    LinkingSDK.getInstance().uiHandler.sendMessage(LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AUTH, lkResult));
                                    MQTTManager.getInstance().start(user.getUser().getId(), user.getUser().getToken());
                                } else {
                                    if (jsonObject.has("code")) {
                                        // On failure with a code, AddictionManager gets the first
                                        // chance to handle it; desc is shown as a toast only when
                                        // addiction returns false and desc is not empty.
                                        if (!AddictionManager.getInstance().addiction(jsonObject.getString("code"), jsonObject.optString("desc"), "")) {
                                            if (jsonObject.has("desc") && !StringUtils.isEmpty(jsonObject.getString("desc"))) {
                                                ToastUtilss.showShort(mActivity, jsonObject.getString("desc"));
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onFail(String err) {
                        if (!StringUtils.isEmpty(err)) {
                            ToastUtilss.showShort(mActivity, err);
                        }
                        dismissLoading();
                    }
                });
            }
        });

    }


    /**
     * Logs in with the token saved for this phone. On success it posts the same REQ_CODE_AUTH
     * message as the password login and closes the dialog. On failure it clears the code field,
     * which drops the marker so the user must enter a code or password.
     */
    private void tokenLogin(String phone) {

        final String token = SPUtil.getInstance().getValue("SP_LOGIN_PHONE_NUM_TOKEN" + phone);

        DataService.loginByToken(token, new HttpRequestCallback<User>() {
            @Override
            public void onSuccess(User data) {
                LKResult lkResult = new LKResult(0, null, data);
                LinkingSDK.getInstance().uiHandler.sendMessage(LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AUTH, lkResult));
                dismissLoading();
                dismiss();
            }

            @Override
            public void onFail(String err) {
                ToastUtilss.showShort(mActivity, "token失效，请重新登录");
                if (etCode != null) {
                    etCode.setText("");
                }
            }
        });

    }

    @Override
    public void show() {
        // The new-password row appears only after a verify-code response, so each showing starts
        // with it hidden.
        if (ll_pwd_input != null) {
            ll_pwd_input.setVisibility(View.GONE);
        }
        if (viewPwdLine != null) {
            viewPwdLine.setVisibility(View.GONE);
        }
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            int mOrientation = getContext().getResources().getConfiguration().orientation;
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape uses 65% of the screen width and centers the dialog; portrait uses
                // 90%. For example, a 1080 px wide portrait screen gives 972 px. Other orientation
                // values keep the existing width.
                params.width = (int) (ScreenUtils.getInstance().getWidth() * 0.65);
                params.gravity = Gravity.CENTER;
            } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = (int) (ScreenUtils.getInstance().getWidth() * 0.9);
            }
            getWindow().setAttributes(params);
        }
        super.show();
        // Code mode clears the field on each showing, while password mode keeps the marker or a
        // typed password.
        if (cbCheck != null && !cbCheck.isChecked()) {
            etCode.setText("");
        }
        if (check_login != null) {
            // The agreement must be accepted again every time the dialog is shown.
            check_login.setChecked(false);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handlerTime = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (handlerTime != null) {
                    // At 0 the button is re-enabled and the loop ends. Otherwise it shows the
                    // seconds left and schedules the next tick, so a 60 count ticks from "60s"
                    // down to "1s" and then re-enables.
                    if (takeTime == 0) {
                        if (!cbCheck.isChecked()) {
                            tvCodeSend.setEnabled(true);
                            tvCodeSend.setTextColor(Color.parseColor("#DE5555"));
                            tvCodeSend.setText("获取");
                        }
                    } else {
                        // In password mode the label belongs to the forgot-password link, so no
                        // tick is scheduled and the loop stops; switching back to code mode
                        // restarts it through checkCodeTime.
                        if (!cbCheck.isChecked()) {
                            tvCodeSend.setEnabled(false);
                            tvCodeSend.setText(takeTime + "s");
                            tvCodeSend.setTextColor(Color.parseColor("#999999"));
                            handlerTime.sendEmptyMessageDelayed(1, 1000);
                        }
                        // Decrements even when no tick is scheduled, so takeTime never stays above
                        // 0 once that tick has run.
                        takeTime--;
                    }
                }
            }
        }
    };

    /**
     * 后恢复 定时的状态
     */
    private void checkCodeTime() {
        String last_request_time = SPUtil.getInstance().getValue("last_request_time");
        long currentMillisTime = System.currentTimeMillis();
        if (StringUtils.isNoEmpty(last_request_time)) {
            // Elapsed time is used only when it falls strictly between 1 and 60 seconds. For
            // example, 25,400 ms elapsed gives 25 whole seconds and takeTime=35. Other values
            // leave takeTime unchanged.
            long millis = currentMillisTime - StringUtils.toLong(last_request_time);
            if (millis < takeTotalTime * 1000 && millis > 1000) {
                takeTime = (int) (takeTotalTime - (millis / 1000));
                // Removes any pending tick first, so two countdown loops never run at once and
                // decrement twice per second.
                handlerTime.removeMessages(1);
                handlerTime.sendEmptyMessageDelayed(1, 0);
            }
        }
    }

    /**
     * Opens a full-screen dialog showing the given page in a WebView. Its OK button copies the
     * dialog's own checkbox state onto the login agreement box, so it can either tick or untick
     * that box.
     */
    private void showAgreement(String url) {
        View agreementView = LayoutInflater.from(mActivity).inflate(R.layout.activity_com_linking_dialog_user_agreement, null);
        Button okButton = agreementView.findViewById(R.id.com_fireflygames_license_ok);
        final CheckBox checkbox = agreementView.findViewById(R.id.com_fireflygames_licence_checkbox);
        checkbox.setButtonDrawable(R.color.lk_transparent);
        WebView webView = agreementView.findViewById(R.id.web_view_agreement);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setSavePassword(false);
        if (LinkingPreferencesUtil.single().isWsy()) {
            Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.lk_agreement_button_selected_wsy);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            checkbox.setCompoundDrawables(drawable, null, null, null);
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The page is loaded without the cache on each opening, so the current agreement text is
        // shown.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.loadUrl(url);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mLicenseDialog is assigned further down, before the dialog is shown, so it is
                // set by the time this button can be clicked.
                mLicenseDialog.dismiss();
                if (checkbox.isChecked()) {
                    check_login.setChecked(true);
                } else {
                    check_login.setChecked(false);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mLicenseDialog = new Dialog(mActivity, R.style.lk_common_dialog_style);
        mLicenseDialog.setContentView(agreementView);
        mLicenseDialog.setCanceledOnTouchOutside(false);
        // MATCH_PARENT both ways makes the agreement dialog fill the screen.
        mLicenseDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLicenseDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mLicenseDialog.show();

    }

    /**
     * Empties the code field and with it any marker, so the next phone login needs a code or
     * password.
     */
    public void removePassword() {
        if (etCode != null)
            etCode.setText("");
    }

}
