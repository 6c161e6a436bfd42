/*
 * Handles the prompt for a guest user and saves that user's account as soon as the dialog is
 * constructed. The message depends on the user's real name. Without one, it shows a notice that
 * unverified play time is capped and recharging is blocked. With one, it shows the bind notice and
 * relabels the bind button. Clicks either reopen the login page, post an auth result to the SDK's
 * UI handler, or open account binding.
 */
package com.lk.sdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.linking.android.sdk.R;
import com.lk.common.callback.CommonCallback;
import com.lk.common.model.LKResult;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.manager.Constant;
import com.lk.sdk.ut.ScreenUtils;
import com.lk.sdk.ut.StringUtils;

public class GuestLoginDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private TextView tvTips;
    private TextView bindTv;
    private User mUser;
    ImageView cancel_IV;
    private TextView confirm_TV;

    public GuestLoginDialog(Activity activity, User user) {
        super(activity, R.style.lk_common_dialog_style);
        this.activity = activity;
        this.mUser = user;

        // This runs at construction, whether or not the dialog is ever shown.
        AccountManager.saveAccount(user);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lk_dialog_game_guest_login, null, false);
        cancel_IV = view.findViewById(R.id.tv_id_card_info_tips_cancel_gm);
        confirm_TV = view.findViewById(R.id.tv_id_card_info_tips_confirm_gm);
        tvTips = view.findViewById(R.id.tv_toast_test_info_tips);
        bindTv = view.findViewById(R.id.tv_id_card_info_tips_bind);
        cancel_IV.setOnClickListener(this);
        confirm_TV.setOnClickListener(this);
        bindTv.setOnClickListener(this);
        setContentView(view);
        // A null user or an empty real name selects the real-name notice, and the bind button then
        // keeps its layout text.
        if (!(mUser != null && StringUtils.isNoEmpty(mUser.getReal_name()))) {
            String info = "亲爱的玩家，根据国家相关法规规定，未实名账号游戏，" +
                    "<span style='color:#E94B4B;'>体验时长累计不能超过1小时</span>，" +
                    "并且<span style='color:#E94B4B;'>不可在游戏内进行充值</span>。" +
                    "请尽快完成实名登记，拥有完整游戏体验！";
            tvTips.setText(Html.fromHtml(info));
        } else {
            String info = "亲爱的玩家，您还没有绑定账号，" +
                    "<span style='color:#E94B4B;'>为了防止游戏信息丢失等问题</span>，" +
                    "请尽快绑定账号。";
            tvTips.setText(Html.fromHtml(info));
            bindTv.setText("账号绑定");
        }


    }

    @Override
    public void onClick(View v) {
        // Cancel dismisses and reopens the SDK login page instead of posting a result.
        if (v.getId() == cancel_IV.getId()) {
            dismiss();
            LinkingSDK.getInstance().loginPage();
        } else if (v.getId() == confirm_TV.getId()) {
            dismiss();
            // Posts an auth result with code 4 and the user as a REQ_CODE_AUTH message on the
            // SDK's UI handler. The handler processes it later, off this click.
            LKResult lkResult = new LKResult(4,
                    null, mUser);
            LinkingSDK.getInstance().uiHandler.sendMessage(LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AUTH, lkResult));
        } else if (v.getId() == bindTv.getId()) {
            // With a real name, the bind button opens BindDialog for this user and keeps this
            // dialog open. Without one, it acts as guestLogin.
            if (mUser != null && StringUtils.isNoEmpty(mUser.getReal_name())) {
                new BindDialog(activity,mUser, new CommonCallback() {
                    @Override
                    public void callback(int code) {
                    }
                }).show();
            } else {
                guestLogin();
            }
        }
    }

    private void guestLogin() {
        dismiss();
        // Uses the same message path as confirm but with code 0, so the handler receives a
        // different code for each exit.
        LKResult lkResult = new LKResult(0,
                null, mUser);
        LinkingSDK.getInstance().uiHandler.sendMessage(LinkingSDK.getInstance().uiHandler.obtainMessage(Constant.REQ_CODE_AUTH, lkResult));
    }

    public void show() {
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            int ori = getContext().getResources().getConfiguration().orientation; //获取屏幕方向
            // Width is 65% of the screen width in landscape and 90% in portrait, for example 1920
            // × 0.65 = 1248 px. The call below always displays the dialog, with no duplicate
            // check.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = (int) (ScreenUtils.getInstance().getWidth()
                        * 0.65);//设置宽度
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.width = (int) (ScreenUtils.getInstance().getWidth()
                        * 0.9);//设置宽度
            }
            getWindow().setAttributes(layoutParams);
        }
        super.show();
    }
}
