/*
 * Reads app identifiers from the application's manifest meta-data and its app_name string
 * resource. It pairs them with device details from TelephoneUtils into form parameter lists, which
 * NetAsyncTask sends to the server endpoints in UrlManager. Each getter repeats one pattern: fetch
 * ApplicationInfo with GET_META_DATA, read one key, and on any exception return the variable's
 * initial value. checkLogin chains into checkVersion after a successful response, and checkVersion
 * and init may show an InitDialog built from the server's JSON reply, so they need a Context that
 * can host a dialog.
 */
package com.ralberen.game.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.app.miyu.game.LogUtil;
import com.app.miyu.game.YCXConfig;
import com.ralberen.game.lib.callback.MiYuGameCallback;
import com.ralberen.game.lib.net.NetAsyncTask;
import com.ralberen.game.lib.net.UrlManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper: every member is static, and each network method builds a fresh parameter list
 * and starts its own NetAsyncTask.
 */
public class Util {
	/**
	 * 获取支付ID 支付ID
	 * */
	public static String getPayId(Context context)
	{
		// Stays null if any step throws. That includes a missing "PAYID" key: getString returns
		// null, and cutString then throws inside this try.
		String pay_id=null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()  
	                .getApplicationInfo(  
	                        context.getPackageName(),  
	                        PackageManager.GET_META_DATA);
			// The stored value keeps all but its first character, so a meta-data value of "x1001"
			// yields "1001".
			pay_id=appInfo.metaData.getString("PAYID");
			//去除首位的字符
			pay_id=cutString(pay_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return pay_id;
	}
	/**
	 * 获取App_key
	 * */
	public static String getAppKey(Context context)
	{
		// Returns null when the lookup fails or "appKey" is absent, because cutString's failure on
		// null is caught here.
		String app_key = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()  
	                .getApplicationInfo(  
	                        context.getPackageName(),  
	                        PackageManager.GET_META_DATA);
			app_key=appInfo.metaData.getString("appKey");
			//去除首位的字符
			app_key=cutString(app_key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return app_key;
	}
	/**
	 * 去除首位的字符
	 * */
	private static String cutString(String str)
	{
		// Drops exactly one leading character: "a42" becomes "42" and "" stays "". A null argument
		// throws NullPointerException, which every caller catches.
		str=str.substring(1);
		return str;
	}
	/**
	 * 获取游戏 gameid
	 * */
	public static String getGameId(Context context)
	{
		String gameid = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()  
			        .getApplicationInfo(  
			                context.getPackageName(),  
			                PackageManager.GET_META_DATA);
			// Reads an integer meta-data entry and turns it into a string. Bundle.getInt falls
			// back to 0 when the key is missing or not an int, so this usually yields "0" rather
			// than null.
			gameid = appInfo.metaData.getInt("mould_appid")+"";
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gameid;
	}
	/**
	 * 获取游戏 appId
	 * */
	public static String getAppId(Context context)
	{
		// Same strip-first-character rule as getAppKey, applied to the "appId" entry; null on any
		// failure.
		String appid = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()  
			        .getApplicationInfo(  
			                context.getPackageName(),  
			                PackageManager.GET_META_DATA);
			appid = appInfo.metaData.getString("appId");
			appid=cutString(appid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appid;
	}
	/**
	 获取游戏名称
	 * */
	public static String getAppName(Context context) {
		// Starts as "" instead of null, so callers that put it into a request send an empty value
		// when the resource lookup fails.
		String result = "";
		try {
			// getIdentifier returns 0 when no "app_name" string exists, and getString(0) then
			// throws; the catch keeps the empty result.
			result = context.getString(context.getResources()
					.getIdentifier("app_name", "string",
							context.getPackageName()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 获取游戏secret
	 * */
	public static String getAppSecret(Context context)
	{
		// Returns the "appSecret" entry minus its first character, or null on any failure.
		String secret=null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()  
	                .getApplicationInfo(  
	                        context.getPackageName(),  
	                        PackageManager.GET_META_DATA);
			secret=appInfo.metaData.getString("appSecret");
			//去除首位的字符
			secret=cutString(secret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return secret;
	}
	
	
	/**
	 * 获取渠道名称
	 * */
	public static String getChannel(Context context) {
		String channelName = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
							context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Unlike the PAYID, appKey, appId and appSecret getters, this value is returned as
			// stored, with no leading character removed, and exceptions are swallowed without a
			// trace.
			channelName = appInfo.metaData.getString("tz_channeltype");
		} catch (Exception e) {
		}
		return channelName;
	}
	/**
	 * 获取渠道ID
	 * */
	public static int  getChannelId(Context context) {
		// Defaults to 0 both when the lookup throws and when Bundle.getInt finds no int under
		// "channelId".
		int channelId = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
							context.getPackageName(),
							PackageManager.GET_META_DATA);
			channelId = appInfo.metaData.getInt("channelId");
		} catch (Exception e) {
		}
		return channelId;
	}
	/**
	 * 调用远程支付接口  balance:游戏币余额字符串
	 * */
	public static void getPayInfo(Context context, String uid, String cpOrderId, int price, String pay_code,
			String desc, String productName, String productCount, String vip,
			int level, String partyName, String roleId, String roleName,
			String serverId, String serverName, String ext, String balance,MiYuGameCallback call) {
		// Quantity is fixed at "1" and both productprice and totalprice carry the same price. A
		// price of 600 therefore sends 600 twice, and paytype is always "0".
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("gameid", getGameId(context)));
		params.add(new BasicNameValuePair("channel", getChannel(context)));
		params.add(new BasicNameValuePair("deviceid",TelephoneUtils.getDeviceId(context)));

		params.add(new BasicNameValuePair("userid", uid));
		params.add(new BasicNameValuePair("cporderid", cpOrderId));
		params.add(new BasicNameValuePair("balance",balance));

		params.add(new BasicNameValuePair("productid", pay_code));
		params.add(new BasicNameValuePair("productname", productName));
		params.add(new BasicNameValuePair("productdes", desc));
		params.add(new BasicNameValuePair("productunit", productCount));
		params.add(new BasicNameValuePair("buyquantity", "1"));
		params.add(new BasicNameValuePair("productprice", price + ""));
		params.add(new BasicNameValuePair("totalprice", price + ""));
		params.add(new BasicNameValuePair("paytype", 0 + ""));

		// Concatenating with "" turns a null argument into the text "null", while fields added
		// without concatenation, such as userid, stay null.
		params.add(new BasicNameValuePair("ext", ext + ""));

		params.add(new BasicNameValuePair("rolename", roleName + ""));
		params.add(new BasicNameValuePair("partyname", partyName + ""));
		params.add(new BasicNameValuePair("roleid", roleId + ""));
		params.add(new BasicNameValuePair("vip", vip + ""));
		params.add(new BasicNameValuePair("level", level + ""));
		params.add(new BasicNameValuePair("servername", serverName));
		params.add(new BasicNameValuePair("serverid", serverId));
		
		params.add(new BasicNameValuePair("ip", TelephoneUtils.getPhoneIp()));
		params.add(new BasicNameValuePair("gameName", getAppName(context)));
		// The caller's callback goes to NetAsyncTask unchanged, so it receives the server's raw
		// reply with no parsing here.
		new NetAsyncTask(context, UrlManager.PAY_URL, params, call).execute();
	}
	
	
	/**
	 * 检验登录状态
	 * */
	public static void checkLogin(final Context context, String uid,String token,String ssoid,String sign,final MiYuGameCallback callback) {
		// Session fields come first, then app and device identifiers; the list is posted to
		// CHECKLOGIN_URL.
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("sessionid", ssoid));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("sign", sign));
		
		
		params.add(new BasicNameValuePair("gameid", getGameId(context)));
		params.add(new BasicNameValuePair("channel", getChannel(context)));
		
		params.add(new BasicNameValuePair("ip", TelephoneUtils.getPhoneIp()));
		params.add(new BasicNameValuePair("deviceid",TelephoneUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("gameName", getAppName(context)));
		
		// This wrapper lets the method act after the caller is notified, and it tolerates a null
		// callback.
		new NetAsyncTask(context, UrlManager.CHECKLOGIN_URL, params, new MiYuGameCallback() {
			
			@Override
			public void onMiYuGameSucess(String msg) {
				if(callback!=null)
				{
					callback.onMiYuGameSucess(msg);
				}
				// The version check runs only after a successful login response, once the caller's
				// callback has returned.
				checkVersion(context);
			}
			
			@Override
			public void onMiYuGameFailure() {
				if(callback!=null)
				{
					callback.onMiYuGameFailure();
				}
				
			}
			
			// Cancellation is not forwarded, so the caller's onMiYuGameCancel is never invoked
			// from this request.
			@Override
			public void onMiYuGameCancel() {
				
			}
		}).execute();
	}
	/**
	 * 检验版本
	 * */
	public static void checkVersion(final Context context) {
		// Sends version, identity and device details to VERSIONURL. The reply is handled only in
		// the success callback below.
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("versionname", TelephoneUtils.getVersionName(context)));
		params.add(new BasicNameValuePair("versioncode", TelephoneUtils.getVersionCode(context)+""));
		params.add(new BasicNameValuePair("gameid", getGameId(context)));
		params.add(new BasicNameValuePair("aid", TelephoneUtils.getAId(context) + ""));
		params.add(new BasicNameValuePair("pid", TelephoneUtils.getPId(context) + ""));
		// The package checksum comes from MD5.getMD5, and its value is sent as given.
		params.add(new BasicNameValuePair("md5", MD5.getMD5(context)));
		params.add(new BasicNameValuePair("channel", getChannel(context)));
		params.add(new BasicNameValuePair("deviceid",TelephoneUtils.getDeviceId(context)));
		
		params.add(new BasicNameValuePair("imei", TelephoneUtils.getIMEI(context)));
		params.add(new BasicNameValuePair("imsi", TelephoneUtils.getIMSI(context)));
		params.add(new BasicNameValuePair("mac", TelephoneUtils.getMacAddress(context)));
		params.add(new BasicNameValuePair("ptype", TelephoneUtils.getMachineName()));
		params.add(new BasicNameValuePair("nettype", TelephoneUtils.getNetWorkType(context)));
		params.add(new BasicNameValuePair("pwidth", TelephoneUtils.getScreenWidth(context) + ""));
		params.add(new BasicNameValuePair("pheight", TelephoneUtils.getScreenHeight(context) + ""));
		params.add(new BasicNameValuePair("ApiLevel", TelephoneUtils.getApiLevel() + ""));
		
		params.add(new BasicNameValuePair("ip", TelephoneUtils.getPhoneIp()));
		params.add(new BasicNameValuePair("gameName", getAppName(context)));

		new NetAsyncTask(context, UrlManager.VERSIONURL, params, new MiYuGameCallback() {
			
			@Override
			public void onMiYuGameSucess(String msg) {
				try {
					// Expects a reply shaped like {"result":1,"data":{...}}. Since data is read
					// with optString and parsed again, it can arrive either as a nested object or
					// as a JSON string.
					JSONObject json=new JSONObject(msg);
					// optInt yields 0 for a missing or non-numeric result, so only an explicit 1
					// continues.
					int result =json.optInt("result");
					if(1==result)
					{

						String data = json.optString("data");
						// A missing data field gives "", which makes this constructor throw
						// JSONException; the catch below then ends handling silently.
						JSONObject data_json = new JSONObject(data);
						int flag = data_json.optInt("flag");
						// Only flag 1 shows the dialog, built with the url from the reply and true
						// as its first setting; any other flag does nothing.
						if(1==flag)
						{
							String url = data_json.optString("url");
							//需要更新版本
							InitDialog.Builder builder = new InitDialog.Builder(context);
							builder.setConfig(true, "版本更新", "请您更新游戏版本", url);
							builder.create().show();
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onMiYuGameFailure() {
			}
			
			@Override
			public void onMiYuGameCancel() {
				
			}
		}).execute();
	}
	/**
	 * 上报角色信息
	 * */
	public static void repUserInfo(Context context, String uid, String serviceid,
			String serviceName, String roleId, String roleName, String grade,
			String partyName, String vip, String ext, long createTime,
			long changeTime, int action)
	{
		// Fire-and-forget report: all three callback methods are empty, so the caller never learns
		// the outcome.
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("userid", uid));
		params.add(new BasicNameValuePair("deviceid",TelephoneUtils.getDeviceId(context)));
		
		params.add(new BasicNameValuePair("gameid", getGameId(context)));
		params.add(new BasicNameValuePair("channel", getChannel(context)));
		params.add(new BasicNameValuePair("serverid", serviceid));
		params.add(new BasicNameValuePair("servername", serviceName+""));
		params.add(new BasicNameValuePair("roleid", roleId+""));
		params.add(new BasicNameValuePair("rolename", roleName+""));
		params.add(new BasicNameValuePair("level", grade+""));
		params.add(new BasicNameValuePair("partyname", partyName+""));
		// Numeric arguments are sent as decimal text, so action 2 and createTime 1500000000000
		// become "2" and "1500000000000".
		params.add(new BasicNameValuePair("action", action+""));
		params.add(new BasicNameValuePair("vip", vip+""));
		params.add(new BasicNameValuePair("ext", ext+""));
		params.add(new BasicNameValuePair("rolechangeTime", changeTime+""));
		params.add(new BasicNameValuePair("roleCTime", createTime+""));
		
		params.add(new BasicNameValuePair("ip", TelephoneUtils.getPhoneIp()));
		params.add(new BasicNameValuePair("gameName", getAppName(context)));
		
		new NetAsyncTask(context, UrlManager.REPINFO_URL, params, new MiYuGameCallback() {
			
			@Override
			public void onMiYuGameSucess(String msg) {
			}
			
			@Override
			public void onMiYuGameFailure() {
				
			}
			
			@Override
			public void onMiYuGameCancel() {
				
			}
		}).execute();
		}
	/**
	 * 初始化
	 * */
	public static void init(final Context context) {
		// Set before the request starts and left unchanged by any of the callbacks, so it holds
		// "0" whether or not the init call succeeds.
		YCXConfig.swop = "0";
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Collects device, network, screen and build details plus game identifiers for INIT_URL.
		params.add(new BasicNameValuePair("deviceid",TelephoneUtils.getDeviceId(context)));
		
		params.add(new BasicNameValuePair("imei", TelephoneUtils.getIMEI(context)));
		params.add(new BasicNameValuePair("imsi", TelephoneUtils.getIMSI(context)));
		params.add(new BasicNameValuePair("mac", TelephoneUtils.getMacAddress(context)));
		params.add(new BasicNameValuePair("ptype", TelephoneUtils.getMachineName()));
		params.add(new BasicNameValuePair("nettype", TelephoneUtils.getNetWorkType(context)));
		params.add(new BasicNameValuePair("pwidth", TelephoneUtils.getScreenWidth(context) + ""));
		params.add(new BasicNameValuePair("pheight", TelephoneUtils.getScreenHeight(context) + ""));
		params.add(new BasicNameValuePair("ApiLevel", TelephoneUtils.getApiLevel() + ""));
		
		params.add(new BasicNameValuePair("ip", TelephoneUtils.getPhoneIp()));
		params.add(new BasicNameValuePair("versionCode", TelephoneUtils.getVersionCode(context) + ""));
		params.add(new BasicNameValuePair("versionName", TelephoneUtils.getVersionName(context)));
		params.add(new BasicNameValuePair("gameid", getGameId(context)));
		params.add(new BasicNameValuePair("channel", getChannel(context)));
		params.add(new BasicNameValuePair("ip", TelephoneUtils.getPhoneIp()));
		
		params.add(new BasicNameValuePair("gameName", getAppName(context)));
		
		new NetAsyncTask(context, UrlManager.INIT_URL, params, new MiYuGameCallback() {
			
			@Override
			public void onMiYuGameSucess(String msg) {
				// Logs the raw reply before parsing, so a malformed reply is still visible in the
				// log before the JSONException is caught.
				LogUtil.showLog("init msg="+msg);
				try {
					JSONObject json=new JSONObject(msg);
					int result = json.optInt("result");
					// Only result 1 counts as success. Any other value, including 0 from a missing
					// field, shows a dialog with the server's "msg", or an empty message when msg
					// is absent.
					if(1==result)
					{
						LogUtil.showLog("激活成功");
					}else{
						String errormsg = json.optString("msg");
						//提示服务端返回的错误信息
						InitDialog.Builder builder = new InitDialog.Builder(context);
						// Built with false as its first setting and an empty url, unlike the
						// update dialog in checkVersion.
						builder.setConfig(false, "温馨提示", errormsg+"", "");
						builder.create().show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onMiYuGameFailure() {
				
			}
			
			@Override
			public void onMiYuGameCancel() {
				
			}
		}).execute();
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Shows content for Toast.LENGTH_SHORT; this file has no caller, so the thread and Context it
	 * runs with depend on outside code.
	 */
	public static void toast(Context context,String content)
	{
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

}
