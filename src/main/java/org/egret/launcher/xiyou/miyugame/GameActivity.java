/*
 * Hosts an Egret launcher game and bridges it to the MiYuGame SDK. onCreate builds the launcher
 * views, registers four JavaScript-callable interfaces, starts the SDK and then loads the runtime;
 * progressCallback retries failed runtime requests and starts the runtime once the game loads.
 * Calls from the game are moved to the UI thread and handled by doLogin, doPay, doExit and
 * reportData, which answer the page through javaCalljs. uid is shared state set only by a
 * successful login or account change and read by payment and role reports. The lifecycle overrides
 * also forward each event to the SDK.
 */
package org.egret.launcher.xiyou.miyugame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.app.yjy.game.MiYuGame;
import com.ralberen.game.lib.callback.MiYuGameCallback;
import com.ralberen.game.lib.callback.MiYuGameExitCallback;
import com.ralberen.game.lib.callback.MiYuGameLogoutListener;
import com.ralberen.game.lib.util.Util;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeCallback;
import org.egret.launcher.xiyou.miyugame.guopan.R;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends NativeActivity {
	private Context context;
	private String uid;
	private final String token = "YOUR_EGRET_RUNTIME_TOKEN";
	private final boolean showFPS = true;
	private FrameLayout rootLayout = null;
	/**
	 * The handler is created while the activity is constructed on the main thread, so the delayed
	 * retry below runs there.
	 */
	private Handler handler = new Handler();
	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.game_main);
		rootLayout = findViewById(R.id.rootLayout);
		launcher.initViews(rootLayout, com.example.mouldsdklib_miyu.R.drawable.fuse19_img_login_et, 2000);
		// This assumes initViews has put a WebView as the first child of rootLayout; javaCalljs
		// depends on this reference.
		webView = (WebView)rootLayout.getChildAt(0);

		setExternalInterfaces();

		// 在主线程调用
		try {
			// onCreate already runs on the UI thread, so runOnUiThread executes the Runnable at
			// once. Any exception it throws therefore reaches the catch below, which logs it and
			// rethrows it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MiYuGame.onCreate(GameActivity.this, new MiYuGameLogoutListener() {

						@Override
						public void onLogoutSuccess() {
							// On logout the page's cgUidOrLoginOut function is called with the
							// string "cgUidOrLoginOut" as its argument.
							javaCalljs("cgUidOrLoginOut","cgUidOrLoginOut");
						}
					});
					MiYuGame.splash(GameActivity.this, false);
				}
			});
		} catch (Exception e) {
			System.out.println("Got a Exception："+e.getMessage());
			e.printStackTrace();
			throw e;
		}

		launcher.closeLoadingViewAutomatically = 1;
		launcher.clearGameCache = 0;
		launcher.logLevel = 2;

		// The callback is assigned before loadRuntime, so every progress event from that load
		// reaches it.
		progressCallback = new NativeCallback() {
			@Override
			public void onCallback(String name, int code) {
				Log.d("Egret Launcher start",name);
				switch (name) {
					case "requestingRuntime":
						break;
					case "loadingRuntime":
						break;
					case "retryRequestingRuntime":
						// A failed runtime request is retried one second later with the same
						// token, for as long as the launcher keeps reporting this event.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								launcher.loadRuntime(token);
							}
						}, 1000);
						break;
					case "gameStarted":
						break;
					case "loadRuntimeFailed":
						break;
					case "loadingGame":
						launcher.startRuntime(showFPS);
						break;
					default:
						break;
				}
			}
		};

		launcher.loadRuntime(token);
	}

	private void setExternalInterfaces() {
		launcher.setExternalInterface("callLoginBar", new INativePlayer.INativeInterface() {
			@Override
			public void callback(final String message) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doLogin();
						}
					});
				} catch (Exception e) {
					System.out.println("Got a Exception："+e.getMessage());
					e.printStackTrace();
					throw e;
				}
			}
		});

		launcher.setExternalInterface("callPayPop_miy", new INativePlayer.INativeInterface() {
			@Override
			public void callback(final String message) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doPay(message);
						}
					});
				} catch (Exception e) {
					System.out.println("Got a Exception："+e.getMessage());
					e.printStackTrace();
					throw e;
				}
			}
		});

		launcher.setExternalInterface("exitGame", new INativePlayer.INativeInterface() {
			@Override
			public void callback(final String message) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doExit();
						}
					});
				} catch (Exception e) {
					System.out.println("Got a Exception："+e.getMessage());
					e.printStackTrace();
					throw e;
				}
			}
		});

		launcher.setExternalInterface("reportData", new INativePlayer.INativeInterface() {
			@Override
			public void callback(final String message) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reportData(message);
						}
					});
				} catch (Exception e) {
					System.out.println("Got a Exception："+e.getMessage());
					e.printStackTrace();
					throw e;
				}
			}
		});
	}

	private void javaCalljs(String funcName, String params){
		// the argument is passed as an escaped JS string literal
		webView.loadUrl("javascript:" + funcName + "(" + JSONObject.quote(params) + ")");
	}

	protected void doLogin(){
		MiYuGame.login(this, new MiYuGameCallback() {

			@Override
			public void onMiYuGameSucess(String t) {
				// 1 表示登陆成功
				try {
					// Result 1 stores userid as uid and sends the re-serialized JSON to the page's
					// goLogin. Any other result, failure or cancel sends nothing back, and
					// non-JSON input is only logged.
					JSONObject json=new JSONObject(t);
					int result= json.optInt("result");
					if(1==result){
						uid = json.optString("userid");
						Log.d("MiYuGame", uid);
						javaCalljs("goLogin",json.toString());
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
		});
	}

	protected void doChange(){
		// Unlike doLogin, a successful switch only replaces uid and does not notify the page.
		MiYuGame.changeAccount(this, new MiYuGameCallback() {
			@Override
			public void onMiYuGameSucess(String t) {
				// 1 表示登陆成功
				try {
					JSONObject json=new JSONObject(t);
					int result= json.optInt("result");
					if(1==result){
						uid = json.optString("userid");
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
		});
	}

	protected void doPay(String payinfo){
		try {
			Log.d("selfinfo", payinfo);
			// Missing keys read as "" or 0, so an absent amount is sent as 0. The user id given to
			// the SDK is the uid stored at login, and extInfo comes from the "yuanbao" key.
			JSONObject json = new JSONObject(payinfo);

			String gameUserId = json.optString("uid");

			String orderId = json.optString("orderId");

			int amount = json.optInt("amount");

			String productId = json.optString("productId");

			String productDesc =json.optString("productDesc");

			String productName = json.optString("productName");

			String extInfo = json.optString("yuanbao");

			String gameUserRoleId = json.optString("roleId");

			String gameUserRoleName = json.optString("roleName");

			String gameUserServerId = json.optString("serverId");

			String gameUserServerName =json.optString("serverName");

			MiYuGame.pay(GameActivity.this, uid, orderId, amount, productId, productDesc,
					productName, extInfo, "", 0, "", gameUserRoleId, gameUserRoleName,
					gameUserServerId, gameUserServerName, "", "", "天天点西游", new MiYuGameCallback(){

						// The payment outcome is only shown as a toast; the page is not told.
						@Override
						public void onMiYuGameSucess(String msg) {
							Util.toast(GameActivity.this, msg);
						}

						@Override
						public void onMiYuGameFailure() {
							Util.toast(GameActivity.this, "支付失败");
						}

						@Override
						public void onMiYuGameCancel() {
							Util.toast(GameActivity.this, "支付取消");
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void doExit() {
		Log.d("selfinfo", "doExit");
		// The activity finishes only if the SDK invokes exitGame.
		MiYuGame.exitGame(GameActivity.this, new MiYuGameExitCallback() {
			@Override
			public void exitGame() {
				Log.d("selfinfo", "exitGame");
				finish();
			}
		});
	}

	protected void reportData(String roleinfo){
		try {
			JSONObject json = new JSONObject(roleinfo);
			String serverid = json.optString("serverId");
			String serverName = json.optString("serverName");
			String roleId = json.optString("roleId");
			String roleName = json.optString("roleName");
			String level = json.optString("level");
			// Only types 1 to 4 send a report. A missing key reads as 0 and, like any other value,
			// sends nothing. Only the level-change report passes the current time.
			int reportType = json.optInt("reportType");
			//上报创建角色
			if (1 == reportType) {
				MiYuGame.createRole(GameActivity.this, uid, serverid, serverName, roleId, roleName, level,"无","天天点西游","至尊宝","vip0", "0",
						"" ,MiYuGame.CREATEROLE,0L,0L);
			}
			//上报进入游戏
			else if(2 == reportType){
				MiYuGame.enterGame(GameActivity.this, uid, serverid, serverName, roleId, roleName, level,"无","天天点西游","至尊宝","vip0", "0",
						"" ,MiYuGame.ENTERGAME,0L,0L);
			}
			//上报角色升级
			else if (3 == reportType) {
				MiYuGame.levelChange(GameActivity.this, uid, serverid, serverName, roleId, roleName, level,"无","天天点西游","至尊宝","vip0", "0",
						"" ,MiYuGame.LEVELCHANGE,0L,System.currentTimeMillis());
			}
			//上报退出游戏
			else if(4 == reportType){
				MiYuGame.exitGame(GameActivity.this, uid, serverid, serverName, roleId, roleName, level,"无","天天点西游","至尊宝","vip0", "0",
						"" ,MiYuGame.EXITGAME,0L,0L);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// The SDK is notified before the base class here and in onResume, onStart, onStop and
		// onNewIntent, but after it in onRestart and onActivityResult.
		MiYuGame.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MiYuGame.onResume(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		MiYuGame.onStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		MiYuGame.onStop(this);
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		MiYuGame.onNewIntent(intent, this);
		super.onNewIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		MiYuGame.onRestart(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		Log.d("selfinfo", "onBackPressed");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MiYuGame.onBackPressed(GameActivity.this);
				doExit();
			}
		});
	}

	@Override
	protected void onDestroy() {
		MiYuGame.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MiYuGame.onActivityResult(this,requestCode, resultCode, data);
	}
}
