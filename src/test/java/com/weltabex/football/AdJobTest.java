package com.weltabex.football;

import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATSDK;
import com.lk.common.enumtype.VideoType;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.ad.gdt.GDTHelper;
import com.lk.sdk.manager.ADManager;
import com.lk.stub.server.StandInServer;
import com.qq.e.comm.managers.GDTAdSdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Unity's linkingAdShow(type) and the game's banner calls, through the ad stand-ins to Unity and the reports. */
public class AdJobTest extends JobTestBase {

    @After
    public void fillAgain() {
        // These switches are static on ATSDK, so without this reset they would carry into the next
        // test's launch.
        ATSDK.setNoFillForTest(false);
        ATSDK.setSkipForTest(false);
    }

    @Test
    public void rewardedVideoWatchedIsDoneSkippedIsCancelled() throws Exception {
        MainActivity a = launchInitialised();
        // Type 0 is the rewarded video: a watched one answers code 0 and reports pull_up, show and
        // complete.
        a.linkingAdShow(0);
        assertEquals(0, unity("OnLinkingVideoDone").getInt("code"));
        reported("topOn video pull_up", "TopOn video show", "TopOn video complete");

        StandInServer.reset();
        ATSDK.setSkipForTest(true);
        a.linkingAdShow(0);
        assertEquals(1, unity("OnLinkingVideoDone").getInt("code"));
        reported("topOn video pull_up", "TopOn video show");
        assertFalse(adReports().contains("TopOn video complete"));
    }

    @Test
    public void interstitialShowsWithoutAMessageToUnity() throws Exception {
        MainActivity a = launchInitialised();
        a.linkingAdShow(1);
        reported("topOn interstitial pull_up", "TopOn interstitial show", "TopOn interstitial complete");
        // The interstitial reports its whole lifecycle but sends Unity nothing, so no video
        // callback may appear.
        assertFalse(UnityPlayer.messages.toString().contains("OnLinkingVideoDone"));
    }

    /** TopOn has no full-screen path and adShow none for banners: both fail. */
    @Test
    public void fullScreenAndBannerTypesFailOnTopOn() throws Exception {
        MainActivity a = launchInitialised();
        // Types 2 and 3 both reach TopOn's reporting as pull_up then show_fail, and type 2 also
        // answers Unity with code 2.
        a.linkingAdShow(2);
        assertEquals(2, unity("OnLinkingVideoDone").getInt("code"));
        a.linkingAdShow(3);
        reported("topOn video_full_screen pull_up", "topOn video_full_screen show_fail",
                "topOn banner pull_up", "topOn banner show_fail");
    }

    @Test
    public void nothingLoadedFailsAndLoadADLoadsThem() throws Exception {
        // No-fill is set before launch, so the loads made during init come back empty.
        ATSDK.setNoFillForTest(true);
        MainActivity a = launchInitialised();
        a.linkingAdShow(0);
        assertEquals(2, unity("OnLinkingVideoDone").getInt("code"));
        a.linkingAdShow(1);
        reported("TopOn video look_fail", "topOn video show_fail", "TopOn interstitial look_fail");
        assertFalse(adReports().contains("TopOn interstitial show"));

        ATSDK.setNoFillForTest(false);
        // Once fill is restored, loadAD reloads both formats, so the same two shows now succeed.
        LinkingSDK.getInstance().loadAD();
        settle(300);
        a.linkingAdShow(0);
        assertEquals(0, unity("OnLinkingVideoDone").getInt("code"));
        a.linkingAdShow(1);
        reported("TopOn video complete", "TopOn interstitial show");
    }

    @Test
    public void showBannerAttachesItAndHideBannerRemovesIt() throws Exception {
        MainActivity a = launchInitialised();
        FrameLayout layout = new FrameLayout(a);
        // The layout is attached to the activity's content so that isShown can be true; a detached
        // view always reports false.
        a.addContentView(layout, new FrameLayout.LayoutParams(-1, -2));
        LinkingSDK.getInstance().showBanner(layout);
        settle(300);
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof ATBannerView);
        assertTrue(layout.getChildAt(0).isShown());
        reported("topOn banner pull_up", "TopOn banner show");

