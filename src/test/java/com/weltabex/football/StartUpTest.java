package com.weltabex.football;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartUpTest extends JobTestBase {

    @Test
    public void firstLaunchAcceptedInitsAndTellsUnity() throws Exception {
        launch();
        tap("tv_id_card_info_tips_confirm_gm");
        JSONObject msg = unity("OnFinishInit");
        assertEquals(0, msg.getInt("code"));
    }
}
