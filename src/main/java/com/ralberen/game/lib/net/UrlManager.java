/*
 * Holds the SDK endpoint URLs, each built by appending a path to one HTTPS host constant.
 */
package com.ralberen.game.lib.net;

public class UrlManager
{
	public static final String HTTP = "https://";
	
	public static final String HOST = HTTP+"sdk.gamehost.example";
	
	/**
	 * The endpoint fields are static but not final, so other code can reassign them at runtime.
	 */
	public static String PAY_URL = HOST+"/pay";
	
	public static String CHECKLOGIN_URL = HOST+"/login";
	
	public static String INIT_URL = HOST+"/activate";
	
	public static String REPINFO_URL = HOST+"/gameInfo";
	
	public static String VERSIONURL = HOST+"/version";
}
