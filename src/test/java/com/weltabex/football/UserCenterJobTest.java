/*
 * Robolectric tests of the user centre, which the float button opens after a guest login. They
 * cover account details and copying the ID, changing the head icon, real-name checks, phone
 * binding, account switch with password reset, orders by month, and service problems with their
 * unread dots. Each test starts from guest() and checks both the views and the user data the
 * StandInServer holds. Toast texts come from toast(), which also reads toasts built with a custom
 * view.
 */
package com.weltabex.football;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lk.common.model.ProblemRecordInfo;
import com.lk.sdk.manager.AccountManager;
import com.lk.stub.host.HostRun;
import com.lk.stub.server.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre (issue 14): opened from the float button after login. */
public class UserCenterJobTest extends JobTestBase {

    /**
     * Ticks checkBoxRegister before the guest sign-in, then reads OnLoginDone to confirm the login
     * reached Unity before any centre test goes on.
     */
    private MainActivity guest() {
        MainActivity activity = launchInitialised();
        activity.linkingLogin();
        settle(300);
        tap("checkBoxRegister");
        tap("com_fireflygames_signin_with_guest");
        unity("OnLoginDone");
        return activity;
    }

    /**
     * A toast built with a custom view has no plain text, so the latest toast's message TextView
     * is read instead; if its view lacks that id, findViewById gives null and this throws.
     */
    private static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        return text != null && !text.isEmpty() ? text
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(
                com.linking.android.sdk.R.id.message)).getText().toString();
    }

    /**
     * The toast is read right after the tap with no settle, so only a toast shown during the click
     * itself passes.
     */
    private static void tapAndSee(String id, String toast) {
        tap(id);
        assertEquals(toast, toast());
    }

    /**
     * Uses HostRun.clickItem, which picks the row view at position minus the first visible
     * position, then allows 1.5 s for any request the click sends.
     */
    private static void item(String list, int position) {
        HostRun.clickItem((AdapterView<?>) find(list), position);
        settle(1500);
    }

    /**
     * Only the view's own visibility counts, not its parents', so a dot inside a hidden page still
     * reads as shown.
     */
    private static boolean dot(String id) {
        return find(id).getVisibility() == View.VISIBLE;
    }

    private static void openCentre() {
        tap("lk_w_float_button");
        settle(1000);
    }

    @Test
    public void centreShowsAccountCopiesIdAndSavesHead() {
        guest();
        String id = AccountManager.loginAccount().getId();
        openCentre();
        // A fresh guest's centre must show its user ID line, an unbound status and the real-name
        // entry.
        assertTrue(topTexts(), topTexts().contains("用户ID：" + id) && topTexts().contains("未绑定")
                && topTexts().contains("实名认证"));
        tapAndSee("tv_copy_id", "复制用户ID成功！");
        ClipboardManager cb = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, cb.getPrimaryClip().getItemAt(0).getText().toString());

        tap("lk_user_iv_head");
        settle(1500);
        // Confirming with no head picked is refused by a toast. Picking grid position 2 then
        // stores head_icon "3" both on the server and in the saved account, so icon numbers are
        // position plus one.
        tapAndSee("jz_btn_real_confirm", "请选中要修改的头像");
        item("gv_my_head_change", 2);
        tap("jz_btn_real_confirm");
        settle(1500);
        assertEquals("修改成功", toast());
        assertEquals("3", StandInServer.user(id).get("head_icon"));
        assertEquals("3", AccountManager.loadAccount().getHead_icon());
    }

    @Test
    public void realNameThenTokenLoginOffersGuestBinding() {
        MainActivity activity = guest();
        openCentre();
        tap("tv_real_name_mode");
        tapAndSee("jz_btn_real_confirm", "请输入姓名");
        type("jz_et_real_name", "张三");
        // A 16-digit ID number is refused and an 18-digit one accepted; success stores real_verify
        // 2 for this user on the server.
        type("jz_et_identity_num", "1101011990030712");
        tapAndSee("jz_btn_real_confirm", "请输入正确的身份证号");
        type("jz_et_identity_num", "110101199003071234");
        tap("jz_btn_real_confirm");
        settle(1500);
        assertEquals("认证成功", toast());
        assertEquals(2, StandInServer.user(AccountManager.loginAccount().getId()).get("real_verify"));
        tap("iv_common_close_lk");
        // Reopening the centre must show the verified state read after the update.
        openCentre();
        assertTrue(topTexts(), topTexts().contains("已实名"));
        tap("iv_common_close_lk");
        // Each centre closed lets go of its update receiver.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream().noneMatch(r -> r.intentFilter.hasAction("com.lk.user_center_update")));

        // A second login by the unverified-bind guest must offer account binding, and its bind
        // button opens the phone binding form.
        activity.linkingLogin();
        unity("OnLoginDone");
        settle(500);
        assertTrue(topTexts(), topTexts().contains("您还没有绑定账号"));
        tap("tv_id_card_info_tips_bind");
        assertTrue(topTexts(), topTexts().contains("绑定手机号"));
    }

    @Test
    public void bindPhoneSwitchAccountAndResetPassword() {
        MainActivity activity = guest();
        String id = AccountManager.loginAccount().getId();
        openCentre();
        tap("iv_change_head_lk");
        tapAndSee("btn_login_phone", "请输入验证码");
        type("lk_et_phone_login_dialog", "1380013800");
        tapAndSee("tv_code_send", "请输入正确的手机号");
        type("lk_et_phone_login_dialog", "13800138000");
        tap("tv_code_send");
        settle(1000);
        type("lk_et_code_login_dialog", StandInServer.smsCode("13800138000"));
        type("lk_et_phone_pwd_login_dialog", "abc123");
        tap("btn_login_phone");
        settle(2000);
        assertEquals("绑定成功", toast());
        // A bound account without a real name is asked for it; it may decline.
        tap("jz_btn_cancel_real_name_dialog");
        // After the real-name prompt is declined, the centre shows the bound phone number.
        assertTrue(topTexts(), topTexts().contains("已绑定 13800138000"));

        // Switching account logs out; once onLogoutDone is read, the next login shows the phone
        // login form.
        tap("iv_change_account_lk");
        unity("onLogoutDone");
        activity.linkingLogin();
        settle(500);
        assertTrue(topTexts(), topTexts().contains("手机号登录"));
        // The checkbox turns the form to password reset, where the checks run code, then new
        // password, then a matching second password.
        tap("lk_cb_pwd_code_check");
        tap("tv_code_send");
        type("lk_et_phone_login_dialog", "13800138000");
        tap("tv_code_send");
        settle(1000);
        tapAndSee("btn_login_phone", "请输入验证码");
        type("lk_et_code_login_dialog", StandInServer.smsCode("13800138000"));
        tapAndSee("btn_login_phone", "请输新密码");
        type("lk_et_phone_pwd_login_dialog", "new456");
        tapAndSee("btn_login_phone", "请输相同的密码");
        type("lk_et_phone_pwd_login_dialog2", "new456");
        tap("btn_login_phone");
        settle(1000);
        assertEquals("重置密码成功", toast());

        // Logging in again with the new password in the code field must return the guest's
        // original id, so binding kept the same account.
        type("lk_et_phone_login_dialog", "13800138000");
        type("lk_et_code_login_dialog", "new456");
        tap("checkBoxRegister");
        tap("btn_login_phone");
        assertEquals(id, unity("OnLoginDone").optJSONObject("data").optString("id"));
    }

    @Test
    public void ordersOfThePickedMonth() {
        guest();
        String id = AccountManager.loginAccount().getId();
        // One order is dated now and one a month earlier. The list opens on the current month, and
        // picking the earlier month shows only the older order; Calendar months count from 0 and
        // the picker from 1, so January is 0 + 1 = 1.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StandInServer.addOrder(id, "30.00", "月卡", f.format(c.getTime()));
        c.add(Calendar.MONTH, -1);
        StandInServer.addOrder(id, "6.00", "60钻石", f.format(c.getTime()));
        openCentre();
        tap("tv_my_order_mode");
        settle(1000);
        assertTrue(topTexts(), topTexts().contains("月卡") && !topTexts().contains("60钻石"));
        tap("tv_order_time_chose");
        ((NumberPicker) find("lk_w_picker_year")).setValue(c.get(Calendar.YEAR));
        ((NumberPicker) find("lk_w_picker_month")).setValue(c.get(Calendar.MONTH) + 1);
        tap("lk_w_picker_confirm");
        settle(1000);
        assertTrue(topTexts(), topTexts().contains("60钻石") && !topTexts().contains("月卡"));
        // A failed request for the picked month shows its error and no other month's orders.
        StandInServer.setAccountState(id, "2101", null);
        tap("tv_order_time_chose");
        tap("lk_w_picker_confirm");
        settle(1000);
        assertFalse(topTexts(), topTexts().contains("60钻石"));
        assertEquals("登录失效，请重新登录", toast());
    }

    @Test
    public void problemSubmittedListedRepliedAndRead() {
        // check_time is set before init reads the config; the wait for the reply dot below allows
        // up to 150 × 100 ms = 15 s.
        StandInServer.setConfig("auth_config.check_time", "11");
        guest();
        openCentre();
        tap("tv_lk_service_mode");
        tap("lk_w_kf_submit");
        settle(1000);
        // Row 1 of the type list must be the recharge problem.
        item("lv_order_info", 1);
        assertTrue(topTexts(), topTexts().contains("问题类型：充值问题"));
        tapAndSee("lk_w_fb_submit", "请输入问题描述");
        type("lk_w_fb_content", "钻石没有到账");
        tap("lk_w_fb_submit");
        settle(1000);
        assertEquals("提交成功，我们会尽快处理", toast());
        tap("lk_w_kf_record");
        settle(1000);
        assertTrue(topTexts(), topTexts().contains("钻石没有到账") && topTexts().contains("处理中"));
        String problem = ((ProblemRecordInfo.DataBean) ((AdapterView<?>) find("lv_order_info")).getItemAtPosition(0)).getId();
        // Closes the detail, the service page and the centre, so the float button is on top again
        // when the reply arrives.
        tap("iv_common_close_lk");
        tap("lk_w_kf_close");
        tap("iv_common_close_lk");

        StandInServer.replyProblem(problem, "已补发");
        // Polls every 100 ms until the float dot shows, stopping after 150 rounds; the assert
        // below fails if it never does.
        for (int i = 0; i < 150 && !dot("lk_w_float_red_dot"); i++) {
            settle(100);
        }
        assertTrue(dot("lk_w_float_red_dot"));
        openCentre();
        // The unread mark must show on the centre's service entry and on the record button too;
        // reading the reply and closing every page must clear the float dot.
        assertTrue(dot("view_red_dot"));
        tap("tv_lk_service_mode");
        assertTrue(dot("lk_w_kf_record_dot"));
        tap("lk_w_kf_record");
        settle(1000);
        item("lv_order_info", 0);
        assertTrue(topTexts(), topTexts().contains("已补发"));
        tap("iv_common_close_lk");
        tap("iv_common_close_lk");
        tap("lk_w_kf_close");
        tap("iv_common_close_lk");
        assertFalse(dot("lk_w_float_red_dot"));
    }
}
