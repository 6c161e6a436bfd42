/*
 * Unity activity that bridges the game's script layer and LinkingSDK, and keeps the window
 * fullscreen and immersive. Public methods called from the game post their SDK calls to the UI
 * thread with runOnUiThread. Results come back through the LinkingCallback set in setCallback, the
 * permission and configuration overrides, and a Wi-Fi broadcast receiver. Every result is encoded
 * as a JSON string with callbackType, code and data fields and delivered by unity3dSendMessage.
 * setCallback must run before LinkingSDK init, and the lifecycle overrides forward each event to
 * the SDK singleton.
 */
package com.weltabex.football;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.lk.common.callback.LinkingCallback;
import com.lk.common.model.Billing;
import com.lk.common.model.LKResult;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.ui.FirstConfirmDialog;
import com.lk.sdk.ui.SharedUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    public static final String TAG = "Unity";
    /**
     * Set once in onCreate and unregistered in onDestroy. It stays null if onCreate's try block
     * throws before it is assigned, which is why onDestroy checks it.
     */
    private MyReceiver myReceiver;

    @Override public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only IllegalArgumentException is caught here, so any other exception from the window,
        // receiver or SDK setup still leaves onCreate.
        try{
            Log.v(TAG, "+++ activity created +++");
            // The immersive-sticky flag exists only from KitKat (API 19), so older devices skip
            // both the flags and the listener below.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                //隐藏虚拟按键，并且全屏
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                // 设置监听器，当系统栏重新显示的时候，再把它们隐藏掉，即让虚拟键在该Activity下为常驻不显示状态
                final View decorView = getWindow().getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // When the system clears the fullscreen bit, for example because the user
                        // swiped the bars in (visibility becomes 0), the same flag set is applied
                        // again. While the bit is still set, nothing is done, so the listener does
                        // not loop on its own change.
                        if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }

                    }
                });
            }


            // Short-edges mode lets the window draw into the display cutout area.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//刘海屏全屏显示FLAG
                // The attributes are read, changed and written back, because changing the object
                // without setAttributes would not affect the window.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }

            // The window stays awake for the whole activity. linkingLogin adds the same flag again
            // before each login.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // 注册网络变化广播
            IntentFilter filter = new IntentFilter();
            // Only Wi-Fi state changes are subscribed to. Other connectivity broadcasts do not
            // reach this receiver.
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // The override posts each message to the UI thread and then calls the activity's
            // private unity3dSendMessage. That way a broadcast result reaches the game by the same
            // path as the SDK callbacks.
            myReceiver = new MyReceiver(){
                @Override
                protected void unity3dSendMessage(final String msg){
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.unity3dSendMessage(msg);
                        }
                    });
                }
            };
            // The receiver is registered on the application context, not on this activity, and
            // unregistered in onDestroy.
            getApplicationContext().registerReceiver(myReceiver, filter);

            // The flag defaults to true when it has never been stored, so on the first launch the
            // confirm dialog runs before the SDK is touched. Later launches take the else branch
            // and initialise straight away.
            if( SharedUtil.getBoolean(LinkingSDK.getInstance().getSdkApplication(),"isFirst_Log_In",true)){
                FirstConfirmDialog dialog = new FirstConfirmDialog(this,
                        "",
                        "",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The callback is set before init, so it is already in place when
                                // init reports through onInitFinished. The flag is stored as false
                                // only after the user confirms, so a declined or interrupted first
                                // launch shows the dialog again.
                                MainActivity.this.setCallback();
                                LinkingSDK.getInstance().init(MainActivity.this);
                                SharedUtil.setBoolean(LinkingSDK.getInstance().getSdkApplication(), "isFirst_Log_In",false);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Declining the first-launch dialog closes the activity without
                                // initialising the SDK.
                                finish();
                            }
                        });
                dialog.show();
            }
            else {
                // This path follows the same order as the dialog's confirm path: callback first,
                // then init.
                this.setCallback();
                LinkingSDK.getInstance().init(this);
            }
        }
        catch(IllegalArgumentException e){
            e.printStackTrace();
        }

        // This runs after the try block, so the signature hashes are logged even when the setup
        // above threw IllegalArgumentException.
        getKeyHash(this);
    }

    /**
     * 保存角色信息
     * @param serverId
     * @param roleId
     * @param roleName
     */
    public void roleCreate(final String serverId, final String roleId, final String roleName){
        // Like the other bridge methods, this returns at once. The SDK call runs later on the UI
        // thread, whatever thread the caller is on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinkingSDK.getInstance().roleCreate(true, serverId, roleId, roleName);
            }
        });
    }

    /**
     * 匹灵登录
     */
    public void linkingLogin(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The keep-screen-on flag is added again before login starts. The result returns
                // asynchronously through onLoginFinished.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                LinkingSDK.getInstance().login();
            }
        });
    }

    /**
     * 匹灵登出
     */
    public void linkingLogout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinkingSDK.getInstance().logout();
            }
        });
    }

    /**
     * Gson fills the fields by reflection from JSON keys with the same names. A key missing from
     * the JSON leaves its field null, and linkingPay then puts that null into the payment map.
     */
    class PayInfo{
        String productId;
        String productName;
        String productPrice;
        String roleId;
        String roleName;
        String serverId;
        String serverName;
        String extra;
        String orderId;
        String notifyUrl;
        public String getProductId() {
            return productId;
        }
        public String getProductName() {
            return productName;
        }
        public String getProductPrice() {
            return productPrice;
        }
        public String getRoleId() {
            return roleId;
        }
        public String getRoleName() {
            return roleName;
        }
        public String getServerId() {
            return serverId;
        }
        public String getServerName() {
            return serverName;
        }
        public String getExtra() {
            return extra;
        }
        public String getOrderId() {
            return orderId;
        }
        public String getNotifyUrl() {
            return notifyUrl;
        }
    }

    /**
     * 匹灵支付
     * @param jsonStr
     */
    public void linkingPay(final String jsonStr){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                // Example input {"productId":"p1","productPrice":"0.99"} gives a PayInfo with
                // those two fields set and the other eight null.
                PayInfo payInfo = gson.fromJson(jsonStr, PayInfo.class);
                // The map keys match the PayInfo field names one-to-one. The pay result comes back
                // through onPayFinished as OnLinkingPayDone.
                Map<String, String> map = new HashMap<>();
                map.put("productId", payInfo.getProductId());
                map.put("productName", payInfo.getProductName());
                map.put("productPrice", payInfo.getProductPrice());
                map.put("roleId", payInfo.getRoleId());
                map.put("roleName", payInfo.getRoleName());
                map.put("serverId", payInfo.getServerId());
                map.put("serverName", payInfo.getServerName());
                map.put("extra", payInfo.getExtra());
                map.put("orderId", payInfo.getOrderId());
                map.put("notifyUrl", payInfo.getNotifyUrl());
                LinkingSDK.getInstance().pay(map);
            }
        });
    }

    public void getSkuDetails(){

    }

    /**
     * The type value is passed to adShow unchanged. Reward and full-screen video results arrive as
     * OnLinkingVideoDone through the callbacks in setCallback.
     */
    public void linkingAdShow(final int type){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinkingSDK.getInstance().adShow(type);
            }
        });
    }

    public void linkingShare(String msg, String imageUrl, String type){

    }

    public void linkingLogEvent(final String event){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinkingSDK.getInstance().logEvent(event);
            }
        });
    }

    public void linkingLogEventParam(final String event, final String param){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinkingSDK.getInstance().logEvent(event, param);
            }
        });
    }

    /**
     * 带第三方ID登录
     */
    public void linkingLogin3rd(final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is the single-argument login overload. Its result arrives through the same
                // onLoginFinished callback as linkingLogin.
                LinkingSDK.getInstance().login(id);
            }
        });
    }

    public void nativePushSample(String title, String content, String extra, Calendar calendar, String openUrl){

    }

    /**
     * Builds the envelope shared by all SDK results, for example
     * {"callbackType":"OnLoginDone","code":1} for a cancelled login. A JSONException is printed
     * and the message is dropped.
     */
    private void sendMsg2Unity(final String cbType, int code, JSONObject data){
        try {
            JSONObject msg = new JSONObject();
            msg.put("callbackType", cbType);
            msg.put("code", code);
            // In org.json, putting a null value removes the key. So when data is null, the message
            // has no "data" field at all rather than "data":null.
            msg.put("data", data);

            unity3dSendMessage(msg.toString());
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    private void setCallback(){
        Log.d(TAG, "设置sdk回调");
        // Result codes follow one pattern for login, pay, share and video: 0 success, 1 cancel, 2
        // failure. Init uses 0 for success and 1 for any other result.
        LinkingSDK.getInstance().setCallback(this, new LinkingCallback() {
            @Override
            public void onInitFinished(LKResult result) {
                if(result.isSuccess()){
                    Log.d(TAG,"初始化完成");
                    sendMsg2Unity("OnFinishInit", 0, null);
                }
                else
                {
                    sendMsg2Unity("OnFinishInit", 1, null);
                }
            }

            @Override
            public void onLoginFinished(LKResult result, User user) {
                // Cancel is checked before failure, and each returns early, so user data is read
                // only when the result is neither.
                if(result.isCancel()){
                    sendMsg2Unity("OnLoginDone", 1, null);
                    return;
                }
                if(result.isFailure()){
                    sendMsg2Unity("OnLoginDone", 2, null);
                    return;
                }

                Log.d(TAG, "登录成功");
                try {
                    JSONObject userData = new JSONObject();
                    // Every field is copied from User by its getter. If one put throws
                    // JSONException, no OnLoginDone message is sent for this login.
                    userData.put("token", user.getToken());
                    userData.put("id", user.getId());
                    userData.put("ppid", user.getPpid());
                    userData.put("timestamp", user.getTimestamp());
                    userData.put("verify", user.getVerify());
                    userData.put("is_new_user", user.isIs_new_user());
                    userData.put("login_type", user.getLogin_type());
                    userData.put("isBind", user.isBind());
                    userData.put("isValid", user.isValid());
                    userData.put("third_id", user.getThird_id());
                    userData.put("age", user.getAge());
                    userData.put("gender", user.getGender());
                    userData.put("phone", user.getPhone());
                    userData.put("create_time", user.getCreate_time());

                    sendMsg2Unity("OnLoginDone", 0, userData);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void onLogoutFinished(LKResult result, Object data) {
                // Only a successful logout is reported, and under the lower-case callbackType
                // "onLogoutDone". Failed or cancelled logouts send nothing.
                if(result.isSuccess()){
                    Log.d(TAG,"登出成功");
                    sendMsg2Unity("onLogoutDone", 0, null);
                }
            }

            @Override
            public void onPayFinished(LKResult result, Billing billing) {
                Log.d(TAG, result.toString());
                // The raw result is logged before any branch. Cancel and failure return early with
                // codes 1 and 2 and no billing data.
                if(result.isCancel()){
                    sendMsg2Unity("OnLinkingPayDone", 1, null);
                    return;
                }

                if(result.isFailure()){
                    sendMsg2Unity("OnLinkingPayDone", 2, null);
                    return;
                }

                // The message carries the full Billing record, including its errorCode and
                // errorInfo fields, under code 0.
                try {
                    JSONObject billingData = new JSONObject();
                    billingData.put("productId", billing.getProductId());
                    billingData.put("productName", billing.getProductName());
                    billingData.put("price", billing.getPrice());
                    billingData.put("orderId", billing.getOrderId());
                    billingData.put("isSandbox", billing.getIsSandbox());
                    billingData.put("productType", billing.getProductType());
                    billingData.put("gameRoleId", billing.getGameRoleId());
                    billingData.put("serverId", billing.getServerId());
                    billingData.put("extraData", billing.getExtraData());
                    billingData.put("tdpOrderId", billing.getTdpOrderId());
                    billingData.put("iabOrderId", billing.getIabOrderId());
                    billingData.put("timestamp", billing.getTimestamp());
                    billingData.put("currency", billing.getCurrency());
                    billingData.put("cparam", billing.getCparam());
                    billingData.put("spid", billing.getSpid());
                    billingData.put("errorCode", billing.getErrorCode());
                    billingData.put("errorInfo", billing.getErrorInfo());

                    sendMsg2Unity("OnLinkingPayDone", 0, billingData);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void onShareFinished(LKResult result) {
                if(result.isCancel()){
                    sendMsg2Unity("OnLinkingShareDone", 1, null);
                    return;
                }
                if(result.isFailure()){
                    sendMsg2Unity("OnLinkingShareDone", 2, null);
                    return;
                }
                sendMsg2Unity("OnLinkingShareDone", 0, null);
            }

            @Override
            public void onRewardVideoPlayFinished(LKResult result) {
                // Success, failure and cancel are tested in that order. A result that matches none
                // of them sends no message. Reward video and full-screen video share the
                // callbackType OnLinkingVideoDone, so the game cannot tell them apart from the
                // message.
                if(result.isSuccess()){
                    Log.d(TAG,"奖励视频 成功");
                    sendMsg2Unity("OnLinkingVideoDone", 0, null);
                }
                else if(result.isFailure()){
                    Log.d(TAG,"奖励视频 失败");
                    sendMsg2Unity("OnLinkingVideoDone", 2, null);
                }
                else if(result.isCancel()){
                    Log.d(TAG,"奖励视频 被取消");
                    sendMsg2Unity("OnLinkingVideoDone", 1, null);
                }
            }

            // This handler and onInterstitialPlayFinished only log, so no message reaches the game
            // for these ad types.
            public void onOfferWallAdFinished(LKResult result, int offerWallId, int reward){
                Log.d(TAG,"offerWall广告 回调处理");
            }

            @Override
            public void onFullScreenVideoFinished(LKResult result){
                if(result.isSuccess()){
                    Log.d(TAG,"fullScreenVideo 成功");
                    sendMsg2Unity("OnLinkingVideoDone", 0, null);
                }
                else if(result.isFailure()){
                    Log.d(TAG,"fullScreenVideo 失败");
                    sendMsg2Unity("OnLinkingVideoDone", 2, null);
                }
                else if(result.isCancel()){
                    Log.d(TAG,"fullScreenVideo 被取消");
                    sendMsg2Unity("OnLinkingVideoDone", 1, null);
                }
            }

            @Override
            public void onInterstitialPlayFinished(LKResult result){
                Log.d(TAG,"插屏广告 回调处理");
            }
        });
    }

    // 输出每个签名证书的 SHA 哈希（Base64）
    public static void getKeyHash(Context context) {
        // Each signing certificate is hashed on its own with a fresh MessageDigest, so an app with
        // two signatures logs two lines. MessageDigest "SHA" is SHA-1, and its 20-byte digest is
        // logged as Base64. Any exception, such as a missing package or algorithm, is swallowed
        // and nothing is logged.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {

        }
    }

    private void unity3dSendMessage(String message){
        try {
            // UnitySendMessage calls the method OnSdkMsgCallback on the GameObject named
            // "[GameManager]" and passes the JSON string. Only IllegalArgumentException is caught.
            UnityPlayer.UnitySendMessage("[GameManager]", "OnSdkMsgCallback", message);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * Storage read and write permissions are requested one at a time. Each may open its own system
     * prompt, and each result arrives through onRequestPermissionsResult with request code 1.
     */
    private void initPermission() {
        checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        checkAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 检查是否有权限，如果没有，申请权限
     * @param permission
     */
    public void checkAndRequestPermission(String permission) {
        // From Marshmallow (API 23) the platform check is used directly. Older versions go through
        // the support library's PermissionChecker. A request is made only when the permission is
        // not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //如果6.0或者更高版本，使用原生权限检测请求
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is fixed. onRequestPermissionsResult passes it on to the SDK and
                // logs it, but it is not used to tell requests apart.
                requestPermissions(new String[]{permission},1);
            }
        } else {
            //低版本使用support.v4的兼容库来检查权限和请求
            if (PermissionChecker.checkSelfPermission( this,permission) != PermissionChecker.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions( this,new String[]{permission},1);
            }
        }
    }

    /**
     * Returns the platform result code as it is. PERMISSION_GRANTED is 0 and a denial is negative,
     * so the caller compares against those constants.
     */
    public int checkPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //如果6.0或者更高版本，使用原生权限检测请求
           return checkSelfPermission(permission);
        } else {
            //低版本使用support.v4的兼容库来检查权限和请求
            return PermissionChecker.checkSelfPermission( this,permission);
        }
    }

    // 添加通知功能
    public void PushMessage(String title, String content, String openUrl, long timestamp){
        // The five-argument overload is called with an empty package name.
        PushMessage(title, content, openUrl, timestamp, "");
    }
    public void PushMessage(String title, String content, String openUrl, long timestamp, String openPackageName){
        Log.d(TAG,"PushMessage");

        long notifyTime = 0;
        // timestamp is an offset in seconds, not an absolute time. A value of 60 gives the current
        // time in milliseconds plus 60,000, one minute ahead. The multiplication is done in long,
        // so large offsets do not wrap at int range.
        notifyTime = Calendar.getInstance().getTimeInMillis() + timestamp * 1000;
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(notifyTime);
        // The computed Calendar is handed to nativePushSample. The log line then prints the target
        // time in the default locale format together with the offset in seconds.
        nativePushSample(title,content,openUrl,todayCalendar, openPackageName);
        Log.d(TAG,String.format("native msg will show at: %s(%d 秒后)", DateFormat.getDateTimeInstance().format(todayCalendar.getTime()), timestamp));
    }
    public void PushMessageRepeat( String title, String content, String openUrl, int hours, int minutes, String packageName){

    }
    public void clearAllPush(){

    }

    // 获取内存
    public int GetMemoryInUse(){
        // Returns 0 if the lookup throws. Otherwise it returns the total PSS of this process,
        // which Debug.MemoryInfo reports in kilobytes.
        int memorySize = 0;
        try{
            int myPid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo memoryInfo = am.getProcessMemoryInfo(new int[]{myPid})[0];

            memorySize = memoryInfo.getTotalPss();
        }
        catch(Exception e){
            Log.v(TAG, e.getLocalizedMessage());
        }
        return memorySize;
    }

    // 刷新UI
    public void RefreshUI(){
        // Only a new layout pass is requested. The layout runs later on the UI thread, not inside
        // this call.
        this.getWindow().getDecorView().requestLayout();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SDK receives the permission result before the game is told about it.
        LinkingSDK.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);

        JSONArray data = new JSONArray();

        // Each requested permission and its grant code are paired by index. Example: one granted
        // storage permission gives data
        // [{"permission":"android.permission.READ_EXTERNAL_STORAGE","result":0}].
        for(int i = 0; i < permissions.length; i++){
            Log.d(TAG, "requestCode: " + requestCode + " onRequestPermissionsResult: " + permissions[i] + " result: " + grantResults[i]);
            try{
                JSONObject jData = new JSONObject();
                jData.put("permission", permissions[i]);
                jData.put("result", grantResults[i]);

                data.put(jData);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        try {
            JSONObject unityJson = new JSONObject();
            unityJson.put("callbackType", "OnRequestPermissionsResult");
            // Code is always 1 here, whatever the grant results. The game reads the outcome from
            // each entry's result field.
            unityJson.put("code", 1);
            unityJson.put("data", data);

            unity3dSendMessage(unityJson.toString());
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * These lifecycle overrides call super first and then forward the event to the SDK singleton.
     * onRestart and onSaveInstanceState forward nothing.
     */
    @Override
    protected void onPause(){
        super.onPause();
        LinkingSDK.getInstance().onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        LinkingSDK.getInstance().onResume();
    }

    @Override
    protected void onStart(){
        super.onStart();
        LinkingSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onStop(){
        super.onStop();
        LinkingSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy(){
        // The destroy is logged only when the activity is really finishing, not when it is
        // destroyed for a configuration change.
        if(isFinishing()){
            Log.i(TAG, "application onDestroy");
        }
        LinkingSDK.getInstance().onDestroy();
        // The receiver is unregistered through the application context, the same context it was
        // registered on.
        if (myReceiver != null) {
            getApplicationContext().unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent){
        super.onNewIntent(newIntent);
        LinkingSDK.getInstance().onNewIntent(newIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The activity itself is passed along with the result, so the SDK can handle results of
        // activities it started from here.
        LinkingSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again each time the window gains focus, for example after a
        // dialog or another app covered it. Losing focus leaves the flags unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    // 屏幕横竖屏切换调用
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The SDK is notified first. Then a layout pass is requested, and then the game receives
        // the new size.
        LinkingSDK.getInstance().onConfigurationChanged(newConfig);
        Log.i(TAG, "newConfig.screenHeightDp:" + newConfig.screenHeightDp + ", newConfig.screenWidthDp" + newConfig.screenWidthDp);
        RefreshUI();

        try{
            WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics display = new DisplayMetrics();

            // The size is read from the default display's metrics in pixels, not from newConfig,
            // whose width and height are in dp.
            windowManager.getDefaultDisplay().getMetrics(display);
            int width = display.widthPixels; // 宽度（PX）
            int height = display.heightPixels; // 高度（PX）

            JSONObject jObj = new JSONObject();
            JSONObject unityJson = new JSONObject();
            try {
                jObj.put("width", width);
                jObj.put("height", height);

                unityJson.put("callbackType", "OnScreenResolutionChanged");
                unityJson.put("code", 1);
                unityJson.put("data", jObj);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

            // The message is sent even if a JSON put failed above, in which case the game may
            // receive a partial or empty object.
            unity3dSendMessage(unityJson.toString());
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The default back handling runs before the SDK is notified. With default handling this
        // can already be finishing the activity when the SDK sees the event.
        super.onBackPressed();
        LinkingSDK.getInstance().onBackPressed();
    }

}
