/*
 * Shows a full-screen splash image for one second, then closes itself. The "across" intent extra
 * picks landscape or portrait orientation and the matching asset image, which becomes the layout
 * background. A fixed-opacity animation acts only as a timer, and its end callback finishes the
 * activity.
 */
package com.app.yjy.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * 启动界面
 */
public class SplashActivity extends Activity {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final LinearLayout layout = new LinearLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(params);
		// Defaults to true, so an intent without this extra gets landscape and logo_l.jpg.
		boolean across=getIntent().getBooleanExtra("across", true);
		try {
			if(across){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				InputStream is = getAssets().open("logo_l.jpg");
				layout.setBackgroundDrawable(Drawable.createFromStream(is, null));
				is.close();
				LogUtil.showLog("SplashActivity - Landscape");
			}else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				InputStream is = getAssets().open("logo_p.jpg");
				layout.setBackgroundDrawable(Drawable.createFromStream(is, null));
				is.close();
				LogUtil.showLog("SplashActivity - Portrait");
			}
		} catch (IOException e) {
			// A missing asset leaves the layout without a background, but the activity still shows
			// and closes on schedule.
			e.printStackTrace();
		}
		setContentView(layout);
		
		// Alpha stays at 1.0 from start to end, so nothing visibly changes; the 1000 ms duration
		// sets how long the splash stays up.
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		aa.setDuration(1000);
		layout.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
	}
}
