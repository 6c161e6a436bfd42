/*
 * Keeps one MQTT connection for the logged-in user and turns server push events into SDK actions
 * such as account re-checks, dialogs and logout. start reads the broker settings from the stored
 * setting info and builds the client id, then trades the login token for a secret key over HTTP.
 * Only when that request succeeds does connection open the socket, and the connect listener then
 * subscribes to the push topic. The key is kept so startOnResume can reconnect without another
 * request. messageArrived dispatches on the payload's "event" field, mostly by fetching fresh
 * state over HTTP and acting on the result.
 */
package com.lk.sdk.manager;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.lk.common.callback.CommonCallback;
import com.lk.common.callback.OnMultiClickListener;
import com.lk.common.model.AddictionInfo;
import com.lk.common.model.BaseInfo;
import com.lk.common.model.RealNameInfo;
import com.lk.common.model.ResultInfo;
import com.lk.common.model.SettingInfo;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.ui.ConfirmDialog;
import com.lk.sdk.ui.RealNameDialog;
import com.lk.sdk.ui.RestartLoginDialog;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtils;
import com.lk.sdk.ut.ToastUtilss;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class MQTTManager {

    private MqttAndroidClient mqttAndroidClient = null;
    private String clientId;
    /**
     * Defaults until start replaces both with the topics from the stored MQTT settings.
     * subscribeToTopic reads topicSub and publishMessage writes to topicPush.
     */
    private String topicSub = "app-sdk-mqtt-push";
    private String topicPush = "app-sdk-mqtt";
    /**
     * Set by start before any connection attempt. connection reads the server URI, access key and
     * instance id from it, and it can only run after start has set clientId and obtained a key.
     */
    private SettingInfo.Mqtt mqttInfo;
    /**
     * Filled from the mqttToken response and reused by startOnResume. disConnect leaves it set.
     */
    private String secretKey = null;
    /**
     * Mirrors the last connect outcome: true after connect success or connectComplete, false after
     * a connect failure or connectionLost.
     */
    boolean connectState = false;


    private static MQTTManager mMQTTManager;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static MQTTManager getInstance() {
        if (mMQTTManager != null) {
            return mMQTTManager;
        }
        mMQTTManager = new MQTTManager();
        return mMQTTManager;
    }

    /**
     * Needs stored setting info with an MQTT block and a non-null user id, or it returns without
     * connecting. The token request is asynchronous, so the connection opens later in its
     * callback. A null or unsuccessful response opens nothing and stores no key.
     */
    public void start(String userId, String loginToken) {
        // clientId ends with the user id, for example group "G", game "7", user "42" gives
        // "G@@@7@#42". If a different user id is passed, the old client is disconnected, released
        // and dropped so that a new one is built under the new clientId.
        if (StringUtils.isNoEmpty(clientId) && StringUtils.isNoEmpty(userId) && !clientId.endsWith("@#" + userId)) {
            disConnect();
            if (mqttAndroidClient != null)
                mqttAndroidClient.unregisterResources();
            mqttAndroidClient = null;
        }
        // A connected client for the same user makes a repeat call a no-op, so no new key is
        // requested.
        if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
            return;
        }
        if (LinkingPreferencesUtil.single().getSettingInfo() == null || LinkingPreferencesUtil.single().getSettingInfo().getMqtt() == null)
            return;
        if (userId == null)
            return;
        mqttInfo = LinkingPreferencesUtil.single().getSettingInfo().getMqtt();
        // The topics take whatever the settings hold. An empty subscribe topic later makes
        // subscribeToTopic skip the subscription.
        topicSub = mqttInfo.getTopic_subscribe();
        topicPush = mqttInfo.getTopic_push();

        //需要主题和连接码
        clientId = mqttInfo.getGroup().concat("@@@").concat(LinkingSDK.getInstance().getGameId()).concat("@#").concat(userId);


        // On success the returned data becomes the broker password key. It is stored for
        // startOnResume and used at once.
        DataService.mqttToken(loginToken, new HttpRequestCallback<ResultInfo>() {
            @Override
            public void onSuccess(ResultInfo data) {
                if (data != null && data.isSuccess()) {
                    secretKey = data.getData();
                    connection(secretKey);
                }
            }
        });

    }

    /**
     * Reconnects with the stored key without asking the server again, and does nothing before
     * start has obtained a key. connection returns early for a client that is already connected,
     * so repeated resume calls do not open a second connection.
     */
    public void startOnResume() {
        if (StringUtils.isNoEmpty(secretKey)) {
            connection(secretKey);
        }
    }

    /**
     * The parameter shadows the field of the same name and is the value used for the password. The
     * client id is fixed when the client object is built, which is why start drops the client when
     * the user changes.
     */
    private void connection(String secretKey) {
        if (StringUtils.isEmpty(clientId))
            return;

        // An existing but disconnected client is reused and gets a new callback and connect below.
        // Only a null client is rebuilt.
        if (mqttAndroidClient == null) {
            //获取服务器地址
            mqttAndroidClient = new MqttAndroidClient(LinkingSDK.getInstance().mApplication, mqttInfo.getServer_uri(), clientId);
        } else if (mqttAndroidClient.isConnected()) {
            return;
        }

        if (mqttAndroidClient != null) {
            //设置监听
            mqttAndroidClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // connectComplete also fires on the first connect with reconnect false. That
                    // case is left to the connect listener, so the topic is not subscribed twice.
                    connectState = true;
                    // The clean session dropped the subscription, so a reconnect subscribes again.
                    if (reconnect)
                        subscribeToTopic();
                }

                @Override
                public void connectionLost(Throwable cause) {
                    LogUtil.d("mqtt-close", "connectionLost");
                    connectState = false;
                }

                //接收消息
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    if (message == null)
                        return;

                    // The bytes are decoded with the platform default charset, which is UTF-8 on
                    // Android.
                    String payload = new String(message.getPayload());
                    LogUtil.i("mqtt-messageArrived", "topic>>" + topic);
                    LogUtil.i("mqtt-messageArrived", "message>>" + payload);
                    // An empty payload ends handling before parsing. Invalid JSON makes the
                    // JSONObject constructor throw, and the exception leaves this method through
                    // its throws clause.
                    if (!StringUtils.isNoEmpty(payload)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(payload);
                    // Messages without an "event" key, and event names other than the five handled
                    // below, are ignored.
                    if (jsonObject.has("event")) {
                        String publish_event_type = jsonObject.getString("event");

                        if (StringUtils.isEquals(publish_event_type, "real_verify")) {

                            // The push "data" is parsed before the login check so it can be
                            // carried into the async callback as a final copy. Without a "data"
                            // key it stays null.
                            AddictionInfo mAddictionInfo = null;
                            if (jsonObject.has("data"))
                                mAddictionInfo = new Gson().fromJson(jsonObject.getString("data"), AddictionInfo.class);
                            if (!LinkingSDK.getInstance().isLogin())
                                return;
                            AddictionInfo finalMAddictionInfo = mAddictionInfo;
                            DataService.realNameInfo(new HttpRequestCallback<RealNameInfo>() {
                                @Override
                                public void onSuccess(RealNameInfo data) {
                                    User mUser = AccountManager.loginAccount();
                                    if (mUser == null || data == null)
                                        return;
                                    // The fresh real-name record is copied into the logged-in user
                                    // only when its user id matches. A push meant for another
                                    // account therefore leaves this one unchanged.
                                    if (StringUtils.isEquals(mUser.getId(), data.getUser_id())) {

                                        mUser.setReal_name(data.getReal_name());
                                        mUser.setId_card(data.getId_card());
                                        mUser.setAge(data.getAge());
                                        mUser.setReal_verify(data.getReal_verify());
                                        // A failed addiction result from the push goes to
                                        // checkToken, so a code of 2101 ends in logout and the
                                        // restart-login dialog. Otherwise only a real_verify of 0
                                        // reacts, with a toast and a dialog whose button reopens
                                        // real-name entry. Any other value passes silently.
                                        if (finalMAddictionInfo != null && !finalMAddictionInfo.isSuccess()) {
                                            checkToken(finalMAddictionInfo);
                                        } else {
                                            if (data.getReal_verify() == 0) {
                                                ToastUtilss.showShort(LinkingSDK.getInstance().mCurrActivity, "实名认证失败！");
                                                ConfirmDialog confirmDialog =
                                                        new ConfirmDialog(LinkingSDK.getInstance().mCurrActivity,
                                                                "实名信息不匹配，请重新实名！",
                                                                new OnMultiClickListener() {
                                                                    @Override
                                                                    public void onMultiClick(View v) {
                                                                        LinkingSDK.getInstance().toRealName();
                                                                    }
                                                                });
                                                confirmDialog.show();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFail(String message) {

                                }
                            });


                        }//验证结果
                        else if (StringUtils.isEquals(publish_event_type, "anti_addiction")) {
                            if (!LinkingSDK.getInstance().isLogin())
                                return;
                            // Skips when a dialog whose name contains RealNameDialog is on the
                            // dialog stack or the retry dialog is showing, so this check does not
                            // open a second prompt over one the user is already answering.
                            if (DialogStackManager.getInstance().findOneNameContain(RealNameDialog.class.getSimpleName())
                                    || (AddictionManager.getInstance().mAuthRetryDialog != null && AddictionManager.getInstance().mAuthRetryDialog.isShowing()))
                                return;
                            DataService.checkAntiAddiction(new HttpRequestCallback<AddictionInfo>() {
                                @Override
                                public void onSuccess(AddictionInfo data) {
                                    // checkToken ignores both null and successful results, so only
                                    // a failed check leads to any action.
                                    checkToken(data);
                                }

                                @Override
                                public void onFail(String message) {

                                }
                            });
                        } else if (StringUtils.isEquals(publish_event_type, "question_red_dot")) {
                            if (!LinkingSDK.getInstance().isLogin()) {
                                return;
                            }
                            // The view update is posted to the current activity's UI thread. The
                            // boolean under "data" sets whether the red dot shows. A missing or
                            // non-boolean value is caught and only printed.
                            LinkingSDK.getInstance().mCurrActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (LinkingSDK.getInstance().m_dragBtn != null) {
                                        try {
                                            LinkingSDK.getInstance().m_dragBtn.setDotShow(jsonObject.getBoolean("data"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                        } else if (StringUtils.isEquals(publish_event_type, "check_session_token")) {
                            if (!LinkingSDK.getInstance().isLogin()) {
                                return;
                            }
                            DataService.checkSessionToken(new HttpRequestCallback<BaseInfo>() {
                                @Override
                                public void onSuccess(BaseInfo data) {
                                    // Only code 2101 acts: logout, a pause, then the restart-login
                                    // dialog whose button starts a new login, plus a toast.
                                    // Success and other failure codes are ignored.
                                    if (!data.isSuccess()) {
                                        if (StringUtils.isEquals(data.getCode(), "2101")) {//登录过期
                                            LinkingSDK.getInstance().logout();
                                            // Blocks whichever thread runs this callback for 200
                                            // ms between logout and showing the dialog.
                                            SystemClock.sleep(200);
                                            RestartLoginDialog.getInstance(LinkingSDK.getInstance().mCurrActivity).show();
                                            RestartLoginDialog.getInstance(LinkingSDK.getInstance().mCurrActivity).setButtonListener(view -> LinkingSDK.getInstance().login());
                                            ToastUtils.showLongToast("登录失效或账号在其它设备登录");
                                        }
                                    }
                                }

                                @Override
                                public void onFail(String message) {

                                }
                            });

                        } else if (StringUtils.isEquals(publish_event_type, "blocked_account")) {
                            if (!LinkingSDK.getInstance().isLogin()) {
                                return;
                            }
                            LinkingSDK.getInstance().mCurrActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        // Only the account whose id equals the pushed "user_id" is
                                        // affected. The popup's callback logs out and starts a new
                                        // login whatever code it receives. A missing "user_id" or
                                        // "desc" is caught and only printed.
                                        if (StringUtils.isEquals(AccountManager.loginAccount().getId(), jsonObject.getString("user_id"))) {
                                            UIManager.PopupAuthRetryDialog(new CommonCallback() {
                                                @Override
                                                public void callback(int code) {
                                                    LinkingSDK.getInstance().logout();
                                                    LinkingSDK.getInstance().login();
                                                }
                                            }, jsonObject.getString("desc"), false);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                        }
                    }


                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    //ignore
                }

            });

            //创建连接参数
            MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
            //定义连接超时（秒）
            mqttConnectOptions.setConnectionTimeout(5);
            //定义心跳包发送间隔    衡量知否断开的时间包
            mqttConnectOptions.setKeepAliveInterval(90);
            // After a lost connection the client reconnects by itself, and connectComplete then
            // sets connectState true again and resubscribes the topic.
            mqttConnectOptions.setAutomaticReconnect(true);

            // With a clean session the broker keeps no subscription or queued messages for this
            // client id between sessions. Pushes sent while the client is offline are therefore
            // not delivered later.
            mqttConnectOptions.setCleanSession(true);
            try {


                //设置用户名和唯一标识
                if (StringUtils.isEmpty(mqttInfo.getAccessKey()) || StringUtils.isEmpty(mqttInfo.getInstance_id()))
                    return;
                // Without an access key or instance id the method has already returned, leaving
                // the client built but unconnected. For example access key "ak", instance "i1" and
                // key "s" give user name "Token|ak|i1" and password "RW|s".
                mqttConnectOptions.setUserName("Token|" + mqttInfo.getAccessKey() + "|" + mqttInfo.getInstance_id());
                mqttConnectOptions.setPassword(("RW|" + secretKey).toCharArray());
                if (mqttAndroidClient != null && !mqttAndroidClient.isConnected()) {
                    // connect is asynchronous. The topic is subscribed in onSuccess, after the
                    // broker has accepted the connection (and in connectComplete after a reconnect).
                    mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            LogUtil.i("mqtt-connect", "onSuccess=" + clientId);
                            subscribeToTopic();
                            connectState = true;
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Log.e("connect", "onFailure", exception);
                            connectState = false;
                        }
                    });
                }


            } catch (Exception e) {
                // Exceptions from connect are only logged, and connectState keeps its previous
                // value.
                Log.e("connect", "exception", e);
            }
        }

    }

    /**
     * Subscribes topicSub at QoS 1 only when the client is connected and the topic is non-empty,
     * and otherwise does nothing. The result is only logged, and any exception is caught and
     * logged.
     */
    public void subscribeToTopic() {
        try {
            final String[] topicStr = {topicSub};
            int[] Qos = {1};
            if (mqttAndroidClient != null && mqttAndroidClient.isConnected() && StringUtils.isNoEmpty(topicSub))
                mqttAndroidClient.subscribe(topicStr, Qos, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        LogUtil.d("mqtt-subscribe", "success");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.e("subscribe", "failed", exception);
                    }
                });

        } catch (Exception e) {
            LogUtil.e("mqtt-subscribe", "exception" + e);
        }
    }

    /*
    消息发布
     */
    public void publishMessage(String msg) {
        // Sends the text as bytes to topicPush with the MqttMessage default QoS, and does nothing
        // when no client exists. The outcome is only logged, whether or not the client is
        // connected.
        try {

            MqttMessage mqttMessage = new MqttMessage();


            mqttMessage.setPayload(msg.getBytes());
            if (mqttAndroidClient != null)
                mqttAndroidClient.publish(topicPush, mqttMessage, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.w("publish", "success:" + msg);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken,
                                          Throwable exception) {
                        Log.w("publish", "failed:" + msg);
                    }
                });
        } catch (MqttException e) {
            LogUtil.e("mqtt-publish", "exception" + e);
        }
    }

    /**
     * 断开链接
     */

    public void disConnect() {
        // Disconnects only a connected client. The client object, client id and stored key are
        // kept, so startOnResume can later reconnect under the same client id.
        try {
            LogUtil.i("mqtt-断开连接", " " + clientId);
            if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
                mqttAndroidClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or successful info does nothing. Code 2101 logs out and shows the restart-login dialog,
     * and any other failure code goes with its description to AddictionManager. Exceptions are
     * caught so none reach the MQTT or HTTP callback that called this method.
     */
    private void checkToken(AddictionInfo mAddictionInfo) {
        if (mAddictionInfo == null)
            return;
        try {
            if (!mAddictionInfo.isSuccess()) {
                if (StringUtils.isEquals(mAddictionInfo.getCode(), "2101")) {//登录过期
                    LinkingSDK.getInstance().logout();
                    SystemClock.sleep(200);
                    RestartLoginDialog.getInstance(LinkingSDK.getInstance().mCurrActivity).show();
                    RestartLoginDialog.getInstance(LinkingSDK.getInstance().mCurrActivity).setButtonListener(view -> LinkingSDK.getInstance().login());
                    ToastUtils.showLongToast("登录失效或账号在其它设备登录");
                } else {
                    AddictionManager.getInstance().addiction(mAddictionInfo.getCode(), mAddictionInfo.getDesc(), "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
