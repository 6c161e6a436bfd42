/*
 * Shows a blocking text notice with one confirm button, which dismisses the dialog and then
 * reports 0 to the caller's CommonCallback. The optional close icon dismisses without calling
 * back. The second constructor assigns the button text and the close-icon flag before initViews
 * reads them. setBtnText can replace the label later.
 */
package com.lk.sdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.linking.android.sdk.R;
import com.lk.common.callback.CommonCallback;
import com.lk.sdk.ut.ScreenUtils;
import com.lk.sdk.ut.StringUtils;

public class RetryDialog extends BaseDialog {

    private Activity mActivity;
    private CommonCallback mCommonCallback;
    private String btnText;
    private boolean xButtonShow = false;
    Button dialog_retry_ok;

    /**
     * With this constructor btnText is null and xButtonShow is false, so the button keeps its
     * layout text and the icon keeps its layout visibility.
     */
    public RetryDialog(Activity mActivity, String content,CommonCallback commonCallback) {
        super(mActivity, R.style.lk_common_dialog_style);
        this.mActivity = mActivity;
        this.mCommonCallback = commonCallback;
        initViews(content);
    }

    public RetryDialog(Activity mActivity,String content,CommonCallback commonCallback, String btnTxt,boolean xButtonShow) {
        super(mActivity, R.style.lk_common_dialog_style);
        this.mActivity = mActivity;
        this.mCommonCallback = commonCallback;
        this.btnText = btnTxt;
        this.xButtonShow = xButtonShow;
        initViews(content);
    }

    private void initViews(String content) {
        //设置点击dialog外部区域不消失
        setCanceledOnTouchOutside(false);
        //设置点击后退键不消失
        setCancelable(false);
        View contentView = getLayoutInflater().inflate(R.layout.lk_dialog_notice, null);
        setContentView(contentView);
        dialog_retry_ok =  contentView.findViewById(R.id.dialog_retry_ok);
        ImageView iv_notice_close = contentView.findViewById(R.id.iv_notice_close_lk);
        TextView notice_content = contentView.findViewById(R.id.dialog_retry_notice_content);
        // Text notice: hide the announcement views of the shared layout, as UIManager's text notices do.
        contentView.findViewById(R.id.dialog_retry_webview).setVisibility(View.GONE);
        if(StringUtils.isNoEmpty(content)){
            notice_content.setText(content);
        }
        if(StringUtils.isNoEmpty(btnText)){
            dialog_retry_ok.setText(btnText);
        }
        dialog_retry_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then calls back with 0. commonCallback must be non-null because
                // this call is made unconditionally.
                RetryDialog.this.dismiss();
                mCommonCallback.callback(0);
            }
        });

        iv_notice_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The icon is only ever made visible here. When xButtonShow is false, it keeps whatever
        // visibility the layout gives it.
        if(xButtonShow){
            iv_notice_close.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works after construction because initViews binds dialog_retry_ok. A null or empty text is
     * ignored.
     */
    public void setBtnText(String btnText) {
        if(StringUtils.isNoEmpty(btnText)){
            dialog_retry_ok.setText(btnText);
        }
    }

    @Override
    public void show() {
        // The width is 80% of the screen width in landscape and 90% in portrait, so a 1080 px
        // portrait width gives 972 px. Other orientations keep the current width.
        if (getWindow() != null) {
            android.view.WindowManager.LayoutParams attributes = getWindow().getAttributes();
            Configuration configuration = getContext().getResources().getConfiguration();
            // 横屏
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                attributes.width = (int) (ScreenUtils.getInstance().getWidth() * 0.8);
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                attributes.width = (int) (ScreenUtils.getInstance().getWidth() * 0.9);
            }
            getWindow().setAttributes(attributes);
        }
        super.show();
    }


}
