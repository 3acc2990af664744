package com.app.yjy.game;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.miyu.game.LogUtil;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;
import com.ralberen.game.lib.callback.MiYuGameCallback;
import com.ralberen.game.lib.callback.MiYuGameExitCallback;
import com.ralberen.game.lib.callback.MiYuGameLogoutListener;
import com.ralberen.game.lib.util.SplashDialog;
import com.ralberen.game.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;

/** 初始化管理类
 */
public class MiYuGame {
	/**
	 * Set only by onCreate; login and uploadRoleInfo call through it, so onCreate must run before
	 * either, or they throw NullPointerException.
	 */
	static IGPApi mIGPApi;
	/** 创建角色 */
	public static final int CREATEROLE = 2;
	/** 进入游戏 */
	public static final int ENTERGAME = 3;
	/** 提升等级 */
	public static final int LEVELCHANGE = 4;
	/** 退出游戏 */
	public static final int EXITGAME = 5;
	/** 选择服务器 */
	public static final int SELECTSERVER = 1;
	/**
	 * Called from MiYuGameApplication.onCreate before onCreate of the Application superclass runs;
	 * SDK setup happens in onCreate(Context, MiYuGameLogoutListener) instead.
	 */
	public static void init(Context context){
	}
	/** 显示启动画面，3秒后关闭
	 * @param context
	 * @param across 是否横屏
	 */
	public static void splash(Context context,boolean across){
		// The dialog is dismissed from a background thread after a 3 second sleep; nothing else
		// closes it.
		final SplashDialog dialog = new SplashDialog(context,across);
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				try{
					// 3*1000 ms = 3 seconds. If the thread is interrupted the dialog stays open.
					Thread.sleep(3*1000);
					dialog.dismiss();
				}catch(InterruptedException ex){
					ex.printStackTrace();
				}
			}
		}).start();
	}
	/** 登录账号
	 * @param context
	 * @param callback
	 */
	public static void login(final Context context,final MiYuGameCallback callback){
		sdkLogin(context, callback);
	}
	/**
	 * Shared by login and changeAccount, so both go through the same SDK login and server check.
	 */
	private static void sdkLogin(final Context context,final MiYuGameCallback callback){
		GPApiFactory.getGPApi().login(context, new IGPUserObsv() {
			
			@Override
			public void onFinish(GPUserResult result) {
				// Error code 0 goes on to the server check; any other code is a failure.
				switch (result.mErrCode) {
				case 0:
					/**
					 * 登录成功
					 */
					String uid=mIGPApi.getLoginUin();
					String imsi=mIGPApi.getLoginToken();
					// The SDK login is only passed on as success after Util.checkLogin confirms
					// it; the caller gets whatever result that check gives.
					Util.checkLogin(context, uid, imsi,"","",new MiYuGameCallback() {
						
						@Override
						public void onMiYuGameSucess(String msg) {
							Log.e("login-success", msg);
							callback.onMiYuGameSucess(msg);
						}
						
						@Override
						public void onMiYuGameFailure() {
							Log.e("login-fail", "fail");
							callback.onMiYuGameFailure();
						}
						
						@Override
						public void onMiYuGameCancel() {
							Log.e("login-cancel", "cancel");
							callback.onMiYuGameCancel();
						}
					});
					break;
				default:
					callback.onMiYuGameFailure();
					break;
				}
			}
		});
	}
	
	/** 切换账号
	 * @param context
	 * @param callback
	 */
	public static void changeAccount(final Context context,final MiYuGameCallback callback){
		sdkLogin(context, callback);
	}
	/** 购买充值
	 * @param context
	 * @param productId 商品id
	 * @param productDesc 商品描述
	 * @param productName 商品名称
	 * @param vipLevel	VIP等级
	 * @param gpRolename	角色名称
	 * @param gpServerName 服务器名称
	 * @param callback	接口回调函数
	 */
	public static void pay(final Context context, String gpuid, String cpOrderId,
			int faceMoney, String productId, String productDesc, String productName, String productNum, String vipLevel,
			int level, String partyName, String gpRoleId, String gpRolename,
			String gpSid, String gpServerName, String ext, String realMoney,
			String uuid, final MiYuGameCallback callback) {
		// realMoney is passed on but uuid is never used.
		Util.getPayInfo(context, gpuid, cpOrderId, faceMoney, productId, productDesc, productName, productNum, vipLevel, level, partyName, gpRoleId, gpRolename, gpSid, gpServerName, ext, realMoney, new MiYuGameCallback() {
			
			@Override
			public void onMiYuGameSucess(String msg) {
				try {
					JSONObject data=new JSONObject(msg);
					int result=data.optInt("result");
					// The order is placed with the SDK only when the server answers result 1; any
					// other value, or a missing key (optInt gives 0), is reported as failure.
					if(1==result){
						
						String orderId=data.optString("orderid");
						float money=faceMoney/100f;
						GPSDKGamePayment payment = new GPSDKGamePayment();
				        payment.mItemName = productName;//商品名称
				        payment.mPaymentDes = productDesc;//商品描述
				        payment.mItemPrice = money;//商品价格
				        payment.mSerialNumber = orderId;//CP订单号
				        // The literal "null" string counts as absent, just like null or empty, and
				        // then the item id falls back to "1".
				        if(productId != null && !productId.isEmpty() && !"null".equals(productId)){
				        	payment.mItemId = productId; 
				        }else{
				        	payment.mItemId = "1"; 
				        }
				        // The server order id is sent both as the serial number and as the
				        // reserved field.
				        payment.mReserved = orderId;//透传字段
				        payment.mPlayerId = gpRoleId;//当前登录角色ID
				        payment.mPlayerNickName = gpRolename;//角色昵称
				        payment.mServerId = gpSid;//角色所在区ID
				        payment.mServerName = gpServerName;//区名
				        payment.mRate = 200.00f;//元宝倍率
				        // The cast needs context to be an Activity; any other Context throws
				        // ClassCastException here.
				        payment.mCurrentActivity = (Activity) context;
				        
				        GPApiFactory.getGPApi().buy(payment,new IGPPayObsv() {
							
							@Override
							public void onPayFinish(GPPayResult payResult) {
								// Error code 0 counts as success, 4 as cancel, and every other
								// code as failure.
								switch (payResult.mErrCode) {
								case 0:
									callback.onMiYuGameSucess("支付成功");
									break;
								case 4:
									callback.onMiYuGameCancel();
									break;
								default:
									callback.onMiYuGameFailure();
									break;
								}
							}
						});
					}else {
						callback.onMiYuGameFailure();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onMiYuGameFailure();
				}
			
			}
			
			@Override
			public void onMiYuGameFailure() {
				callback.onMiYuGameFailure();
			}
			
			@Override
			public void onMiYuGameCancel() {
				callback.onMiYuGameCancel();
			}
			});
		
	}
	/** 退出游戏
	 * @param context
	 * @param callback
	 */
	public static void exitGame(final Context context,final MiYuGameExitCallback callback) {
		GPApiFactory.getGPApi().exit(new IGPExitObsv() {
			
			@Override
			public void onExitFinish(GPExitResult exitResult) {
				// Only code 1 calls back to the game; codes 6 and 7, and any other code, are just
				// logged or dropped.
				switch (exitResult.mResultCode) {
				case 1:
					callback.exitGame();
					break;
				case 6:
					Log.e("exit-error", "调用退出弹框失败");
					break;
				case 7:
					Log.e("exit-cancel", "调用关闭退出弹框");
					break;
				}
				
			}
		});
		
	}
	
	/**
	 * 选择服务器
	 * @param activity	上下文
	 * @param uid		用户id
	 * @param serviceid 服务器id
	 * @param servicename 服务器名称
	 * @param ext		透传参数
	 * @param action	行为
	 */
	public static void selectServer(final Context activity, String uid,
			String serviceid, String servicename, String gameName, String ext,int action) {
		LogUtil.showLog("母包 selectServer");
		// With no role yet chosen, every role field is sent as the literal "NULL" and both times
		// as 0.
		String roleid="NULL";
		String rolename="NULL";
		String rolelevel="NULL";
		String partyname="NULL";
		String roleGameName="NULL";
		String roleType="NULL";
		String vipLevel="NULL";
		String gamemoney="NULL";
		long rolechangeTime=0;
		long roleCTime=0;
		
		submitData(activity, uid, serviceid, servicename, roleid, rolename,
				rolelevel, partyname, roleGameName, roleType, vipLevel, gamemoney, ext, action, roleCTime, 
				rolechangeTime);
	}
	/**
	 * 创建角色
	 * @param activity	上下文
	 * @param uid		用户id
	 * @param serviceid 角色所在的服务器id
	 * @param servicename 角色所在的服务器名称
	 * @param roleid	角色id
	 * @param rolename	角色名称
	 * @param rolelevel 角色等级
	 * @param gamemoney 游戏币
	 * @param ext		透传参数
	 * @param action	行为
	 * @param roleCTime 角色创建时间 
	 * @param rolechangeTime 角色等级改变时间 
	 */
	public static void createRole(final Context activity, String uid,
			String serviceid, String servicename, String roleid, String rolename,
			String rolelevel, String partyname, String gameName, String roleType,
			String vipLevel, String gamemoney, String ext,int action, long roleCTime, 
			long rolechangeTime) {
		LogUtil.showLog("母包 createRole");
		submitData(activity, uid, serviceid, servicename, roleid, rolename,
				rolelevel, partyname, gameName, roleType, vipLevel, gamemoney, ext, action, roleCTime, 
				rolechangeTime);
		
		// A new player-info object is made for each report and filled in by uploadRoleInfo.
		GPSDKPlayerInfo playerInfo=new GPSDKPlayerInfo();
		
		// 102 is the create-role report type.
		uploadRoleInfo(serviceid, servicename, roleid, rolename, rolelevel,
				vipLevel, 102,playerInfo);
	}
	/**角色信息上报
	 *@param type 100进入游戏上报；
	 *			  101提升等级上报；
	 *            102创建角色上报;
	 *            103退出游戏上报；
	 */
	private static void uploadRoleInfo(String serviceid, String servicename,String roleid, String rolename,
			String rolelevel, String vipLevel,int type,GPSDKPlayerInfo pi) {
		// This value is overwritten by type below, so the type argument decides what is reported.
		pi.mType = 100;
		// A level that is null, empty or "null" is reported as "0".
		if(rolelevel != null && !rolelevel.isEmpty() && !"null".equals(rolelevel)){
			pi.mGameLevel = rolelevel;
		}else{
			pi.mGameLevel = "0";
		}
		pi.mPlayerId = roleid;//角色ID
		pi.mPlayerNickName = rolename;//角色昵称
		pi.mServerId = serviceid;//角色所在服务器ID
		pi.mServerName = servicename;//角色所在服务器名称
		// Balance and party name are always sent as 0 and empty, whatever the caller passes.
		pi.mBalance = 0;//角色当前游戏币余额
		pi.mGameVipLevel = vipLevel;//角色VIP等级
		pi.mPartyName = "";//角色所在帮会
		
		pi.mType = type;//上报类型
		
		// Needs mIGPApi to be set by onCreate. The result is only logged.
		mIGPApi.uploadPlayerInfo(pi, new IGPUploadPlayerInfoObsv() {
			
			@Override
			public void onUploadFinish(GPUploadPlayerInfoResult uploadResult) {
				if (uploadResult.mResultCode==0) {
					Log.e("上报", "上报成功");
				}else{
					Log.e("上报", "上报失败");
				}
				
			}
		});
	}
	/**
	 * 进入游戏
	 * @param activity	上下文
	 * @param uid		用户id
	 * @param serviceid 角色所在的服务器id
	 * @param servicename 角色所在的服务器名称
	 * @param roleid	角色id
	 * @param rolename	角色名称
	 * @param rolelevel 角色等级
	 * @param gamemoney 游戏币
	 * @param ext		透传参数
	 * @param action	行为
	 * @param roleCTime 角色创建时间 
	 * @param rolechangeTime 角色等级改变时间 
	 */
	public static void enterGame(final Context activity, String uid,
			String serviceid, String servicename, String roleid, String rolename,
			String rolelevel, String partyname, String gameName, String roleType,
			String vipLevel, String gamemoney, String ext,int action, long roleCTime, 
			long rolechangeTime) {
		LogUtil.showLog("母包 enterGame");
		submitData(activity, uid, serviceid, servicename, roleid, rolename,
				rolelevel, partyname, gameName, roleType, vipLevel, gamemoney, ext, action, roleCTime, 
				rolechangeTime);
		
		GPSDKPlayerInfo playerInfo=new GPSDKPlayerInfo();
		
		// 100 is the enter-game report type.
		uploadRoleInfo(serviceid, servicename, roleid, rolename, rolelevel,vipLevel, 
				100,playerInfo);
	}
	/**
	 * 提升等级
	 * @param activity	上下文
	 * @param uid		用户id
	 * @param serviceid 角色所在的服务器id
	 * @param servicename 角色所在的服务器名称
	 * @param roleid	角色id
	 * @param rolename	角色名称
	 * @param rolelevel 角色等级
	 * @param gamemoney 游戏币
	 * @param ext		透传参数
	 * @param action	行为
	 * @param roleCTime 角色创建时间 
	 * @param rolechangeTime 角色等级改变时间 
	 */
	public static void levelChange(final Context activity, String uid,
			String serviceid, String servicename, String roleid, String rolename,
			String rolelevel, String partyname, String gameName, String roleType,
			String vipLevel, String gamemoney, String ext,int action, long roleCTime, 
			long rolechangeTime) {
		LogUtil.showLog("母包 levelChange");
		submitData(activity, uid, serviceid, servicename, roleid, rolename,
				rolelevel, partyname, gameName, roleType, vipLevel, gamemoney, ext, action, roleCTime, 
				rolechangeTime);
		
		GPSDKPlayerInfo playerInfo=new GPSDKPlayerInfo();
		
		// 101 is the level-up report type.
		uploadRoleInfo(serviceid, servicename, roleid, rolename, rolelevel,vipLevel, 
				101,playerInfo);
	}
	/**
	 * 退出游戏
	 * @param activity	上下文
	 * @param uid		用户id
	 * @param serviceid 角色所在的服务器id
	 * @param servicename 角色所在的服务器名称
	 * @param roleid	角色id
	 * @param rolename	角色名称
	 * @param rolelevel 角色等级
	 * @param gamemoney 游戏币
	 * @param ext		透传参数
	 * @param action	行为
	 * @param roleCTime 角色创建时间 
	 * @param rolechangeTime 角色等级改变时间 
	 */
	public static void exitGame(final Context activity, String uid,
			String serviceid, String servicename, String roleid, String rolename,
			String rolelevel, String partyname, String gameName, String roleType,
			String vipLevel, String gamemoney, String ext,int action, long roleCTime, 
			long rolechangeTime) {
		LogUtil.showLog("母包 exitGame");
		submitData(activity, uid, serviceid, servicename, roleid, rolename,
				rolelevel, partyname, gameName, roleType, vipLevel, gamemoney, ext, action, roleCTime, 
				rolechangeTime);
		
		GPSDKPlayerInfo playerInfo=new GPSDKPlayerInfo();
		
		// 103 is the exit-game report type.
		uploadRoleInfo(serviceid, servicename, roleid, rolename, rolelevel,vipLevel, 
				103,playerInfo);
	}
	private static	 void submitData(final Context activity,
			String uid, String serviceid, String servicename, String roleid,
			String rolename, String rolelevel, String partyname, String gameName,
			String roleType, String vipLevel, String gamemoney, String ext,
			int action, long roleCTime, long rolechangeTime) {
		// gameName, roleType and gamemoney are accepted but not passed on.
		Util.repUserInfo(activity, uid, serviceid, servicename, roleid, rolename,
				rolelevel, partyname, vipLevel,ext,roleCTime, rolechangeTime, action);
	}
	
	public static void onPause(Context activity) {
	}
	public static void onResume(Context activity) {
	}
	public static void onStart(Context activity) {
	}
	public static void onStop(Context activity) {
	}
	public static void onNewIntent(Intent newIntent,Context context) {
	}
	public static void onRestart(Context context) {
	}
	/**
	 * 游戏开始时调用，初始化sdk
	 * @param context
	 * @param logoutListener
	 */
	public static void onCreate(final Context context,final MiYuGameLogoutListener logoutListener) {
		Util.init(context);
		// Must run before any login or report; initSdk below works on the same factory instance.
		mIGPApi=GPApiFactory.getGPApi();
		GPApiFactory.getGPApi().initSdk(context, Util.getAppId(context), Util.getAppKey(context), new IGPSDKInitObsv() {
			
			@Override
			public void onInitFinish(GPSDKInitResult initResult) {
				// Init failures are only logged; later calls go ahead no matter which code came
				// back.
				switch (initResult.mInitErrCode) {
				case 0:
					Log.e("initInfo", "初始化回调:初始化成功");
					break;
				case 1:
					Log.e("initInfo", "初始化回调:初始化网络错误");
					break;
				case 2:
					Log.e("initInfo", "初始化回调:初始化配置错误");
					break;
				case 3:
					Log.e("initInfo", "初始化回调:游戏需要更新");
					break;
				}
			}
		});
	}
	public static void onBackPressed(Context activity) {
	}
	public static void onDestroy(Context context) {
	}
	public static void onActivityResult(Context context, int requestCode, int resultCode,
			Intent data) {
	}

}
