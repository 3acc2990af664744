package com.tz.sdk.view;

import android.widget.Toast;

import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.net.UrlManager;

class TanZiPayActivity$6$1$1
  implements NetResultListener
{
  final TanZiPayActivity$6$1 outer;

  TanZiPayActivity$6$1$1(TanZiPayActivity$6$1 outer)
  {
    this.outer = outer;
  }

  public void getResult(String response)
  {
    UrlManager.isDebug = 0;
    Toast.makeText(TanZiPayActivity$6._access$0(this.outer.outer).context, "Is debug model", 0).show();
  }
}
