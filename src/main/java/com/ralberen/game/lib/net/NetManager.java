/*
 * Sends a form-encoded POST and reads the whole reply as one UTF-8 string; every failure becomes
 * null, so callers check a single value.
 */
package com.ralberen.game.lib.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class NetManager
{
	/**
	 * POSTs the pairs form-encoded in UTF-8 and returns the response body, or null when the
	 * request fails.
	 */
	public static String HttpPost(String url, List params)
	{
		HttpURLConnection connection = null;
		try
		{
			StringBuilder body = new StringBuilder();
			// params is a raw List and each item is cast to NameValuePair, so an element of any
			// other type throws ClassCastException and the method returns null.
			for (Object item : params)
			{
				NameValuePair pair = (NameValuePair) item;
				if (body.length() > 0)
				{
					body.append('&');
				}
				// Names and values are URL-encoded, so the name "a b" with the value "x&y" becomes
				// a+b=x%26y.
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				// A null value is sent as name= with nothing after the equals sign.
				if (pair.getValue() != null)
				{
					body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, gives null and leaves the body
			// unread.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				result.write(buffer, 0, read);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		} finally
		{
			// Runs on every path, including the early null return and the exception path.
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}
}
