/*
 * Shows a paged list of comments for the item named by the "itemid" extra, loaded from
 * "info.comment.list" 20 rows at a time into a pull-to-refresh list. A pull-down resets to page 1
 * and replaces the rows; a pull-up raises the page and appends. The refresh callbacks set the
 * shared fields isUpdate and page before each LoadTask starts, and the task reads them both in the
 * background and on completion. A failed pull-up steps page back, so the next pull asks for the
 * same page again. A page shorter than 20 rows turns further loading off.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.CateringCommentListAdapter;
import com.calsabex.vancouver.bean.YPMSGItem;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CateringCommentListActivity extends Activity implements android.view.View.OnClickListener, ListViewScrollStateChanged{

	private static final String TAG = "CategoryCommentListActivity";
	
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private ImageView back;
	private TextView edit;
	private CateringCommentListAdapter adapter;
	/**
	 * True means the next result replaces the rows and requests page 1; false means it appends the
	 * page held in page.
	 */
	private boolean isUpdate = true;
	
	private String itemid;
	private String imgbaseurl;
	/**
	 * Owned by the activity and shared with the adapter; it is changed only in onPostExecute,
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<YPMSGItem> list = new ArrayList<YPMSGItem>();
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_comment_list);
		//将Activity添加到AppGl中用于管理
		AppGl.getInstance().addActivity(this);
		
		itemid = getIntent().getStringExtra("itemid");
		imgbaseurl = getIntent().getStringExtra("imgbaseurl");
		initView();
	}

	private void initView() {
		back = (ImageView)findViewById(R.id.category_comment_list_back);
		back.setOnClickListener(this);
		edit = (TextView)findViewById(R.id.category_comment_list_edit);
		edit.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.category_comment_list_list);
		// 上拉加载更多是否可用
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		// 监听ListView滚动状态
		pullToRefreshListView.setListViewScrollStateCallBack(this);
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new CateringCommentListAdapter(this, list, imgbaseurl);
		listView.setAdapter(adapter);
		// Listeners are registered before the refresh below starts, so the initial load has a
		// callback to run.
		initListener();
		// 进入该页面时首先更新数据
		pullToRefreshListView.doPullRefreshing(true, 500);
	}

	private void initListener() {
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						isUpdate = true;
						page = 1;
						// When offline, both indicators are closed so the refresh header and
						// footer stop spinning.
						if (isNet()) {
							new LoadTask()
									.execute("info.comment.list");
							listView.invalidate();
						} else {
							pullToRefreshListView.onPullDownRefreshComplete();
							pullToRefreshListView.onPullUpRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉刷新
						isUpdate = false;
						// Raised before the request: a pull-up from page 1 asks for page "2". If
						// offline, it is lowered again at once.
						page++;
						if (isNet()) {
							new LoadTask()
									.execute("info.comment.list");
						} else {
							page--;
							pullToRefreshListView.onPullDownRefreshComplete();
							pullToRefreshListView.onPullUpRefreshComplete();
						}
					}
				});
	}
	
	public class LoadTask extends AsyncTask<String, Void, ArrayList<YPMSGItem>> {

		@Override
		protected ArrayList<YPMSGItem> doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey",
					ShareProUtils.getLoginSession(CateringCommentListActivity.this));
			mp.put("count", "20");
			mp.put("itemid", itemid);
			// A refresh always asks for page "1", whatever page holds.
			if (isUpdate) {
				mp.put("page", "1");
			} else {
				mp.put("page", page + "");
			}
			String result = null;
			try {
				// The finally block parses whenever result is non-empty, and its return replaces
				// any earlier return; when the request fails, result stays null and null is
				// returned.
				result = HttpImpl.doCategoryPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (!TextUtils.isEmpty(result)) {
					JSONObject object;
					try {
						object = new JSONObject(result);
						// A reply without a "list" key throws JSONException and ends as a null
						// result.
						String json = object.getString("list");
						Gson gson = new Gson();
						return gson.fromJson(json,
								new TypeToken<ArrayList<YPMSGItem>>() {
								}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<YPMSGItem> result) {
			super.onPostExecute(result);
			if (result != null) {
				if (isUpdate) {
					list.clear();
				}
				list.addAll(result);
				adapter.notifyDataSetChanged();
				// A short page means the end was reached. For example, 13 rows disable loading. A
				// full page of 20 keeps it on, and the next pull may then bring 0 rows, which
				// disables it.
				if (result.size() < 20) {
					pullToRefreshListView.setScrollLoadEnabled(false);
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setScrollLoadEnabled(true);
					pullToRefreshListView.setHasMoreData(true);
				}
			} else {
				// A failed pull-up undoes its increment: page 3 failing drops back to 2, so the
				// next pull-up asks for 3 again.
				if (!isUpdate) {
					page--;
				}
				TipsToast.show(CateringCommentListActivity.this, "服务器或网络异常");
			}
			// Both indicators are closed on success and failure alike, since either kind of pull
			// may have started the task.
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.setLastUpdatedLabel(TimeUtils
					.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshListView
					.setLastUpdateTime(System.currentTimeMillis());
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.category_comment_list_back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void nowState(int scrollState) {
		
	}
	
	/**
	 * 网路测试
	 */
	protected boolean isNet() {
		// Shows the network-error toast itself when the check fails, so callers only have to stop
		// their refresh.
		boolean isNet = false;
		if (NetUtil.cheackNet(this)) {
			isNet = true;
		} else {
			TipsToast.show(this, UItools.getStringById(R.string.neterror));
		}
		return isNet;
	}

}
