/*
 * Application subclass that calls MiYuGame.init with itself before the base onCreate runs.
 */
package com.app.yjy.game;

import android.app.Application;
import android.content.Context;

public class MiYuGameApplication extends Application {

	public MiYuGameApplication() {
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		MiYuGame.init(this);
		super.onCreate();
	}

}
