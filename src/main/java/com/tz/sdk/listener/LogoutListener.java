/*
 * Logout callback that the game registers through Manager.init, which keeps it in a static field.
 */
package com.tz.sdk.listener;

public interface LogoutListener
{
	public void onLogoutSucess();
}
