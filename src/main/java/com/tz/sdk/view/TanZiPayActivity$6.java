package com.tz.sdk.view;

import android.view.View;

import com.tz.sdk.net.AllAsyncTask;

import java.util.HashMap;
import java.util.Map;

/** A pay method's click: the order goes to the server; its answer goes to TanZiPayActivity$6$1. */
class TanZiPayActivity$6
  implements View.OnClickListener
{
  final TanZiPayActivity outer;

  TanZiPayActivity$6(TanZiPayActivity outer)
  {
    this.outer = outer;
  }

  static TanZiPayActivity _access$0(TanZiPayActivity$6 listener)
  {
    return listener.outer;
  }

  public void onClick(View view)
  {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("protocol", (Integer)view.getTag());
    map.put("userid", TanZiPayActivity._access$13(this.outer));
    map.put("roleid", TanZiPayActivity._access$17(this.outer));
    map.put("amount", TanZiPayActivity._access$18(this.outer));
    map.put("ext", TanZiPayActivity._access$26(this.outer));
    map.put("cporderid", TanZiPayActivity._access$16(this.outer));
    new AllAsyncTask(this.outer.context, map, new TanZiPayActivity$6$1(this, map)).execute(new Void[0]);
  }
}
