/*
 * Holds Google Play payment state for the SDK in a singleton created on first use: the current
 * payment type, a loading dialog tied to the SDK's current activity and a product list. googlePay
 * records whether the purchase is a regular item (0) or a subscription (1) and shows the loading
 * dialog. handlePurchase posts a signed JSON body with the order number, adding subscribe=true
 * when payType is 1. On a successful ResultInfo it reports a finished payment with a GoogleIAB
 * billing to the SDK callback.
 */
package com.lk.sdk.pay;

import com.google.gson.Gson;
import com.lk.common.enumtype.BillType;
import com.lk.common.model.Billing;
import com.lk.common.model.LKPayInfo;
import com.lk.common.model.LKResult;
import com.lk.common.model.PayItemInfo;
import com.lk.common.model.ResultInfo;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.ConfigManager;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.net.HttpUtils;
import com.lk.sdk.net.okhttp.HttpProxy;
import com.lk.sdk.ui.LoadingDialog;
import com.lk.sdk.ut.JsonUtils;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GooglePayHelper {
    private static GooglePayHelper mGooglePayHelper;
    final String TAG = getClass().getSimpleName();
    private boolean isConnect = false;
    private LoadingDialog mLoadingDialog;
    private List<PayItemInfo> payItemInfoList;
    private String product_id;
    private final String google_pay_record  = "google_pay_record";
    /**
     * 0 for a regular item and 1 for a subscription, as passed by PayHelper; handlePurchase reads
     * it later, so it reflects the most recent googlePay call.
     */
    private int payType = 0;
    public static GooglePayHelper getInstance() {
        if (mGooglePayHelper == null) {
            mGooglePayHelper = new GooglePayHelper();
        }
        return mGooglePayHelper;
    }

    public GooglePayHelper() {
    }

    public void init(){

    }

    private void getProductList() {
        HttpProxy.get(ConfigManager.getInstance().getGooglePayItemsConfig(), null, null, new HttpRequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (StringUtils.isEmpty(s)) {
                }
            }
            @Override
            public void onFail(String ms) {
            }
        });
    }

    /**
     * Never returns null: it creates an empty list on the first call and returns that same
     * instance afterwards, so callers share it.
     */
    public List<PayItemInfo> getItemsList() {
        if (payItemInfoList == null) {
            payItemInfoList = new ArrayList<>();
        }
        return payItemInfoList;
    }


    /**
     * The dialog is built once with the activity that is current at the first call and then
     * reused; it is shown only when not already visible, so repeated calls do not stack dialogs.
     */
    public void googlePay(Map<String, String> map, int payType) {
        this.payType = payType;
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(LinkingSDK.getInstance().mCurrActivity);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }




    private void handlePurchase(LKPayInfo orderForm) {
        final String url = LinkingPreferencesUtil.single().getUrlStart();
        final JSONObject json = new JSONObject();
        try {
            json.put("type", "google");
            json.put("order_no", orderForm.getOrder_no());
            if (this.payType==1){ //订阅商品
                json.put("subscribe",true);
            }
            // Posts the JSON returned by JsonUtils.getSignJson to the URL start stored in
            // preferences.
            HttpUtils.post_body(url, JsonUtils.getSignJson(json).toString(), new HttpUtils.StringCallback() {
                @Override
                public void onSuccess(final String data) {
                    Gson gson = new Gson();
                    ResultInfo resultInfo = gson.fromJson(data, ResultInfo.class);
                    String error = resultInfo.getDesc();
                    // Only a successful ResultInfo reaches the SDK callback, which is checked for
                    // null before the Billing is built.
                    if (resultInfo.isSuccess()) {
                        if (LinkingSDK.getInstance().getLinkingCallback() != null) {
                            Billing billing = new Billing();
                            billing.setBillType(BillType.GoogleIAB);
                            String orderId = resultInfo.getData();
                            if (StringUtils.isNoEmpty(orderId)) {
                                if (StringUtils.isEquals(orderId, "0")) {

                                }
                            }
                            // onPayFinished receives this billing with status 5 and an LKResult
                            // with code 0.
                            billing.setStatus(5);
                            if (LinkingSDK.getInstance().getLinkingCallback() != null) {
                                LinkingSDK.getInstance().getLinkingCallback().onPayFinished(new LKResult(0, null, null), billing);
                            }

                        }
                    }
                }

                @Override
                public void onFail(int code, Exception exception, String data) {

                }
            });
        } catch (Exception e) {
            // Failures while building the JSON or starting the post are only printed.
            e.printStackTrace();
        }

    }

}
