/* Stand-in for the Payeco payment plugin's screen (billing, not rebuilt): a plain replacement that answers unpaid. */
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Takes the order in "upPay.Req", the answer's action in "Broadcast" and "Environment", and
 * answers with a broadcast to that action carrying "upPay.Rsp".
 */
public class PayecoPluginLoadingActivity extends Activity {
    /** The answer's code: W101 (cancelled, unpaid) unless a test sets 0000 (paid). */
    public static volatile String respCode = "W101";
    /** The last order handed in, for a test to read. */
    public static volatile String lastReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        lastReq = request.getStringExtra("upPay.Req");
        String environment = request.getStringExtra("Environment");
        Intent answer = new Intent(request.getStringExtra("Broadcast"));
        answer.putExtra("upPay.Rsp", "{\"respCode\":\"" + respCode + "\",\"Environment\":\"" + environment + "\"}");
        sendBroadcast(answer);
        finish();
    }
}
