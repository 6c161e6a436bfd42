/*
 * Robolectric tests of the payment path from MainActivity.linkingPay or LinkingSDK.pay. They cover
 * the payment dialog built from a product JSON, the Alipay and WeChat buttons, the real-name step
 * for accounts without an id card, and the H5 page in WebPayActivity. Every test starts from
 * loggedIn and reads results as OnLinkingPayDone messages to Unity and as texts of the top window.
 * PayTask's result status is a static setting shared across tests, so a test that changes it sets
 * it back in finally.
 */
package com.weltabex.football;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.linking.android.sdk.R;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.ConfigManager;
import com.lk.sdk.ui.WebPayActivity;
import com.lk.stub.server.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayJobTest extends JobTestBase {
    /**
     * In a paid result, price becomes price, orderId becomes tdpOrderId, serverId stays serverId
     * and roleId becomes gameRoleId, while the SDK's own orderId starts with LK.
     */
    public static final String PAY = "{\"productId\":\"p1\",\"productName\":\"100 Gems\",\"productPrice\":\"6.00\","
            + "\"roleId\":\"r1\",\"serverId\":\"s1\",\"orderId\":\"cp-1\",\"extra\":\"x\"}";

    /** Launches, accepts the first-launch dialog and logs in as a guest (no id card). */
    public static MainActivity loggedIn(JobTestBase t) {
        // launchInitialised is an instance method, so the helper takes the test object; settle,
        // tap and unity are static and called directly.
        MainActivity a = t.launchInitialised();
        a.linkingLogin();
        settle(300);
        tap("checkBoxRegister");
        tap("com_fireflygames_signin_with_guest");
        unity("OnLoginDone");
        settle(200);
        return a;
    }

    @Test
    public void alipayUnpaidReachesUnityAsCancelAndShowsResult() throws Exception {
        loggedIn(this).linkingPay(PAY);
        settle(300);
        // The dialog shows the product name, the price with a ￥ sign and the game's order id.
        assertTrue(topTexts(), topTexts().contains("100 Gems") && topTexts().contains("￥6.00") && topTexts().contains("cp-1"));
        tap("jz_btn_pay_type_zfb");
        JSONObject msg = unity("OnLinkingPayDone");
        // Without setResultStatusForTest, the Alipay tap must end in code 1 with no data, followed
        // by a failure notice.
        assertEquals(1, msg.getInt("code"));
        assertFalse(msg.has("data"));
        settle(200);
        assertTrue(topTexts(), topTexts().contains("您的付费没有成功"));
    }

    @Test
    public void alipayPaidGivesBillingAndOtherStatusFails() throws Exception {
        MainActivity a = loggedIn(this);
        try {
            // Status 9000 must give a paid result carrying the mapped PAY fields; 4000 later must
            // give code 2.
            PayTask.setResultStatusForTest("9000");
            a.linkingPay(PAY);
            settle(300);
            tap("jz_btn_pay_type_zfb");
            JSONObject data = unity("OnLinkingPayDone").getJSONObject("data");
            assertTrue(data.toString(), data.getString("orderId").startsWith("LK"));
            assertEquals("6.00", data.getString("price"));
            assertEquals("cp-1", data.getString("tdpOrderId"));
            assertEquals("s1", data.getString("serverId"));
            assertEquals("r1", data.getString("gameRoleId"));
            settle(200);
            assertTrue(topTexts(), topTexts().contains("订单号：" + data.getString("orderId")));
            // Closes the paid result dialog before the second payment.
            tap("jz_btn_cancel_pay_dialog");

            PayTask.setResultStatusForTest("4000");
            a.linkingPay(PAY);
            settle(300);
            tap("jz_btn_pay_type_zfb");
            assertEquals(2, unity("OnLinkingPayDone").getInt("code"));
        } finally {
            // Runs even when an assertion fails, so no later test inherits 9000 or 4000.
            PayTask.setResultStatusForTest("6001");
        }
    }

    @Test
    public void configPayTypesChooseButtonsAndWechatWithoutAppOnlyToasts() {
        // With payType wechat, only the WeChat button is visible.
        StandInServer.setConfig("payType", "wechat");
        loggedIn(this);
        // Called on LinkingSDK.pay directly, with a price lacking decimals and a new order id,
        // cp-2.
        LinkingSDK.getInstance().pay("{\"productId\":\"p1\",\"productPrice\":\"6\",\"orderId\":\"cp-2\"}");
        settle(300);
        assertEquals(View.GONE, find("jz_btn_pay_type_zfb").getVisibility());
        assertEquals(View.VISIBLE, find("jz_btn_pay_type_wx").getVisibility());
        tap("jz_btn_pay_type_wx");
        // Without a WeChat app there is only a toast: the dialog with cp-2 stays open and no
        // OnLinkingPayDone reaches Unity.
        settle(1000);
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(topTexts(), topTexts().contains("cp-2"));
        assertFalse(UnityPlayer.messages.toString(), UnityPlayer.messages.toString().contains("OnLinkingPayDone"));
    }

    @Test
    public void noIdCardWithoutPayLimitGoesThroughRealNameToSamePayment() {
        // With pay_limit false, a guest without an id card is asked to complete verification
        // first; after valid details the same payment dialog with cp-1 must appear.
        StandInServer.setConfig("pay_limit", false);
        loggedIn(this).linkingPay(PAY);
        settle(300);
        assertTrue(topTexts(), topTexts().contains("完成认证"));
        tap("dialog_retry_ok");
        type("jz_et_real_name", "张三");
        type("jz_et_identity_num", "110101199003074514");
        tap("jz_btn_real_confirm");
        settle(1500);
        assertTrue(topTexts(), topTexts().contains("100 Gems") && topTexts().contains("cp-1"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void h5PayOpensStandInPageAndCloseUrlFinishes() throws Exception {
        MainActivity a = loggedIn(this);
        ((Map<String, String>) ReflectionHelpers.getField(ConfigManager.getInstance(), "configMap"))
                .put("h5Pay_url", StandInServer.BASE + "/h5pay");
        a.linkingPay(PAY);
        settle(200);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent builds WebPayActivity, whose WebView must have loaded the h5pay URL
        // carrying a Base64 order parameter.
        WebPayActivity web = Robolectric.buildActivity(WebPayActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.lk_web_pay_web_view);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StandInServer.BASE + "/h5pay?order="));
        // Decodes everything after the first '=', so Base64 padding at the end of the value is
        // kept.
        String order = new String(Base64.getDecoder().decode(url.substring(url.indexOf('=') + 1)), StandardCharsets.UTF_8);
        assertTrue(order, order.contains("cp_order_no=cp-1&product_id=p1") && order.contains("amount=6.00"));
        String page;
        // Fetches the page over a real connection to StandInServer.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // (?s) lets .* cross line breaks, and the greedy prefix picks the last href in the page; a
        // page without href would come back unchanged.
        String close = page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        // The h5pay URL itself loads normally and leaves the activity open; only the close link is
        // taken over, and that finishes WebPayActivity.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, StandInServer.BASE + "/h5pay"));
        assertFalse(web.isFinishing());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, close));
        assertTrue(web.isFinishing());
    }
}
