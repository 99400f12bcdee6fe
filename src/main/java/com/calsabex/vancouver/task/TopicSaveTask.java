/*
 * Adds a forum topic to favorites in the background and toasts a fixed success or failure message.
 * Unlike the item tasks, the caller passes both the topic id and the session key to execute, in
 * that order.
 */
package com.calsabex.vancouver.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class TopicSaveTask extends AsyncTask<String, Void, String> {
	private Context context;
	private static final String TAG = "TopicSaveTask";
	
	public TopicSaveTask(Context context){
		this.context = context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String response = null;
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("topicid", params[0]);
		// The session key is the second execute argument, so execute needs two arguments or this
		// throws.
		mp.put("sessionkey", params[1]);
		try {
			response = HttpImpl.doPost("yorkbbs.topic.create.favorites", mp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null reply shows no toast at all; any other reply is judged only by whether it
		// contains "success".
		if(result != null){
			if(result.contains("success")){
				TipsToast.show(context, "收藏成功");
			}else{
				TipsToast.show(context, "收藏失败");
			}
		}
	}
}
