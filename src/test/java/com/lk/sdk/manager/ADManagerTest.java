/*
 * Checks which TopOn placement ids ADManager picks from the server's ad config. It launches an
 * initialised app, then reads the ad objects' private fields through reflection.
 */
package com.lk.sdk.manager;

import com.lk.sdk.ad.topon.TopOnHelper;
import com.lk.stub.server.StandInServer;
import com.weltabex.football.JobTestBase;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.getField;

public class ADManagerTest extends JobTestBase {

    /** TopOn loads the placement whose entry names the build's channel ("local"), else the first entry's. */
    @Test
    public void topOnLoadsTheChannelsPlacementElseTheFirst() {
        // Entries are "placementId|channel". The video list names local second, so a channel match
        // wins over position; no interstitial entry matches, so the first, i1, is used.
        StandInServer.setConfig("ad_config_android.topOn.rewardvideo", Arrays.asList("r1|huawei", "r2|local"));
        StandInServer.setConfig("ad_config_android.topOn.interstitial", Arrays.asList("i1|huawei", "i2|oppo"));
        launchInitialised();
        TopOnHelper helper = TopOnHelper.getInstance();
        // Three reflective hops reach the placementId held by the helper's reward wrapper, so
        // renaming any of these private fields breaks the test.
        assertEquals("r2", getField(getField(getField(helper, "mRewardVideoAdTopon"), "mRewardVideoAd"), "placementId"));
        assertEquals("i1", getField(getField(getField(helper, "mInterstitialTopOn"), "mInterstitialAd"), "placementId"));
    }
}
