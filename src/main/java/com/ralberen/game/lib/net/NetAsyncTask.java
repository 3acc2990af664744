/*
 * Posts a parameter list to a URL off the main thread and reports the outcome through a
 * MiYuGameCallback. doInBackground calls NetManager.HttpPost and logs the reply. onPostExecute
 * then runs on the UI thread, treats a null or empty reply as failure and passes any other text to
 * onMiYuGameSucess.
 */
package com.ralberen.game.lib.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ralberen.game.lib.callback.MiYuGameCallback;

import java.util.List;

public class NetAsyncTask extends AsyncTask<Void, Void, String>
{
	private Context context;
	private List list;
	private String url;
	private MiYuGameCallback callback;
	
	public NetAsyncTask(Context context,String url,List list ,MiYuGameCallback callback)
	{
		this.context = context;
		this.list = list;
		this.url = url;
		this.callback = callback;
	}
	 
    /**
     * 方法执行前
     */
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}

	/**
	 * 方法执行后
	 */
	@Override
	protected void onPostExecute(String result) 
	{
		if(null == result ||TextUtils.isEmpty(result))
		{
			callback.onMiYuGameFailure();
		}else
		{
			callback.onMiYuGameSucess(result);
		}
		
	}
	
	@Override
	protected String doInBackground(Void... params) 
	{
		// Runs on a worker thread, and whatever HttpPost returns, including null, goes unchanged
		// to onPostExecute.
		String result = NetManager.HttpPost(url,list);
		Log.d("miyu","NetAsyncTask:result = " + result);
		return result;
	}
}
