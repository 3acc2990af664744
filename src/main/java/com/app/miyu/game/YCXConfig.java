/*
 * Holds one global mutable string flag that any class can read or overwrite.
 */
package com.app.miyu.game;

public class YCXConfig {
	/**
	 * 状态参数，初始值为 "0"
	 */
	public static String swop = "0";
}
