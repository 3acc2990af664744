/*
 * Drives a demo of the MiYuGame SDK from one screen. onCreate registers a logout listener, shows
 * the splash, starts a login and wires nine buttons to login, account switch, payment, exit and
 * the role events. The login and account-switch callbacks parse the returned JSON and store the
 * user id in uid, which the payment and role calls then read. Each lifecycle override forwards its
 * event to the matching MiYuGame method, mostly before the superclass call.
 */
package com.example.miyu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.app.yjy.game.MiYuGame;
import com.ralberen.game.lib.callback.MiYuGameCallback;
import com.ralberen.game.lib.callback.MiYuGameExitCallback;
import com.ralberen.game.lib.callback.MiYuGameLogoutListener;
import com.ralberen.game.lib.util.Util;

import org.egret.launcher.xiyou.miyugame.guopan.R;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Holds the user id from the last successful login or account switch; it stays null until one
	 * succeeds, so buttons tapped before that pass null to the SDK.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);
		// MiYuGame.onCreate runs before splash and doLogin, so the listener and activity are
		// handed to the SDK before any other SDK call made here.
		MiYuGame.onCreate(this, new MiYuGameLogoutListener() {

			@Override
			public void onLogoutSuccess() {
				Util.toast(MainActivity.this, "登出回调");
			}
		});
		MiYuGame.splash(this, true);
		// Login starts automatically when the activity is created; the login button below calls
		// the same doLogin again.
		doLogin();
		Button login = findViewById(R.id.login);
		Button change = findViewById(R.id.change);
		Button pay = findViewById(R.id.pay);
		Button exit = findViewById(R.id.exit);
		Button selectsub = findViewById(R.id.selectsub);
		Button entersub = findViewById(R.id.entersub);
		Button changesub = findViewById(R.id.changesub);
		Button createsub = findViewById(R.id.createsub);
        Button exitsub = findViewById(R.id.exitsub);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doChange();
			}
		});

		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doPay();
			}
		});

		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doExit();
			}
		});

		selectsub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each role call passes the same server "10" and differs in the trailing action:
				// select, create, enter, level change, exit.
				MiYuGame.selectServer(MainActivity.this, uid, "10", "4服-虞美人", "凡人修真2", "扩展参数", MiYuGame.SELECTSERVER);
			}
		});
		
		createsub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same role fields are repeated in enterGame, levelChange and exitGame, so a
				// change to the role data has to be made in all four calls.
				MiYuGame.createRole(MainActivity.this, uid, "10",
						"4服-虞美人", "122222222", "火腿肠里没有腿", "0", "无",
						"凡人修真2", "战士", "vip0", "0", "扩展参数",MiYuGame.CREATEROLE,1234567891,1234567891);
			}
		});
		
		entersub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MiYuGame.enterGame(MainActivity.this, uid, "10",
						"4服-虞美人", "122222222", "火腿肠里没有腿", "0", "无",
						"凡人修真2", "战士", "vip0", "0", "扩展参数",MiYuGame.ENTERGAME,1234567891,1234567891);
			}
		});
		
		changesub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MiYuGame.levelChange(MainActivity.this, uid, "10",
						"4服-虞美人", "122222222", "火腿肠里没有腿", "0", "无",
						"凡人修真2", "战士", "vip0", "0", "扩展参数",MiYuGame.LEVELCHANGE,1234567891,1234567891);
			}
		});
		
		exitsub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MiYuGame.exitGame(MainActivity.this, uid, "10",
						"4服-虞美人", "122222222", "火腿肠里没有腿", "0", "无",
						"凡人修真2", "战士", "vip0", "0", "扩展参数",MiYuGame.EXITGAME,1234567891,1234567891);
			}
		});
	}

	protected void doChange() {
		MiYuGame.changeAccount(MainActivity.this, new MiYuGameCallback() {
			public void onMiYuGameSucess(String info) {
				try {
					JSONObject json = new JSONObject(info);
					// optInt returns 0 when "result" is missing, so only a result of 1 updates
					// uid. For example, {"result":1,"userid":"u42"} sets uid to "u42", while
					// {"result":0} leaves the earlier id in place. Malformed JSON throws
					// JSONException, which is only printed.
					if (1 == json.optInt("result")) {
						uid = json.optString("userid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onMiYuGameFailure() {
				Util.toast(MainActivity.this, "登录失败");
			}

			public void onMiYuGameCancel() {
				Util.toast(MainActivity.this, "登录取消");
			}
		});
	}

	protected void doExit() {
		MiYuGame.exitGame(MainActivity.this, new MiYuGameExitCallback() {

			@Override
			public void exitGame() {

			}
		});
	}

	protected void doPay() {
		// The order id is the current time in milliseconds turned into a string, so each tap sends
		// a new value; uid is passed as it stands.
		MiYuGame.pay(MainActivity.this, uid, System.currentTimeMillis() + "",
				1, "122222", "购买游戏币", "100元宝", "元宝", "vip3", 14, "王朝",
				"12222", "轩辕丘", "4", "虞美人", "订单自定义参数", "188元宝", "海岛奇兵",
				new MiYuGameCallback() {

					@Override
					public void onMiYuGameSucess(String info) {
						// 支付成功
						Util.toast(MainActivity.this, info);
					}

					@Override
					public void onMiYuGameFailure() {
						Util.toast(MainActivity.this, "支付失败");
					}

					@Override
					public void onMiYuGameCancel() {
						Util.toast(MainActivity.this, "支付取消");

					}
				});
	}

	protected void doLogin() {
		MiYuGame.login(MainActivity.this, new MiYuGameCallback() {

			// 登录结果为json：result为1代表成功，userid为用户id，sessionid为会话id
			@Override
			public void onMiYuGameSucess(String info) {
				try {
					JSONObject json = new JSONObject(info);
					// Parsed the same way as in doChange; since the failure and cancel callbacks
					// do nothing, uid keeps its previous value in those cases.
					int result = json.optInt("result");
					if (1 == result) {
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
				// 取消登录

			}
		});
	}

	@Override
	protected void onPause() {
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
		MiYuGame.onRestart(this);
		super.onRestart();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// Here the superclass handles back first and MiYuGame afterwards, the reverse of the order
		// in the earlier forwarding overrides.
		super.onBackPressed();
		MiYuGame.onBackPressed(this);
	}

	@Override
	protected void onDestroy() {
		MiYuGame.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Also superclass first; the SDK then receives the request code, result code and intent
		// unchanged.
		MiYuGame.onActivityResult(this, requestCode, resultCode, data);
	}
}
