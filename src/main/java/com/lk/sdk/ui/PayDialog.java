/*
 * Checkout dialog for one purchase described by a string map with productName, productPrice,
 * productId, orderId, serverId, roleId, notifyUrl, and an optional extra. It shows name, price,
 * and order id, and hides any pay button whose method is absent from the stored allowed methods. A
 * button tap runs startPay, which posts a JSON body with the logged-in user's token to the
 * pay/create endpoint and hands the reply to the Alipay SDK on a worker thread or to the WeChat
 * open SDK. Within this class only the Alipay path calls setResult, which shows a PayResultDialog,
 * dismisses this dialog and reports to the SDK's callback.
 */
package com.lk.sdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.linking.android.sdk.R;
import com.lk.common.callback.CommonCallback;
import com.lk.common.callback.OnMultiClickListener;
import com.lk.common.enumtype.BillType;
import com.lk.common.model.AliPayInfo;
import com.lk.common.model.AlipayPayResult;
import com.lk.common.model.Billing;
import com.lk.common.model.LKResult;
import com.lk.common.model.User;
import com.lk.common.model.WXPayInfo;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.manager.UIManager;
import com.lk.sdk.net.HttpUtils;
import com.lk.sdk.ut.JsonUtils;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.ScreenUtils;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;

public class PayDialog extends BaseDialog {

    private TextView tv_pay_product_order_num, tv_pay_product_discount_price, tv_pay_product_original_price;
    private RelativeLayout rl_discount_layout;
    private View mView;
    private String orderNum;
    private Activity mActivity;
    private LinearLayout ll_choose_pay_type_text, ll_choose_pay_type_logo;
    private Map<String, String> mPurchase;
    private LoginDialog loginDialog;
    /**
     * Created in the constructor with the Android app id from the stored WeChat config; startPay
     * recreates it if it is null.
     */
    IWXAPI api;
    /**
     * Order number from the pay/create reply. It is set before the payment SDK is launched and
     * later read by setResult for the result dialog and the Billing.
     */
    String myOrderNum;
    private int orderId = 0;

    public PayDialog(Activity activity, Map<String, String> purchase) {
        super(activity, R.style.lk_common_dialog_style);
        this.mActivity = activity;
        this.mPurchase = purchase;

        api = WXAPIFactory.createWXAPI(activity, LinkingPreferencesUtil.single().getWxConfigBean().getApp_id_android(), false);

        initViews();
    }


