/*
 * Robolectric tests of MainActivity and LinkingSDK features outside login and payment: the
 * back-key exit prompt, device events forwarded to Unity, an activity replacing a destroyed one,
 * version and share prompts, floating views, the account dialogs, float-ad language fallback and
 * the hidden test screen. Each test launches the game through JobTestBase helpers. It drives the
 * UI by view id with tap and find, lets queued work run with settle, and reads what the app sent
 * to Unity with unity(name). Where a test needs a non-default server answer, it sets StandInServer
 * config before launching. PssShadow replaces ActivityManager only for the test that asks for
 * memory use.
 */
package com.weltabex.football;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.linking.android.sdk.R;
import com.lk.common.ui.TestMethodsActivity;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.UIManager;
import com.lk.sdk.ui.LinkDialog;
import com.lk.sdk.ui.VersionUpdateDialog;
import com.lk.stub.host.HostRun;
import com.lk.stub.server.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MiscJobTest extends JobTestBase {

    /**
     * The first back press only asks, so the activity keeps running. Cancel returns to the
     * phone-login dialog. A second back press followed by confirm finishes the activity and calls
     * System.exit, which the temporary security manager turns into an exception.
     */
    @Test
    public void backAsksAndConfirmClosesTheDialogsAndFinishes() {
        MainActivity a = launchInitialised();
        a.linkingLogin();
        settle(300);
        a.onBackPressed();
        settle(100);
        assertFalse(a.isFinishing());
        assertTrue(topTexts().contains("确定要退出游戏吗"));
        tap("tv_id_card_info_tips_cancel_gm");
        assertTrue(topTexts().contains("手机号登录"));
        a.onBackPressed();
        settle(100);
        // The confirm ends the process with System.exit(0); the test keeps its JVM.
        System.setSecurityManager(new SecurityManager() {
            // Left empty because the default SecurityManager refuses many permissions, including
            // the one needed to set it back to null in finally; only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing unwinds the exit back through performClick into the test instead of
                // stopping the JVM.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            find("tv_id_card_info_tips_confirm_gm").performClick();
            // Reached only when the confirm click returns without calling System.exit.
            fail("no System.exit");
        } catch (SecurityException expected) {
        } finally {
            // Runs even if the click throws something else, so later tests run without this
            // manager.
            System.setSecurityManager(null);
        }
        // The activity was finished before the exit call, so it reports finishing and the login
        // dialog is gone although the process never stopped.
        assertTrue(a.isFinishing());
        assertFalse(topTexts().contains("手机号登录"));
    }

    /** Robolectric has no process memory; this stands in for the system's answer. */
    @Implements(ActivityManager.class)
    public static class PssShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Returns one MemoryInfo whatever the pid count. With one pid, dalvikPss 1000 plus
            // nativePss 234 gives the 1234 that deviceMessagesReachUnity expects from
            // GetMemoryInUse.
            info.dalvikPss = 1000 * pids.length;
            info.nativePss = 234;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    @Config(shadows = PssShadow.class)
    public void deviceMessagesReachUnity() throws Exception {
        MainActivity a = launchInitialised();
        // The test hands the changed configuration to onConfigurationChanged itself; with +land
        // the reported width must exceed the height.
        RuntimeEnvironment.setQualifiers("+land");
        a.onConfigurationChanged(a.getResources().getConfiguration());
        JSONObject size = unity("OnScreenResolutionChanged").getJSONObject("data");
        assertTrue(size.getInt("width") > size.getInt("height"));

        // Grant results follow PackageManager, where 0 is granted and -1 is denied; the Unity
        // payload keeps request order, one object per permission.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0, -1});
        JSONArray perms = unity("OnRequestPermissionsResult").getJSONArray("data");
        assertEquals("android.permission.CAMERA 0 android.permission.READ_EXTERNAL_STORAGE -1",
                perms.getJSONObject(0).get("permission") + " " + perms.getJSONObject(0).get("result") + " "
                        + perms.getJSONObject(1).get("permission") + " " + perms.getJSONObject(1).get("result"));

        // The broadcast's EXTRA_WIFI_STATE must come back unchanged as data.state.
        a.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertEquals(WifiManager.WIFI_STATE_ENABLED, unity("OnWifiStateChanged").getJSONObject("data").getInt("state"));

        assertEquals(1234, a.GetMemoryInUse());

        // Taken before PushMessage, so the expected show time is now plus 3600 s, that is
        // 3,600,000 ms.
        long now = System.currentTimeMillis();
        a.PushMessage("t", "c", "", 3600);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(MainActivity.TAG);
        // Takes the newest log line under MainActivity.TAG; group 1 is the date-time text in front
        // of the delay suffix.
        Matcher m = Pattern.compile("native msg will show at: (.*)\\(3600 秒后\\)").matcher(logs.get(logs.size() - 1).msg);
        assertTrue(m.matches());
        // Parsed with the default date-time format. The 5000 ms slack covers the time between now
        // and the call, plus the milliseconds the format drops.
        long at = DateFormat.getDateTimeInstance().parse(m.group(1)).getTime();
        assertTrue(Math.abs(at - (now + 3600_000)) < 5000);
    }

    /** The game's activity made anew after the first is gone: Wi-Fi news reaches Unity once, a notice opens on the new one. */
    @Test
    public void aNewActivityTakesOverFromTheFinishedOne() throws Exception {
        // Built directly rather than with launchInitialised, so the controller is kept for the
        // explicit finish and destroy below.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        tap("tv_id_card_info_tips_confirm_gm");
        unity("OnFinishInit");
        // A single active notice for game 1001. It is shown and dismissed on the first activity,
        // then shown again after the swap.
        JSONObject notice = new JSONObject("{\"announcement\":[{\"game_id\":\"1001\",\"announcement_url\":\"" + StandInServer.BASE
                + "/agreement.html\",\"active\":\"1\",\"time_zone\":\"\",\"start_date\":\"2000-01-01\",\"end_date\":\"2999-12-31\"}]}");
        UIManager.PopupNoticeDialog(notice);
        tap("com_fireflygames_ok");
        first.get().finish();
        // The first activity goes through finish, pause, stop and destroy, so launch below creates
        // a second, separate MainActivity.
        first.pause().stop().destroy();
        MainActivity a = launch();
        unity("OnFinishInit");
        a.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        settle(200);
        // Exactly one Wi-Fi message: a receiver still answering on the destroyed activity would
        // add a second.
        assertEquals(1, UnityPlayer.messages.stream().filter(m -> m.contains("OnWifiStateChanged")).count());
        UIManager.PopupNoticeDialog(notice);
        // Equal window tokens show that the notice dialog is attached to the new activity.
        assertSame(a.getWindow().getAttributes().token, ShadowDialog.getLatestDialog().getWindow().getAttributes().token);
    }

    @Test
    public void versionPromptShowsUnlessTheInstalledVersionIsListed() throws Exception {
        launchInitialised();
        // The format argument fills %s with the JSON list of valid versions, quotes included.
        String versions = "{\"versions\":[{\"game_id\":\"1001\",\"announcement_url\":\"" + StandInServer.BASE
                + "/agreement.html\",\"store_url\":\"market://details\",\"active\":\"1\",\"valid\":[%s]}]}";
        // With 1.0 listed, no update prompt opens; with only 1.0.1 listed, the prompt does open.
        UIManager.PopupVersionDialog(new JSONObject(String.format(versions, "\"1.0\"")));
        settle(100);
        assertFalse(topTexts().contains("发现新版本"));
        UIManager.PopupVersionDialog(new JSONObject(String.format(versions, "\"1.0.1\"")));
        settle(100);
        assertTrue(topTexts(), topTexts().contains("发现新版本"));
    }

    @Test
    public void shareOpensTheSheetWhenSwitchedOn() {
        // Switches sharing on; without it, as in sdkCallsAnswerAndShowTheirViews, share only shows
        // a toast.
        StandInServer.setConfig("share_info.switchX", true);
        launchInitialised();
        LinkingSDK.getInstance().share("t", "d", "http://127.0.0.1/x", android.R.drawable.ic_menu_share);
        settle(100);
        assertTrue(topTexts().contains("分享到朋友圈"));
        assertTrue(topTexts().contains("分享给好友"));
    }

    @Test
    public void sdkCallsAnswerAndShowTheirViews() throws Exception {
        MainActivity a = launchInitialised();
        LinkingSDK sdk = LinkingSDK.getInstance();
        sdk.share("t", "d", "http://127.0.0.1/x", android.R.drawable.ic_menu_share);
        settle(100);
        // The regex drops everything up to the last ": " and every closing bracket, leaving only
        // the message text.
        assertEquals("The sharing function was turned off", HostRun.texts(ShadowToast.getLatestToast().getView()).replaceAll(".*: |]", ""));

        // The splash shows the named drawable. With the argument 1, no shown window still holds
        // lk_sdk_imageView after a further 1500 ms.
        sdk.showSplashPage(a, 1, "lk_ic_w_float_ad_placeholder");
        settle(100);
        assertNotNull(((ImageView) find("lk_sdk_imageView")).getDrawable());
        settle(1500);
        assertTrue(HostRun.windows().stream().noneMatch(w -> w.isShown() && w.findViewById(R.id.lk_sdk_imageView) != null));

        ViewGroup content = a.findViewById(android.R.id.content);
        int views = content.getChildCount();
        // Two showFloatAd calls add one child in total, and its y is 20, the second value of the
        // position array.
        sdk.showFloatAd(StandInServer.BASE + "/avatar/1.png", new int[]{10, 20});
        sdk.showFloatAd(StandInServer.BASE + "/avatar/2.png", new int[]{10, 20});
        assertEquals(views + 1, content.getChildCount());
        assertEquals(20f, content.getChildAt(views).getY(), 0f);
        // hideFloatAd removes that child, restoring the original count.
        sdk.hideFloatAd();
        assertEquals(views, content.getChildCount());

        assertTrue(sdk.clipBoard("hello"));
        assertEquals("hello", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        // The expected answers under the default test configuration: channel local, language
        // en-US.
        assertEquals("local", sdk.getChannel());
        assertEquals("en-US", sdk.language());

        a.linkingLogin();
        settle(300);
        tap("checkBoxRegister");
        tap("com_fireflygames_signin_with_guest");
        unity("OnLoginDone");
        assertNotNull(a.findViewById(R.id.lk_w_float_red_dot));
        // folatCenterButton(0) removes the float button, so its red dot can no longer be found; 1
        // brings it back.
        sdk.folatCenterButton(0);
        assertNull(a.findViewById(R.id.lk_w_float_red_dot));
        sdk.folatCenterButton(1);
        // The float button is taken as the red dot's parent. setFloatButtonYPosition(100) must
        // place it lower than setFloatButtonYPosition(0).
        android.view.View button = (android.view.View) a.findViewById(R.id.lk_w_float_red_dot).getParent();
        sdk.setFloatButtonYPosition(0);
        float top = button.getY();
        sdk.setFloatButtonYPosition(100);
        assertTrue(button.getY() > top);
        // The guest login has no real-name record, so isRealName is false and toRealName opens the
        // real-name dialog.
        assertFalse(sdk.isRealName());
        sdk.toRealName();
        settle(100);
        assertTrue(topTexts(), topTexts().contains("实名"));
    }

    @Test
    public void accountSettingsDialogHasItsViewsAndUpdateDialogTakesATitle() {
        MainActivity a = launchInitialised();
        // LinkDialog is expected to show the account center title, and setTitle called before show
        // must replace VersionUpdateDialog's title text.
        new LinkDialog(a).show();
        assertTrue(topTexts(), topTexts().contains("用户中心"));
        VersionUpdateDialog update = new VersionUpdateDialog(a);
        update.setTitle("新版本 2.0");
        update.show();
        assertTrue(topTexts(), topTexts().contains("新版本 2.0"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void floatAdJsonFallsBackToEnglish() {
        launchInitialised();
        settle(300);
        List<String> gets = StandInServer.gets();
        // From the first French request on, the only float-ad requests must be French, then
        // English. If French was never requested, indexOf gives -1 and subList throws.
        assertEquals(Arrays.asList("/floatad/fr.json", "/floatad/en.json"),
                gets.subList(gets.indexOf("/floatad/fr.json"), gets.size()).stream().filter(p -> p.startsWith("/floatad/")).toList());
    }

    @Test
    public void fourQuickTapsOnTheLogoOpenTheTestScreenInDebug() {
        // Set before launch, so the logo taps are checked with debug mode on.
        StandInServer.setConfig("mode_debug", true);
        MainActivity a = launchInitialised();
        a.linkingLogin();
        settle(300);
        // A device has been up for longer than the one-second window; the emulator's clock starts near 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Three quick taps start nothing; the fourth starts TestMethodsActivity.
        for (int i = 0; i < 3; i++) {
            find("lk_image_icon").performClick();
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        find("lk_image_icon").performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(TestMethodsActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent builds the test screen, whose method list must not be empty.
        ListView list = Robolectric.buildActivity(TestMethodsActivity.class, intent).setup().get().findViewById(R.id.lk_w_test_methods_list);
        assertTrue(list.getCount() > 0);
    }
}
