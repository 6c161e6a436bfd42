package com.weltabex.football;

import com.lk.sdk.LinkingSDK;
import com.lk.stub.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EventsJobTest extends JobTestBase {

    /** Waits for n reports to that path and keys each body by keyOf(body). */
    private static Map<String, JSONObject> reports(String path, int n, java.util.function.Function<JSONObject, String> keyOf) throws Exception {
        // Polls for up to 10 s in 100 ms steps and returns whatever was collected, even if it is
        // fewer than n.
        long end = System.currentTimeMillis() + 10000;
        Map<String, JSONObject> out = new HashMap<>();
        while (out.size() < n && System.currentTimeMillis() < end) {
            settle(100);
            // The map is rebuilt from every report on each pass, so a duplicate key keeps the last
            // body and n counts distinct keys, not reports.
            out.clear();
            for (String r : StandInServer.reports()) {
                if (r.startsWith(path + " ")) {
                    // The body starts after the path and its single space.
                    JSONObject body = new JSONObject(r.substring(path.length() + 1));
                    out.put(keyOf.apply(body), body);
                }
            }
        }
        return out;
    }

    @Test
    public void unityEventsAndRoleCreateReachTheReports() throws Exception {
        MainActivity a = launchInitialised();
        a.linkingLogEvent("open");
        a.linkingLogEventParam("lvl", "{\"lvl\":3,\"vip\":true}");
        // A malformed param string still sends the event, with only the base parameters, as the
        // length check below shows.
        a.linkingLogEventParam("bad", "{not json");
        a.roleCreate("s1", "r1", "Hero");
        Map<String, JSONObject> logs = reports("/log", 3, b -> b.optJSONObject("param").optString("event"));
        assertEquals("Event", logs.get("open").getString("tp"));
        assertEquals("local-ak", logs.get("open").getString("ak"));
        JSONObject open = logs.get("open").getJSONObject("param");
        assertEquals("1001", open.getString("app_id"));
        assertEquals("local", open.getString("sub_channel"));
        JSONObject lvl = logs.get("lvl").getJSONObject("param");
        // Param values arrive as strings: the number 3 and the boolean true come back as "3" and
        // "true".
        assertEquals("3", lvl.get("lvl"));
        assertEquals("true", lvl.get("vip"));
        // lvl carries exactly its two params on top of the base set that open carries.
        assertEquals(open.length() + 2, lvl.length());
        assertEquals(open.length(), logs.get("bad").getJSONObject("param").length());
        JSONObject role = reports("/spot", 2, b -> b.optString("tp")).get("RoleCreate").getJSONObject("param");
        assertEquals("s1|r1|Hero|true|US", role.getString("server_id") + "|" + role.getString("role_id") + "|"
                + role.getString("role_name") + "|" + role.getBoolean("enter_game") + "|" + role.getString("country"));
    }

    @Test
    public void sdkCallsAreRefusedBeforeInitAndReachTheSpotAfter() throws Exception {
        // launch() without the consent tap leaves init unfinished, so every call below is refused.
        MainActivity a = launch();
        LinkingSDK sdk = LinkingSDK.getInstance();
        Runnable calls = () -> {
            sdk.logLevel("s1", "r1", "Hero", 12);
            sdk.logStage("s1", "r1", "Hero", "st1");
            sdk.logTutorial("s1", "r1", "Hero", "3", "a");
            sdk.logEnterGame(true, "r1", "s1", "u1");
            sdk.logShare("wechat");
        };
        calls.run();
        a.linkingLogEventParam("early", "{\"a\":1}");
        settle(500);
        assertTrue(StandInServer.reports().isEmpty());
        tap("tv_id_card_info_tips_confirm_gm");
        unity("OnFinishInit");
        calls.run();
        sdk.logStarUp();
        // Each key joins tp with whichever field tells the calls apart: RoleInfo plus level 12
        // gives RoleInfo12, logEnterGame gives RoleInfotrue, and StartUp stays bare.
        Map<String, JSONObject> spots = reports("/spot", 6, b -> {
            JSONObject p = b.optJSONObject("param");
            return b.optString("tp") + p.optString("level") + p.optString("stage") + p.optString("guide_step") + p.optString("enter_game");
        });
        assertEquals("s1|r1|Hero", fields(spots.get("RoleInfo12"), "server_id", "role_id", "role_name"));
        // On /spot the level stays an int, unlike the string values on /log.
        assertEquals(12, spots.get("RoleInfo12").getJSONObject("param").get("level"));
        assertTrue(spots.containsKey("RoleInfost1"));
        assertTrue(spots.containsKey("RoleInfo3a"));
        // logEnterGame takes the role id before the server id, so r1 and s1 land swapped relative
        // to the call's argument order.
        assertEquals("s1|r1|u1", fields(spots.get("RoleInfotrue"), "server_id", "role_id", "role_name"));
        assertEquals("1001", spots.get("StartUp").getJSONObject("param").getString("app_id"));
        settle(300);
        // Activation, four role reports and StartUp: logShare sends nothing (AppsFlyer only).
        assertEquals(6, StandInServer.reports().size());
    }

    @Test
    public void withSlsTheEventsGoToTheLogStore() throws Exception {
        // With spotSLSEnable on, events and role reports go to /sls as __tags__ and __logs__
        // batches, and nothing goes to /log.
        StandInServer.setConfig("spotSLSEnable", true);
        MainActivity a = launchInitialised();
        a.linkingLogEventParam("lvl", "{\"lvl\":3}");
        LinkingSDK.getInstance().logLevel("s1", "r1", "Hero", 12);
        a.roleCreate("s1", "r1", "Hero");
        Map<String, JSONObject> sls = reports("/sls", 4, b -> b.optJSONObject("__tags__").optString("tp"));
        JSONObject event = sls.get("Event").getJSONArray("__logs__").getJSONObject(0);
        assertEquals("lvl", event.getString("event"));
        // event_param is a JSON string inside the log entry, and its values are strings as on
        // /log.
        assertEquals("3", new JSONObject(event.getString("event_param")).get("lvl"));
        assertEquals("12", sls.get("RoleInfo").getJSONArray("__logs__").getJSONObject(0).get("level"));
        // Every SLS value is a string, so enter_game true is sent as "1".
        assertEquals("1", sls.get("RoleCreate").getJSONArray("__logs__").getJSONObject(0).get("enter_game"));
        assertFalse(StandInServer.reports().stream().anyMatch(r -> r.startsWith("/log ")));
    }

    private static String fields(JSONObject body, String... keys) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            // Joins the param values with "|" and adds no leading separator.
            sb.append(sb.length() > 0 ? "|" : "").append(body.getJSONObject("param").getString(k));
        }
        return sb.toString();
    }
}
