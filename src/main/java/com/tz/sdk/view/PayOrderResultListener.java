/*
 * Handles the server's reply to a pay order request. A reply with result 1 either sends a debug
 * notice through AllAsyncTask or starts one payment flow on the pay activity, chosen by the
 * "protocol" entry of the map given at construction. A reply with result 0 shows the server's msg
 * as a toast, and unparseable JSON shows a fixed error toast. The pay activity is always reached
 * through PayMethodClickListener.getActivity on the stored click listener.
 */
package com.tz.sdk.view;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.payeco.android.plugin.PayecoPluginLoadingActivity;
import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.net.AllAsyncTask;
import com.tz.sdk.net.UrlManager;
import com.ralberen.game.lib.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PayOrderResultListener
  implements NetResultListener
{
  final PayMethodClickListener clickListener;
  private final Map map;

  PayOrderResultListener(PayMethodClickListener clickListener, Map map)
  {
    this.clickListener = clickListener;
    this.map = map;
  }

  public void getResult(String response)
  {
    // A null or empty response returns silently, without any toast.
    if (response == null)
      return;
    boolean empty = TextUtils.isEmpty(response);
    try
    {
      if (empty)
        return;
      JSONObject json = new JSONObject(response);
      // optInt gives 0 for a missing or non-numeric "result", so such a reply takes the result ==
      // 0 branch and shows msg, which optString turns into "" when absent. Other values, such as
      // 2, do nothing.
      int result = json.optInt("result");
      if (1 == result)
      {
        int debug = json.optInt("debug");
        if (1 == debug)
        {
          Map<String, Object> debugMap = new HashMap<String, Object>();
          // These static UrlManager fields are shared state, and they are changed before the
          // notice task starts.
          UrlManager.isDebug = debug;
          UrlManager.URLDebug = json.optString("notify_url");
          debugMap.put("userid", TanZiPayActivity.getUserid(PayMethodClickListener.getActivity(this.clickListener)));
          debugMap.put("roleid", TanZiPayActivity.getRoleid(PayMethodClickListener.getActivity(this.clickListener)));
          debugMap.put("amount", TanZiPayActivity.getAmount(PayMethodClickListener.getActivity(this.clickListener)));
          debugMap.put("ext", TanZiPayActivity.getExt(PayMethodClickListener.getActivity(this.clickListener)));
          debugMap.put("cporderid", TanZiPayActivity.getCporderid(PayMethodClickListener.getActivity(this.clickListener)));
          debugMap.put("orderid", json.opt("orderid"));
          debugMap.put("debug", debug);
          // The debug notice is sent by AllAsyncTask, with a DebugNoticeResultListener wrapping
          // this listener to receive its reply.
          new AllAsyncTask(PayMethodClickListener.getActivity(this.clickListener).context, debugMap, new DebugNoticeResultListener(this)).execute();
        }
        else if (debug == 0)
        {
          // The map must hold an Integer under "protocol". A missing entry fails on unboxing with
          // a NullPointerException, which the JSONException catch does not handle. Protocol values
          // not matched below do nothing.
          int protocol = (Integer) this.map.get("protocol");
          if (protocol == 10011)
          {
            String orderInfo = json.optString("order_info");
            String sign = json.optString("sign");
            String signType = json.optString("sign_type");
            String signKey = json.optString("sign_key");
            PayMethodClickListener.getActivity(this.clickListener).pay(orderInfo, sign, signType, signKey);
          }
          else if (protocol == 10012)
          {
            String tn = json.optString("tn");
            PayMethodClickListener.getActivity(this.clickListener).doStartUnionPayPlugin(PayMethodClickListener.getActivity(this.clickListener).context, tn, "01");
          }
          else if (protocol == 10013)
          {
            String tokenId = json.optString("token_id");
            PayMethodClickListener.getActivity(this.clickListener).wxpay(tokenId);
          }
          else if (protocol == 10021)
          {
            // Three status keys are removed so that only the remaining fields are serialized into
            // the "upPay.Req" extra.
            json.remove("result");
            json.remove("RetCode");
            json.remove("RetMsg");
            String upPayReqString = json.toString();
            Log.i("upPayReqString = " + upPayReqString);
            Intent intent = new Intent(PayMethodClickListener.getActivity(this.clickListener).context, PayecoPluginLoadingActivity.class);
            intent.putExtra("upPay.Req", upPayReqString);
            // This value matches the only action PayecoResultReceiver accepts, so the plugin's
            // response comes back through that receiver.
            intent.putExtra("Broadcast", "com.merchant.demo.broadcast");
            intent.putExtra("Environment", "01");
            PayMethodClickListener.getActivity(this.clickListener).startActivity(intent);
          }
        }
      }
      else if (result == 0)
      {
        String msg = json.optString("msg");
        Toast.makeText(PayMethodClickListener.getActivity(this.clickListener).context, msg, Toast.LENGTH_SHORT).show();
      }
    }
    catch (JSONException e)
    {
      // Only the JSONObject constructor throws here, because the opt methods return defaults
      // instead.
      e.printStackTrace();
      Toast.makeText(PayMethodClickListener.getActivity(this.clickListener).context, "json数据异常", Toast.LENGTH_SHORT).show();
    }
  }
}
