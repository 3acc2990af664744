/*
 * Sends debug lines to Logcat under the tag MiYu and reads values from the app's manifest
 * meta-data. One public static flag, isDebug, gates logging and getMetaData: at false both work,
 * and at true logging stops and getMetaData returns null. The three boolean readers skip that gate
 * and return defaults when a key is absent. The pay and submit-data helpers print their arguments
 * line by line through showLog.
 */
package com.app.yjy.game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 添加Log信息辅助类。
 * 信息调试辅助类
 */
public class LogUtil {

	public static final String TAG = "MiYu";
	
	/* isDebug = false 时打印日志并读取 meta-data
	 * isDebug = true 时不打印日志，getMetaData 返回 null
	 */
	public static boolean isDebug = false;
	
	/** 在控制台打印信息*/
	public static void showLog(String info) {
		if (!isDebug) {
			Log.d(TAG, info);
		}
	}
	
	

	/**  
	 * 读取配置信息 meta-data。键名含 gameId 时按整数读取。
	 * @param activity 
	 * @param keyName
	 * @return
	 */
	public static String getMetaData(Context activity, String keyName) {
		if (!isDebug) {
			// Stays "" when the package lookup throws, whereas an absent string key later returns
			// null, so the two cases give different results.
			String value = "";
			try {
				ApplicationInfo info = activity.getPackageManager()
						.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				
				// Matches gameId anywhere in the key, and reads it as an int. An absent or
				// non-integer value reads as 0 and is returned as "0".
				if (keyName.contains("gameId")) {
					value = String.valueOf(info.metaData.getInt(keyName));
				}else {
					// Returns null when the key is missing or holds a non-string value, for
					// example a number that the manifest stored as an Integer.
					value = info.metaData.getString(keyName);
				}
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			return value;
		}else{
			return null;
		}
	}
	
	/**
	 * 打印各配置信息 meta-data，没有时显示 Null。
	 * @param activity
	 * @param keyNames
	 */
	public static void showMetaDatas(Context activity, String[] keyNames) {
		if (!isDebug) {
			String value = null;
			for (String key : keyNames) {
				value = LogUtil.getMetaData(activity, key);
				// Only string keys can produce the Null text, since int keys always yield digits.
				LogUtil.showLog("meta-data ： " + key + " = " + ((value == null) ? "Null" : value));
			}
		}
	}
	
	
	/**
	 * 查看是否获得配置信息。有：游戏屏幕方向,true横屏，false竖屏。没有：true。
	 * @param activity
	 * @return
	 */
	public static boolean isScreenOrientation(Context activity) {
		// Both a failed lookup and a missing key report true, meaning landscape.
		boolean value = true;
		try {
			ApplicationInfo info = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			value = info.metaData.getBoolean("isScreenOrientation", true);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * 读取配置信息 isFinish，没有时为 false。
	 * @param activity
	 * @return
	 */
	public static boolean isFinish(Context activity) {
		// A missing key gives false from the getBoolean default. Only a thrown lookup exception
		// leaves this initial true.
		boolean value = true;
		try {
			ApplicationInfo info = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			value = info.metaData.getBoolean("isFinish", false);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * 读取配置信息 isOneNineGameSplash，没有时为 true。
	 * @param activity
	 * @return
	 */
	public static boolean isOneNineGameSplash(Context activity) {
		boolean value = true;
		try {
			ApplicationInfo info = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			value = info.metaData.getBoolean("isOneNineGameSplash", true);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * Frames the payment fields between Start and End banners, one field per line. A null string
	 * prints as "null", and level 30 prints "level = 30".
	 */
	public static void showLogOfPay(String uid, String orderId, int amount,
			String productId, String productDesc, String productName,
			String yuanbao, String vip, int level, String partyName,
			String roleId, String roleName, String serverId, String serverName,
			String content, String balance){
		showLog("19you - pay()");
		showLog("--------*** Start ***--------");
		showLog("uid = " + uid);
		showLog("orderId = " + orderId);
		showLog("amount = " + amount);
		showLog("productId = " + productId);
		showLog("productDesc = " + productDesc);
		showLog("productName = " + productName);
		showLog("yuanbao = " + yuanbao);
		showLog("vip = " + vip);
		showLog("level = " + level);
		showLog("partyName = " + partyName);
		showLog("roleId = " + roleId);
		showLog("roleName = " + roleName);
		showLog("serverId = " + serverId);
		showLog("serverName = " + serverName);
		showLog("content = " + content);
		showLog("balance = " + balance);
		showLog("---------*** End ***---------");
	}


	/**
	 * Logs role data in the same banner format. The long time values print as raw numbers.
	 */
	public static void showLogOfSubmitData(String uid, String serviceid, String serviceName,
			String roleId, String roleName, String level,
			String partyName, String gameName, String roleType, String vip,
			String gamemoney, int action, long roleCTime, long rolechangeTime) {
		showLog("19you - submitData()");
		showLog("--------*** Start ***--------");
		showLog("uid = " + uid);
		showLog("serviceid = " + serviceid);
		showLog("serviceName = " + serviceName);
		showLog("roleId = " + roleId);
		showLog("roleName = " + roleName);
		showLog("level = " + level);
		showLog("partyName = " + partyName);
		showLog("gameName = " + gameName);
		showLog("roleType = " + roleType);
		showLog("vip = " + vip);
		showLog("gamemoney = " + gamemoney);
		showLog("action = " + action);
		showLog("roleCTime = " + roleCTime);
		showLog("rolechangeTime = " + rolechangeTime);
		showLog("---------*** End ***---------");
	}
	
	
	
}
