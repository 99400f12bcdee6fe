/*
 * Splash screen that fetches the parent category list and makes sure each parent's child
 * categories are stored in the local database. It then opens MainActivity with the parent list
 * after a two-second delay. LoadTask requests the parents; if the database already holds children
 * for the thirteenth parent it goes straight on, otherwise it starts one LoadItemTask per parent
 * and counts them in pendingItems. Each LoadItemTask saves its children and decrements that
 * counter, and the one reaching zero triggers skipMain.
 */
package com.calsabex.vancouver;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.activity.CategoryCateringActivity;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 * 
 */
public class LaunchActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivAd;
	private CategoryDBAction dbAction;
	/**
	 * Parent categories from LoadTask; passed to MainActivity under the key list.
	 */
	private ArrayList<ParentCategory> listRecods;
	private ArrayList<ParentCategory> childList;
	/**
	 * Parent ids in server order; the entry at index 12 serves as the marker for an already filled
	 * database.
	 */
	private List<String> cidList = new ArrayList<String>();
	/**
	 * Number of LoadItemTask runs still to finish; only changed in onPostExecute, which runs on
	 * the main thread, so no locking is needed.
	 */
	private int pendingItems = 0;

	private long mExitTime = 0;// 用户点击退出按钮的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		dbAction = CategoryDBAction.getInstance(this);
		// 退出
		AppGl.getInstance().addActivity(this);
		initView();
		initData();
	}

	private void initView() {
		ivAd = (ImageView) findViewById(R.id.iv_ad);
	}

	private void initData() {
		doJpushAndloadForumData();
		new LoadTask().execute();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * 极光推送注册
	 */
	private void doJpushAndloadForumData() {
		// Only done when a uid is stored; the uid is the user name, the password is built from it,
		// and the result is ignored.
		if (!TextUtils.isEmpty(ShareProUtils.getUid(this))) {
			JMessageClient.register(ShareProUtils.getUid(this),
					ShareProUtils.getUid(this) + "yorkbbs", new BasicCallback() {
						@Override
						public void gotResult(int responseCode,
								String responseMessage) {
						}
					});
		}
	}
	
	private void skipMain() {
		// skipMain is called from onPostExecute on the main thread, so this Handler posts there;
		// after 2000 ms it opens MainActivity and finishes the splash so back does not return to
		// it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mIntent = new Intent(LaunchActivity.this,MainActivity.class);
				mIntent.putExtra("list", listRecods);
				LaunchActivity.this.startActivity(mIntent);
				finish();
			}
		}, 2000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			// A second back press within 2000 ms exits; a first press, or one after a longer gap,
			// only shows a toast and records the time. Returning true keeps the default back
			// handling from closing the screen.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				TipsToast.show(LaunchActivity.this, "再按一次退出多伦多美食");
				mExitTime = System.currentTimeMillis();
			} else {
				AppGl.getInstance().AppExit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	private class LoadTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The parent request sends an empty parameter map; result stays null if encoding
			// fails, which onPostExecute reports as a server or network error.
			Map<String, String> mp = new HashMap<String, String>();
			String result = null;
			try {
				result = HttpImpl.doCategoryPost("info.category.parent", mp);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sv = jsonObject.getString("result");
					if ("success".equals(sv)) {
						String listJson = new JSONObject(result).getString("list");
						listRecods = new Gson().fromJson(listJson, new TypeToken<ArrayList<ParentCategory>>() {
						}.getType());
						for (int i = 0; i < listRecods.size(); i++) {
							cidList.add(listRecods.get(i).getCid());
						}
						// With 13 or more parents, stored children for the parent at index 12 mean
						// an earlier launch finished loading, so no child requests are sent.
						// Example: 15 parents with rows for cidList.get(12) go straight to
						// skipMain; 5 parents always take the reload branch.
						if (cidList.size() > 12 && dbAction.searchCategoryItem(cidList.get(12)) != null
								&& dbAction.searchCategoryItem(cidList.get(12)).size() > 0) {
							skipMain();
						} else {
							// An empty list starts no LoadItemTask, so nothing would count down to
							// zero; skipMain is called here instead.
							pendingItems = listRecods.size();
							if (pendingItems == 0)
								skipMain();
							for (int i = 0; i < listRecods.size(); i++) {
								new LoadItemTask().execute(listRecods.get(i).getCid());
							}
						}
					} else {
						String msg = jsonObject.getString("error_msg");
						TipsToast.show(LaunchActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				TipsToast.show(LaunchActivity.this, "服务器或网络异常");
			}
			super.onPostExecute(result);
		}
	}

	private class LoadItemTask extends AsyncTask<String, Void, String> {
		/**
		 * Cid of the parent this task loads, kept so onPostExecute can tag each child with it.
		 */
		private String parentIds;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("cid", params[0]);
			parentIds = params[0];
			String result = null;
			try {
				result = HttpImpl.doCategoryPost("info.category.children", mp);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sv = jsonObject.getString("result");
					if ("success".equals(sv)) {
						String listJson = new JSONObject(result).getString("list");
						childList = new Gson().fromJson(listJson, new TypeToken<ArrayList<ParentCategory>>() {
						}.getType());
						for (int i = 0; i < childList.size(); i++) {
							ParentCategory itemCategory = childList.get(i);
							// Each child is saved with the cid of the parent it was requested for.
							itemCategory.setParentId(parentIds);
							dbAction.saveCategoryItem(itemCategory);
						}
					} else {
						String msg = jsonObject.getString("error_msg");
						TipsToast.show(LaunchActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				TipsToast.show(LaunchActivity.this, "服务器或网络异常");
			}
			// The decrement runs for success, error and empty responses alike, so the splash still
			// moves on when some requests fail; the last task to finish opens the main screen.
			if (--pendingItems == 0)
				skipMain();
			super.onPostExecute(result);
		}
	}
}
