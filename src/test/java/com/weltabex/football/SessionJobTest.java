/*
 * Drives session checks after a guest login against StandInServer. In polling mode, tick runs the
 * check_token TimerTask on demand. In MQTT mode, server-side state changes arrive as pushes once
 * connected reports a connected, subscribed client. login keeps the ActivityController in game so
 * tests can pause, stop, resume or replace the activity, and shows and connected poll with settle
 * against a wall-clock deadline. Account state codes set on StandInServer choose the dialog
 * expected: 2310 a block with retry, 2101 restart login, 2234 real name, 2236 time used up.
 */
package com.weltabex.football;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.MQTTManager;
import com.lk.stub.host.HostRun;
import com.lk.stub.server.StandInServer;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.TimerTask;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Session check (check_token timer or MQTT pushes) and anti-addiction after a guest login. */
public class SessionJobTest extends JobTestBase {
    /**
     * Controller of the activity under test; login sets it, and one test replaces it with a new
     * activity.
     */
    private ActivityController<MainActivity> game;

    /** The SDK's timer thread and MQTT connection outlive the test's singletons: end them. */
    /** Launch, accept the first-launch dialog, log in as a guest; returns the account id. */
    private String login(String checkTime, boolean mqtt) {
        // check_time, the MQTT config and the service binding are all set before the activity is
        // built, so the launch uses them.
        StandInServer.setConfig("auth_config.check_time", checkTime);
        if (mqtt) {
            StandInServer.setConfig("mqtt", StandInServer.mqttConfig(true));
            HostRun.bindMqttService();
        }
        game = Robolectric.buildActivity(MainActivity.class).setup();
        settle(200);
        tap("tv_id_card_info_tips_confirm_gm");
        unity("OnFinishInit");
        game.get().linkingLogin();
        settle(300);
        tap("checkBoxRegister");
        tap("com_fireflygames_signin_with_guest");
        // optString gives an empty id if data has none.
        return unity("OnLoginDone").optJSONObject("data").optString("id");
    }

    /** Runs the check_token timer's task once, as its java.util.Timer does every check_time seconds. */
    private static void tick() {
        // Runs the task on the test thread, then settles 600 ms for its request and any dialog.
        // With MQTT the field is null, as mqttConnectsAndHandlesPushedEvents asserts, so only
        // polling tests call tick.
        ReflectionHelpers.<TimerTask>getField(LinkingSDK.getInstance(), "mTimerTask").run();
        settle(600);
    }

    /** Waits up to ms for the top window to show text. */
    private static boolean shows(String text, long ms) {
        long end = System.currentTimeMillis() + ms;
        // The do-while settles at least once even when ms is 0, and the check after the loop still
        // counts text that appeared at the deadline; ms 1500 gives about 15 settles.
        do {
            settle(100);
        } while (!topTexts().contains(text) && System.currentTimeMillis() < end);
        return topTexts().contains(text);
    }

    /** Waits up to 5 s for MQTTManager's client to be connected to the broker, then for its subscription. */
    private static void connected() {
        long end = System.currentTimeMillis() + 5000;
        MqttAndroidClient client;
        do {
            settle(100);
            // Read again each round because the client may only be created after login.
            client = ReflectionHelpers.getField(MQTTManager.getInstance(), "mqttAndroidClient");
        } while ((client == null || !client.isConnected()) && System.currentTimeMillis() < end);
        assertTrue("MQTT connected", client != null && client.isConnected());
        // The extra second covers the subscription, which isConnected does not report.
        settle(1000);
    }

    @Test
    public void timerPostsEveryCheckTimeInForegroundAnd2310ShowsRetryPopup() {
        // With check_time 11 s, each 12 s wait spans one full period.
        String id = login("11", false);
        StandInServer.setAccountState(id, "2310", "封禁测试");
        // While stopped, no check may run, so the 2310 notice must stay away for 12 s; after
        // resume it must appear.
        game.pause().stop();
        assertFalse("no check in the background", shows("封禁测试", 12000));
        game.restart().start().resume();
        assertTrue(shows("封禁测试", 12000));
        // State is cleared before retrying, so the next login is not blocked again.
        StandInServer.setAccountState(id, null, null);
        tap("dialog_retry_ok");
        unity("onLogoutDone");
        assertTrue("logged in again: the login page", shows("其他登录方式", 2000));
    }

