/*
 * Application subclass that only prints a marker line on creation.
 */
package com.tz.sdk.ceshi;

import android.app.Application;

public class OnlyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		System.out.println("==================dsd");
	}
}
