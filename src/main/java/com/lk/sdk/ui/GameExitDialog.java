/*
 * Shows an exit prompt with cancel and confirm buttons, built in onCreate on a transparent
 * fullscreen window. Cancel dismisses the dialog. Confirm only forwards the click to the caller's
 * listener and leaves the dialog open, so closing it on confirm is up to that listener. It extends
 * Dialog directly and has no show() override, so it is neither resized nor checked against other
 * open dialogs.
 */
package com.lk.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.linking.android.sdk.R;

public class GameExitDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = GameExitDialog.class.getName();
    private Activity activity;
    private RelativeLayout close_RL;
    private TextView tips_TV;
    private TextView cancel_TV;
    private TextView confirm_TV;
    private View.OnClickListener onClickListener;

    public GameExitDialog(Activity activity, View.OnClickListener onClickListener) {
        super(activity, R.style.lk_dialog_style);
        this.activity = activity;
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Outside touches do not close it, but the back key still can, because cancelable is left
        // unchanged.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lk_dialog_game_exit, null, false);
        cancel_TV = view.findViewById(R.id.tv_id_card_info_tips_cancel_gm);
        confirm_TV = view.findViewById(R.id.tv_id_card_info_tips_confirm_gm);
        tips_TV = view.findViewById(R.id.tv_toast_test_info_tips);

        cancel_TV.setOnClickListener(this);
        confirm_TV.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // The ids are read from the fields assigned in initView. A null listener makes confirm do
        // nothing at all.
        if (v.getId() == cancel_TV.getId()) {
            dismiss();
        } else if (v.getId() == confirm_TV.getId()) {
            if (null != onClickListener) {
                onClickListener.onClick(v);
            }
        }
    }
}
