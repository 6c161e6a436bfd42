/*
 * Builds and sends the SDK's HTTP requests for login, account binding, password reset, real-name
 * checks, avatars, orders, support questions and session checks, plus analytics and error logs
 * whose replies are ignored. Most account methods fill a JSONObject with the same device block
 * (channel, sub_channel from the current activity, device id, device info, os, SDK version), pass
 * it through JsonUtils and post it with HttpUtils.post_body to a path under the base URL from
 * LinkingPreferencesUtil. Reply handlers turn the raw text into a model or a message for the
 * caller's HttpRequestCallback. The login handlers also record the login type in LoginManager, and
 * the token login saves the token and starts MQTTManager. The logging methods share one envelope
 * of topic, source, a one-entry log array and tags. Every method is static, and each reads
 * LinkingSDK, ConfigManager, AccountManager and preferences at call time.
 */
package com.lk.sdk.net;

import android.os.Build;
import android.os.LocaleList;

import com.google.gson.Gson;
import com.lk.common.model.AddictionInfo;
import com.lk.common.model.MyOrderInfo;
import com.lk.common.model.ProblemRecordInfo;
import com.lk.common.model.RealNameInfo;
import com.lk.common.model.ResultInfo;
import com.lk.common.model.ServiceProblemInfo;
import com.lk.common.model.UserDataInfo;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.manager.AddictionManager;
import com.lk.common.model.BaseInfo;
import com.lk.sdk.manager.ConfigManager;
import com.lk.sdk.manager.LoginManager;
import com.lk.sdk.manager.MQTTManager;
import com.lk.sdk.ut.AndroidHelper;
import com.lk.sdk.ut.ChannelUtil;
import com.lk.sdk.ut.JsonUtils;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.SPUtil;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtils;
import com.lk.sdk.ut.Utils;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use it without an instance. Apart from what the handlers
 * write to SPUtil, LoginManager and MQTTManager, nothing is kept between calls.
 */
public class DataService {

    /**
     * Auto-login with a stored token. The token goes to post_body as its own argument next to the
     * body, and the body is built by JsonUtils.getSignJsonAutoLogin rather than getSignJson. On
     * success the caller gets the parsed user, or null when data yields no object.
     */
    public static void loginByToken(String token, final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            String uuid = AndroidHelper.getDeviceId();
            jsonObject.put("channel", "android");
            // sub_channel is read from whatever activity LinkingSDK holds when the request is
            // built, not from a value cached here.
            jsonObject.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("device_id", uuid);
            jsonObject.put("device_info", Utils.collectDeviceInfo());
            jsonObject.put("os", "android");
            jsonObject.put("version", ConfigManager.getInstance().getSDKVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The base URL is read from LinkingPreferencesUtil on every call, so a change there takes
        // effect on the next request.
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/login/auto_login", token, JsonUtils.getSignJsonAutoLogin(jsonObject).toString(), new HttpUtils.StringCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // When a reply has no success key, the caller's callback gets neither
                    // onSuccess nor onFail from this handler.
                    if (object.has("success")) {
                        if (object.getBoolean("success")) {
                            // The login type is recorded before data is parsed, so it is already
                            // Token even if reading data then throws and the caller gets
                            // onFail("").
                            LoginManager.getInstance().setLoginType("Token");
                            // data is read as a string and parsed again by Gson into UserDataInfo.
                            // A missing data key throws JSONException, which ends in onFail("")
                            // below.
                            UserDataInfo userDataInfo = new Gson().fromJson(object.getString("data"), UserDataInfo.class);
                            if (userDataInfo != null && userDataInfo.getUser() != null){
                                // The token is stored per phone number. For example, phone "123"
                                // gives the key SP_LOGIN_PHONE_NUM_TOKEN123. A user with an empty
                                // phone stores nothing.
                                if (StringUtils.isNoEmpty(userDataInfo.getUser().getPhone())) {
                                    SPUtil.getInstance().save("SP_LOGIN_PHONE_NUM_TOKEN" + userDataInfo.getUser().getPhone(), userDataInfo.getUser().getToken());
                                }
                                // MQTT is started only once a user object is present, and it gets
                                // that user's id and token, so a failed or empty reply never
                                // starts it.
                                MQTTManager.getInstance().start(userDataInfo.getUser().getId(), userDataInfo.getUser().getToken());
                            }
                            // A reply whose data parses to null skips the token and MQTT steps but
                            // still reaches onSuccess, with null as the value.
                            callback.onSuccess(userDataInfo != null ? userDataInfo.getUser() : null);
                        } else {
                            if (object.has("code")) {
                                // getString("desc") throws when a failure reply carries a code but
                                // no desc, and the catch below then reports onFail(""). When
                                // addiction(...) returns true, the caller gets an empty message
                                // and hideDialog is not called.
                                if (!AddictionManager.getInstance().addiction(object.getString("code"), object.getString("desc"), response)) {
                                    // 先关闭防沉迷弹窗
                                    AddictionManager.getInstance().hideDialog();
                                    // The three listed codes fail with an empty message. Any other
                                    // code gets the fixed text saying the token is invalid and the
                                    // user should log in again.
                                    if (StringUtils.isEquals(object.getString("code"), "2234") || StringUtils.isEquals(object.getString("code"), "2235") || StringUtils.isEquals(object.getString("code"), "2236")) {
                                        callback.onFail("");
                                    } else {
                                        callback.onFail("token失效，请重新登录");
                                    }
                                } else {
                                    callback.onFail("");
                                }
                            } else {
                                callback.onFail("");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFail("");
                }
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                // Network-level failures drop the HttpUtils code and message, so the caller always
                // gets an empty string here, while most other requests forward msg.
                callback.onFail("");
            }

        });
    }

