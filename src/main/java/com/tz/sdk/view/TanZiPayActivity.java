/*
 * Payment screen built in code, with one button per pay method, each tagged with a protocol code
 * and sharing one PayMethodClickListener. Order fields from the launching Intent are kept in
 * fields that the click listener reads through the static getters. The Alipay, UnionPay and WeChat
 * methods post their raw result to handler with the method constant as the message code. handler
 * judges success per method, answers Manager.payListener and finishes the activity. A broadcast
 * receiver is registered in onCreate and unregistered in onDestroy, so those two calls must stay
 * paired.
 */
package com.tz.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralberen.game.lib.util.Log;
import com.tz.sdk.Manager;
import com.unionpay.UPPayAssistEx;
import com.wxpay.WxPayPlugin;

import org.json.JSONObject;

/**
 * 支付界面：显示订单和每种支付方式的按钮，把各支付服务的结果交给 PayListener。
 */
public class TanZiPayActivity extends Activity
{
  /**
   * Message codes for handler's what field; they choose how a result is judged and are separate
   * from the protocol codes on the buttons.
   */
  static final int ALIPAY = 1;
  static final int UNIONPAY = 2;
  static final int WXPAY = 3;
  static final int PAYECO = 4;

  /**
   * Set to this in onCreate; the listeners in this package use it as their Context.
   */
  Context context;
  private String userid;
  private String cporderid;
  private String roleid;
  private String amount;
  private String ext;
  private PayecoResultReceiver payecoReceiver;

  /**
   * A Handler made without a Looper binds to the creating thread's looper, here the UI thread, so
   * results posted from the Alipay worker thread are handled on the UI thread.
   */
  private final Handler handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      // String.valueOf turns a null result into "null", which none of the success checks accept.
      String answer = String.valueOf(msg.obj);
      Log.i("pay answer " + msg.what + ": " + answer);
      boolean paid;
      // Alipay counts as paid only when the text contains status 9000, Payeco only when respCode
      // is "0000", and every other method only on the exact text "success"; anything else reaches
      // onPayCancel.
      if (msg.what == ALIPAY)
        paid = answer.contains("resultStatus={9000}");
      else if (msg.what == PAYECO)
        paid = "0000".equals(payecoCode(answer));
      else
        paid = "success".equals(answer);
      // With no listener set, the result is only logged.
      if (Manager.payListener != null)
      {
        if (paid)
          Manager.payListener.onPaySuccess();
        else
          Manager.payListener.onPayCancel();
      }
      // Finishes after every answer, paid or not, so each visit to the screen allows one attempt.
      finish();
    }
  };

  static String getUserid(TanZiPayActivity activity)
  {
    return activity.userid;
  }

  static String getCporderid(TanZiPayActivity activity)
  {
    return activity.cporderid;
  }

  static String getRoleid(TanZiPayActivity activity)
  {
    return activity.roleid;
  }

  static String getAmount(TanZiPayActivity activity)
  {
    return activity.amount;
  }

  static String getExt(TanZiPayActivity activity)
  {
    return activity.ext;
  }

  static Handler getHandler(TanZiPayActivity activity)
  {
    return activity.handler;
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.context = this;
    Intent intent = getIntent();
    this.userid = intent.getStringExtra("userid");
    this.cporderid = intent.getStringExtra("cporderid");
    this.roleid = intent.getStringExtra("roleid");
    this.amount = intent.getStringExtra("amount");
    this.ext = intent.getStringExtra("ext");

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    TextView order = new TextView(this);
    // A missing productname extra prints as "null".
    order.setText(intent.getStringExtra("productname") + "  ￥" + this.amount);
    layout.addView(order);
    String[] names = { "支付宝", "银联", "微信", "易联" };
    // Matched to names by index, so a new pay method needs an entry in both arrays.
    int[] protocols = { 10011, 10012, 10013, 10021 };
    PayMethodClickListener listener = new PayMethodClickListener(this);
    for (int i = 0; i < names.length; i++)
    {
      Button button = new Button(this);
      button.setText(names[i]);
      button.setTag(Integer.valueOf(protocols[i]));
      button.setOnClickListener(listener);
      layout.addView(button);
    }
    setContentView(layout);

    this.payecoReceiver = new PayecoResultReceiver(this);
    // Must be balanced by the unregisterReceiver call in onDestroy, or Android reports a leaked
    // receiver.
    registerReceiver(this.payecoReceiver, new IntentFilter("com.merchant.demo.broadcast"));
  }

  protected void onDestroy()
  {
    unregisterReceiver(this.payecoReceiver);
    super.onDestroy();
  }

  /** 支付宝 */
  void pay(String orderInfo, String sign, String signType, String signKey)
  {
    // The signature and sign type are appended in quoted form after the order string.
    final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"" + signType + "\"";
    // PayTask.pay blocks until the user finishes, so it runs on its own thread and the result goes
    // back through handler.
    new Thread(new Runnable()
    {
      public void run()
      {
        String result = new PayTask(TanZiPayActivity.this).pay(payInfo, true);
        handler.sendMessage(handler.obtainMessage(ALIPAY, result));
      }
    }).start();
  }

  /** 银联 */
  void doStartUnionPayPlugin(Context context, String tn, String mode)
  {
    // The return value is forwarded unchanged; handler counts only the exact text "success" as
    // paid.
    String result = UPPayAssistEx.startPay(context, null, null, tn, mode);
    handler.sendMessage(handler.obtainMessage(UNIONPAY, result));
  }

  /** 微信 */
  void wxpay(String tokenId)
  {
    // As with UnionPay, the result is judged only by exact equality with "success".
    String result = WxPayPlugin.pay(this, tokenId);
    handler.sendMessage(handler.obtainMessage(WXPAY, result));
  }

  /**
   * Non-JSON input gives "", and a missing respCode also gives "", so both count as not paid.
   */
  private static String payecoCode(String rsp)
  {
    try
    {
      return new JSONObject(rsp).optString("respCode");
    }
    catch (Exception e)
    {
      return "";
    }
  }
}
