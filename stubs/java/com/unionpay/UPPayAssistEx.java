/* Stand-in for the UnionPay payment plugin (billing, not rebuilt): a plain replacement that answers unpaid. */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    /** The answer: "cancel" (unpaid) unless a test sets "success". */
    public static volatile String answer = "cancel";
    /** The last transaction number handed in, for a test to read. */
    public static volatile String lastTn;

    public static String startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        lastTn = tn;
        return answer;
    }
}
