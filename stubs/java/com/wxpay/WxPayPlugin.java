/* Stand-in for the WeChat payment plugin (billing, not rebuilt): a plain replacement that answers unpaid. */
package com.wxpay;

import android.app.Activity;

public class WxPayPlugin {
    /** The answer: "cancel" (unpaid) unless a test sets "success". */
    public static volatile String answer = "cancel";
    /** The last token handed in, for a test to read. */
    public static volatile String lastTokenId;

    public static String pay(Activity activity, String tokenId) {
        lastTokenId = tokenId;
        return answer;
    }
}
