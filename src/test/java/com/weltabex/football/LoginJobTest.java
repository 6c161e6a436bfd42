/*
 * Runs each login route through taps and typed text: phone code, password with reset, guest,
 * WeChat code and third-party id. It then checks Unity's OnLoginDone, the saved account, toasts
 * and the MQTT link. The dialog routes first meet the agreement checkbox refusal. phoneCodeLogin
 * creates a phone account and leaves its activity in the field for the password test to reuse. The
 * real-name tests turn the config on, so the ID dialog must be passed before Unity hears of the
 * login.
 */
package com.weltabex.football;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.linking.android.sdk.R;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.manager.MQTTManager;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.stub.server.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login and logout as Unity asks for them: LoginDialog, AutoLoginDialog, RealNameDialog, the server. */
public class LoginJobTest extends JobTestBase {
    private static final String PHONE = "13800000001";
    /**
     * Set by each test's launch so that helpers and later steps use the same activity.
     */
    private MainActivity activity;

    /** The text of the last toast, plain or the SDK's own view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // SDK toasts carry a custom view with a message id, and their text is read from that view;
        // otherwise the shadow's plain toast text is used.
        View m = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.message);
        return m != null ? ((TextView) m).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static void tapLogin() {
        // Settles before and after the tap so the dialog is ready and the server's reply has
        // arrived before the toast is read.
        settle(300);
        tap("btn_login_phone");
        settle(500);
    }

    private static boolean mqttConnected() {
        // Reads MQTTManager's private client field; null means no connection was ever made.
        MqttAndroidClient c = ReflectionHelpers.getField(MQTTManager.getInstance(), "mqttAndroidClient");
        return c != null && c.isConnected();
    }

    /** A new phone account by SMS code, with the refusals met on the way. */
    private JSONObject phoneCodeLogin() {
        activity = launchInitialised();
        activity.linkingLogin();
        settle(300);
        tapLogin();
        // Without the agreement ticked, the login button only toasts. The refusals below follow in
        // the order shown: agreement, missing code, bad phone number on send.
        assertEquals(activity.getString(R.string.lk_login_checkd_agreement), toast());
        tap("checkBoxRegister");
        tapLogin();
        assertEquals("请输入验证码", toast());
        tap("tv_code_send");
        assertEquals("请输入正确的手机号", toast());
        type("lk_et_phone_login_dialog", PHONE);
        tap("tv_code_send");
        settle(800);
        type("lk_et_code_login_dialog", StandInServer.smsCode(PHONE));
        type("lk_et_phone_pwd_login_dialog", "pw1");
        tapLogin();
        return unity("OnLoginDone");
    }

    @Test
    public void phoneCodeLoginReachesUnityShowsFloatButtonAndNextLoginIsByToken() throws Exception {
        // An mqtt config is set so that the login opens a connection, which the test waits for
        // below.
        StandInServer.setConfig("mqtt", StandInServer.mqttConfig(false));
        JSONObject msg = phoneCodeLogin();
        assertEquals(0, msg.getInt("code"));
        JSONObject data = msg.getJSONObject("data");
        Object token = StandInServer.user(data.getString("id")).get("token");
        assertEquals(token, data.getString("token"));
        assertEquals("Phone", data.getString("login_type"));
        assertEquals(PHONE, data.getString("phone"));
        assertTrue(data.getBoolean("isBind"));
        assertNotNull(LinkingSDK.getInstance().m_dragBtn);
        assertEquals(data.getString("id"), AccountManager.loadAccount().getId());
        // Polls up to 60 times at 100 ms, about 6 s, for the connection.
        for (int i = 0; i < 60 && !mqttConnected(); i++) {
            settle(100);
        }
        assertTrue(mqttConnected());

        // With a saved account, the second login goes through the auto-login dialog, which shows
        // the phone as nickname and reuses the same token.
        activity.linkingLogin();
        settle(300);
        assertTrue(topTexts(), topTexts().contains("lk_tv_nickname_auto_login_dialog: " + PHONE));
        msg = unity("OnLoginDone");
        assertEquals(0, msg.getInt("code"));
        assertEquals(token, msg.getJSONObject("data").getString("token"));
        assertFalse(msg.getJSONObject("data").getBoolean("is_new_user"));

        // Logout clears the saved account, drops the float button and disconnects MQTT.
        activity.linkingLogout();
        settle(300);
        assertEquals(0, unity("onLogoutDone").getInt("code"));
        assertNull(AccountManager.loadAccount());
        assertNull(LinkingSDK.getInstance().m_dragBtn);
        assertFalse(mqttConnected());
    }

