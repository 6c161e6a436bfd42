/*
 * Starts payments for the SDK by turning a game's order parameters into a signed server order
 * request and passing the returned order number to GooglePayHelper. The JSON-string pay overload
 * copies LKPayInfo fields into the keys the Map overload uses. The Map overload reads the pay
 * types stored in preferences and either creates a Google order directly or shows a PayTypeDialog
 * with the params. payWeb opens WebPayActivity with the order in an Intent bundle, paySub creates
 * a subscription order, and subscribeQuery asks the server whether a product is subscribed. Each
 * server call needs a saved account; without one only a "Not logged in" toast is shown.
 */
package com.lk.sdk.pay;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.lk.common.model.CreatOrderBackInfo;
import com.lk.common.model.LKPayInfo;
import com.lk.common.model.LKResult;
import com.lk.common.model.SubscribeQueryInfo;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.net.HttpUtils;
import com.lk.sdk.ui.PayTypeDialog;
import com.lk.sdk.ui.WebPayActivity;
import com.lk.sdk.ut.JsonUtils;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayHelper {
    private static PayHelper mPayHelper;
    private PayTypeDialog mPayTypeDialog;
    public static PayHelper getInstance() {
        if (mPayHelper == null) {
            mPayHelper = new PayHelper();
        }
        return mPayHelper;
    }

    /**
     * Order is a JSON string that Gson turns into LKPayInfo; its fields are copied into the
     * camelCase keys createOrder reads, and a Google order is created without showing the pay-type
     * dialog.
     */
    public void pay(String Order){
        Gson gson = new Gson();
        LKPayInfo orderInfo = gson.fromJson(Order,LKPayInfo.class);
        Map<String,String> params = new HashMap<>();
        params.put("extra",orderInfo.getExtra());
        params.put("productId",orderInfo.getProductId());
        params.put("orderId",orderInfo.getOrderId());
        params.put("serverId",orderInfo.getServerId());
        params.put("roleId",orderInfo.getRoleId());
        params.put("notifyUrl",orderInfo.getNotifyUrl());
        params.put("productPrice",orderInfo.getProductPrice());
        createOrder(params,"google");
    }

    public void pay(Map<String,String> params){
        // payType is a comma-separated list from preferences: "google" (one entry) or an empty
        // value goes straight to createOrder with "google", while "google,paypal" (two entries)
        // opens the dialog, which receives params for the chosen route.
        String payType = LinkingPreferencesUtil.single().payType();
        if (StringUtils.isNoEmpty(payType)){
            String[] pays = payType.split(",");
            if (pays.length<=1){
                createOrder(params,"google");
            }else {
                mPayTypeDialog = new PayTypeDialog(LinkingSDK.getInstance().mCurrActivity,params);
                mPayTypeDialog.show();
            }
        }else {
            createOrder(params,"google");
        }
    }


    /**
     * Copies params into the snake_case extras that WebPayActivity is started with, launched from
     * the SDK's current activity; a key absent from params becomes a null extra.
     */
    public void payWeb(final Map<String,String> params){
        Intent intent = new Intent(LinkingSDK.getInstance().mCurrActivity, WebPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("product_id", params.get("productId"));
        bundle.putString("cp_order_no", params.get("orderId"));
        bundle.putString("amount", params.get("productPrice"));
        bundle.putString("server_id",params.get("serverId"));
        bundle.putString("role_id", params.get("roleId"));
        bundle.putString("notify_url", params.get("notifyUrl"));
        bundle.putString("extra", params.get("orderId"));
        bundle.putString("product_desc", params.get("productName"));
        intent.putExtras(bundle);
        LinkingSDK.getInstance().mCurrActivity.startActivity(intent);

    }

    /**
     * Builds the same order request as createOrder; on a successful reply it stores the server's
     * order_no in params and starts a subscription purchase (payType 1).
     */
    public void paySub(final Map<String,String> params){
        try {
            // productPrice must parse as a decimal such as "0.99"; a null or non-numeric price
            // throws, which the outer catch logs, and nothing is sent.
            BigDecimal bd = new BigDecimal(params.get("productPrice"));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "google");
            jsonObject.put("product_id", params.get("productId"));
            jsonObject.put("cp_order_no", params.get("orderId"));
            jsonObject.put("amount", bd);
            jsonObject.put("server_id", params.get("serverId"));
            jsonObject.put("role_id", params.get("roleId"));
            jsonObject.put("notify_url", params.get("notifyUrl"));

            // A missing or empty extra is sent as "" so the field is always present in the signed
            // body.
            if (params.containsKey("extra") && StringUtils.isNoEmpty(params.get("extra"))) {
                jsonObject.put("extra", params.get("extra"));

            } else {
                jsonObject.put("extra", "");
            }
            String jsonStr = JsonUtils.getSignJson(jsonObject).toString();
            String url = LinkingPreferencesUtil.single().getUrlStart();
            User user = AccountManager.loadAccount();
            if (user!=null){
                // Posts the signed body with the saved account's token.
                HttpUtils.post_body(url, user.getToken(), jsonStr, new HttpUtils.StringCallback() {
                    @Override
                    public void onSuccess(String data) {
                        Gson gson = new Gson();
                        CreatOrderBackInfo backInfo = gson.fromJson(data, CreatOrderBackInfo.class);
                        try {
                            // isSuccess is called inside try, so a null backInfo or null data,
                            // e.g. from an empty response, is caught and printed instead of
                            // escaping the callback.
                            if (backInfo.isSuccess()) {
                                String orderNo =  backInfo.getData().getOrder_no();
                                // params is changed in place so GooglePayHelper receives the
                                // server order number together with the original fields.
                                params.put("order_no",orderNo);
                                // 1: subscription purchase
                                GooglePayHelper.getInstance().googlePay(params,1);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFail(int code, Exception exception, String data) {

                    }
                });
            }else {
                ToastUtils.showLongToastSafe("Not logged in ");
            }
        }catch (Exception e){
            LogUtil.e("订单参数错误",""+e.getMessage());
        }
    }

    /**
     * Creates a server order from params; after a successful reply with payType "google", the
     * order number is added to params and an in-app purchase (payType 0) starts through
     * GooglePayHelper.
     */
    public void createOrder(final Map<String,String> params, final String payType){
        try {
            // Same price rule as paySub: "0.99" parses, while a null or non-numeric price throws
            // into the final catch and no request is made.
            BigDecimal bd = new BigDecimal(params.get("productPrice"));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "google");
            jsonObject.put("product_id", params.get("productId"));
            jsonObject.put("cp_order_no", params.get("orderId"));
            jsonObject.put("amount", bd);
            jsonObject.put("server_id", params.get("serverId"));
            jsonObject.put("role_id", params.get("roleId"));
            jsonObject.put("notify_url", params.get("notifyUrl"));

            // A missing or empty extra becomes "" so the key is always sent.
            if (params.containsKey("extra") && StringUtils.isNoEmpty(params.get("extra"))) {
                jsonObject.put("extra", params.get("extra"));

            } else {
                jsonObject.put("extra", "");
            }
            String jsonStr = JsonUtils.getSignJson(jsonObject).toString();
            String url = LinkingPreferencesUtil.single().getUrlStart();
            User user = AccountManager.loadAccount();
            if (user!=null){
                HttpUtils.post_body(url, user.getToken(), jsonStr, new HttpUtils.StringCallback() {
                    @Override
                    public void onSuccess(String data) {
                        Gson gson = new Gson();
                        // Gson returns null for an empty body; the try below catches the resulting
                        // exception when isSuccess is called.
                        CreatOrderBackInfo backInfo = gson.fromJson(data, CreatOrderBackInfo.class);
                        try {
                            if (backInfo.isSuccess()) {
                                String orderNo =  backInfo.getData().getOrder_no();
                                params.put("order_no",orderNo);
                                if (StringUtils.isEquals(payType,"google")){
                                    // 0: in-app purchase
                                    GooglePayHelper.getInstance().googlePay(params, 0);
                                }else if (StringUtils.isEquals(payType,"mycard")){

                                }else if (StringUtils.isEquals(payType,"paypal")){

                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFail(int code, Exception exception, String data) {

                    }
                });
            }else {
                ToastUtils.showLongToastSafe("Not logged in ");
            }
        }catch (Exception e){
            // Parameter errors, such as a missing price, end here and are only logged.
            LogUtil.e("订单参数错误",""+e.getMessage());
        }
    }

    /**
     * Posts a signed {type, product_id} body to the stored URL start plus "/pay/subscribe_query".
     * The callback gets LKResult code 0 only when the response reports success with non-null data
     * whose isSubscribe is true. Any other response or a failed request gives code 2, with the
     * same product_id in both cases.
     */
    public void subscribeQuery(final String product_id){
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "google");
            jsonObject.put("product_id", product_id);
            String jsonStr = JsonUtils.getSignJson(jsonObject).toString();
            String url = LinkingPreferencesUtil.single().getUrlStart();
            url = url+"/pay/subscribe_query";
            final User user = AccountManager.loadAccount();
            if (user!=null){
                HttpUtils.post_body(url, user.getToken(), jsonStr, new HttpUtils.StringCallback() {
                    @Override
                    public void onSuccess(String data) {
                        Gson gson = new Gson();
                        SubscribeQueryInfo queryInfo = gson.fromJson(data,SubscribeQueryInfo.class);
                        // Nothing is reported when no SDK callback is registered.
                        if (LinkingSDK.getInstance().linkingCallback!=null){
                            if (queryInfo.isSuccess() && queryInfo.getData()!=null && queryInfo.getData().isSubscribe()){
                                LinkingSDK.getInstance().linkingCallback.onSubscribeQueryFinished(new LKResult(0,null,null),product_id);
                            }else {
                                LinkingSDK.getInstance().linkingCallback.onSubscribeQueryFinished(new LKResult(2,null,null),product_id);
                            }
                        }
                    }
                    @Override
                    public void onFail(int code, Exception exception, String data) {
                        if (LinkingSDK.getInstance().linkingCallback!=null){
                            LinkingSDK.getInstance().linkingCallback.onSubscribeQueryFinished(new LKResult(2,null,null),product_id);
                        }
                    }
                });
            }else {
                // With no saved account, only a toast appears and onSubscribeQueryFinished is not
                // called.
                ToastUtils.showLongToastSafe("Not logged in ");
            }
        }catch (Exception e){
            // JSON or signing errors are logged and no request is made.
            LogUtil.e("订阅查询参数错误",""+e.getMessage());
        }
    }

}
