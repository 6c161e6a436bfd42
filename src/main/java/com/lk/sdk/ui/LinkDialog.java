/*
 * Shows a single inflated layout as a dialog. The view is built in the constructor, so it exists
 * before show(). The back key can close the dialog, but outside taps cannot.
 */
package com.lk.sdk.ui;

import android.app.Activity;
import android.view.View;

import com.linking.android.sdk.R;

public class LinkDialog extends BaseDialog {

    private View userCenterView;
    private Activity mActivity;

    public LinkDialog(Activity mActivity) {
        super(mActivity, R.style.lk_common_dialog_style);
        this.mActivity = mActivity;
        initViews();
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        userCenterView = getLayoutInflater().inflate(R.layout.activity_com_linking_dialog_accountsetting, null);
        setContentView(userCenterView);
    }
}
