// STAND-IN for the Alipay payment SDK's PayTask; it takes no payment and always answers unpaid. See the comment on the class.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * STAND-IN for the Alipay payment SDK's PayTask (the SDK is not served by a registry here). It
 * takes no payment: pay() always answers "cancelled by the user" (6001).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public String getVersion() {
        return "stand-in";
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
