/*
 * Shows a confirm/cancel prompt with an optional title and a scrollable message. The constructors
 * only store text and listeners. The views are built in onCreate through initView, so anything
 * that touches the text views, such as setButtonText, works only after the dialog has been
 * created. Clicks go through onClick to the caller's listeners and dismiss the dialog. show()
 * sizes the window by orientation, then skips displaying if the dialog stack manager reports a
 * name containing ConfirmDialog.
 */
package com.lk.sdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linking.android.sdk.R;
import com.lk.sdk.manager.DialogStackManager;
import com.lk.sdk.ut.ScreenUtils;
import com.lk.sdk.ut.StringUtils;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = GameExitDialog.class.getName();
    private Activity activity;
    private RelativeLayout close_RL;
    private TextView tips_TV;
    private TextView cancel_TV;
    private TextView confirm_TV;
    /**
     * Runs for the confirm button; when it is null, confirm only dismisses.
     */
    private View.OnClickListener onClickListener;
    /**
     * Runs for the cancel button; the three-argument constructor leaves it null, so cancel then
     * only dismisses.
     */
    private View.OnClickListener onCancelClickListener;
    private String title;
    private String msg;

    public ConfirmDialog(Activity activity,
                         String msg,
                         View.OnClickListener onClickListener) {
        super(activity, R.style.lk_dialog_style);
        this.activity = activity;
        this.onClickListener = onClickListener;
        this.msg = msg;
    }

    public ConfirmDialog(Activity activity,
                         String title,
                         String msg,
                         View.OnClickListener onClickListener,
                         View.OnClickListener onCancelClickListener) {
        super(activity, R.style.lk_dialog_style);
        this.activity = activity;
        this.onClickListener = onClickListener;
        this.onCancelClickListener = onCancelClickListener;
        this.msg = msg;
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window is made fullscreen before the base onCreate and the content setup run.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // Fully transparent, so only the inflated layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lk_dialog_confirm, null, false);
        cancel_TV = view.findViewById(R.id.tv_id_card_info_tips_cancel_gm);
        confirm_TV = view.findViewById(R.id.tv_id_card_info_tips_confirm_gm);
        tips_TV = view.findViewById(R.id.tv_toast_test_info_tips);
        TextView titleTV = view.findViewById(R.id.tv_title_text);
        cancel_TV.setOnClickListener(this);
        confirm_TV.setOnClickListener(this);
        setContentView(view);

        // A null or empty msg leaves whatever text the layout defines; the title below follows the
        // same rule.
        if (StringUtils.isNoEmpty(msg)) {
            tips_TV.setText(msg);
        }
        // Lets the message be scrolled when it is longer than the view's height.
        tips_TV.setMovementMethod(ScrollingMovementMethod.getInstance());

        if (StringUtils.isNoEmpty(title)) {
            titleTV.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // The ids are read from the fields, so these comparisons need initView to have run. Cancel
        // calls its listener first and then dismisses; confirm requests dismiss first and then
        // calls its listener.
        if (v.getId() == cancel_TV.getId()) {
            if (null != onCancelClickListener) {
                onCancelClickListener.onClick(v);
            }
            dismiss();
        } else if (v.getId() == confirm_TV.getId()) {
            dismiss();
            if (null != onClickListener) {
                onClickListener.onClick(v);
            }
        }
    }

    /**
     * 设置button的文字
     *
     * @param confirmBtn 确认按钮
     * @param cancelBtn  取消按钮
     */
    public void setButtonText(String confirmBtn, String cancelBtn) {
        // Both views are assigned together in initView, so checking cancel_TV alone tells whether
        // the layout exists; if this is called before the dialog is created, it does nothing.
        if (cancel_TV != null) {
            cancel_TV.setText(cancelBtn);
            confirm_TV.setText(confirmBtn);
        }
    }


    public void show() {
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Width follows orientation. A 1920 px landscape screen gives 1920 × 0.65 = 1248 px,
            // and a 1080 px portrait screen gives 1080 × 0.9 = 972 px. Any other orientation keeps
            // the current width.
            int ori = getContext().getResources().getConfiguration().orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = (int) (ScreenUtils.getInstance().getWidth()
                        * 0.65);//设置宽度
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.width = (int) (ScreenUtils.getInstance().getWidth()
                        * 0.9);//设置宽度
            }
            getWindow().setAttributes(layoutParams);
        }
        // The window sizing above is applied even when this check then skips showing.
        if (!DialogStackManager.getInstance().findOneNameContain(
                ConfirmDialog.class.getSimpleName())) {
            super.show();
        }
    }
}
