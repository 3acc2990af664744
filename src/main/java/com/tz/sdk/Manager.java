/*
 * Static entry point that the game calls into. Each server call builds a parameter map with
 * baseMap (protocol code, game id, channel, device id), adds its own fields and posts it through
 * AllAsyncTask, whose reply arrives on the UI thread. login keeps the returned User in a static
 * field that pay and the role reports read later, so calling them before a successful login sends
 * an empty userid. pay passes the order to TanZiPayActivity as Intent extras and leaves the
 * PayListener in a static field for that screen to answer.
 */
package com.tz.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.app.miyu.game.SplashActivity;
import com.ralberen.game.lib.util.Log;
import com.ralberen.game.lib.util.TelephoneUtils;
import com.ralberen.game.lib.util.Util;
import com.tz.sdk.bean.User;
import com.tz.sdk.listener.ExitGame;
import com.tz.sdk.listener.LoginListener;
import com.tz.sdk.listener.LogoutListener;
import com.tz.sdk.listener.NetResultListener;
import com.tz.sdk.listener.PayListener;
import com.tz.sdk.net.AllAsyncTask;
import com.tz.sdk.view.TanZiPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** SDK入口：初始化、闪屏、登录、支付、角色上报和退出 */
public class Manager
{
	/**
	 * Values sent in the protocol field of each request, one per call type; the pay buttons use
	 * their own separate codes.
	 */
	public static final int INIT = 10001;
	public static final int LOGIN = 10002;
	public static final int CREATEROLE = 10003;
	public static final int ENTERGAME = 10004;
	public static final int LEVELCHANGE = 10005;
	public static final int EXITGAME = 10006;

	private static LogoutListener logoutListener;
	/**
	 * Null until a login reply has result 1; it then stays set for every later report and payment.
	 */
	private static User user;
	/** The listener of the payment in progress; the pay screen answers it. */
	public static PayListener payListener;

	/** 初始化，注册注销回调 */
	public static void init(Context context, LogoutListener listener)
	{
		logoutListener = listener;
		// The init reply is only logged, so a failed request (null response) is not passed on to
		// the game.
		Map<String, Object> map = baseMap(context, INIT);
		map.put("versioncode", TelephoneUtils.getVersionCode(context));
		map.put("nettype", TelephoneUtils.getNetWorkType(context));
		new AllAsyncTask(context, map, new NetResultListener()
		{
			@Override
			public void getResult(String response)
			{
				Log.i("init result = " + response);
			}
		}).execute();
	}

