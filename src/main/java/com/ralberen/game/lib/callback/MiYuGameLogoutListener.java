/*
 * Callback invoked when a logout has succeeded.
 */
package com.ralberen.game.lib.callback;

public interface MiYuGameLogoutListener
{
	/**
	 * 退出登录成功
	 */
	public void onLogoutSuccess();
}
