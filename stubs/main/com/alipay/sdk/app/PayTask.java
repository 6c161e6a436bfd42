// Stand-in for Alipay's com.alipay.sdk.app.PayTask (com.alipay.sdk:alipaysdk-android): it answers unpaid,
// resultStatus "6001" (the user cancelled). Only a test's own call to setResultStatusForTest sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Ignores both arguments and opens no payment screen, unlike the Alipay SDK, which runs a real
     * payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", "6001".equals(status) ? "user cancelled" : "");
        result.put("result", "");
        return result;
    }

    /** Test hook: the resultStatus later payV2 calls answer with ("6001" is the default). */
    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }
}
