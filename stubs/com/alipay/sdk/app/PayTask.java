// STAND-IN for the Alipay payment SDK's PayTask; answers unpaid unless a test sets it. See the comment on the class.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * STAND-IN for the Alipay payment SDK's PayTask (the SDK is not served by a registry here). It
 * takes no payment: pay() answers "cancelled by the user" (6001), unless a test's own call to
 * setPaidForTest(true) makes it answer paid (9000). No app code calls that hook.
 */
public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public String getVersion() {
        return "stand-in";
    }

    /**
     * Ignores showLoading and opens no payment screen, unlike the real SDK, whose pay() shows one.
     */
    public String pay(String orderInfo, boolean showLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
