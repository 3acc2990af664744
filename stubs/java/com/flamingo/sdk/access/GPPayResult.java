/* Stand-in for the channel's sign-in and billing SDK (com.flamingo.sdk.access): a plain replacement, not the real SDK. */
package com.flamingo.sdk.access;

public class GPPayResult {
    public int mErrCode;
}
