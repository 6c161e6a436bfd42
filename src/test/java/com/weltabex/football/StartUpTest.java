/*
 * Robolectric tests of the app's start-up. They cover the first-launch agreement dialog and its
 * links, accepting or declining it, a broken config answer with retry, the update prompt and its
 * download, and a login asked for before init ends. Each test launches MainActivity against the
 * StandInServer and drives it by view id. It then checks the JSON that unity(...) gives for a
 * named message, expecting code 0 once OnFinishInit reports a finished init.
 */
package com.weltabex.football;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lk.stub.server.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends JobTestBase {

    /**
     * Tapping this view accepts the first-launch dialog, and that is what starts init.
     */
    private static final String DIALOG = "tv_id_card_info_tips_confirm_gm";
    /**
     * Init-failure text shown in the retry dialog; it asks the player to check the network and
     * retry.
     */
    private static final String INIT_FAIL = "初始化失败，请检查网络后重试";

    @Test
    public void firstLaunchAcceptedInitsAndTellsUnityThenNextLaunchSkipsTheDialog() throws Exception {
        launch();
        TextView info = (TextView) find("tv_first_dlg_info_tips");
        ClickableSpan[] links = ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(info);
        settle(100);
        assertEquals(StandInServer.BASE + "/agreement.html", shadowOf((WebView) find("web_view_agreement")).getLastLoadedUrl());
        tap("com_fireflygames_license_ok");
        tap(DIALOG);
        JSONObject msg = unity("OnFinishInit");
        assertEquals(0, msg.getInt("code"));

        // The second launch must not show the agreement prompt again, and init must still end with
        // code 0 without any tap.
        launch();
        assertFalse(topTexts().contains("同意"));
        assertEquals(0, unity("OnFinishInit").getInt("code"));
    }

    @Test
    public void declineFinishesWithoutInit() {
        MainActivity activity = launch();
        tap("tv_id_card_info_tips_cancel_gm");
        // One second is allowed for the activity to finish; no Unity message and no server report
        // may appear, since init never ran.
        settle(1000);
        assertTrue(activity.isFinishing());
        assertTrue(UnityPlayer.messages.isEmpty());
        assertTrue(StandInServer.reports().isEmpty());
    }

    @Test
    public void configUnreachableOrNotJsonAsksToRetryUntilTheServerAnswers() throws Exception {
        launch();
        // The config answer is broken twice, first with an empty argument and then with an HTML
        // page, and each time the retry dialog must show INIT_FAIL; null restores it, after which
        // one retry completes init.
        StandInServer.breakConfig("");
        tap(DIALOG);
        settle(1500);
        assertTrue(topTexts(), topTexts().contains(INIT_FAIL));
        StandInServer.breakConfig("<html>busy</html>");
        tap("dialog_retry_ok");
        settle(500);
        assertTrue(topTexts(), topTexts().contains(INIT_FAIL));
        StandInServer.breakConfig(null);
        tap("dialog_retry_ok");
        assertEquals(0, unity("OnFinishInit").getInt("code"));
        assertFalse(topTexts().contains(INIT_FAIL));
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() {
        // Config apkVer 2 must count as newer than the app, so the update prompt appears once init
        // is done.
        StandInServer.setConfig("updateGame.apkVer", "2");
        MainActivity activity = launchInitialised();
        settle(200);
        assertTrue(topTexts(), topTexts().contains("发现新版本"));
        ProgressBar progress = (ProgressBar) find("jz_update_progress");
        tap("jz_btn_confirm_update");
        settle(1500);
        assertEquals(100, progress.getProgress());
        assertFalse(topTexts().contains("发现新版本"));
        // After the download the progress bar reads 100, the prompt is gone, and an install intent
        // for an APK with a content URI has been started.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void loginAskedBeforeInitFinishesRunsWhenItDoes() {
        MainActivity activity = launch();
        // The dialog is accepted and login is asked for before OnFinishInit is read; the final
        // find is the check, failing if the guest sign-in view never appears once init ends.
        find(DIALOG).performClick();
        activity.linkingLogin();
        unity("OnFinishInit");
        find("com_fireflygames_signin_with_guest");
    }
}