    /**
     * Requests a code for phone login at /login/phone_login_code. The raw reply text is passed
     * back without checking its success flag, so the caller must parse it.
     */
    public static void getVerifyCode(String phone, final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            String uuid = AndroidHelper.getDeviceId();
            jsonObject.put("channel", "android");
            jsonObject.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("device_id", uuid);
            jsonObject.put("device_info", Utils.collectDeviceInfo());
            jsonObject.put("os", "android");
            jsonObject.put("phone", phone);
            jsonObject.put("version", ConfigManager.getInstance().getSDKVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the result of JsonUtils.getSignJson, as in most account requests, not
        // jsonObject itself.
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/login/phone_login_code", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Sends the same body as getVerifyCode, but to /login/phone_binding_code. The two differ only
     * in the path, so keep their fields in step.
     */
    public static void getVerifyCode2(String phone, final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            String uuid = AndroidHelper.getDeviceId();
            jsonObject.put("channel", "android");
            jsonObject.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("device_id", uuid);
            jsonObject.put("device_info", Utils.collectDeviceInfo());
            jsonObject.put("os", "android");
            jsonObject.put("phone", phone);
            jsonObject.put("version", ConfigManager.getInstance().getSDKVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/login/phone_binding_code", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Phone login by password or by code. pwd and code are each sent only when non-empty: passing
     * both sends both, and passing neither sends just the phone and the device block.
     */
    public static void pwdOrCodeToLogin(String phone, String pwd, String code, final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            String uuid = AndroidHelper.getDeviceId();
            jsonObject.put("channel", "android");
            jsonObject.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("device_id", uuid);
            jsonObject.put("device_info", Utils.collectDeviceInfo());
            jsonObject.put("os", "android");
            jsonObject.put("phone", phone);
            if (StringUtils.isNoEmpty(pwd)) {
                jsonObject.put("pwd", pwd);
            }
            if (StringUtils.isNoEmpty(code)) {
                jsonObject.put("code", code);
            }
            jsonObject.put("version", ConfigManager.getInstance().getSDKVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/login/phone_login", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
                // The login type becomes "Phone" only for a successful reply. The caller gets the
                // raw text and checks its success flag itself.
                try {
                    // optBoolean gives false for a missing or non-boolean success, so such a reply
                    // leaves the login type as it was. A reply that is not JSON at all is printed
                    // and still passed on.
                    if (new JSONObject(response).optBoolean("success")) {
                        LoginManager.getInstance().setLoginType("Phone");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(response);
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Binds a phone through /user/bind. Unlike the login calls it sends no device block. The code
     * goes under the key token, and type Phone selects this kind of binding. With org.json,
     * putting a null value removes the key, so a null pwd leaves pwd out of the body.
     */
    public static void phoneBind(String phone, String pwd, String code, final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("pwd", pwd);
            jsonObject.put("token", code);
            jsonObject.put("type", "Phone");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/user/bind", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Posts to the same /user/bind path as phoneBind. Only the type value WeChat and the single
     * token field tell the two requests apart.
     */
    public static void wxBind(String code, final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", code);
            jsonObject.put("type", "WeChat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/user/bind", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Resets the password at /user/rs/pwd. Unlike pwdOrCodeToLogin, pwd and code are put without
     * an emptiness check, so empty strings are sent as they are. The raw reply goes back for the
     * caller to check.
     */
    public static void retPwd(String phone, String pwd, String code, final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            String uuid = AndroidHelper.getDeviceId();
            jsonObject.put("channel", "android");
            jsonObject.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("device_id", uuid);
            jsonObject.put("device_info", Utils.collectDeviceInfo());
            jsonObject.put("os", "android");
            jsonObject.put("phone", phone);
            jsonObject.put("pwd", pwd);
            jsonObject.put("code", code);
            jsonObject.put("version", ConfigManager.getInstance().getSDKVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/user/rs/pwd", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });

    }

    /**
     * Asks /user/rs/pwd_code for a code, using the same body as getVerifyCode. The raw text goes
     * back unchecked.
     */
    public static void getVerifyCodeUpdatePwd(String phone, final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            String uuid = AndroidHelper.getDeviceId();
            jsonObject.put("channel", "android");
            jsonObject.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("device_id", uuid);
            jsonObject.put("device_info", Utils.collectDeviceInfo());
            jsonObject.put("os", "android");
            jsonObject.put("phone", phone);
            jsonObject.put("version", ConfigManager.getInstance().getSDKVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/user/rs/pwd_code", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });

    }

    /**
     * Guest login keyed only by the device block, posted to /login/direct_login. On success the
     * login type becomes Guest.
     */
    public static void guestLogin(final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            String uuid = AndroidHelper.getDeviceId();
            jsonObject.put("channel", "android");
            jsonObject.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("device_id", uuid);
            jsonObject.put("device_info", Utils.collectDeviceInfo());
            jsonObject.put("os", "android");
            jsonObject.put("version", ConfigManager.getInstance().getSDKVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/login/direct_login", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("success")) {
                        if (object.getBoolean("success")) {
                            LoginManager.getInstance().setLoginType("Guest");
                            UserDataInfo userDataInfo = new Gson().fromJson(object.getString("data"), UserDataInfo.class);
                            // The caller receives only the user part of data; any other fields of
                            // UserDataInfo are not passed on.
                            callback.onSuccess(userDataInfo.getUser());
                        } else {
                            if (object.has("code")) {
                                // When addiction(...) returns false and desc is non-empty, desc is
                                // shown as a short toast here. Whatever happens, the caller then
                                // gets onFail(""), so it should not show its own copy of the
                                // message.
                                if (!AddictionManager.getInstance().addiction(object.getString("code"), object.getString("desc"), response)) {
                                    // 防沉迷相关的错误码不弹提示
                                    if (object.has("desc")) {
                                        if (!StringUtils.isEmpty(object.getString("desc"))) {
                                            // 错误弹窗
                                            ToastUtils.showShortToast(object.getString("desc"));
                                        }
                                    }
                                }
                            }
                            // This line is reached after the toast decision, and also when the
                            // reply has no code key. Every failed reply that has a success key
                            // ends here with an empty message.
                            callback.onFail("");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFail("");
                }
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                // Unlike loginByToken, network failures here forward the HttpUtils message to the
                // caller.
                callback.onFail(msg);
            }

        });
    }

    /**
     * WeChat login. The code argument joins the device block and is sent to /login/we_chat_login.
     * Reply handling matches guestLogin, except that the login type recorded is WeChat.
     */
    public static void loginByWx(String code, final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            String uuid = AndroidHelper.getDeviceId();
            jsonObject.put("channel", "android");
            jsonObject.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("device_id", uuid);
            jsonObject.put("device_info", Utils.collectDeviceInfo());
            jsonObject.put("os", "android");
            jsonObject.put("version", ConfigManager.getInstance().getSDKVersion());
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/login/we_chat_login", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("success")) {
                        if (object.getBoolean("success")) {
                            LoginManager.getInstance().setLoginType("WeChat");
                            // As in guestLogin, data is parsed as a second JSON text, and only its
                            // user is passed on.
                            UserDataInfo userDataInfo = new Gson().fromJson(object.getString("data"), UserDataInfo.class);
                            callback.onSuccess(userDataInfo.getUser());
                        } else {
                            if (object.has("code")) {
                                if (!AddictionManager.getInstance().addiction(object.getString("code"), object.getString("desc"), response)) {
                                    // 防沉迷相关的错误码不弹提示
                                    if (object.has("desc")) {
                                        if (!StringUtils.isEmpty(object.getString("desc"))) {
                                            // 错误弹窗
                                            ToastUtils.showShortToast(object.getString("desc"));
                                        }
                                    }
                                }
                            }
                            callback.onFail("");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFail("");
                }
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Real-name verification with the ID card number and name. user_id is added only when
     * non-empty, so an empty userId sends just the two identity fields.
     */
    public static void realName(String name, String id, String userId, final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id_card", id);
            jsonObject.put("name", name);
            if (StringUtils.isNoEmpty(userId)) {
                jsonObject.put("user_id", userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/user/verify/real_name", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("success")) {
                        if (object.getBoolean("success")) {
                            // On success the caller gets data as a string, not a model. getString
                            // also turns a nested object into its JSON text.
                            callback.onSuccess(object.getString("data"));
                        } else {
                            if (object.has("desc")) {
                                if (!StringUtils.isEmpty(object.getString("desc"))) {
                                    callback.onFail(object.getString("desc"));
                                    // The return stops the empty-message fallback below from also
                                    // running, so the caller sees exactly one onFail.
                                    return;
                                }
                            }
                            callback.onFail("");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFail("");
                }
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Fetches the avatar list with an empty body passed through JsonUtils. The raw reply is stored
     * under head_img_json before it is forwarded, whether or not its success flag is true, so a
     * failed reply also replaces the stored copy.
     */
    public static void headList(final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/config/avatar_list", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {

            @Override
            public void onSuccess(String response) {
                SPUtil.getInstance().save("head_img_json", response);
                callback.onSuccess(response);
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });

    }

    /**
     * Changes the avatar, sending id under the key hi. On success the caller gets the raw reply;
     * on failure it gets desc, or an empty string when desc is missing or empty.
     */
    public static void headUpdate(String id, final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hi", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/user/c/hi",
                JsonUtils.getSignJson(jsonObject).toString(),
                new HttpUtils.StringCallback() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.has("success")) {
                                if (object.getBoolean("success")) {
                                    // Success passes the whole raw reply, not data, so the caller
                                    // re-parses it for any fields it needs.
                                    callback.onSuccess(response);
                                } else {
                                    if (object.has("desc")) {
                                        if (!StringUtils.isEmpty(object.getString("desc"))) {
                                            callback.onFail(object.getString("desc"));
                                            return;
                                        }
                                    }
                                    callback.onFail("");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFail("");
                        }
                    }

                    @Override
                    public void onFail(int code, Exception e, String msg) {
                        callback.onFail(msg);
                    }
                });
    }

    /**
     * Queries /pay/record_query, sending orderType under the key one_month.
     */
    public static void orderList(String orderType, final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("one_month", orderType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/pay/record_query",
                JsonUtils.getSignJson(jsonObject).toString(),
                new HttpUtils.StringCallback() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.has("success")) {
                                if (object.getBoolean("success")) {
                                    // The full reply, not just data, is parsed into MyOrderInfo,
                                    // so that model maps the whole envelope.
                                    MyOrderInfo orderInfo = new Gson().fromJson(response, MyOrderInfo.class);
                                    callback.onSuccess(orderInfo);
                                } else {
                                    if (object.has("desc")) {
                                        if (!StringUtils.isEmpty(object.getString("desc"))) {
                                            callback.onFail(object.getString("desc"));
                                            return;
                                        }
                                    }
                                    callback.onFail("");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFail("");
                        }
                    }

                    @Override
                    public void onFail(int code, Exception e, String msg) {
                        callback.onFail(msg);
                    }
                });
    }

    /**
     * Reads real-name info with an empty body that does not go through JsonUtils.
     */
    public static void realNameInfo(final HttpRequestCallback callback) {
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/user/real_name_info", "", new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("success")) {
                        if (object.getBoolean("success")) {
                            // Unlike orderList, only data is parsed here, so RealNameInfo maps the
                            // inner object.
                            RealNameInfo info = new Gson().fromJson(object.getString("data"), RealNameInfo.class);
                            callback.onSuccess(info);
                        } else {
                            if (object.has("desc")) {
                                if (!StringUtils.isEmpty(object.getString("desc"))) {
                                    callback.onFail(object.getString("desc"));
                                    return;
                                }
                            }
                            callback.onFail("");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    callback.onFail("");
                }
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });

    }

    /**
     * The whole reply is parsed into BaseInfo with no success check, so the caller gets an object
     * for failed replies too and must read its fields to tell them apart.
     */
    public static void checkSessionToken(final HttpRequestCallback callback) {
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/user/check_session_token", "", new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
                BaseInfo baseInfo = new Gson().fromJson(response, BaseInfo.class);
                callback.onSuccess(baseInfo);
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Same pattern as checkSessionToken, with AddictionInfo as the target model and an empty body.
     */
    public static void checkAntiAddiction(final HttpRequestCallback callback) {
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/user/check_anti_addiction", "", new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
                AddictionInfo addictionInfo = new Gson().fromJson(response, AddictionInfo.class);
                callback.onSuccess(addictionInfo);
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Loads /config/question_types. When success is true, the whole reply is parsed into
     * ServiceProblemInfo; failures report desc or an empty string.
     */
    public static void problemList(final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/config/question_types", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("success")) {
                        if (object.getBoolean("success")) {
                            ServiceProblemInfo info = new Gson().fromJson(response, ServiceProblemInfo.class);
                            callback.onSuccess(info);
                        } else {
                            if (object.has("desc")) {
                                if (!StringUtils.isEmpty(object.getString("desc"))) {
                                    callback.onFail(object.getString("desc"));
                                    return;
                                }
                            }
                            callback.onFail("");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    callback.onFail("");
                }
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });

    }

    /**
     * Lists entries from /question/list into ProblemRecordInfo. The full reply is parsed, and
     * failures are handled as in orderList.
     */
    public static void problemRecordList(final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/question/list", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("success")) {
                        if (object.getBoolean("success")) {
                            ProblemRecordInfo info = new Gson().fromJson(response, ProblemRecordInfo.class);
                            callback.onSuccess(info);
                        } else {
                            if (object.has("desc")) {
                                if (!StringUtils.isEmpty(object.getString("desc"))) {
                                    callback.onFail(object.getString("desc"));
                                    return;
                                }
                            }
                            callback.onFail("");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    callback.onFail("");
                }
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });

    }

    /**
     * Posts a single id to /question/read. Network failures forward msg to the callback.
     */
    public static void readReponseInfo(String id, final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/question/read", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });

    }

    /**
     * Posts an empty body through JsonUtils to /user/test_del. This is the only method here that
     * null-checks callback before every call, so it can be called with null.
     */
    public static void deleteAccount(final HttpRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/user/test_del", JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("success")) {
                        if (object.getBoolean("success")) {
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        } else {
                            if (object.has("desc")) {
                                if (!StringUtils.isEmpty(object.getString("desc"))) {
                                    if (callback != null) {
                                        callback.onFail(object.getString("desc"));
                                    }
                                    return;
                                }
                            }
                            if (callback != null) {
                                callback.onFail("");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    if (callback != null) {
                        callback.onFail("");
                    }
                }
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                if (callback != null) {
                    callback.onFail(msg);
                }
            }
        });

    }

    /**
     * Reports role data to the URL from getUrlSpot. The tp value is RoleInfo, and ak comes from
     * ConfigManager. Both the reply and any failure are ignored.
     */
    public static void spot(JSONObject param) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ak", ConfigManager.getInstance().getAK());
            jsonObject.put("tp", "RoleInfo");
            // param is put as a JSONObject, so it is nested inside the body. Compare logSLS, which
            // sends its param as a string.
            jsonObject.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlSpot(), JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(int code, Exception e, String msg) {

            }
        });
    }

