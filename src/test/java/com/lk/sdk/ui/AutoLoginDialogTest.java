package com.lk.sdk.ui;

import com.lk.sdk.manager.AccountManager;
import com.lk.stub.server.StandInServer;
import com.weltabex.football.JobTestBase;
import com.weltabex.football.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AutoLoginDialogTest extends JobTestBase {

    /** A saved account whose token the server no longer takes: forgotten, and the login page instead. */
    @Test
    public void rejectedTokenForgetsTheAccountAndOpensTheLoginPage() throws Exception {
        MainActivity activity = launchInitialised();
        activity.linkingLogin();
        settle(300);
        tap("checkBoxRegister");
        tap("com_fireflygames_signin_with_guest");
        String id = unity("OnLoginDone").getJSONObject("data").getString("id");
        StandInServer.setAccountState(id, "2101", null);

        activity.linkingLogin();
        // The long settle lets the auto-login dialog and its server check finish before the toast
        // is read.
        settle(3500);
        assertTrue(ShadowToast.showedCustomToast("token失效，请重新登录", com.linking.android.sdk.R.id.message));
        assertNull(AccountManager.loadAccount());
        // The agreement text view exists only on the login page, so finding its id in the top
        // window proves that page opened.
        assertTrue(topTexts(), topTexts().contains("com_fireflygames_text_agreement"));
    }
}
