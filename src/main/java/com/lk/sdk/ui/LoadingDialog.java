/*
 * Shows a progress dialog whose image spins while visible. The constructor inflates the layout and
 * finds the image. show() loads the rotation animation once and starts it before displaying.
 * dismiss() clears the animation before hiding, and outside taps never close it.
 */
package com.lk.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.linking.android.sdk.R;
import com.lk.sdk.ut.Utils;

/**
 * 全局缓冲Dialog
 *
 */
public class LoadingDialog extends Dialog {

    private View mView;
    private ImageView loadingimg;
    private Animation operatingAnim;

    public LoadingDialog(Context context) {
        super(context, R.style.lk_dialog_style);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        mView = getLayoutInflater().inflate(R.layout.lk_layout_my_progress, null);
        setContentView(mView);
        initViews();
    }

    private void initViews() {
        // The id comes from a name lookup in Utils; if no view matches, loadingimg stays null and
        // show() and dismiss() skip the animation calls.
        loadingimg = mView
                .findViewById(Utils.getIdByName("lk_iv_my_progress_loading"));
    }

    /**
     * Dismisses only while showing, so repeated calls after the first do nothing.
     */
    public void dismissLoading() {
        if (this.isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        if (null != loadingimg) {
            loadingimg.clearAnimation();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        if (null == operatingAnim) {
            // Loaded on the first show and reused afterwards; the linear interpolator replaces any
            // easing so the spin keeps a constant speed.
            operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.lk_anim_loading_tip);
            operatingAnim.setInterpolator(new LinearInterpolator());
        }
        if (null != loadingimg) {
            loadingimg.startAnimation(operatingAnim);
        }
        super.show();
    }

}
