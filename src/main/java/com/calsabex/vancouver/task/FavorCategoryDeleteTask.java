/*
 * Deletes a saved favorite on a background thread by posting the login session key and the
 * favorite id to the favorites-delete endpoint, and returns the raw response text.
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
 * 删除收藏的分类信息 params[0]:favoriteid
 */
public class FavorCategoryDeleteTask extends AsyncTask<String, Void, String> {
	private Context context;
	private static final String TAG = "FavorCategoryDeleteTask";

	public FavorCategoryDeleteTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		String response = null;
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("sessionkey", ShareProUtils.getLoginSession(context));
		// params[0] must be supplied; calling execute with no arguments throws an index error
		// here.
		mp.put("favoriteid", params[0]);

		try {
			// If encoding the form fails, the trace is printed and null is returned instead of a
			// response.
			response = HttpImpl.doCategoryPost(HttpURL.CATEGORY_FAVOR_DELETE, mp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return response;
	}

}
