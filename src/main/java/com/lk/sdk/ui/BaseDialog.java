/*
 * Overrides show and dismiss to keep the DialogStackManager list in step. It also gives subclasses
 * a lazily made loading dialog and a fullscreen helper. TAG takes the runtime subclass's name.
 */
package com.lk.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.lk.sdk.manager.DialogStackManager;

/**
 * Base of the SDK's dialogs. A shown dialog is tracked by DialogStackManager until it is
 * dismissed. The loading spinner is one LoadingDialog per dialog.
 */
public class BaseDialog extends Dialog {
    protected String TAG = getClass().getSimpleName();
    private LoadingDialog mLoadingDialog;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        super.show();
        // Added only after super.show() returns, so a show that throws is never tracked.
        DialogStackManager.getInstance().addDialog(this);
    }

    @Override
    public void dismiss() {
        // Removed first, so the dialog leaves the list even if super.dismiss() throws.
        DialogStackManager.getInstance().removeDialog(this);
        super.dismiss();
    }

    protected void showLoading() {
        if (mLoadingDialog == null) {
            // Created on first use with this dialog's context and reused afterwards.
            mLoadingDialog = new LoadingDialog(getContext());
        }
        // The isShowing check keeps repeated calls from showing it twice.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Safe to call any number of times, also after this dialog was dismissed.
     */
    protected void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissLoading();
        }
    }

    protected boolean loadingIsShowing() {
        // False before the first showLoading().
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    /**
     * Content into the cutout area and system bars hidden (immersive sticky), as in
     * SDKSplashDialog.
     */
    protected void fullscreen() {
        if (getWindow() == null) {
            return;
        }
        // The cutout mode field exists only from API 28, so older versions get just the system UI
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
