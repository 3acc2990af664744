/*
 * Immutable pair of the user id and token from a successful login reply; both are set once in the
 * constructor.
 */
package com.tz.sdk.bean;

/**
 * 登录返回的用户
 */
public class User
{
	private final String userid;
	private final String token;

	public User(String userid, String token)
	{
		this.userid = userid;
		this.token = token;
	}

	public String getUserid()
	{
		return userid;
	}

	public String getToken()
	{
		return token;
	}
}
