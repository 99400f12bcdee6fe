/*
 * Lets the user pick contacts to mention. A pull-to-refresh list is filled from a background POST,
 * and the picked names go back to the caller as "@name " strings. A refresh starts LoadTask, and
 * its onPostExecute parses the "list" array of the JSON reply with Gson into listRecods and resets
 * mChecked to one false per record. Item taps flip entries of mChecked by position. The cancel
 * button reads mChecked against listRecods to build the result, so both lists must keep the same
 * length and order.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.AtUserAdapter;
import com.calsabex.vancouver.bean.AtUserList;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AtUserActivity extends Activity implements View.OnClickListener, ListViewScrollStateChanged {
	private final static String TAG = "AtUserActivity";
	private ImageView back;
	private TextView cancel;
	private PullToRefreshListView pullToRefreshListView;
	private boolean isUpdate = true;
	private ListView listView;
	private AtUserAdapter adapter;
	private ArrayList<AtUserList> listRecods;
	/**
	 * One flag per entry of listRecods, indexed by list position; it stays null until the first
	 * successful load.
	 */
	private List<Boolean> mChecked;
	private boolean hasMoreData = true;
	private List<Integer> listItemID = new ArrayList<Integer>();
	private List<String> checkname = new ArrayList<String>();
	private ArrayList<String> checkArrayList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at_user);
		AppGl.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.at_user_back);
		back.setOnClickListener(this);
		cancel = (TextView) findViewById(R.id.at_user_cancel);
		cancel.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.at_user_list);
		pullToRefreshListView.setPullRefreshEnabled(true);
		// 滑动到底部是否自动执行加载更多操作
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setListViewScrollStateCallBack(this);
		listView = pullToRefreshListView.getRefreshableView();
		initListener();
		// The screen opens with a pull-down refresh, which runs onPullDownToRefresh and so the
		// first LoadTask.
		pullToRefreshListView.doPullRefreshing(true, 500);

	}

	private void initListener() {
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate = true;
				hasMoreData = true;
				if (isNet()) {
					// The API method name goes to LoadTask as its first param, and LoadTask posts
					// it along with the session key.
					new LoadTask().execute("yorkbbs.user.atcontact");
					listView.invalidate();
				} else {
					// Without a network, both refresh indicators are closed here, because no
					// LoadTask will run to close them.
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up sends the same request as pull-down, and onPostExecute replaces the
				// whole list either way, so nothing is paged.
				isUpdate = false;
				if (isNet()) {
					new LoadTask().execute("yorkbbs.user.atcontact");
				} else {
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's checkbox is flipped and the new state is stored in mChecked at the
				// same position, so the choice lasts until the list is reloaded.
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.at_user_check);
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					mChecked.set(position, checkBox.isChecked());
					checkBox.setChecked(mChecked.get(position));
				} else {
					checkBox.setChecked(true);
					mChecked.set(position, checkBox.isChecked());
					checkBox.setChecked(mChecked.get(position));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.at_user_back:
			finish();
			break;
		case R.id.at_user_cancel:
			// listItemID是为了得到被选中用户的名字
			if (mChecked != null && mChecked.size() > 0) {
				// Only positions whose flag is true are collected. For example, flags [false,
				// true, true] give listItemID [1, 2] and the names of records 1 and 2, each as
				// "@name ".
				listItemID.clear();
				for (int i = 0; i < mChecked.size(); i++)
					if (mChecked.get(i)) {
						listItemID.add(i);
					}
				for (int i = 0; i < listItemID.size(); i++) {
					if (listItemID.get(i) != null) {
						checkname.add("@" + listRecods.get(listItemID.get(i)).getUname() + " ");
					}
				}
				checkArrayList.addAll(checkname);

				// If flags exist but none is set, a toast is shown and the screen stays open; if
				// nothing was ever loaded, the screen just closes with no result.
				if (listItemID.size() == 0) {
					Toast.makeText(getApplicationContext(), "未选中任何好友", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("atname", checkArrayList);
					// The caller receives RESULT_OK with the "atname" string list.
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				finish();
			}
			break;
		}

	}

	@Override
	public void nowState(int scrollState) {

	}

	/**
	 * Posts one request on a background thread and rebuilds the list on the UI thread from its
	 * reply.
	 */
	public class LoadTask extends AsyncTask<String, Void, String> {
		public LoadTask() {

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(AtUserActivity.this));
			String result = null;
			try {
				// An UnsupportedEncodingException leaves result null, which onPostExecute treats
				// as a server or network error.
				result = HttpImpl.doPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String listJson;
			if (!TextUtils.isEmpty(result)) {
				try {
					// The reply must be a JSON object with a "list" field; a missing field or bad
					// JSON throws JSONException, which closes the indicators and shows a toast.
					listJson = new JSONObject(result).getString("list");
					listRecods = (ArrayList<AtUserList>) new Gson().fromJson(listJson, new TypeToken<ArrayList<AtUserList>>() {
					}.getType());

				} catch (JSONException e) {
					e.printStackTrace();
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
					TipsToast.show(AtUserActivity.this, "服务器或网络异常");
					return;
				}
				// 这个用来记录哪个被选中
				mChecked = new ArrayList<Boolean>();
				for (int i = 0; i < listRecods.size(); i++) {
					mChecked.add(false);
				}
				// 装配listview
				adapter = new AtUserAdapter(AtUserActivity.this, listRecods);
				listView.setAdapter(adapter);
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				// More-data is switched off after every load, because one request returns the
				// whole list.
				pullToRefreshListView.setHasMoreData(false);
				pullToRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
				// 保存上次更新的时间
				pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
			} else {
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				TipsToast.show(AtUserActivity.this, "服务器或网络异常");
			}

		}

	}

	/**
	 * Returns whether a network is available and shows the neterror toast when it is not; callers
	 * skip the request on false.
	 */
	protected boolean isNet() {
		if (NetUtil.cheackNet(AtUserActivity.this)) {
			return true;
		} else {
			TipsToast.show(AtUserActivity.this, UItools.getStringById(R.string.neterror));
			return false;
		}
	}
}
