package com.lk.sdk.pay;

import com.lk.common.callback.LinkingCallback;
import com.lk.common.model.LKResult;
import com.lk.sdk.LinkingSDK;
import com.lk.stub.server.StandInServer;
import com.weltabex.football.JobTestBase;
import com.weltabex.football.MainActivity;
import com.weltabex.football.PayJobTest;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PayHelperTest extends JobTestBase {

    /** Code 0 only when the server says subscribed; anything else is 2. */
    @Test
    public void subscribeQueryAnswersByServerState() {
        MainActivity a = PayJobTest.loggedIn(this);
        List<String> seen = new ArrayList<>();
        // A Proxy stands in for the whole callback interface, so only onSubscribeQueryFinished
        // needs handling, and every other callback is ignored by returning null.
        LinkingSDK.getInstance().setCallback(a, (LinkingCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LinkingCallback.class}, (p, m, args) -> {
                    if (m.getName().equals("onSubscribeQueryFinished")) {
                        LKResult r = (LKResult) args[0];
                        // Maps each result to 0 for success, 2 for failure and -1 for neither, and
                        // prefixes the product id from the second argument, e.g. "sub1:2".
                        seen.add(args[1] + ":" + (r.isSuccess() ? 0 : r.isFailure() ? 2 : -1));
                    }
                    return null;
                }));
        LinkingSDK.getInstance().subscribeQuery("sub1");
        settle(800);
        StandInServer.setSubscribed("sub1", true);
        LinkingSDK.getInstance().subscribeQuery("sub1");
        settle(800);
        assertEquals(List.of("sub1:2", "sub1:0"), seen);
    }

    /** paySub creates a Google order on the server, then waits on the purchase with the loading dialog. */
    @Test
    public void paySubCreatesOrderThenWaitsForPurchase() {
        PayJobTest.loggedIn(this);
        Map<String, String> sub = new HashMap<>();
        sub.put("productId", "sub1");
        sub.put("productPrice", "0.99");
        sub.put("orderId", "cp-9");
        LinkingSDK.getInstance().paySub(sub);
        settle(1000);
        // paySub writes order_no into the same map it was given, so the test reads it back from
        // sub; the map's text serves as the failure message.
        assertTrue(sub.toString(), sub.get("order_no").startsWith("LK"));
        assertTrue(find("lk_iv_my_progress_loading").isShown());
    }
}
