/*
 * Shows a non-cancelable age-selection dialog with four radio buttons and a confirm button, then
 * reports the confirmation through the supplied callback. The constructor builds all views and
 * listeners at once, so the dialog is ready before show() is called. Each radio listener clears
 * the other three by hand, which keeps the choice exclusive. show() sizes the window to the screen
 * before displaying it.
 */
package com.lk.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import com.linking.android.sdk.R;
import com.lk.common.callback.CommonCallback;
import com.lk.sdk.ut.ScreenUtils;
import com.lk.sdk.ut.ToastUtils;

public class AgeChoiceDialog extends BaseDialog {

    private Activity mActivity;
    private Dialog mSelectLinkDialog;
    private Dialog mLicenseDialog;
    private boolean isAgreement = false;
    private boolean isAgreementLicense = false;
    private CommonCallback mCommonCallback;

    /**
     * The callback is stored before initViews() runs, so the confirm listener always has a target.
     */
    public AgeChoiceDialog(Activity context, CommonCallback commonCallback) {
        super(context, R.style.lk_common_dialog_style);
        mActivity = context;
        mCommonCallback = commonCallback;
        initViews();
    }

    /**
     * Touches outside the dialog and the back key are both disabled, so confirming is the only way
     * to close it.
     */
    private void initViews() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        View mView = getLayoutInflater().inflate(R.layout.lk_dialog_ageconfirm, null);
        setContentView(mView);
        // The four buttons are looked up on their own rather than through a group, so exclusivity
        // depends on the click listeners below.
        final RadioButton age1 = mView.findViewById(R.id.com_fireflygames_age1);
        final RadioButton age2 = mView.findViewById(R.id.com_fireflygames_age2);
        final RadioButton age3 = mView.findViewById(R.id.com_fireflygames_age3);
        final RadioButton age4 = mView.findViewById(R.id.com_fireflygames_age4);
        final Button ok = mView.findViewById(R.id.com_fireflygames_ok);

        // Clicking any age enables the confirm button and unchecks the other three options.
        age1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok.setEnabled(true);
                age2.setChecked(false);
                age3.setChecked(false);
                age4.setChecked(false);
            }
        });

        age2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok.setEnabled(true);
                age1.setChecked(false);
                age3.setChecked(false);
                age4.setChecked(false);
            }
        });

        age3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok.setEnabled(true);
                age2.setChecked(false);
                age1.setChecked(false);
                age4.setChecked(false);
            }
        });

        age4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok.setEnabled(true);
                age2.setChecked(false);
                age1.setChecked(false);
                age3.setChecked(false);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This guard shows a toast if confirm is somehow pressed while nothing is checked.
                if (!age1.isChecked() && !age2.isChecked() && !age3.isChecked() && !age4.isChecked()) {
                    ToastUtils.showLongToastSafe(mActivity.getString(R.string.lk_age_select_no_check_notice));
                } else {
                    dismiss();
                    // The callback always receives 1, whichever age was picked; the choice itself
                    // is not passed on.
                    mCommonCallback.callback(1);
                }
            }
        });
    }

    @Override
    public void show() {
        // The width is 65% of the screen in landscape and 85% in portrait, so a 1000px-wide screen
        // gives 650 or 850. Any other orientation keeps the theme's width.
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
        super.show();
    }
}
