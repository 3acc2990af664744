/*
 * Login outcome callbacks; Manager.login calls the success or failure method on the UI thread.
 */
package com.tz.sdk.listener;

import com.tz.sdk.bean.User;

public interface LoginListener
{
	public void onLoginSucess(User user);

	public void onLoginFailed();

	public void onLoginCancelled();
}