    @Test
    public void passwordLoginAndForgotPassword() throws Exception {
        String id = phoneCodeLogin().getJSONObject("data").getString("id");
        activity.linkingLogout();
        settle(300);
        activity.linkingLogin();
        settle(300);
        tap("checkBoxRegister");
        // This checkbox switches the dialog to password mode, where the code field takes the
        // password.
        tap("lk_cb_pwd_code_check");
        type("lk_et_code_login_dialog", "");
        tapLogin();
        assertEquals("请输入密码", toast());
        type("lk_et_code_login_dialog", "wrong");
        tapLogin();
        assertEquals("密码错误", toast());

        // In password mode, the send-code view opens the reset page instead of sending a code.
        tap("tv_code_send");
        assertTrue(topTexts(), topTexts().contains("找回密码"));
        tap("tv_code_send");
        settle(800);
        // A leading 9 makes the code wrong, so the server's refusal is seen before the right code
        // is typed.
        type("lk_et_code_login_dialog", "9" + StandInServer.smsCode(PHONE));
        type("lk_et_phone_pwd_login_dialog", "pw2");
        type("lk_et_phone_pwd_login_dialog2", "pw2");
        tapLogin();
        assertEquals("验证码错误", toast());
        type("lk_et_code_login_dialog", StandInServer.smsCode(PHONE));
        tapLogin();
        assertEquals("重置密码成功", toast());
        // Back on the login page, the code field holds the password again, now the new one.
        type("lk_et_code_login_dialog", "pw2");
        tapLogin();
        JSONObject msg = unity("OnLoginDone");
        assertEquals(0, msg.getInt("code"));
        assertEquals(id, msg.getJSONObject("data").getString("id"));
    }

    @Test
    public void guestLoginNeedsTheAgreement() throws Exception {
        activity = launchInitialised();
        activity.linkingLogin();
        settle(300);
        tap("com_fireflygames_signin_with_guest");
        settle(500);
        assertEquals(activity.getString(R.string.lk_login_checkd_agreement), toast());
        tap("checkBoxRegister");
        tap("com_fireflygames_signin_with_guest");
        JSONObject data = unity("OnLoginDone").getJSONObject("data");
        assertEquals("Guest", data.getString("login_type"));
        assertFalse(data.getBoolean("isBind"));
    }

    /** With no auth_config each agreement link still opens the agreement dialog, with no page to load. */
    @Test
    public void agreementLinksOpenWithNoAuthConfig() {
        // With auth_config removed, the spans must still open the license dialog, and its OK
        // button closes it again.
        StandInServer.setConfig("auth_config", null);
        activity = launch();
        // Opens links 0 and 1 of the first-launch tips, then links 1 and 3 of the login page's
        // agreement text. The indices count the text's ClickableSpans.
        for (int link : new int[]{0, 1}) {
            openLink("tv_first_dlg_info_tips", link);
        }
        tap("tv_id_card_info_tips_confirm_gm");
        unity("OnFinishInit");
        activity.linkingLogin();
        settle(300);
        for (int link : new int[]{1, 3}) {
            openLink("com_fireflygames_text_agreement", link);
        }
        assertTrue(topTexts(), topTexts().contains("手机号登录"));
    }

