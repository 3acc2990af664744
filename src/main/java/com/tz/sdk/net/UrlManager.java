package com.tz.sdk.net;

public class UrlManager
{
	public static final String HOST = "https://tzsdk.gamehost.example";

	public static String URL = HOST + "/api";

	/** 1 while the server has put payments in debug mode: requests then go to URLDebug. */
	public static int isDebug = 0;

	/**
	 * Stays empty until a pay reply with debug 1 fills it from notify_url.
	 */
	public static String URLDebug = "";
}
