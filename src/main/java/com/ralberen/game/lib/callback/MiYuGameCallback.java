package com.ralberen.game.lib.callback;

/**
 * Receives the outcome of a login request. NetAsyncTask reports a null or empty response as a
 * failure.
 */
public interface MiYuGameCallback
{

	/**
	 * 登陆成功接口返回结果
	 * 
	 * @param result
	 *            返回结果
	 */
	public void onMiYuGameSucess(String result);

	/**
	 * 登陆失败回调
	 */
	public void onMiYuGameFailure();

	/**
	 *点击用户登陆面板取消按钮回调
	 */
	public void onMiYuGameCancel();

}
