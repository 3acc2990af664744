/*
 * Receiver for a server reply, called by AllAsyncTask on the UI thread after the POST ends.
 */
package com.tz.sdk.listener;

public interface NetResultListener
{
	/**
	 * 服务端的返回结果，请求失败时为null
	 */
	public void getResult(String response);
}
