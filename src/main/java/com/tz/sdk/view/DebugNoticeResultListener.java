/*
 * Reply handler whose response is ignored: it switches later requests back to the normal URL by
 * resetting UrlManager.isDebug to 0, then shows a toast using the pay screen as its context.
 */
package com.tz.sdk.view;

import android.widget.Toast;

import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.net.UrlManager;

class DebugNoticeResultListener
  implements NetResultListener
{
  final PayOrderResultListener orderListener;

  DebugNoticeResultListener(PayOrderResultListener orderListener)
  {
    this.orderListener = orderListener;
  }

  public void getResult(String response)
  {
    UrlManager.isDebug = 0;
    Toast.makeText(PayMethodClickListener.getActivity(this.orderListener.clickListener).context, "Is debug model", Toast.LENGTH_SHORT).show();
  }
}
