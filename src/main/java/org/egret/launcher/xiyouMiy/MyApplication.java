/*
 * Initializes the MiYuGame SDK ahead of the parent application's startup, logging and rethrowing
 * any startup exception.
 */
package org.egret.launcher.xiyouMiy;

import android.content.Context;

import com.app.yjy.game.MiYuGame;
import com.app.yjy.game.MiYuGameApplication;

public class MyApplication extends MiYuGameApplication{
	
	@Override


	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

	}

    @Override
    public void onCreate() {

		try {
			// Called before super.onCreate(), so the SDK is set up before the parent's startup
			// code runs.
			MiYuGame.init(this);

			super.onCreate();

		} catch (Exception e) {
			System.out.println("Got a Exception："+e.getMessage());
			e.printStackTrace();
			throw e;
		}

	}
    	
}
