/*
 * Shows a paged list of items for the category passed in the launching intent, loaded 20 at a time
 * from the "info.item.list" endpoint by the inner LoadTask. Pulling down resets to page 1 and
 * replaces the list. Scrolling to the end requests the next page and appends it. The refresh
 * callbacks set the shared fields isUpdate, page, skey and listSkey before starting a task, and
 * the task reads them on its background thread and in onPostExecute. Search and detail screens
 * report back through onActivityResult: a search reloads the list with its key, and a detail
 * result closes this screen.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.ReturnListAdapter;
import com.calsabex.vancouver.bean.EventListItem;
import com.calsabex.vancouver.bean.ParentCategory;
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

//运费退款
public class ReturnListActivity extends Activity implements View.OnClickListener, ListViewScrollStateChanged{
	private final static String TAG = "DiscountListActivity";
	private ParentCategory category;
	private String cid;
	private ImageView back, search, edit;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private View footerView;
	private ArrayList<EventListItem> list;
	private ReturnListAdapter adapter;
	/**
	 * True means the next load replaces the list from page 1; false means it appends the page in
	 * page.
	 */
	private boolean isUpdate = true;
	/**
	 * 1-based number of the last requested page; a scroll load increments it before the request.
	 */
	private int page = 1;
	/**
	 * One-shot search key, turned into "" when missing or the literal "null", and cleared after
	 * every load so it only affects the next refresh.
	 */
	private String skey;
	private String listSkey = "";//列表所用的搜索key，加载后续页时沿用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<EventListItem>();
		setContentView(R.layout.activity_return_list);
		AppGl.getInstance().addActivity(this);
		// The "category" extra is required; without it getCid is called on null.
		category = (ParentCategory) getIntent().getSerializableExtra("category");
		cid = category.getCid();
		skey = getIntent().getStringExtra("skey");
		if (TextUtils.isEmpty(skey)) {
			skey = "";
		} else {
			if (skey.equals("null")) {
				skey = "";
			}
		}
		initView();
		// Starts the first load by running onPullDownToRefresh after a 500 ms delay.
		pullToRefreshListView.doPullRefreshing(true, 500);
	}

	private void initView() {
		footerView = getLayoutInflater().inflate(R.layout.category_list_footer, null);
		back = (ImageView) findViewById(R.id.return_list_back);
		back.setOnClickListener(this);
		search = (ImageView) findViewById(R.id.return_list_search);
		search.setOnClickListener(this);
		edit = (ImageView) findViewById(R.id.return_list_edit);
		edit.setOnClickListener(this);
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.return_list_listview);
		pullToRefreshListView.setPullRefreshEnabled(true);
		// Pull-up loading is off and scroll loading is on; onPostExecute switches scroll loading
		// depending on whether the last page was full.
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setListViewScrollStateCallBack(this);
		listView = pullToRefreshListView.getRefreshableView();
		
		adapter = new ReturnListAdapter(this, list);
		listView.setAdapter(adapter);
		initListener();
	}

	private void initListener() {
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate = true;
				page = 1;
				if (isNet()) {
					// onPostExecute adds the footer when a short page arrives, so it is removed
					// before reloading to let the next short page add it again.
					listView.removeFooterView(footerView);
					new LoadTask().execute("info.item.list");
					listView.invalidate();
				} else {
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate = false;
				page++;
				if (isNet()) {
					new LoadTask().execute("info.item.list");
				} else {
					// Rolls back the increment so the next attempt asks for the same page.
					page--;
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == list.size() + 1) {	//发起运费退款
					if (TextUtils.isEmpty(ShareProUtils.getLoginSession(ReturnListActivity.this))) {
						Intent login = new Intent(ReturnListActivity.this, LoginActivity.class);
						startActivity(login);
					} else {
						Intent edit = new Intent(ReturnListActivity.this, ReturnEditActivity.class);
						edit.putExtra("category", category);
						startActivity(edit);
					}
				} else {
					// The row comes from the parent adapter rather than list, so header rows are
					// accounted for.
					EventListItem item = (EventListItem) parent.getItemAtPosition(position);
					Intent intent = new Intent(ReturnListActivity.this, ReturnDetailActivity.class);
					intent.putExtra("category", category);
					intent.putExtra("itemid", item.getItemid());
					// Request code 1 makes a RESULT_OK reply broadcast and close this screen.
					startActivityForResult(intent, 1);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_list_back:
			finish();
			break;
		case R.id.return_list_search:
			Intent intent = new Intent(this, YPSearchActivity.class);
			// Request code 0; the reply carries the "skey" extra.
			startActivityForResult(intent, 0);
			break;
		case R.id.return_list_edit:
			if (TextUtils.isEmpty(ShareProUtils.getLoginSession(this))) {
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			} else {
				Intent edit = new Intent(this, ReturnEditActivity.class);
				edit.putExtra("category", category);
				startActivity(edit);
			}
			break;
		}
	}

	public class LoadTask extends AsyncTask<String, Void, ArrayList<EventListItem>> {

		@Override
		protected ArrayList<EventListItem> doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			// Page size 20 must match the full-page check in onPostExecute.
			mp.put("count", "20" + "");
			if (isUpdate) {
				mp.put("page", "1");
			} else {
				mp.put("page", page + "");
			}
			mp.put("cid", cid);
			mp.put("lat", AppGl.getInstance().getLatitude() + "");
			mp.put("lng", AppGl.getInstance().getLongitude() + "");
			if (isUpdate) {
				// Only a refresh copies skey into listSkey. For example, a search for "abc" sends
				// skey=abc on page 1, page 2 still sends abc after skey is cleared, and the next
				// plain pull-down sends no key.
				listSkey = skey;
			}
			if (!TextUtils.isEmpty(listSkey)) {	//搜索、首次进入传入skey
				mp.put("skey", listSkey);
			}
			String result = null;
			try {
				// If encoding fails, result stays null, so the finally block shows the error toast
				// and null is returned.
				result = HttpImpl.doCategoryPost(params[0], mp);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} finally {
				// The return inside finally hands back the parsed list; a JSON error falls through
				// to return null without a toast.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String listJson = json.getString("list");
						return new Gson().fromJson(listJson, new TypeToken<ArrayList<EventListItem>>() {}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// doInBackground runs off the UI thread, so the toast is posted to it.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							TipsToast.show(ReturnListActivity.this, "服务器或网络异常");
						}
					});
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<EventListItem> result) {
			super.onPostExecute(result);
			skey = "";
			// On null or empty data a refresh empties the list, an append leaves it as is, and the
			// scroll-load state and page are left unchanged.
			if (result != null && result.size() > 0) {
				if (isUpdate) {
					list.clear();
					listView.setSelection(0);
				}
				list.addAll(result);
				adapter.notifyDataSetChanged();
				if (isUpdate) {
					listView.setSelection(0);
				}
				if (result.size() < 20) {	//小于每页显示的条目数，说明不会再有更多数据
					// For example, 7 items turn scroll loading off and add the footer, while
					// exactly 20 keep it on.
					pullToRefreshListView.setScrollLoadEnabled(false);
					pullToRefreshListView.setHasMoreData(false);
					listView.addFooterView(footerView);
				} else {
					pullToRefreshListView.setScrollLoadEnabled(true);
					pullToRefreshListView.setHasMoreData(true);
				}
			} else {
				if (isUpdate) {
					list.clear();
				}
				adapter.notifyDataSetChanged();
			}

			// Both completions are called because either gesture may have started this task.
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so backing out of search keeps the current list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:	//搜索结果
				skey = data.getStringExtra("skey");
				pullToRefreshListView.doPullRefreshing(true, 500);
				break;
			case 1:
				// Sends the "com.calsabex.yorkbbs.goto.bbs" broadcast, then closes this list.
				Intent broad = new Intent("com.calsabex.yorkbbs.goto.bbs");
				sendBroadcast(broad);
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Returns false and shows the network error toast when offline, so callers only need to end
	 * the refresh animation.
	 */
	protected boolean isNet() {
		boolean isNet = false;
		if (NetUtil.cheackNet(this)) {
			isNet = true;
		} else {
			TipsToast.show(this, UItools.getStringById(R.string.neterror));
		}
		return isNet;
	}

	@Override
	public void nowState(int scrollState) {}
	
}