    private void initViews() {
        // Back presses and outside taps cannot close the dialog; it closes only through the cancel
        // button or through setResult.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mView = getLayoutInflater().inflate(R.layout.lk_dialog_pay, null);
        setContentView(mView);
      
        ImageButton jz_btn_cancel_pay_dialog = mView.findViewById(R.id.jz_btn_cancel_pay_dialog);
        ImageButton jz_btn_pay_type_zfb = mView.findViewById(R.id.jz_btn_pay_type_zfb);
        ImageButton jz_btn_pay_type_wx = mView.findViewById(R.id.jz_btn_pay_type_wx);

        tv_pay_product_order_num = (TextView) mView.findViewById(R.id.jz_tv_pay_product_order_num);
        tv_pay_product_discount_price = (TextView) mView.findViewById(R.id.jz_tv_pay_product_discount_price);
        tv_pay_product_original_price = (TextView) mView.findViewById(R.id.jz_tv_pay_product_original_price);
        TextView jz_tv_pay_product_name = mView.findViewById(R.id.jz_tv_pay_product_name);
        rl_discount_layout = mView.findViewById(R.id.jz_rl_discount_layout);
        ll_choose_pay_type_text = mView.findViewById(R.id.jz_ll_choose_pay_type_text);
        ll_choose_pay_type_logo = mView.findViewById(R.id.jz_ll_choose_pay_type_logo);

        // With no stored value, both buttons stay visible. Otherwise a button is hidden when
        // StringUtils.isContains does not find its keyword; for example, a value naming only
        // wechat hides the Alipay button.
        String allowed_pay_method = LinkingPreferencesUtil.single().payType();
        if (StringUtils.isNoEmpty(allowed_pay_method)) {
            if (!StringUtils.isContains(allowed_pay_method, "alipay")) {
                jz_btn_pay_type_zfb.setVisibility(View.GONE);
            }
            if (!StringUtils.isContains(allowed_pay_method, "wechat")) {
                jz_btn_pay_type_wx.setVisibility(View.GONE);
            }
        }
           
        // This local shadows the orderId field. The caller's orderId entry is what appears as the
        // order number, and an empty price or id leaves the layout's default text.
        String original_price = mPurchase.get("productPrice");
        String orderId = mPurchase.get("orderId");
        jz_tv_pay_product_name.setText(mPurchase.get("productName"));
        if (StringUtils.isNoEmpty(original_price)) {
            tv_pay_product_original_price.setText("￥".concat(original_price));
        }
        if (StringUtils.isNoEmpty(orderId)) {
            tv_pay_product_order_num.setText(orderId);
        }

        // Reports LKResult code 1 with no billing, the same code setResult sends for -2, then
        // closes.
        jz_btn_cancel_pay_dialog.setOnClickListener(view -> {
           
            if (LinkingSDK.getInstance().getLinkingCallback() != null) {
               LinkingSDK.getInstance().getLinkingCallback().onPayFinished(
                        new LKResult(1, "", null),
                                null);
            }

            dismiss();
        });
        jz_btn_pay_type_zfb.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Method 1 means Alipay and 2 means WeChat in both startPay and setResult.
                startPay(1);
            }
        });
        jz_btn_pay_type_wx.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startPay(2);
            }
        });

    }

    public void startPay(int payMethod) {

        try {
           
            // A missing or non-numeric productPrice makes the BigDecimal constructor throw; the
            // outer catch only logs it, so nothing is sent.
            BigDecimal price = new BigDecimal(mPurchase.get("productPrice"));

            JSONObject sendData = new JSONObject();

            // Any other payMethod leaves type unset, but the request is still posted, and neither
            // reply branch below runs.
            if (payMethod == 1) {
                sendData.put("type", "alipay");
            } else if (payMethod == 2) {
                sendData.put("type", "wechat");
            }

            sendData.put("product_id", mPurchase.get("productId"));
            sendData.put("cp_order_no", mPurchase.get("orderId"));
            sendData.put("amount", price);
            sendData.put("server_id", mPurchase.get("serverId"));
            sendData.put("role_id", mPurchase.get("roleId"));
            sendData.put("notify_url", mPurchase.get("notifyUrl"));
            // extra defaults to the caller's order id and is replaced only when the map holds a
            // non-empty extra entry.
            sendData.put("extra", mPurchase.get("orderId"));

            if (mPurchase.containsKey("extra") && StringUtils.isNoEmpty(mPurchase.get("extra"))) {
               
                sendData.put("extra", mPurchase.get("extra"));
            }

            sendData.put("product_desc", mPurchase.get("productName"));

            // The posted body is whatever JsonUtils.getSignJson returns for sendData, as a string.
            String mParams_String = JsonUtils.getSignJson(sendData).toString();
            String url = LinkingPreferencesUtil.single().getUrlStart() + "/pay/create";

            // With no logged-in account nothing is posted; only a toast appears.
            final User user = AccountManager.loginAccount();
            if (user != null) {
                HttpUtils.post_body(url, user.getToken(), mParams_String, new HttpUtils.StringCallback() {
                    @Override
                    public void onSuccess(String s) {

                        try {
                            JSONObject res = new JSONObject(s);
                            // When success is false and desc is non-empty, a retry dialog appears
                            // and processing stops. With an empty desc, processing continues into
                            // the typed branches. A missing desc key throws a JSONException, which
                            // the catch at the end receives.
                            if (!res.getBoolean("success")) {
                                if (StringUtils.isNoEmpty(res.getString("desc"))) {
                                    UIManager.PopupAuthRetryDialog(new CommonCallback() {
                                        @Override
                                        public void callback(int i) {
                                        }
                                    }, res.getString("desc"));
                                    return;
                                }
                            }

                           
                            if (payMethod == 1) {

                                // The same reply is parsed again into the Alipay model, and its
                                // success and desc flags go through the same check as above.
                                final AliPayInfo mAliPayInfo = new Gson().fromJson(s, AliPayInfo.class);

                                if (!mAliPayInfo.isSuccess()) {
                                    if (StringUtils.isNoEmpty(mAliPayInfo.getDesc())) {
                                        UIManager.PopupAuthRetryDialog(new CommonCallback() {
                                            @Override
                                            public void callback(int i) {
                                            }
                                        }, mAliPayInfo.getDesc());
                                        return;
                                    }
                                }

                                // payV2 blocks until the Alipay flow ends, so it runs on a new
                                // thread and the outcome is handled back on the UI thread through
                                // runOnUiThread.
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {

                                        if (mActivity != null) {
                                            if (mAliPayInfo != null && mAliPayInfo.getData() != null) {
                                                // Assigned on the worker thread before payV2; it is
                                                // read later on the UI thread, after the SDK
                                                // returns.
                                                myOrderNum = mAliPayInfo.getData().getOrder_no();
                                                PayTask alipay = new PayTask(mActivity);
                                               
                                                final Map<String, String> result = alipay.payV2(mAliPayInfo.getData().getBody(), true);
                                                LogUtil.i("支付宝result", result.toString());
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AlipayPayResult alipayResult = new AlipayPayResult(result);
                                                        alipayResult.getResult();
                                                        String resultStatus = alipayResult.getResultStatus();
                                                        // Status 9000 maps to result 0, 6001 maps to -2, and
                                                        // every other status, including null, maps to -1.
                                                        if (TextUtils.equals(resultStatus, "9000")) {
                                                           
                                                            LogUtil.i("支付宝result", resultStatus);
                                                            setResult(0, payMethod);

                                                        } else if (TextUtils.equals(resultStatus, "6001")) {
                                                            LogUtil.i("支付宝result", resultStatus);
                                                           
                                                            setResult(-2, payMethod);
                                                        } else {
                                                            LogUtil.i("支付宝result", resultStatus);
                                                           
                                                            setResult(-1, payMethod);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                };
                                // Each accepted tap starts its own thread.
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else if (payMethod == 2) {

                                final WXPayInfo pi = new Gson().fromJson(s, WXPayInfo.class);

                                if (!pi.isSuccess()) {
                                    if (StringUtils.isNoEmpty(pi.getDesc())) {
                                        UIManager.PopupAuthRetryDialog(new CommonCallback() {
                                            @Override
                                            public void callback(int i) {
                                            }
                                        }, pi.getDesc());
                                        return;
                                    }
                                }

                                // Read right after the success check, so it is set before any
                                // WeChat request is sent.
                                myOrderNum = pi.getData().getOrder_no();

                                if (pi.isSuccess()) {
                                    if (null == api) {
                                        api = WXAPIFactory.createWXAPI(mActivity, LinkingPreferencesUtil.single().getWxConfigBean().getApp_id_android(), false);
                                    }

                                    // When the WeChat app is missing, a toast appears and no
                                    // request is sent, and this dialog stays open.
                                    if (!api.isWXAppInstalled()) {
                                        Toast.makeText(mActivity, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    PayReq request = new PayReq();
                                    WXPayInfo.BodyInfo mData = pi.getData().getWechat_body();
                                    request.appId = mData.getAppid();
                                    request.partnerId = mData.getPartnerid();
                                    request.prepayId = mData.getPrepayid();
                                    // packageValue is the fixed string the WeChat pay request
                                    // uses; every other field is copied from wechat_body in the
                                    // reply.
                                    request.packageValue = "Sign=WXPay";
                                    request.nonceStr = mData.getNoncestr();
                                    request.timeStamp = mData.getTimestamp();
                                    request.sign = mData.getPaySign();
                                    // sendReq hands the request to the WeChat app; nothing on this
                                    // path calls setResult or dismisses this dialog.
                                    api.sendReq(request);
                                } else {
                                    if (StringUtils.isNoEmpty(pi.getDesc())) {
                                        ToastUtils.showLongToast(pi.getDesc());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int code, Exception e, String body) {
                    }
                });
            } else {
                ToastUtils.showLongToastSafe("Not logged in ");
            }
        } catch (Exception e) {
            LogUtil.e("订单参数错误", e.getMessage() + "");
        }
    }

    @Override
    public void show() {
        // Width is a fraction of ScreenUtils' width: 65 percent in landscape and 90 percent in
        // portrait. If that width is 1080, portrait gives (int)(1080*0.90) = 972. Any other
        // orientation keeps the theme's width.
        if (getWindow() != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            int orientation = getContext().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                attributes.width = (int) (ScreenUtils.getInstance().getWidth() * 0.65);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                attributes.width = (int) (ScreenUtils.getInstance().getWidth() * 0.90);
            }
            getWindow().setAttributes(attributes);
        }
        super.show();
    }

    /**
     * Result 0 shows a success PayResultDialog (flag 1) and reports LKResult 0 with a Billing
     * built from the purchase map and myOrderNum. Result -1 reports LKResult 2 and -2 reports
     * LKResult 1, both with null billing and a flag-0 result dialog. Any other value, or a null
     * mPurchase, does nothing.
     */
    public void setResult(int result, int payMethod) {
        if (result == 0) {
            if (mPurchase != null) {
                String price = mPurchase.get("productPrice");
                PayResultDialog mPayResultDialog = new PayResultDialog(1, price, myOrderNum);
                mPayResultDialog.show();
                // On success the result dialog is shown and this dialog dismissed before the
                // callback runs; the failure branches report first and then show the result
                // dialog.
                dismiss();
                if (LinkingSDK.getInstance().getLinkingCallback() != null) {
                    Billing billing = new Billing();
                    // Any payMethod other than 2 is recorded as ZFB.
                    if (payMethod == 2) {
                        billing.setBillType(BillType.WeiXin);
                    } else {
                        billing.setBillType(BillType.ZFB);
                    }
                    billing.setOrderId(myOrderNum);
                    billing.setPrice(mPurchase.get("productPrice"));
                    billing.setServerId(mPurchase.get("serverId"));
                    billing.setGameRoleId(mPurchase.get("roleId"));
                    // The caller's own order id goes in as the third-party order id, next to the
                    // server order number in setOrderId.
                    billing.setTdpOrderId(mPurchase.get("orderId"));
                    billing.setStatus(5);

                    if (LinkingSDK.getInstance().getLinkingCallback() != null) {

                        LinkingSDK.getInstance().getLinkingCallback().onPayFinished(
                                new LKResult(
                                        0,
                                        null,
                                        null), billing);
                    }
                }
            }
        } else if (result == -1) {
            if (mPurchase != null) {
               
                if (LinkingSDK.getInstance().getLinkingCallback() != null) {
                    // Same shape as the cancel report, but with code 2 for a failed payment.
                    LinkingSDK.getInstance().getLinkingCallback().onPayFinished(
                            new LKResult(2, "", null),
                            null);
                }

                String price = mPurchase.get("productPrice");
                PayResultDialog mPayResultDialog = new PayResultDialog(0, price, myOrderNum);
                mPayResultDialog.show();
                dismiss();
            }
        } else if (result == -2) {

            if (mPurchase != null) {

               
                // 回调
                if (LinkingSDK.getInstance().getLinkingCallback() != null) {
                    // The user-cancelled status uses code 1, the same code as the cancel button,
                    // so the callback cannot tell the two apart.
                    LinkingSDK.getInstance().getLinkingCallback().onPayFinished(
                            new LKResult(
                                    1,
                                    "",
                                    null),
                            null);
                }

                String price = mPurchase.get("productPrice");
                PayResultDialog mPayResultDialog = new PayResultDialog(0, price, myOrderNum);
                mPayResultDialog.show();
                dismiss();
            }
        }
    }
}
