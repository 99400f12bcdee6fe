/*
 * Posts a request to remove a topic from the current user's favorites. It sends the session key
 * and user id from ShareProUtils, a fixed count of "30", and the topic id given as the first
 * execute argument.
 */
package com.calsabex.vancouver.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.ShareProUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class FavorTopicDeleteTask extends AsyncTask<String, Void, String> {
	private Context context;
	private static final String TAG = "FavorTopicDeleteTask";
	
	public FavorTopicDeleteTask(Context context){
		this.context = context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String response = null;
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("sessionkey", ShareProUtils.getLoginSession(context));
		mp.put("userid", ShareProUtils.getUid(context));
		mp.put("count", "30");
		mp.put("topicid", params[0]);
		
		// Goes through HttpImpl.doPost, as TopicSaveTask does, rather than doCategoryPost used by
		// the item tasks; an encoding failure leaves response null.
		try {
			response = HttpImpl.doPost("yorkbbs.topic.delete.favorites", mp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result != null){
			if(result.contains("success")){
				
			}else{
				
			}
		}
	}

}
