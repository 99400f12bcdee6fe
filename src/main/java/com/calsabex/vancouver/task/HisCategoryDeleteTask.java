/*
 * Removes one entry from the browsing history on a background thread by posting the login session
 * key and the entry id, and returns the raw response text.
 */
package com.calsabex.vancouver.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calsabex.vancouver.constant.HttpURL;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.ShareProUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 移除分类信息浏览历史 params[0]:id
 */
public class HisCategoryDeleteTask extends AsyncTask<String, Void, String> {
	private Context context;
	private static final String TAG = "HisCategoryDeleteTask";

	public HisCategoryDeleteTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		String response = null;
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("sessionkey", ShareProUtils.getLoginSession(context));
		// params[0] must be supplied; calling execute with no arguments throws here.
		mp.put("id", params[0]);

		try {
			// On an encoding failure the result stays null.
			response = HttpImpl.doCategoryPost(HttpURL.CATEGORY_HIS_DELETE, mp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return response;
	}

}
