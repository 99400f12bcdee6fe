/*
 * Sends an error report for one item to the category service on a background thread, then shows
 * the server's reply as a toast. The item id and reason are fixed in the constructor, while the
 * report type is the first execute argument. doInBackground builds the form map, and onPostExecute
 * reads the response on the UI thread.
 */
package com.calsabex.vancouver.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryErrorTask extends AsyncTask<String, Void, String> {
	private Context context;
	private static final String TAG = "FavorTopicDeleteTask";
	private String itemid, reason;

	public CategoryErrorTask(Context context, String itemid, String reason) {
		this.context = context;
		this.itemid = itemid;
		this.reason = reason;
	}

	@Override
	protected String doInBackground(String... params) {
		String response = null;
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("sessionkey", ShareProUtils.getLoginSession(context));
		mp.put("itemid", itemid);
		// execute must get at least one argument, or reading params[0] throws
		// ArrayIndexOutOfBoundsException.
		mp.put("type", params[0]);
		mp.put("reason", reason);

		try {
			response = HttpImpl.doCategoryPost("info.item.finderror", mp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A plain substring test for "success" picks between the JSON "msg" text and a fixed
		// failure text; a parse error or a missing "msg" key is printed and no toast is shown.
		if(!TextUtils.isEmpty(result)){
			if (result.contains("success")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String info = jsonObject.getString("msg");
					TipsToast.show(context, info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				TipsToast.show(context, "操作失败,请稍后再试");
			}
		}else{
			TipsToast.show(context, "服务器或网络异常");
		}
		
	}
}
