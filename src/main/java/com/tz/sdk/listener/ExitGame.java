/*
 * Callback the game implements; Manager.exitGame calls it only after the player confirms the
 * dialog.
 */
package com.tz.sdk.listener;

public interface ExitGame
{
	/**
	 * 玩家确认退出游戏
	 */
	public void exitGame();
}
