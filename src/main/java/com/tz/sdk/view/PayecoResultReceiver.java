/*
 * Forwards the "upPay.Rsp" string from the plugin broadcast to the pay activity's handler as a
 * PAYECO message; any other action is only logged.
 */
package com.tz.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.ralberen.game.lib.util.Log;

class PayecoResultReceiver extends BroadcastReceiver
{
  final TanZiPayActivity activity;

  PayecoResultReceiver(TanZiPayActivity activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // The action must equal the "Broadcast" extra set in PayOrderResultListener.
    if (!"com.merchant.demo.broadcast".equals(action))
    {
      Log.i("接收到广播，但与注册的名称不一致[" + action + "]");
    }
    else
    {
      String rsp = intent.getExtras().getString("upPay.Rsp");
      Log.i("接收到广播内容：" + rsp);
      Message message = new Message();
      message.what = TanZiPayActivity.PAYECO;
      message.obj = rsp;
      TanZiPayActivity.getHandler(this.activity).sendMessage(message);
    }
  }
}
