/*
 * Hashes the app's installed package file with MD5 and returns it as lowercase hex, reading 8 KB
 * at a time so the whole file is never held in memory.
 */
package com.ralberen.game.lib.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5
{
	/**
	 * The MD5 hex of the installed package file, or "" when it cannot be read.
	 */
	public static String getMD5(Context context)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(context.getPackageCodePath());
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				digest.update(buffer, 0, read);
			}
			in.close();
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest())
			{
				// b & 0xff maps the signed byte into 0-255, so -1 prints as "ff" and 10 prints as
				// "0a", always two digits per byte.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
}