        // The removal is synchronous, since the child count is checked with no settle in between.
        LinkingSDK.getInstance().hideBanner();
        assertEquals(0, layout.getChildCount());
    }

    /** ADManager.init inits TopOn only, so the GDT and Pangle paths have nothing loaded. */
    @Test
    public void gdtPathHasNothingLoaded() throws Exception {
        otherNetworkHasNothingLoaded(VideoType.gdt, "gdt");
    }

    @Test
    public void tiktokPathHasNothingLoaded() throws Exception {
        otherNetworkHasNothingLoaded(VideoType.tiktok, "Tiktok");
    }

    /** A show right after a close, before the reload has an ad, fails instead of showing nothing. */
    @Test
    public void gdtFullScreenShownAgainBeforeTheReloadFails() throws Exception {
        // GDT is initialised and loaded by hand here, because ADManager.init inits only TopOn.
        MainActivity a = launchWith(VideoType.gdt);
        GDTAdSdk.init(a, "gdt-app");
        GDTHelper.getInstance().init(a, null, null, ADManager.getInstance());
        GDTHelper.getInstance().loadFullScreenVideo("fs1");
        settle(300);
        a.linkingAdShow(2);
        // Runs main-looper tasks one at a time and stops at the close's callback, so the reload
        // queued after it has not yet run when the second show comes.
        while (!UnityPlayer.messages.toString().contains("OnLinkingVideoDone")) {
            ShadowLooper.shadowMainLooper().runOneTask(); // till the ad closes; its reload stays queued
        }
        a.linkingAdShow(2);
        // unity() takes messages in arrival order: first the first show's 0, then the second
        // show's 2.
        assertEquals(0, unity("OnLinkingVideoDone").getInt("code"));
        assertEquals(2, unity("OnLinkingVideoDone").getInt("code"));
    }

    /**
     * Shows each ad type on a network that init never loaded. Both video types fail with code 2
     * and a show_fail report. The interstitial only reports pull_up, with no show_fail even after
     * a settle, and never messages Unity.
     */
    private void otherNetworkHasNothingLoaded(VideoType type, String channel) throws Exception {
        MainActivity a = launchWith(type);
        a.linkingAdShow(0);
        assertEquals(2, unity("OnLinkingVideoDone").getInt("code"));
        a.linkingAdShow(2);
        assertEquals(2, unity("OnLinkingVideoDone").getInt("code"));
        a.linkingAdShow(1);
        reported(channel + " video show_fail", channel + " video_full_screen show_fail", channel + " interstitial pull_up");
        settle(300);
        assertFalse(adReports().contains(channel + " interstitial show_fail"));
        assertFalse(UnityPlayer.messages.toString().contains("OnLinkingVideoDone"));
    }

    /** With the video type none, no network is asked: the banner stays empty and a video fails. */
    @Test
    public void typeNoneShowsNoAd() throws Exception {
        MainActivity a = launchWith(VideoType.none);
        FrameLayout layout = new FrameLayout(a);
        LinkingSDK.getInstance().showBanner(layout);
        assertEquals(0, layout.getChildCount());
        a.linkingAdShow(0);
        assertEquals(2, unity("OnLinkingVideoDone").getInt("code"));
        settle(300);
        // Finding no report that names Tiktok shows that type none skipped the network for videos
        // too, not just the banner.
        assertFalse(adReports().toString(), adReports().toString().contains("Tiktok"));
    }

    @Test
    public void noAdConfigStillInitsAndShowsNoBanner() {
        // Removing the whole ad_config_android entry checks that init still finishes, since
        // launchInitialised waits for OnFinishInit, and that a banner then has nothing to attach.
        StandInServer.setConfig("ad_config_android", null);
        MainActivity a = launchInitialised();
        FrameLayout layout = new FrameLayout(a);
        LinkingSDK.getInstance().showBanner(layout);
        assertEquals(0, layout.getChildCount());
    }

    /** A launch whose init names this video type, as the game's init(activity, type) does. */
    private MainActivity launchWith(VideoType type) throws Exception {
        MainActivity a = launch();
        // setCallback is private, so reflection calls it to register the SDK callbacks before init
        // runs with the chosen type.
        Method setCallback = MainActivity.class.getDeclaredMethod("setCallback");
        setCallback.setAccessible(true);
        setCallback.invoke(a);
        LinkingSDK.getInstance().init(a, type);
        unity("OnFinishInit");
        return a;
    }

    /** Waits up to 10 s for these ad reports ("channel type event") at the stand-in. */
    private static void reported(String... expected) throws Exception {
        // Polls in 50 ms steps until every expected report exists, in any order and among any
        // others. After 10 s, the assertion lists what did arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!adReports().containsAll(Arrays.asList(expected)) && System.currentTimeMillis() < end) {
            settle(50);
        }
        assertTrue(adReports() + " lacks one of " + Arrays.toString(expected),
                adReports().containsAll(Arrays.asList(expected)));
    }

    private static List<String> adReports() throws Exception {
        List<String> out = new ArrayList<>();
        for (String r : StandInServer.reports()) {
            // Reports are stored as "path body"; only Ad reports are kept, each reduced to
            // "channel type event", e.g. "TopOn video complete".
            if (r.contains("\"tp\":\"Ad\"")) {
                JSONObject p = new JSONObject(r.substring(r.indexOf(' ') + 1)).getJSONObject("param");
                out.add(p.getString("ad_channel") + " " + p.getString("ad_type") + " " + p.getString("event"));
            }
        }
        return out;
    }
}
