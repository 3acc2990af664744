/*
 * Test activity that drives the SDK through Manager. On creation it wires the buttons, then
 * immediately runs initialization, splash and login, in that order, without any click; each button
 * can repeat one step. A successful login stores the User and sends the create-role, enter-game
 * and level-change reports back to back. The report, pay and exit calls pass fixed sample role and
 * server values plus the current time in milliseconds. Pause and resume are forwarded to Manager
 * so it follows the activity lifecycle.
 */
package com.tz.sdk.ceshi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tz.sdk.Manager;
import com.tz.sdk.bean.User;
import com.tz.sdk.listener.ExitGame;
import com.tz.sdk.listener.LoginListener;
import com.tz.sdk.listener.LogoutListener;
import com.tz.sdk.listener.PayListener;
import com.ralberen.game.lib.util.Log;
import com.ralberen.game.lib.util.MD5;
import com.ralberen.game.lib.util.Util;

import org.egret.launcher.xiyou.miyugame.guopan.R;

public class MainActivity extends Activity {

	private Button btn_init;
	private Button btn_sp;
	private Button btn_login;
	private Button btn_pay;
	private Button btn_exit;
	private Button btn_createRole;
	private Button btn_into;
	private Button btn_change;
	private Button btn_exitSub;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private EditText et_aid, et_pid, et_gameid, et_channelid, et_sbid, et_4;
	private TextView tv_md5;
	private LinearLayout ll_4;

	private Context context;
	/**
	 * Written only in the login success callback, so it stays null until a login succeeds.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The layout must be set first, because initView looks up every view field in it.
		setContentView(R.layout.activity_main1);

		// initView must run before setViews and isshow, which dereference the button fields it
		// assigns. initView ends by hiding the buttons, and the isshow call below shows them
		// again.
		initView();
		setViews();

		findViewById(R.id.ll).setVisibility(View.GONE);

		isshow(View.VISIBLE);
		// These three steps run at startup, so init always comes before splash and login; the
		// matching buttons only repeat them later.
		doinit();
		dosp();
		dologin();
		// The label shows whatever MD5.getMD5 returns for this activity, prefixed with fixed text.
		tv_md5.setText("APK包md5: " + MD5.getMD5(this));
	}

	private void setViews() {

		btn_init.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doinit();
			}
		});
		btn_sp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dosp();
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dologin();
			}
		});
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dopay();
			}
		});
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doexit();
			}
		});
		btn_createRole.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				docreateRole();
			}
		});
		btn_into.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dointo();
			}
		});
		btn_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dochange();
			}
		});
		btn_exitSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doexitSub();
			}
		});
	}

	private void initView() {

		et_aid = findViewById(R.id.et_aid);
		et_pid = findViewById(R.id.et_pid);
		et_gameid = findViewById(R.id.et_gameid);
		et_channelid = findViewById(R.id.et_channelid);
		et_sbid = findViewById(R.id.et_sbid);
		tv_md5 = findViewById(R.id.tv_md5);

		btn_init = findViewById(R.id.btn_init);
		btn_sp = findViewById(R.id.btn_sp);
		btn_login = findViewById(R.id.btn_login);
		btn_pay = findViewById(R.id.btn_pay);
		btn_exit = findViewById(R.id.btn_exit);
		btn_createRole = findViewById(R.id.btn_createRole);
		btn_into = findViewById(R.id.btn_into);
		btn_change = findViewById(R.id.btn_change);
		btn_exitSub = findViewById(R.id.btn_exitSub);
		isshow(View.GONE);
	}

	/**
	 * Applies one visibility value, such as View.VISIBLE or View.GONE, to the nine SDK buttons;
	 * the EditText fields and tv_md5 keep their state.
	 */
	private void isshow(int i) {
		btn_init.setVisibility(i);
		btn_sp.setVisibility(i);
		btn_login.setVisibility(i);
		btn_pay.setVisibility(i);
		btn_exit.setVisibility(i);
		btn_createRole.setVisibility(i);
		btn_into.setVisibility(i);
		btn_change.setVisibility(i);
		btn_exitSub.setVisibility(i);
	}


	@Override
	protected void onPause() {
		// Manager is told before super.onPause here, and after super.onResume below.
		Manager.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Manager.onResume();
	}