	/** 闪屏 */
	public static void splash(Context context, boolean across)
	{
		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra("across", across);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
		// otherwise Android throws.
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 游客登录：以设备号登录 */
	public static void login(Activity activity, final LoginListener listener)
	{
		// The login request carries only the baseMap fields: protocol, game id, channel and device
		// id.
		new AllAsyncTask(activity, baseMap(activity, LOGIN), new NetResultListener()
		{
			@Override
			public void getResult(String response)
			{
				try
				{
					JSONObject json = new JSONObject(response);
					// Any result other than 1, malformed JSON or a null response (whose parse
					// throws) falls through to onLoginFailed.
					if (1 == json.optInt("result"))
					{
						// optString yields "" for a missing key, so a reply without userid or
						// token still creates a User.
						user = new User(json.optString("userid"), json.optString("token"));
						listener.onLoginSucess(user);
						return;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				listener.onLoginFailed();
			}
		}).execute();
	}

	/** 拉起支付界面 */
	public static void pay(Activity activity, String cporderid, String serverid, String servername,
			String roleid, String rolename, String level, String partyname, String vip,
			String productname, String productdesc, int productid, String amount, String ext,
			PayListener listener)
	{
		// Replaces any earlier listener, so only the latest payment's listener receives the
		// outcome.
		payListener = listener;
		Intent intent = new Intent(activity, TanZiPayActivity.class);
		// Sends an empty userid when pay runs before a successful login.
		intent.putExtra("userid", user == null ? "" : user.getUserid());
		intent.putExtra("cporderid", cporderid);
		intent.putExtra("serverid", serverid);
		intent.putExtra("servername", servername);
		intent.putExtra("roleid", roleid);
		intent.putExtra("rolename", rolename);
		intent.putExtra("level", level);
		intent.putExtra("partyname", partyname);
		intent.putExtra("vip", vip);
		intent.putExtra("productname", productname);
		intent.putExtra("productdesc", productdesc);
		// Stored as an int extra while every other order field is a String.
		intent.putExtra("productid", productid);
		intent.putExtra("amount", amount);
		intent.putExtra("ext", ext);
		activity.startActivity(intent);
	}

	/** 退出游戏：玩家确认后回调 exitGame */
	public static void exitGame(Context context, final ExitGame exitGame)
	{
		// The negative button has a null listener, so it only closes the dialog and exitGame is
		// not called.
		new AlertDialog.Builder(context).setTitle("退出游戏").setMessage("确定退出游戏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						exitGame.exitGame();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * createRole, enterGame, levelChange and the long exitGame overload differ only in the
	 * protocol code they pass to report.
	 */
	public static void createRole(Context context, String serverid, String servername, String roleid,
			String rolename, String level, String partyname, String vip, String balance, int action,
			String roleCTime, String roleChangeTime)
	{
		report(context, CREATEROLE, serverid, servername, roleid, rolename, level, partyname, vip,
				balance, action, roleCTime, roleChangeTime);
	}

	public static void enterGame(Context context, String serverid, String servername, String roleid,
			String rolename, String level, String partyname, String vip, String balance, int action,
			String roleCTime, String roleChangeTime)
	{
		report(context, ENTERGAME, serverid, servername, roleid, rolename, level, partyname, vip,
				balance, action, roleCTime, roleChangeTime);
	}

	public static void levelChange(Context context, String serverid, String servername, String roleid,
			String rolename, String level, String partyname, String vip, String balance, int action,
			String roleCTime, String roleChangeTime)
	{
		report(context, LEVELCHANGE, serverid, servername, roleid, rolename, level, partyname, vip,
				balance, action, roleCTime, roleChangeTime);
	}

	public static void exitGame(Context context, String serverid, String servername, String roleid,
			String rolename, String level, String partyname, String vip, String balance, int action,
			String roleCTime, String roleChangeTime)
	{
		report(context, EXITGAME, serverid, servername, roleid, rolename, level, partyname, vip,
				balance, action, roleCTime, roleChangeTime);
	}

	public static void onPause()
	{
	}

	public static void onResume()
	{
	}

	private static void report(Context context, int protocol, String serverid, String servername,
			String roleid, String rolename, String level, String partyname, String vip,
			String balance, int action, String roleCTime, String roleChangeTime)
	{
		Map<String, Object> map = baseMap(context, protocol);
		map.put("userid", user == null ? "" : user.getUserid());
		map.put("serverid", serverid);
		map.put("servername", servername);
		map.put("roleid", roleid);
		map.put("rolename", rolename);
		map.put("level", level);
		map.put("partyname", partyname);
		map.put("vip", vip);
		map.put("balance", balance);
		// The int action, like protocol, is turned into text by String.valueOf when AllAsyncTask
		// builds the form pairs.
		map.put("action", action);
		map.put("roleCTime", roleCTime);
		map.put("rolechangeTime", roleChangeTime);
		new AllAsyncTask(context, map, new NetResultListener()
		{
			@Override
			public void getResult(String response)
			{
				// As with init, the reply is only logged and failures are not surfaced.
				Log.i("report result = " + response);
			}
		}).execute();
	}

	private static Map<String, Object> baseMap(Context context, int protocol)
	{
		// Each call gets a fresh map, so requests share no fields.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("protocol", protocol);
		map.put("gameid", Util.getGameId(context));
		map.put("channel", Util.getChannel(context));
		// The IMEI, or the Android id when the IMEI is unavailable.
		map.put("deviceid", TelephoneUtils.getDeviceId(context));
		return map;
	}
}
