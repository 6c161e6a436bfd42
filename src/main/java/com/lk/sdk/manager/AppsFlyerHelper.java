/*
 * Builds event payloads for game milestones (level reached, checkpoint, entering the game, role
 * creation, tutorial step) and sends them through DataService. Every reporting method first fills
 * a JSONObject with shared fields: game id, user id when an account exists, channel, sub-channel,
 * device id and device info. It then adds its own fields. A preference flag read on each call
 * picks the route. When the flag is set, DataService receives a positional SLS call and the JSON
 * object is built but not sent. Otherwise the JSON object itself is sent. A single instance is
 * created on first getInstance call, and init stores the activity and computes validAF.
 */
package com.lk.sdk.manager;

import android.app.Activity;

import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.net.DataService;
import com.lk.sdk.ut.AndroidHelper;
import com.lk.sdk.ut.ChannelUtil;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerHelper {
    private static final String TAG = AppsFlyerHelper.class.getSimpleName();

    /**
     * False until init runs; it ends true only when the spot type preference contains "AF" and the
     * app key passes StringUtils.isNoEmpty.
     */
    private boolean validAF = false;


    static AppsFlyerHelper s_Instance = null;
    /**
     * Set by init; the reporting methods do not read it and take the sub-channel from LinkingSDK's
     * mCurrActivity instead.
     */
    Activity m_Activity;
    public static AppsFlyerHelper getInstance() {
        if (s_Instance != null)
            return s_Instance;

        s_Instance = new AppsFlyerHelper();

        return s_Instance;
    }

    public void adView() {
    }

    /**
     * The level goes into the JSON as an int, but the SLS route passes it as a decimal string in
     * the fifth slot, e.g. level 12 becomes "12", with empty strings in the unused slots.
     */
    public void levelAchieved(String serverID, String roleID, String roleName, int level) {
        JSONObject gaParams = new JSONObject();
        // A JSONException stops filling at the failing put; on the non-SLS route the partly filled
        // object is still sent.
        try {
            gaParams.put("app_id", LinkingSDK.getInstance().getGameId());
            // The "user_id" key is left out entirely when no logged-in account is returned, rather
            // than sent as null.
            User user = AccountManager.loginAccount();
            if(user!=null){
                gaParams.put("user_id", user.getId());
            }
            gaParams.put("channel", "android");
            gaParams.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            gaParams.put("device_id", AndroidHelper.getDeviceId());
            gaParams.put("device_info", Utils.collectDeviceInfo());
            gaParams.put("server_id", serverID);
            gaParams.put("role_id", roleID);
            gaParams.put("level", level);
            gaParams.put("role_name", roleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The preference is read on every call, so switching it takes effect on the next event.
        if(LinkingPreferencesUtil.single().spotSLSEnable()) {
            DataService.spotSLS("", serverID, roleID, roleName, String.valueOf(level), "", "");
        }else{
            DataService.spot(gaParams);
        }

    }

    /**
     * The stage key is stored as "stage" in the JSON and passed in the sixth slot of the SLS call.
     */
    public void checkpoint(String serverID, String roleID, String roleName, String key) {
        JSONObject gaParams = new JSONObject();
        try {
            gaParams.put("app_id", LinkingSDK.getInstance().getGameId());
            User user = AccountManager.loginAccount();
            if(user!=null){
                gaParams.put("user_id", user.getId());
            }
            gaParams.put("channel", "android");
            gaParams.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            gaParams.put("device_id", AndroidHelper.getDeviceId());
            gaParams.put("device_info", Utils.collectDeviceInfo());
            gaParams.put("server_id", serverID);
            gaParams.put("role_id", roleID);
            gaParams.put("stage", key);
            gaParams.put("role_name",roleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(LinkingPreferencesUtil.single().spotSLSEnable()) {
            DataService.spotSLS("", serverID, roleID, roleName, "", key, "");
        }else{
            DataService.spot(gaParams);
        }

    }

    public void completeRegistration(String regMethod, String accountID) {
    }

    public void enterGame(boolean success, String serverID, String roleID, String roleName) {
        JSONObject gaParams = new JSONObject();
        try {
            gaParams.put("app_id", LinkingSDK.getInstance().getGameId());
            // Uses AccountManager.loadAccount here, whereas levelAchieved, checkpoint and
            // tutorialCompletion use loginAccount.
            User user = AccountManager.loadAccount();

            if(user!=null){
                gaParams.put("user_id", user.getId());
            }
            gaParams.put("channel", "android");
            gaParams.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            gaParams.put("device_id", AndroidHelper.getDeviceId());
            gaParams.put("device_info", Utils.collectDeviceInfo());
            gaParams.put("server_id", serverID);
            gaParams.put("role_id", roleID);
            gaParams.put("role_name", roleName);
            gaParams.put("enter_game", success);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(LinkingPreferencesUtil.single().spotSLSEnable()) {
            // The boolean becomes a string flag for the SLS call: true gives "1", false gives "0";
            // the JSON keeps it as a boolean under "enter_game".
            DataService.spotSLS((success ?"1":"0"), serverID, roleID, roleName, "", "", "");
        }else{
            DataService.spot(gaParams);
        }
    }

    /**
     * Same payload as enterGame plus "country", but it is sent through the role-create variants of
     * DataService; the success flag is still stored under the "enter_game" key.
     */
    public void roleCreate(boolean success, String serverID, String roleID, String roleName) {
        JSONObject gaParams = new JSONObject();
        try {
            gaParams.put("app_id", LinkingSDK.getInstance().getGameId());
            User user = AccountManager.loadAccount();

            if(user!=null){
                gaParams.put("user_id", user.getId());
            }
            gaParams.put("channel", "android");
            gaParams.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            gaParams.put("device_id", AndroidHelper.getDeviceId());
            gaParams.put("device_info", Utils.collectDeviceInfo());
            gaParams.put("country", DataService.country());
            gaParams.put("server_id", serverID);
            gaParams.put("role_id", roleID);
            gaParams.put("role_name", roleName);
            gaParams.put("enter_game", success);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(LinkingPreferencesUtil.single().spotSLSEnable()) {
            DataService.spotRoleCreateSLS((success ?"1":"0"), serverID, roleID, roleName, "", "", "");
        }else{
            DataService.spotRoleCreate(gaParams);
        }
    }

    /**
     * TH and guide are joined with no separator into "guide_step", e.g. TH "3" and guide "a" give
     * "3a".
     */
    public void tutorialCompletion(String serverID, String roleID, String roleName, String TH, String guide) {
        JSONObject gaParams = new JSONObject();
        try {
            gaParams.put("app_id", LinkingSDK.getInstance().getGameId());
            User user = AccountManager.loginAccount();
            if(user!=null){
                gaParams.put("user_id", user.getId());
            }
            gaParams.put("channel", "android");
            gaParams.put("sub_channel", ChannelUtil.getChannel(LinkingSDK.getInstance().mCurrActivity));
            gaParams.put("device_id", AndroidHelper.getDeviceId());
            gaParams.put("device_info", Utils.collectDeviceInfo());
            gaParams.put("server_id", serverID);
            gaParams.put("role_id", roleID);
            gaParams.put("role_name", roleName);
            gaParams.put("guide_step", TH + guide);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(LinkingPreferencesUtil.single().spotSLSEnable()) {
            // The SLS route sends neither TH nor guide, only "1" in the last slot.
            DataService.spotSLS("", serverID, roleID, roleName, "", "", "1");
        }else{
            DataService.spot(gaParams);
        }
    }

    public void purchase(String roleID,String transactionId) {
    }

    public void share(String method) {
    }

    public void login() {
    }

    public void logEvent(String eventName, Map<String,Object> eventParam) {
    }

    /**
     * The two checks run in this order, so an empty key overrides the spot type, e.g. spot type
     * containing "AF" with appkey "" leaves validAF false.
     */
    public void init(Activity activity, String appkey) {
        m_Activity = activity;
        if (StringUtils.isContains(LinkingPreferencesUtil.single().spotType(), "AF")) {
            validAF = true;
        }
        if (!StringUtils.isNoEmpty(appkey)) {
            validAF = false;
        }
    }
}
