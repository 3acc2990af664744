/* Stand-in for the Alipay payment service (billing, not rebuilt): a plain replacement that answers unpaid. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** The answer's result status: 6001 (cancelled, unpaid) unless a test sets 9000 (paid). */
    public static volatile String resultStatus = "6001";
    /** The last order handed in, for a test to read. */
    public static volatile String lastOrder;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        lastOrder = orderInfo;
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