	private void dologin() {
		// The failure and cancel callbacks are empty, so a failed or cancelled login shows nothing
		// and is not retried.
		Manager.login(this, new LoginListener() {
			@Override
			public void onLoginSucess(User mUser) {
				// The reports run in a fixed order: create role, then enter game, then level
				// change.
				user = mUser;
				docreateRole();
				dointo();
				dochange();
			}

			@Override
			public void onLoginFailed() {

			}

			@Override
			public void onLoginCancelled() {

			}
		});
	}

	private void doset() {
		String str_aid = et_aid.getText().toString().trim();
		String str_pid = et_pid.getText().toString().trim();
		String str_gameid = et_gameid.getText().toString().trim();
		String str_channelid = et_channelid.getText().toString().trim();
		String str_sbid = et_sbid.getText().toString().trim();

		// All five fields are trimmed and must be non-empty. Only the first four must parse as
		// int; sbid just needs text. For example, "12a", or "3000000000" (too large for int), both
		// throw NumberFormatException and stop before the buttons are shown.
		if (TextUtils.isEmpty(str_aid) || TextUtils.isEmpty(str_pid)
				|| TextUtils.isEmpty(str_gameid)
				|| TextUtils.isEmpty(str_channelid)
				|| TextUtils.isEmpty(str_sbid)) {
			Util.toast(context, "参数为null");
			return;
		}
		try {
			Integer.parseInt(str_aid);
			Integer.parseInt(str_pid);
			Integer.parseInt(str_gameid);
			Integer.parseInt(str_channelid);
		} catch (NumberFormatException e) {
			Util.toast(context, "参数转化整形异常");
			return;
		}
		Util.toast(context, "设置参数成功,进行下一步");
		isshow(View.VISIBLE);
	}

	private void doexitSub() {
		Log.i("doexitSub 游戏退出上报");
		Util.toast(context, "游戏退出上报");
		// The integer argument differs per report: 2 for create role, 3 for enter game, 4 for
		// level change and 5 here. The millisecond time string is passed twice.
		Manager.exitGame(context, "3", "虞美人", "10033", "SDK测试", "16", "无", "12",
				"888元宝", 5, System.currentTimeMillis() + "",
				System.currentTimeMillis() + "");
	}

	private void dochange() {
		Util.toast(context, "等级变化上报");
		Log.i("dochange 等级变化上报");
		Manager.levelChange(context, "3", "虞美人", "10033", "SDK测试", "16", "无", "12",
				"888元宝", 4, System.currentTimeMillis() + "",
				System.currentTimeMillis() + "");
	}

	private void dointo() {
		Log.i("dointo 进入游戏上报");
		Util.toast(context, "进入游戏上报");
		Manager.enterGame(context, "3", "虞美人", "10033", "SDK测试", "15", "无", "12",
				"888元宝", 3, System.currentTimeMillis() + "",
				System.currentTimeMillis() + "");
	}

	private void docreateRole() {
		Util.toast(context, "创建角色上报");
		Log.i("docreateRole 创建角色上报");
		Manager.createRole(context, "3", "虞美人", "10033", "SDK测试", "0", "无", "0",
				"0元宝", 2, System.currentTimeMillis() + "",
				System.currentTimeMillis() + "");
	}

	private void doexit() {
		Log.i("doexit 游戏退出");
		Manager.exitGame(context, new ExitGame() {

			@Override
			public void exitGame() {
				// The exit report is sent before finish() closes the activity.
				doexitSub();
				finish();
			}
		});
	}

	private void dopay() {
		Log.i("dopay 拉起支付");
		// The first argument is the current time in milliseconds as a string, so it differs
		// between clicks unless two clicks fall in the same millisecond. Both PayListener
		// callbacks are empty, so the pay result is ignored.
		Manager.pay(this, System.currentTimeMillis() + "", "3", "瘦西湖",
				"10033", "SDK测试", "15", "工会名称", "12", "60元宝", "60元宝送30元宝", 0,
				"0.01", "扩展参数", new PayListener() {

					@Override
					public void onPaySuccess() {

					}

					@Override
					public void onPayCancel() {

					}
				});
	}

	private void dosp() {
		Log.i("dosp 闪屏");
		Manager.splash(context, true);
	}

	private void doinit() {
		Log.i("doinit 初始化");
		// The logout callback only shows a toast; it does not start a new login.
		Manager.init(context, new LogoutListener() { // 注册注销回调

					@Override
					public void onLogoutSucess() {
						Util.toast(context,
								"注销成功,回到游戏登录页面");
					}
				});
	}

}
