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

class TanZiPayActivity$6$1
  implements NetResultListener
{
  final TanZiPayActivity$6 outer;
  private final Map map;

  TanZiPayActivity$6$1(TanZiPayActivity$6 outer, Map map)
  {
    this.outer = outer;
    this.map = map;
  }

  public void getResult(String response)
  {
    if (response == null)
      return;
    boolean empty = TextUtils.isEmpty(response);
    try
    {
      if (empty)
        return;
      JSONObject json = new JSONObject(response);
      int result = json.optInt("result");
      if (1 == result)
      {
        int debug = json.optInt("debug");
        if (1 == debug)
        {
          Map<String, Object> debugMap = new HashMap<String, Object>();
          UrlManager.isDebug = debug;
          UrlManager.URLDebug = json.optString("notify_url");
          debugMap.put("userid", TanZiPayActivity._access$13(TanZiPayActivity$6._access$0(this.outer)));
          debugMap.put("roleid", TanZiPayActivity._access$17(TanZiPayActivity$6._access$0(this.outer)));
          debugMap.put("amount", TanZiPayActivity._access$18(TanZiPayActivity$6._access$0(this.outer)));
          debugMap.put("ext", TanZiPayActivity._access$26(TanZiPayActivity$6._access$0(this.outer)));
          debugMap.put("cporderid", TanZiPayActivity._access$16(TanZiPayActivity$6._access$0(this.outer)));
          debugMap.put("orderid", json.opt("orderid"));
          debugMap.put("debug", Integer.valueOf(debug));
          new AllAsyncTask(TanZiPayActivity$6._access$0(this.outer).context, debugMap, new TanZiPayActivity$6$1$1(this)).execute(new Void[0]);
        }
        else if (debug == 0)
        {
          int protocol = ((Integer)this.map.get("protocol")).intValue();
          if (protocol == 10011)
          {
            String orderInfo = json.optString("order_info");
            String sign = json.optString("sign");
            String signType = json.optString("sign_type");
            String signKey = json.optString("sign_key");
            TanZiPayActivity$6._access$0(this.outer).pay(orderInfo, sign, signType, signKey);
          }
          else if (protocol == 10012)
          {
            String tn = json.optString("tn");
            tn.length();
            TanZiPayActivity$6._access$0(this.outer).doStartUnionPayPlugin(TanZiPayActivity$6._access$0(this.outer).context, tn, "01");
          }
          else if (protocol == 10013)
          {
            String tokenId = json.optString("token_id");
            TanZiPayActivity$6._access$0(this.outer).wxpay(tokenId);
          }
          else if (protocol == 10021)
          {
            json.remove("result");
            json.remove("RetCode");
            json.remove("RetMsg");
            String upPayReqString = json.toString();
            Log.i("upPayReqString = " + upPayReqString);
            Intent intent = new Intent(TanZiPayActivity$6._access$0(this.outer).context, PayecoPluginLoadingActivity.class);
            intent.putExtra("upPay.Req", upPayReqString);
            intent.putExtra("Broadcast", "com.merchant.demo.broadcast");
            intent.putExtra("Environment", "01");
            TanZiPayActivity$6._access$0(this.outer).startActivity(intent);
          }
        }
      }
      else if (result == 0)
      {
        String msg = json.optString("msg");
        Toast.makeText(TanZiPayActivity$6._access$0(this.outer).context, msg, 0).show();
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      Toast.makeText(TanZiPayActivity$6._access$0(this.outer).context, "json数据异常", 0).show();
    }
  }
}
