/*
 * One click handler shared by all payment buttons. The clicked button's tag supplies the protocol
 * code, the pay activity supplies the order fields, and the resulting map is posted through
 * AllAsyncTask.
 */
package com.tz.sdk.view;

import android.view.View;

import com.tz.sdk.net.AllAsyncTask;

import java.util.HashMap;
import java.util.Map;

/** A pay method's click: the order goes to the server; its answer goes to PayOrderResultListener. */
class PayMethodClickListener
  implements View.OnClickListener
{
  final TanZiPayActivity activity;

  PayMethodClickListener(TanZiPayActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Static accessor that DebugNoticeResultListener uses to reach the activity through its order
   * listener.
   */
  static TanZiPayActivity getActivity(PayMethodClickListener listener)
  {
    return listener.activity;
  }

  public void onClick(View view)
  {
    Map<String, Object> map = new HashMap<String, Object>();
    // The tag is the Integer protocol code that TanZiPayActivity set on the button, for example
    // 10011 for the first button.
    map.put("protocol", view.getTag());
    map.put("userid", TanZiPayActivity.getUserid(this.activity));
    map.put("roleid", TanZiPayActivity.getRoleid(this.activity));
    map.put("amount", TanZiPayActivity.getAmount(this.activity));
    map.put("ext", TanZiPayActivity.getExt(this.activity));
    map.put("cporderid", TanZiPayActivity.getCporderid(this.activity));
    // The map is also handed to the reply listener, together with this click listener.
    new AllAsyncTask(this.activity.context, map, new PayOrderResultListener(this, map)).execute();
  }
}
