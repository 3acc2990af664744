/*
 * Callback that asks the host game to close its own process when the user exits.
 */
package com.ralberen.game.lib.callback;

public interface MiYuGameExitCallback
{
	/**
	 * 用户退出游戏时需要接入方关闭游戏进程
	 */
	public void exitGame();
}