    /**
     * Same request as spot, with tp RoleCreate.
     */
    public static void spotRoleCreate(JSONObject param) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ak", ConfigManager.getInstance().getAK());
            jsonObject.put("tp", "RoleCreate");
            jsonObject.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlSpot(), JsonUtils.getSignJson(jsonObject).toString(), new HttpUtils.StringCallback() {

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(int code, Exception e, String msg) {

            }
        });
    }

    /**
     * Requests an MQTT client id and token from /config/mqtt_client_id_token. key is passed as the
     * separate second argument of post_body, as the token is in loginByToken, and the body is
     * empty.
     */
    public static void mqttToken(String key, final HttpRequestCallback callback) {
        HttpUtils.post_body(LinkingPreferencesUtil.single().getUrlStart() + "/config/mqtt_client_id_token", key, "", new HttpUtils.StringCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    // The catch covers any Exception, not just JSONException, so Gson parse errors
                    // on malformed text also end in onFail("").
                    ResultInfo resultInfo = new Gson().fromJson(response, ResultInfo.class);
                    callback.onSuccess(resultInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail("");
                }
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
                callback.onFail(msg);
            }
        });
    }

    /**
     * Sends an error report to a fixed log endpoint, not one taken from preferences. The envelope
     * holds topic linking, source sdk, one log entry with game id, device block, title and
     * content, and tags with a fixed ak, tp error-collection and the game version.
     */
    public static void exceptionRecord(String title, String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("__topic__", "linking");
            jsonObject.put("__source__", "sdk");

            // __logs__ is an array even though exactly one entry is added. The other logging
            // methods below follow the same shape.
            JSONArray array = new JSONArray();
            JSONObject logJson = new JSONObject();
            // Game id and version name are read from LinkingSDK and its current activity when the
            // report is built; nothing is cached.
            logJson.put("app_id", LinkingSDK.getInstance().getGameId());
            logJson.put("channel", "android");
            logJson.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            logJson.put("device_id", AndroidHelper.getDeviceId());
            logJson.put("device_info", Utils.collectDeviceInfo());
            logJson.put("title", title);
            logJson.put("content", content);

            array.put(logJson);
            jsonObject.put("__logs__", array);

            JSONObject tags = new JSONObject();
            tags.put("ak", "linking-sdk");
            tags.put("tp", "error-collection");
            tags.put("game_version", AndroidHelper.getVersionName(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("__tags__", tags);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every log upload in this class sends these two headers with the same values.
        HashMap<String, String> Headers = new HashMap<>();

        Headers.put("x-log-apiversion", "0.6.0");
        Headers.put("x-log-bodyrawsize", "1234");

        // Both reply and failure are ignored, and there is no retry.
        HttpUtils.post_body("http://error-log.example/logstores/error-log/track", jsonObject.toString(), Headers, new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFail(int code, Exception e, String msg) {

            }
        });
    }

    /**
     * Logs an ad event. advertName fills both ad_channel and ad_group, and cate becomes ad_type.
     * pay_user is "1" when LinkingSDK.payUser is true and "2" otherwise.
     */
    public static void logADSLS(String event, String advertName, String cate) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("__topic__", "linking");
            jsonObject.put("__source__", "sdk");

            JSONArray array = new JSONArray();
            JSONObject logJson = new JSONObject();
            logJson.put("app_id", LinkingSDK.getInstance().getGameId());
            logJson.put("channel", "android");
            logJson.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            logJson.put("device_id", AndroidHelper.getDeviceId());
            logJson.put("device_info", Utils.collectDeviceInfo());
            logJson.put("ad_channel", advertName);
            logJson.put("ad_group", advertName);
            logJson.put("ad_type", cate);
            logJson.put("country", country());
            logJson.put("pay_user", LinkingSDK.getInstance().payUser ? "1" : "2");
            // user_id and is_new are added only when AccountManager.loginAccount() is non-null,
            // and is_new is "1" for a new user and "0" otherwise. loginAccount() is called once
            // per use, so it is read up to three times.
            if (AccountManager.loginAccount() != null) {
                logJson.put("user_id", AccountManager.loginAccount().getId());
                logJson.put("is_new", AccountManager.loginAccount().isIs_new_user() ? "1" : "0");
            }
            logJson.put("event", event);
            array.put(logJson);
            jsonObject.put("__logs__", array);

            JSONObject tags = new JSONObject();
            // Unlike exceptionRecord, the tags carry the app's own ak from ConfigManager and the
            // type Ad.
            tags.put("ak", ConfigManager.getInstance().getAK());
            tags.put("tp", "Ad");
            tags.put("game_version", AndroidHelper.getVersionName(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("__tags__", tags);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The target URL comes from getSpotSLS in preferences. All the event logging methods below
        // share it.
        String urlSLS = LinkingPreferencesUtil.single().getSpotSLS();
        HashMap<String, String> Headers = new HashMap<>();
        Headers.put("x-log-apiversion", "0.6.0");
        Headers.put("x-log-bodyrawsize", "1234");
        HttpUtils.post_body(urlSLS, jsonObject.toString(), Headers, new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
            }
        });
    }

    /**
     * Activation event with only the device block and country, no user fields, tagged Activation.
     */
    public static void activationSLS() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("__topic__", "linking");
            jsonObject.put("__source__", "sdk");

            JSONArray array = new JSONArray();
            JSONObject logJson = new JSONObject();
            logJson.put("app_id", LinkingSDK.getInstance().getGameId());
            logJson.put("channel", "android");
            logJson.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            logJson.put("device_id", AndroidHelper.getDeviceId());
            logJson.put("device_info", Utils.collectDeviceInfo());
            logJson.put("country", country());
            array.put(logJson);
            jsonObject.put("__logs__", array);

            JSONObject tags = new JSONObject();
            tags.put("ak", ConfigManager.getInstance().getAK());
            tags.put("tp", "Activation");
            tags.put("game_version", AndroidHelper.getVersionName(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("__tags__", tags);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String urlSLS = LinkingPreferencesUtil.single().getSpotSLS();
        HashMap<String, String> Headers = new HashMap<>();
        Headers.put("x-log-apiversion", "0.6.0");
        Headers.put("x-log-bodyrawsize", "1234");
        HttpUtils.post_body(urlSLS, jsonObject.toString(), Headers, new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
            }
        });
    }

    /**
     * Start-up event with the same body as activationSLS. The two differ only in tp (StartUp
     * here).
     */
    public static void startUpSLS() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("__topic__", "linking");
            jsonObject.put("__source__", "sdk");

            JSONArray array = new JSONArray();
            JSONObject logJson = new JSONObject();
            logJson.put("app_id", LinkingSDK.getInstance().getGameId());
            logJson.put("channel", "android");
            logJson.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            logJson.put("device_id", AndroidHelper.getDeviceId());
            logJson.put("device_info", Utils.collectDeviceInfo());
            logJson.put("country", country());
            array.put(logJson);
            jsonObject.put("__logs__", array);

            JSONObject tags = new JSONObject();
            tags.put("ak", ConfigManager.getInstance().getAK());
            tags.put("tp", "StartUp");
            tags.put("game_version", AndroidHelper.getVersionName(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("__tags__", tags);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String urlSLS = LinkingPreferencesUtil.single().getSpotSLS();
        HashMap<String, String> Headers = new HashMap<>();
        Headers.put("x-log-apiversion", "0.6.0");
        Headers.put("x-log-bodyrawsize", "1234");
        HttpUtils.post_body(urlSLS, jsonObject.toString(), Headers, new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
            }
        });
    }

    /**
     * Generic event log. The event name goes under event. A non-null param is stored as its string
     * form under event_param, so {"a":1} is sent as the text {"a":1} inside the entry, not as a
     * nested object. A null param omits the key.
     */
    public static void logSLS(String event, JSONObject param) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("__topic__", "linking");
            jsonObject.put("__source__", "sdk");

            JSONArray array = new JSONArray();
            JSONObject logJson = new JSONObject();
            logJson.put("app_id", LinkingSDK.getInstance().getGameId());
            logJson.put("channel", "android");
            logJson.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            logJson.put("device_id", AndroidHelper.getDeviceId());
            logJson.put("device_info", Utils.collectDeviceInfo());
            logJson.put("country", country());
            // Same user-field rule as logADSLS, read from loginAccount().
            if (AccountManager.loginAccount() != null) {
                logJson.put("user_id", AccountManager.loginAccount().getId());
                logJson.put("is_new", AccountManager.loginAccount().isIs_new_user() ? "1" : "0");
            }
            logJson.put("event", event);
            if (param != null) {
                logJson.put("event_param", param.toString());
            }
            array.put(logJson);
            jsonObject.put("__logs__", array);

            JSONObject tags = new JSONObject();
            tags.put("ak", ConfigManager.getInstance().getAK());
            tags.put("tp", "Event");
            tags.put("game_version", AndroidHelper.getVersionName(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("__tags__", tags);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String urlSLS = LinkingPreferencesUtil.single().getSpotSLS();
        HashMap<String, String> Headers = new HashMap<>();
        Headers.put("x-log-apiversion", "0.6.0");
        Headers.put("x-log-bodyrawsize", "1234");
        HttpUtils.post_body(urlSLS, jsonObject.toString(), Headers, new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
            }
        });
    }

    /**
     * Role-info event for the log store. It uses the same tp RoleInfo as spot, but sends each role
     * field as its own key in the log entry.
     */
    public static void spotSLS(String enterGame, String serverId, String roleId, String roleName, String level, String stage, String guideStep) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("__topic__", "linking");
            jsonObject.put("__source__", "sdk");

            JSONArray array = new JSONArray();
            JSONObject logJson = new JSONObject();
            logJson.put("app_id", LinkingSDK.getInstance().getGameId());
            logJson.put("channel", "android");
            logJson.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            logJson.put("device_id", AndroidHelper.getDeviceId());
            logJson.put("device_info", Utils.collectDeviceInfo());
            logJson.put("country", country());
            // This method and spotRoleCreateSLS read the user from AccountManager.loadAccount(),
            // while logSLS and logADSLS use loginAccount(). Keep that choice when editing either
            // pair.
            if (AccountManager.loadAccount() != null) {
                logJson.put("user_id", AccountManager.loadAccount().getId());
                logJson.put("is_new", AccountManager.loadAccount().isIs_new_user() ? "1" : "0");
            }
            // Each role field is put as given. With org.json a null value removes the key, so a
            // null argument is left out rather than sent as null.
            logJson.put("enter_game", enterGame);
            logJson.put("server_id", serverId);
            logJson.put("role_id", roleId);
            logJson.put("role_name", roleName);
            logJson.put("level", level);
            logJson.put("stage", stage);
            logJson.put("guide_step", guideStep);
            array.put(logJson);
            jsonObject.put("__logs__", array);

            JSONObject tags = new JSONObject();
            tags.put("ak", ConfigManager.getInstance().getAK());
            tags.put("tp", "RoleInfo");
            tags.put("game_version", AndroidHelper.getVersionName(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("__tags__", tags);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String urlSLS = LinkingPreferencesUtil.single().getSpotSLS();

        HashMap<String, String> Headers = new HashMap<>();
        Headers.put("x-log-apiversion", "0.6.0");
        Headers.put("x-log-bodyrawsize", "1234");

        HttpUtils.post_body(urlSLS, jsonObject.toString(), Headers, new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
            }
        });
    }

    /**
     * Role-creation event with the same fields as spotSLS, tagged RoleCreate.
     */
    public static void spotRoleCreateSLS(String enterGame, String serverId, String roleId, String roleName, String level, String stage, String guideStep) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("__topic__", "linking");
            jsonObject.put("__source__", "sdk");

            JSONArray array = new JSONArray();
            JSONObject logJson = new JSONObject();
            logJson.put("app_id", LinkingSDK.getInstance().getGameId());
            logJson.put("channel", "android");
            logJson.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            logJson.put("device_id", AndroidHelper.getDeviceId());
            logJson.put("device_info", Utils.collectDeviceInfo());
            logJson.put("country", country());
            if (AccountManager.loadAccount() != null) {
                logJson.put("user_id", AccountManager.loadAccount().getId());
                logJson.put("is_new", AccountManager.loadAccount().isIs_new_user() ? "1" : "0");
            }
            // As in spotSLS, the seven role strings are put unchanged, and a null one drops its
            // key.
            logJson.put("enter_game", enterGame);
            logJson.put("server_id", serverId);
            logJson.put("role_id", roleId);
            logJson.put("role_name", roleName);
            logJson.put("level", level);
            logJson.put("stage", stage);
            logJson.put("guide_step", guideStep);
            array.put(logJson);
            jsonObject.put("__logs__", array);

            JSONObject tags = new JSONObject();
            tags.put("ak", ConfigManager.getInstance().getAK());
            tags.put("tp", "RoleCreate");
            tags.put("game_version", AndroidHelper.getVersionName(LinkingSDK.getInstance().mCurrActivity));
            jsonObject.put("__tags__", tags);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String urlSLS = LinkingPreferencesUtil.single().getSpotSLS();

        HashMap<String, String> Headers = new HashMap<>();
        Headers.put("x-log-apiversion", "0.6.0");
        Headers.put("x-log-bodyrawsize", "1234");

        HttpUtils.post_body(urlSLS, jsonObject.toString(), Headers, new HttpUtils.StringCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(int code, Exception e, String msg) {
            }
        });
    }

    /**
     * Returns the country of the device's first preferred locale. From Android N, the first entry
     * of LocaleList.getDefault() is used; older versions fall back to Locale.getDefault().
     */
    public static String country() {
        Locale locale;
        // LocaleList exists only from Android N, so this version check must stay ahead of that
        // call on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // getCountry gives only the region part of the locale, for example US for en-US.
        return locale.getCountry();
    }
}
