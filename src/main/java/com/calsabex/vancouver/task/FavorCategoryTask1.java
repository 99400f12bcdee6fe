/*
 * Sends the same "info.item.fav" request as FavorCategoryTask, but on success marks two ImageViews
 * as faved: the top one with info_faved and the bottom one with bottom_faved. execute takes the
 * item id, and the session key comes from ShareProUtils inside doInBackground.
 */
package com.calsabex.vancouver.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavorCategoryTask1 extends AsyncTask<String, Void, String> {
	private Context context;
	private static final String TAG = "FavorTopicDeleteTask";
	private ImageView top, bottom;

	public FavorCategoryTask1(Context context, ImageView top, ImageView bottom) {
		this.context = context;
		this.top = top;
		this.bottom = bottom;
	}

	@Override
	protected String doInBackground(String... params) {
		String response = null;
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("sessionkey", ShareProUtils.getLoginSession(context));
		// params[0] must hold the item id; calling execute with no arguments throws here.
		mp.put("itemid", params[0]);

		try {
			response = HttpImpl.doCategoryPost("info.item.fav", mp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!TextUtils.isEmpty(result)) {
			// The JSON is parsed only after the substring match, and both icons are set after the
			// toast and inside the try. A JSONException therefore leaves both unchanged, and a
			// null top view would throw before bottom is set.
			if (result.contains("success")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String info = jsonObject.getString("msg");
					TipsToast.show(context, info);
					top.setImageResource(R.drawable.info_faved);
					bottom.setImageResource(R.drawable.bottom_faved);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				TipsToast.show(context, "收藏失败");
			}
		} else {
			TipsToast.show(context, "服务器或网络异常");
		}
	}
}
