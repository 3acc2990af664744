/*
 * Wraps android.util.Log behind a global isDebug switch so that all output can be silenced at
 * once. The i methods use either the fixed tag or one given by the caller. w, e, v and d instead
 * tag each line with the caller's source file name and append the caller's stack frame to the
 * message.
 */
package com.ralberen.game.lib.util;

public class Log {
	/**
	 * Because this is public and mutable, setting it to false turns every method here into a
	 * no-op.
	 */
	public static boolean isDebug = true;
	private static final String TAG = "MiYu";

	public static final void i(String string) {
		if (isDebug) {
			android.util.Log.i(TAG, string);
		}
	}
	
	public static final void i(String tag, String string) {
		if (isDebug) {
			android.util.Log.i(tag, string);
		}
	}

	public static final void w(String string) {
		if (isDebug) {
			// Frame 0 is this method and frame 1 is its caller, and the fallback to TAG covers a
			// stack too short to have a caller frame.
			StackTraceElement[] stes = new Throwable().getStackTrace();
			if (stes!=null && stes.length >1)
				android.util.Log.w(stes[1].getFileName(), string+" on "+stes[1].toString());
			else
				android.util.Log.w(TAG, string);
		}
	}

	public static final void e(String string) {
		if (isDebug) {
			StackTraceElement[] stes = new Throwable().getStackTrace();
			if (stes!=null && stes.length >1)
				android.util.Log.e(stes[1].getFileName(), string+" on "+stes[1].toString());
			else
				android.util.Log.e(TAG, string);
			
		}
	}

	public static final void v(String string) {
		if (isDebug) {
			StackTraceElement[] stes = new Throwable().getStackTrace();
			if (stes!=null && stes.length >1)
				android.util.Log.v(stes[1].getFileName(), string+" on "+stes[1].toString());
			else
				android.util.Log.v(TAG, string);
		}
	}

	public static final void d(String string) {
		if (isDebug) {
			StackTraceElement[] stes = new Throwable().getStackTrace();
			if (stes!=null && stes.length >1)
				android.util.Log.d(stes[1].getFileName(), string+" on "+stes[1].toString());
			else
				android.util.Log.d(TAG, string);
		}
	}

}