    @Test
    public void sessionEnded2101LogsOutAndRestartDialogLogsInAgain() {
        // check_time 600 keeps the timer from firing during the test, so only tick triggers
        // checks.
        StandInServer.setAccountState(login("600", false), "2101", null);
        tick();
        unity("onLogoutDone");
        tap("tv_restart_login");
        assertTrue(shows("其他登录方式", 2000));
    }

    @Test
    public void restartDialogOpensOnTheActivityThatReplacedADestroyedOne() {
        String id = login("600", false);
        game.pause().stop().destroy();
        game = Robolectric.buildActivity(MainActivity.class).setup();
        unity("OnFinishInit");
        StandInServer.setAccountState(id, "2101", null);
        tick();
        unity("onLogoutDone");
        // A dialog view's context may be a wrapper, so it is unwrapped down to the Activity to see
        // which activity the restart dialog uses.
        Context c = find("tv_restart_login").getContext();
        while (!(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        assertSame(game.get(), c);
    }

    @Test
    public void otherCodesGoToAddictionDialogsAndMinorIsRemindedAt60MinutesOncePerMonth() {
        String id = login("600", false);
        StandInServer.setAccountState(id, "2234", "请实名");
        tick();
        assertTrue(topTexts().contains("请实名"));
        tap("dialog_retry_ok");
        type("jz_et_real_name", "张小明");
        type("jz_et_identity_num", "110101201401010011");
        tap("jz_btn_real_confirm");
        settle(1000);
        StandInServer.setPlayTime(id, 2000); // each check adds check_time (600 s)
        // 2000 + 600 = 2600 s, under 60 minutes, so no reminder appears.
        tick();
        assertFalse(topTexts().contains("目前在线"));
        StandInServer.setPlayTime(id, 3000);
        // 3000 + 600 = 3600 s, exactly 60 minutes, so the reminder appears.
        tick();
        assertTrue(topTexts().contains("90分钟游戏时间,目前在线60分钟"));
        tap("dialog_retry_ok");
        StandInServer.setPlayTime(id, 3000);
        // Same play time again, but the reminder already came this month.
        tick();
        assertFalse("once a month", topTexts().contains("目前在线"));
        StandInServer.setAccountState(id, "2236", "时间已用完");
        tick();
        assertTrue(topTexts().contains("时间已用完"));
        // For 2236 the dialog's button shows 退出.
        assertEquals("退出", ((TextView) find("dialog_retry_ok")).getText().toString());
    }

    @Test
    public void a2236NoticeReplacesThe2234NoticeStillShowing() {
        String id = login("600", false);
        StandInServer.setAccountState(id, "2234", "请实名");
        tick();
        StandInServer.setAccountState(id, "2236", "时间已用完");
        // The 2234 notice is still open when linkingLogin runs; texts of all shown windows are
        // joined, so a notice left behind would still be seen.
        game.get().linkingLogin();
        settle(2000);
        String shown = HostRun.windows().stream().filter(View::isShown).map(HostRun::texts).collect(Collectors.joining());
        assertTrue(shown, shown.contains("时间已用完"));
        assertFalse("the 2234 notice is gone", shown.contains("请实名"));
    }

    @Test
    public void mqttConnectsAndHandlesPushedEvents() {
        String id = login("600", true);
        connected();
        // With MQTT, the SDK starts no check_token timer.
        assertNull("mqtt_check: no token timer", ReflectionHelpers.getField(LinkingSDK.getInstance(), "mTimerTask"));
        // An answered problem for this account must light the float red dot.
        StandInServer.replyProblem(StandInServer.addProblem(id, "账号问题", "q"), "a");
        settle(1500);
        assertEquals(View.VISIBLE, find("lk_w_float_red_dot").getVisibility());
        // Setting real verification to 0 must bring a mismatch notice.
        StandInServer.setRealVerify(id, 0);
        assertTrue(shows("实名信息不匹配", 3000));
        tap("tv_id_card_info_tips_cancel_gm");
        // A block for user_id 1 is not this account's, so no notice may appear.
        StandInServer.publish("{\"event\":\"blocked_account\",\"user_id\":\"1\",\"desc\":\"别人\"}");
        assertFalse("another account's block", shows("别人", 1500));
        StandInServer.setAccountState(id, "2310", "封禁测试");
        assertTrue(shows("封禁测试", 3000));
        StandInServer.setAccountState(id, null, null);
        tap("dialog_retry_ok");
        unity("onLogoutDone");
        // After logging in again, connected is awaited before the 2236 and 2101 pushes.
        tap("checkBoxRegister");
        tap("com_fireflygames_signin_with_guest");
        unity("OnLoginDone");
        connected();
        StandInServer.setAccountState(id, "2236", "时间已用完");
        assertTrue(shows("时间已用完", 3000));
        StandInServer.setAccountState(id, "2101", null);
        assertTrue(shows("tv_restart_login", 3000));
        unity("onLogoutDone");
    }

    @Test
    public void mqttDisconnectsOnPauseAndReconnectsOnResume() {
        String id = login("600", true);
        connected();
        // While paused, the client is disconnected, so the 2236 change is not shown. After resume
        // and reconnection, an anti_addiction event must bring it up.
        game.pause();
        StandInServer.setAccountState(id, "2236", "时间已用完");
        assertFalse(shows("时间已用完", 1500));
        game.resume();
        connected();
        StandInServer.publish("{\"event\":\"anti_addiction\"}");
        assertTrue(shows("时间已用完", 3000));
    }

    /** A new user whose id is a prefix of the last one's, then a network drop and the client's own reconnect. */
    @Test
    public void mqttMovesToTheNextUserAndSubscribesAgainAfterADrop() throws Exception {
        // Ids 100010, then 10001; the second account logs in by phone with the SMS code
        // StandInServer issued.
        StandInServer.setNextUserId(100010);
        login("600", true);
        connected();
        game.get().linkingLogout();
        unity("onLogoutDone");
        StandInServer.setNextUserId(10001);
        game.get().linkingLogin();
        settle(300);
        tap("checkBoxRegister");
        type("lk_et_phone_login_dialog", "13800000002");
        tap("tv_code_send");
        settle(800);
        type("lk_et_code_login_dialog", StandInServer.smsCode("13800000002"));
        type("lk_et_phone_pwd_login_dialog", "pw1");
        tap("btn_login_phone");
        assertEquals("10001", unity("OnLoginDone").optJSONObject("data").optString("id"));
        connected();
        // The socket closes under the client, as when the network drops.
        MqttAndroidClient client = ReflectionHelpers.getField(MQTTManager.getInstance(), "mqttAndroidClient");
        // Follows the client's service to the connection for its handle, then to that client's
        // ClientComms; stopping the current network module closes the socket.
        Object connection = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(client, "mqttService"), "getConnection",
                ClassParameter.from(String.class, ReflectionHelpers.getField(client, "clientHandle")));
        ClientComms comms = ReflectionHelpers.getField(ReflectionHelpers.getField(connection, "myClient"), "comms");
        comms.getNetworkModules()[comms.getNetworkModuleIndex()].stop();
        // Waits up to 50 × 100 ms for the drop to show; connected then waits for the client's own
        // reconnect and subscription.
        for (int i = 0; i < 50 && client.isConnected(); i++) {
            settle(100);
        }
        connected();
        // The push for 10001 must still arrive, which shows the reconnect subscribed for the new
        // user.
        StandInServer.setAccountState("10001", "2236", "时间已用完");
        assertTrue(shows("时间已用完", 3000));
    }
}
