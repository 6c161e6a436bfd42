/*
 * Non-cancelable update prompt with a title, an optional message, a progress bar, a confirm button
 * and an optional cancel button. The constructor inflates and wires the views, so every setter can
 * be called before show(). setPositiveButton stores the confirm text and listener, which
 * setNegativeButton later reuses. A confirm tap with a listener reveals the progress bar, switches
 * the label to a downloading text and disables the button; the caller then drives progress through
 * setProgressNumber.
 */
package com.lk.sdk.ui;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linking.android.sdk.R;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.Utils;

public class VersionUpdateDialog extends BaseDialog {

    private TextView tvTitle = null;
    private TextView tvContent = null;
    private ProgressBar update_progress;
    private Button btnConfirm = null;
    private Button btn_update_cancel = null;
    private String sureText;
    private View.OnClickListener sureClickListener;
    private View mView;

    public VersionUpdateDialog(Context context) {
        super(context, R.style.lk_common_dialog_style);
        // Back and outside taps do nothing, so only the cancel button or the confirm listener
        // installed by setNegativeButton closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mView = getLayoutInflater().inflate(R.layout.lk_dialog_version_update, null);
        setContentView(mView);
        initViews();
    }

    /**
     * A null title is ignored, leaving the view as the layout set it; a non-null one also makes
     * the view visible.
     */
    public void setTitle(String title) {
        if (title != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (title != null) {
            setTitle(title.toString());
        }
    }

    public void setProgressNumber(int number){
        if(update_progress != null){
            update_progress.setProgress(number);
        }
    }

    public void setContent(String content){
        if(content!=null){
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }
    }
    public void setContentGravity(int gravity){
        if (tvContent != null){
            tvContent.setGravity(gravity);
        }
    }

    public void setContent(Spanned content){
        if(content != null){
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        }
    }

    public void setCancel(boolean showCancel) {
        if (showCancel) {
            btn_update_cancel.setVisibility(View.VISIBLE);
        } else {
            btn_update_cancel.setVisibility(View.GONE);
        }
    }

    public void setPositiveButton(String positiveBtnText) {
       // With a null listener, a confirm tap does nothing at all.
       setPositiveButton(positiveBtnText,null);
    }
    public void setPositiveButton(final String positiveBtnText,final View.OnClickListener clickListener) {
        sureText = positiveBtnText;
        sureClickListener = clickListener;
        if (positiveBtnText != null) {
            btnConfirm.setText(positiveBtnText);
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener!=null){
                    if(update_progress != null){
                        update_progress.setVisibility(View.VISIBLE);
                    }
                    if (btnConfirm != null) {
                        btnConfirm.setText("下载中...");
                    }
                    clickListener.onClick(btnConfirm);
                    // Disabled after the listener runs, so a second tap cannot start another
                    // download.
                    btnConfirm.setEnabled(false);
                }
            }
        });
    }

    public void setNegativeButton(String negativeBtnText) {
        setNegativeButton(negativeBtnText,null);
    }
    /**
     * Rewires the confirm button, not the cancel button. It restores sureText and, on tap,
     * dismisses first and then calls sureClickListener. Before any setPositiveButton call, both
     * stored values are null, so the button shows no text and a tap only dismisses.
     */
    public void setNegativeButton(String negativeBtnText, final View.OnClickListener clickListener) {
        btnConfirm.setText(sureText);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(sureClickListener!=null){
                    sureClickListener.onClick(btnConfirm);
                }

            }
        });
    }

    public void setShowOnWindow() {
        // TYPE_SYSTEM_ALERT requires the SYSTEM_ALERT_WINDOW permission and must be set before
        // show().
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    private void initViews() {
        // Four views are looked up by resource name through Utils.getIdByName. Only the confirm
        // button uses an R id.
        tvTitle = findViewById(Utils.getIdByName("jz_tv_update_title"));
        tvContent = findViewById(Utils.getIdByName("jz_tv_update_content"));
        update_progress = findViewById(Utils.getIdByName("jz_update_progress"));
        btnConfirm = findViewById(R.id.jz_btn_confirm_update);
        btn_update_cancel = findViewById(Utils.getIdByName("jz_btn_update_cancel"));
        // Message and progress start hidden, and setContent and the confirm tap reveal them.
        // INVISIBLE keeps the bar's space in the layout, so revealing it does not shift the
        // buttons.
        tvContent.setVisibility(View.GONE);
        update_progress.setVisibility(View.INVISIBLE);
        // When isWsy is set, the confirm button uses an alternate background.
        if (LinkingPreferencesUtil.single().isWsy()) {
            btnConfirm.setBackgroundResource(R.drawable.lk_new_btn_red1_wsy);
        }
        btn_update_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }
}
