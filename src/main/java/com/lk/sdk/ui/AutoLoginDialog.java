/*
 * Shows a brief "logging in as" dialog for a saved account, then signs in with the stored token
 * unless the user switches account first. A main-thread handler carries two self-contained timers:
 * message 1 starts the token login after 2.5 seconds, and message 2 moves a five-dot progress
 * indicator every half second. Setting the handler field to null is the shared stop signal: every
 * handler path checks it, and both dismiss() and the switch button clear it. The result of the
 * login goes to the SDK's UI handler, or a failed login hands control back to the SDK's login
 * flow.
 */
package com.lk.sdk.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linking.android.sdk.R;
import com.lk.common.model.LKResult;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.manager.Constant;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.ScreenUtils;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtils;
import com.lk.sdk.ut.Utils;

public class AutoLoginDialog extends BaseDialog {

    private User mUser;
    private View mView;
    private Button btn_switch_auto_login_dialog;
    private ImageView iv_auto_ic1, iv_auto_ic2, iv_auto_ic3, iv_auto_ic4, iv_auto_ic5;
    private long num = 1;
    private String nickName;

    /**
     * Each branch tests the field itself, so a message that is already queued does nothing once
     * dismiss or the switch button has nulled it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            if (msg.what == 1) {
                //自动token登录
                if (handler != null) {
                    // The switch button is disabled during the request so the user cannot also
                    // open the login page while it runs.
                    btn_switch_auto_login_dialog.setEnabled(false);
                    showLoading();
                    // The token comes from the stored account, not from mUser. If nothing is
                    // stored, no request is made.
                    User user = AccountManager.loadAccount();
                    if (user != null) {
                        DataService.loginByToken(user.getToken(), new HttpRequestCallback<User>() {
                            @Override
                            public void onSuccess(User user) {
                                // The success result is posted only if the dialog has not been
                                // stopped meanwhile, wrapped as code 0 under the auth request
                                // code.
                                if (handler != null && user != null) {
                                    LKResult result = new LKResult(0, null, user);
                                    Message loginMessage = LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AUTH, result);
                                    LinkingSDK.getInstance().uiHandler.sendMessage(loginMessage);
                                }
                                dismiss();
                                dismissLoading();
                            }

                            @Override
                            public void onFail(String tip) {
                                if (StringUtils.isNoEmpty(tip)) {
                                    ToastUtils.showShortToast("token失效，请重新登录");
                                }
                                // A rejected token clears the saved account before the SDK login
                                // starts again, so the retry does not reuse it.
                                AccountManager.deleteAccount();
                                LinkingSDK.getInstance().login();
                                dismissLoading();
                                dismiss();
                            }
                        });
                    }
                }
            } else if (msg.what == 2) {
                if (handler != null) {
                    changeImage();
                    // Message 2 reschedules itself, so the dots keep moving every 500 ms until the
                    // handler field is cleared.
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            }
        }
    };

    /**
     * The layout is inflated here, but views are wired up in onCreate, which runs on the first
     * show(). mUser must not be null, because initViews reads it directly.
     */
    public AutoLoginDialog(Context context, User user) {
        super(context, Utils.getStyleByName("lk_common_dialog_style"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mView = getLayoutInflater().inflate(R.layout.lk_dialog_login_auto, null);
        setContentView(mView);
        mUser = user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        TextView tvNickname = mView.findViewById(Utils.getIdByName("lk_tv_nickname_auto_login_dialog"));
        btn_switch_auto_login_dialog = mView.findViewById(Utils.getIdByName("lk_btn_switch_auto_login_dialog"));
        iv_auto_ic1 = mView.findViewById(Utils.getIdByName("lk_iv_auto_ic1"));
        iv_auto_ic2 = mView.findViewById(Utils.getIdByName("lk_iv_auto_ic2"));
        iv_auto_ic3 = mView.findViewById(Utils.getIdByName("lk_iv_auto_ic3"));
        iv_auto_ic4 = mView.findViewById(Utils.getIdByName("lk_iv_auto_ic4"));
        iv_auto_ic5 = mView.findViewById(Utils.getIdByName("lk_iv_auto_ic5"));
        ImageView lk_image_icon = mView.findViewById(R.id.lk_image_icon);
        if (LinkingPreferencesUtil.single().isWsy()) {
            lk_image_icon.setImageResource(R.drawable.lk_bg_write_top_radiuse);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lk_image_icon.getLayoutParams();
            params.height = ScreenUtils.getInstance().dip2px(50);
            lk_image_icon.setLayoutParams(params);
        }
        // The phone number takes priority. Next comes a guest with no third-party id, then WeChat
        // accounts, then a guest that has a real nickname (shown with the WeChat suffix), and
        // finally the user id. For example, a guest with nickname "Ann" and a third id shows "Ann"
        // followed by the small grey suffix.
        if (StringUtils.isNoEmpty(mUser.getPhone())) {
            nickName = mUser.getPhone();
        } else if ("Guest".equals(mUser.getLogin_type()) && StringUtils.isEmpty(mUser.getThird_id())) {
            nickName = "游客";
        } else if ("WeChat".equals(mUser.getLogin_type())) {
            if (StringUtils.isNoEmpty(mUser.getNick_name()) && !mUser.getNick_name().equals("游客")) {
                nickName = TextUtils.htmlEncode(mUser.getNick_name()) + "<span color='#999999'><small>(微信)</small></span>";
            } else {
                nickName = "<span color='#999999'><small>微信快捷登录</small></span>";
            }
        } else if ("Guest".equals(mUser.getLogin_type()) && StringUtils.isNoEmpty(mUser.getNick_name()) && !mUser.getNick_name().equals("游客")) {
            nickName = TextUtils.htmlEncode(mUser.getNick_name()) + "<span color='#999999'><small>(微信)</small></span>";
        } else {
            nickName = mUser.getId();
        }
        if (StringUtils.isNoEmpty(nickName)) {
            // Parsed as HTML so the small-text suffixes render as markup; the nickname is escaped
            // so it shows as typed. An empty label leaves the view's layout text in place.
            tvNickname.setText(Html.fromHtml(nickName));
        }
        btn_switch_auto_login_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 1 is removed and the field nulled before dismiss(), so a pending
                // animation message is dropped when it fires. dismiss() then skips its own
                // cleanup.
                if (handler != null) {
                    handler.removeMessages(1);
                    handler = null;
                }
                LinkingSDK.getInstance().loginPage();
                dismiss();
            }
        });
    }

    private void changeImage() {
        // num % 5 picks the lit dot: 1 to 4 light dots one to four, and 0 lights dot five. So num
        // 5 lights dot five and num 6 wraps back to dot one. The first frame uses num 1.
        long real_num = num % 5;
        // The views are checked because the dots exist only after onCreate. num advances only when
        // a frame is actually drawn.
        if (handler != null && iv_auto_ic1 != null && iv_auto_ic2 != null && iv_auto_ic3 != null && iv_auto_ic4 != null && iv_auto_ic5 != null) {
            if (real_num == 1) {
                iv_auto_ic1.setImageResource(R.drawable.lk_ic_auto_login_dot_main);
            } else {
                iv_auto_ic1.setImageResource(R.drawable.lk_ic_auto_login_dot_trans);
            }
            if (real_num == 2) {
                iv_auto_ic2.setImageResource(R.drawable.lk_ic_auto_login_dot_main);
            } else {
                iv_auto_ic2.setImageResource(R.drawable.lk_ic_auto_login_dot_trans);
            }
            if (real_num == 3) {
                iv_auto_ic3.setImageResource(R.drawable.lk_ic_auto_login_dot_main);
            } else {
                iv_auto_ic3.setImageResource(R.drawable.lk_ic_auto_login_dot_trans);
            }
            if (real_num == 4) {
                iv_auto_ic4.setImageResource(R.drawable.lk_ic_auto_login_dot_main);
            } else {
                iv_auto_ic4.setImageResource(R.drawable.lk_ic_auto_login_dot_trans);
            }
            if (real_num == 0) {
                iv_auto_ic5.setImageResource(R.drawable.lk_ic_auto_login_dot_main);
            } else {
                iv_auto_ic5.setImageResource(R.drawable.lk_ic_auto_login_dot_trans);
            }
            num++;
        }
    }


    @Override
    public void onBackPressed() {
        // The dialog is set non-cancelable, so the default back handling does not close it.
        super.onBackPressed();
    }

    @Override
    public void show() {
        // The window is 65% of the screen width in landscape and 85% in portrait; other
        // orientations keep the theme's width.
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            int orient = getContext().getResources().getConfiguration().orientation;
            if (orient == Configuration.ORIENTATION_LANDSCAPE) {
                params.width = (int) (ScreenUtils.getInstance().getWidth() * 0.65);
            } else if (orient == Configuration.ORIENTATION_PORTRAIT) {
                params.width = (int) (ScreenUtils.getInstance().getWidth() * 0.85);
            }
            getWindow().setAttributes(params);
        }
        // super.show() runs first so onCreate has filled in the dot views before the first
        // animation frame is drawn.
        super.show();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1, 2500);
        }
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void dismiss() {
        // Both timers are cancelled and the field is nulled. After that, a later show() on this
        // instance schedules no login and no animation.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler = null;
        }
        super.dismiss();
    }
}
