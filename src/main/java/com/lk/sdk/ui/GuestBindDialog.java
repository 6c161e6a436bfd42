/*
 * Prompts the player to bind an account, with a close icon, a confirm button and a bind button.
 * The message is an HTML string, and Html.fromHtml renders its middle clause in red. Close and
 * confirm both just dismiss. Bind dismisses and then opens a BindDialog with no user and a
 * callback that ignores the result. show() sizes the window by orientation and always displays it,
 * with no duplicate check.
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
import com.lk.sdk.ut.ScreenUtils;

public class GuestBindDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private TextView tvTips;
    private TextView bindTv;
    /**
     * The close control is an ImageView found under the same id that the other dialogs use for a
     * cancel text view.
     */
    ImageView cancel_IV;
    private TextView confirm_TV;

    public GuestBindDialog(Activity activity) {
        super(activity, R.style.lk_common_dialog_style);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither back nor an outside touch closes it; only the three controls do.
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
        String info = "亲爱的玩家，您还没有绑定账号，" +
                "<span style='color:#E94B4B;'>为了防止游戏信息丢失等问题</span>，" +
                "请尽快绑定账号。";
        tvTips.setText(Html.fromHtml(info));
        bindTv.setText("账号绑定");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cancel_IV.getId()) {
            dismiss();
        } else if (v.getId() == confirm_TV.getId()) {
            dismiss();
        } else if (v.getId() == bindTv.getId()) {
            dismiss();
            // This dialog is dismissed first, then BindDialog is shown with a null user, and the
            // code its callback receives is discarded.
            new BindDialog(activity, null, new CommonCallback() {
                @Override
                public void callback(int code) {
                }
            }).show();
        }
    }

    public void show() {
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            int ori = getContext().getResources().getConfiguration().orientation; //获取屏幕方向
            // Landscape uses 65% of the screen width and portrait 90%. For example, a 1080 px
            // portrait screen gives 1080 × 0.9 = 972 px, and any other orientation keeps the
            // current width.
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
