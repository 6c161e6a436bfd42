/*
 * Shows a notice that cannot be cancelled and offers one text action for logging in again. Tapping
 * that action runs an optional listener and then closes the dialog. getInstance keeps one shared
 * dialog in a static field and builds a new one when the context passed in differs from the
 * current dialog's base context.
 */
package com.lk.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import com.linking.android.sdk.R;

/**
 * 重新登录提示页面
 */
public class RestartLoginDialog extends Dialog {
    private View mView;
    private static RestartLoginDialog mRestartLoginDialog;

    /**
     * Reuse happens only when the exact same context object is passed. Calling the public
     * constructor directly bypasses the shared instance.
     */
    public static RestartLoginDialog getInstance(Context context) {
        // A dialog made for another (e.g. destroyed) activity is replaced by one for this context.
        if (mRestartLoginDialog == null || ((ContextWrapper) mRestartLoginDialog.getContext()).getBaseContext() != context) {
            mRestartLoginDialog = new RestartLoginDialog(context);
        }
        return mRestartLoginDialog;
    }

    public RestartLoginDialog(Context context) {
        super(context, R.style.lk_common_dialog_style);
        initViews();
    }

    private void initViews() {

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mView = getLayoutInflater().inflate(R.layout.lk_dialog_restart_remark_view, null);
        setContentView(mView);
        TextView tv_restart_login = mView.findViewById(R.id.tv_restart_login);
        // The listener runs while the dialog is still showing, and dismiss follows it; with no
        // listener the tap only closes the dialog.
        tv_restart_login.setOnClickListener(v -> {
            if (buttonListener != null) {
                buttonListener.onClick(v);
            }
            dismiss();
        });
    }

    /**
     * Read at click time, not at setup, so a listener set at any point before the tap is the one
     * that runs.
     */
    private View.OnClickListener buttonListener = null;

    public void setButtonListener(View.OnClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void show() {
        super.show();
    }
}
