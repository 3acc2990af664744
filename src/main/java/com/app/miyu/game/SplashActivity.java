/*
 * Shows a full-screen splash image and closes itself when a timed animation ends. The caller's
 * Intent extra "across" picks both the orientation and the asset: true or missing gives landscape
 * with logo_l.jpg, and false gives portrait with logo_p.jpg. The end callback of that animation
 * calls finish, so the activity needs no handler or thread.
 */
package com.app.miyu.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout layout = new LinearLayout(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);

		Intent intent = getIntent();
		boolean across = intent.getBooleanExtra("across", true);
		
		try {
			if (across) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// 横屏图片
				AssetManager am = this.getAssets();
				InputStream is = am.open("logo_l.jpg");
				Drawable drawable = Drawable.createFromStream(is, null);
				is.close();
				layout.setBackgroundDrawable(drawable);
				LogUtil.showLog("SplashActivity - Landscape");
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				// 竖屏图片
				AssetManager am = this.getAssets();
				InputStream is = am.open("logo_p.jpg");
				Drawable drawable = Drawable.createFromStream(is, null);
				is.close();
				layout.setBackgroundDrawable(drawable);
				LogUtil.showLog("SplashActivity - Portrait");
			}
		} catch (IOException e) {
			// If the asset cannot be opened, the layout gets no background, but the splash is
			// still shown and still closes on schedule.
			e.printStackTrace();
		}

		setContentView(layout);
		
		// 展示启动欢迎界面1.0s后关闭
		AlphaAnimation aa = new AlphaAnimation(1f, 1f);
		// Alpha stays at 1 from start to end, so nothing visibly changes. The 1000 ms duration
		// only sets when onAnimationEnd fires.
		aa.setDuration(1000);
		layout.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});
	}

}