    private static void openLink(String id, int link) {
        // Clicks the span itself, since a plain click on the TextView names no particular link.
        TextView v = (TextView) find(id);
        ((Spanned) v.getText()).getSpans(0, v.length(), ClickableSpan.class)[link].onClick(v);
        settle(100);
        // Each opened dialog is dismissed with its OK so the next find sees the view beneath it.
        tap("com_fireflygames_license_ok");
    }

    @Test
    public void weChatNotInstalledThenItsCodeLogsIn() throws Exception {
        activity = launchInitialised();
        activity.linkingLogin();
        settle(300);
        tap("checkBoxRegister");
        tap("com_lk_signin_with_wx");
        settle(300);
        // Robolectric has no WeChat client installed, so the tap only toasts; setWxLoginCode then
        // delivers a code as WeChat's callback would.
        assertEquals("您的设备未安装微信客户端", toast());
        LinkingSDK.getInstance().setWxLoginCode("c1");
        JSONObject msg = unity("OnLoginDone");
        assertEquals(0, msg.getInt("code"));
        assertEquals("WeChat", msg.getJSONObject("data").getString("login_type"));
        assertEquals("wx_c1", msg.getJSONObject("data").getString("third_id"));

        StandInServer.setAccountState(msg.getJSONObject("data").getString("id"), "2310", "封禁测试");
        // The one-element array lets the anonymous callback hand its message out; it is polled for
        // up to 5 s.
        String[] failed = {null};
        // Called directly to see the callback: onFail receives an empty string while the server's
        // message is shown as a toast.
        DataService.loginByWx("c1", new HttpRequestCallback<User>() {
            @Override
            public void onFail(String m) {
                failed[0] = m;
            }
        });
        for (int i = 0; i < 50 && failed[0] == null; i++) {
            settle(100);
        }
        assertEquals("", failed[0]);
        assertEquals("封禁测试", toast());
    }

    @Test
    public void realNameSwitchForcesRealNameBeforeTheCallback() throws Exception {
        StandInServer.setConfig("real_name_switch", true);
        activity = launchInitialised();
        activity.linkingLogin();
        settle(300);
        tap("checkBoxRegister");
        tap("com_fireflygames_signin_with_guest");
        // Guest login now stops at the real-name dialog, and Unity gets no OnLoginDone until that
        // dialog is passed.
        settle(1500);
        assertTrue(topTexts(), topTexts().contains("jz_btn_real_confirm"));
        assertFalse(UnityPlayer.messages.toString(), UnityPlayer.messages.toString().contains("OnLoginDone"));
        type("jz_et_real_name", "张三");
        // A 13-digit number fails the client's ID check first, then an 18-digit one passes.
        type("jz_et_identity_num", "1101011990010");
        tap("jz_btn_real_confirm");
        assertEquals("请输入正确的身份证号", toast());
        type("jz_et_identity_num", "110101199001011234");
        tap("jz_btn_real_confirm");
        JSONObject data = unity("OnLoginDone").getJSONObject("data");
        assertEquals("110101199001011234", AccountManager.loginAccount().getId_card());
        // age arrives as a string, and for this ID it is adult, so no minor's notice follows the
        // callback.
        assertTrue(Integer.parseInt(data.getString("age")) >= 18);
        assertFalse(topTexts(), topTexts().contains("未成年"));
    }

    @Test
    public void thirdPartyIdLoginOfAMinorGetsTheMinorsNotice() throws Exception {
        StandInServer.setConfig("real_name_switch", true);
        activity = launchInitialised();
        // linkingLogin3rd logs in by an id the game supplies, with no login dialog, and goes
        // straight to real-name.
        activity.linkingLogin3rd("kid42");
        settle(1500);
        type("jz_et_real_name", "李四");
        // With a minor's ID the login still reaches Unity, and the minor's notice opens
        // afterwards.
        type("jz_et_identity_num", "110101201501011234");
        tap("jz_btn_real_confirm");
        JSONObject data = unity("OnLoginDone").getJSONObject("data");
        assertEquals("kid42", data.getString("third_id"));
        settle(300);
        assertTrue(topTexts(), topTexts().contains("您目前为未成年人账号"));
    }
}
