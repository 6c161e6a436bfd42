/*
 * Shows the outcome of a payment in a dialog owned by the SDK's current activity. A type of 1
 * shows the success image and the order number. Any other value shows the failure image and a
 * fixed failure message. The views are built once in the constructor, and show() sets the window
 * width from the screen size just before the dialog appears.
 */
package com.lk.sdk.ui;

import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.linking.android.sdk.R;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.ut.ScreenUtils;

/**
 * 支付结果页面
 */
public class PayResultDialog extends BaseDialog {
    private View mView;
    /**
     * Only the value 1 is treated as success; 0 and every other value take the failure branch in
     * initViews.
     */
    int type = 0;
    private String orderId;
    private String priceStr;


    public PayResultDialog(int type, String priceStr, String orderId) {
        // The owner window is LinkingSDK's mCurrActivity as it is at construction time, not a
        // context chosen by the caller.
        super(LinkingSDK.getInstance().mCurrActivity, R.style.lk_common_dialog_style);
        this.orderId = orderId;
        this.type = type;
        this.priceStr = priceStr;
        // initViews reads type and orderId, so it must run after those fields are assigned;
        // calling it here means the content exists before show() is ever called.
        initViews();
    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        // The back key can close the dialog, but a tap outside the window cannot.
        setCancelable(true);
        mView = getLayoutInflater().inflate(R.layout.lk_dialog_pay_result, null);
        setContentView(mView);

        ImageButton mImgbtnBack = (ImageButton) mView.findViewById(R.id.jz_btn_cancel_pay_dialog);

        ImageView iv_pay_result_img = (ImageView) mView.findViewById(R.id.iv_pay_result_img);

        TextView tv_pay_result_text = (TextView) mView.findViewById(R.id.tv_pay_result_text);

        mImgbtnBack.setOnClickListener(v -> dismiss());
        if (type == 1) {
            iv_pay_result_img.setImageResource(R.drawable.lk_img_pay_result_ok);
            tv_pay_result_text.setText("订单号：" + orderId);
        } else {
            iv_pay_result_img.setImageResource(R.drawable.lk_img_pay_result_no);
            tv_pay_result_text.setText(" 您的付费没有成功。");
        }
    }

    @Override
    public void show() {
        if (getWindow() != null) {
            // The width has to be set on the window attributes before super.show(). For example, a
            // 2000-pixel screen width gives 1300 in landscape and 1800 in portrait. Any other
            // orientation value leaves the width the style already set.
            WindowManager.LayoutParams windowParams = getWindow().getAttributes();
            int orientation = getContext().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
                windowParams.width = (int) (ScreenUtils.getInstance().getWidth() * 0.65);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
                windowParams.width = (int) (ScreenUtils.getInstance().getWidth() * 0.9);
            }
            getWindow().setAttributes(windowParams);
        }
        super.show();
    }
}
