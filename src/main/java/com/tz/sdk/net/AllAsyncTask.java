package com.tz.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.ralberen.game.lib.net.NetManager;
import com.tz.sdk.listener.NetResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts the map to the SDK's server (to URLDebug while isDebug is 1) and hands the answer, null
 * on failure, to the listener on the UI thread.
 */
public class AllAsyncTask extends AsyncTask<Void, Void, String>
{
	private final Context context;
	/**
	 * Keys and values are sent through String.valueOf; a null value is sent as "".
	 */
	private final Map map;
	private final NetResultListener listener;

	public AllAsyncTask(Context context, Map map, NetResultListener listener)
	{
		this.context = context;
		this.map = map;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Fields go into the body in the map's own iteration order.
		for (Object key : map.keySet())
		{
			Object value = map.get(key);
			pairs.add(new BasicNameValuePair(String.valueOf(key), value == null ? "" : String.valueOf(value)));
		}
		// Read at send time. Once debug mode is on, every later request from the SDK goes to
		// URLDebug, not only payment requests.
		String url = UrlManager.isDebug == 1 ? UrlManager.URLDebug : UrlManager.URL;
		return NetManager.HttpPost(url, pairs);
	}

	@Override
	protected void onPostExecute(String result)
	{
		// result is null when the POST failed or the status was not 200.
		listener.getResult(result);
	}
}
