/*
 * Shows a paged grid of discount items for one category, filtered by start time, discount kind and
 * sort order chosen from three popup lists. onCreate reads the category and an optional search key
 * from the Intent, builds the views, starts LoadItemTask to fetch the kind list, and requests a
 * pull-down refresh. Filter changes and search results go through that same refresh path, which
 * resets isUpdate and page and runs LoadTask; the pull-up path advances page instead. LoadTask
 * reads the shared fields order, starttime, discounttype, skey and listSkey when it builds its
 * request, so they are set before a refresh is requested.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.DiscountGridViewAdapter;
import com.calsabex.vancouver.bean.DiscountListItem;
import com.calsabex.vancouver.bean.DiscountType;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshGridView;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.GridViewWithHeaderAndFooter;
import com.calsabex.vancouver.widget.TipsToast;
import com.calsabex.vancouver.widget.popupbtn.PopupAdapter;
import com.calsabex.vancouver.widget.popupbtn.PopupBaseAdapter;
import com.calsabex.vancouver.widget.popupbtn.PopupButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountListActivity extends Activity implements View.OnClickListener,
		ListViewScrollStateChanged {

	private static final String TAG = DiscountListActivity.class
			.getSimpleName();

	private ImageView back;
	private ImageView search, edit;
	private PullToRefreshGridView pullToRefreshGridView;
	private GridView gridView;
	private PopupButton mPopupTime, mPopupKinds, mPopupSort;

	private ListView timeListView, kindListView, sortListView;
	private View timeView, kindView, sortView;
	private String[] timeStrings, sortStrings;
	private PopupAdapter timeAdapter, sortaAdapter;
	private PopupBaseAdapter<DiscountType> kindAdapter;

	private DiscountGridViewAdapter adapter;

	/**
	 * True means the next LoadTask result replaces the list as the first page; false means it is
	 * appended as a further page.
	 */
	private boolean isUpdate = true;
	/**
	 * Page last requested; the pull-up path increments it before loading and decrements it again
	 * when there is no network.
	 */
	private int page = 1;
	private String cid, parentId;
	/**
	 * Search key from the Intent or the search screen. LoadTask copies it into listSkey only on a
	 * first-page load, and onPostExecute then clears it.
	 */
	private String skey;
	private String listSkey = "";//列表所用的搜索key，加载后续页时沿用

	/**
	 * Backing list handed to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<DiscountListItem> list = new ArrayList<DiscountListItem>();

	private ParentCategory category;

	private CategoryDBAction dbAction;
	/**
	 * Kind list from the server with an "all kinds" entry inserted at index 0, so a popup row
	 * index doubles as the discounttype value; null until LoadItemTask succeeds.
	 */
	private ArrayList<DiscountType> types;
	/**
	 * order, starttime and discounttype are sent as request parameters and start at 0.
	 */
	private int order;
	private int starttime;
	private int discounttype;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_list);
		AppGl.getInstance().addActivity(this);
		dbAction = CategoryDBAction.getInstance(this);
		// The Intent must carry a ParentCategory under "category"; without it the next line throws
		// a NullPointerException.
		category = (ParentCategory) getIntent().getSerializableExtra("category");
		parentId = category.getParentId();
		cid = category.getCid();
		skey = getIntent().getStringExtra("skey");
		// A missing key and the literal text "null" both become empty, so LoadTask leaves the skey
		// parameter out.
		if (TextUtils.isEmpty(skey)) {
			skey = "";
		} else if (skey.equals("null")) {
			skey = "";
		}
		initView();
		new LoadItemTask().execute(cid);
		// The first load goes through the refresh listener, so isUpdate and page are reset in one
		// place.
		pullToRefreshGridView.doPullRefreshing(true, 500);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.discount_list_back);
		back.setOnClickListener(this);
		search = (ImageView) findViewById(R.id.discount_list_search);
		search.setOnClickListener(this);
		edit = (ImageView) findViewById(R.id.discount_list_edit);
		edit.setOnClickListener(this);

		mPopupKinds = (PopupButton) findViewById(R.id.discount_list_kind);
		mPopupTime = (PopupButton) findViewById(R.id.discount_list_time);
		mPopupSort = (PopupButton) findViewById(R.id.discount_list_sort);

		// 时间的PopupButton
		timeView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
		timeListView = (ListView) timeView.findViewById(R.id.lv);

		// 类别的PopupButton
		kindView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
		kindListView = (ListView) kindView.findViewById(R.id.lv);

		// 排序的PopupButton
		sortView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
		sortListView = (ListView) sortView.findViewById(R.id.lv);

		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.discount_list_grid);
		pullToRefreshGridView.setPullRefreshEnabled(true);
		// Further pages come from scroll loading rather than a pull-up gesture; LoadTask switches
		// scroll loading off when a page comes back short.
		pullToRefreshGridView.setPullLoadEnabled(false);
		pullToRefreshGridView.setScrollLoadEnabled(true);
		pullToRefreshGridView.setListViewScrollStateCallBack(this);
		gridView = pullToRefreshGridView.getRefreshableView();
		adapter = new DiscountGridViewAdapter(list, this);
		gridView.setAdapter(adapter);

		initListener();
	}

	/**
	 * Called only from LoadItemTask once types is filled, because kindAdapter is built from it;
	 * until then the three popup lists have no adapters.
	 */
	private void initData() {

		timeStrings = new String[] { "开始时间", "今天", "明天", "最近一周", "最近一月" };
		timeAdapter = new PopupAdapter(this, R.layout.popupbtn_item,
				timeStrings, R.drawable.popupbtn_normal,
				R.drawable.popupbtn_press);
		timeListView.setAdapter(timeAdapter);

		sortStrings = new String[] { "综合排序", "人气高低", "活动时间" };
		sortaAdapter = new PopupAdapter(this, R.layout.popupbtn_item,
				sortStrings, R.drawable.popupbtn_normal,
				R.drawable.popupbtn_press);
		sortListView.setAdapter(sortaAdapter);

		kindAdapter = new PopupBaseAdapter<DiscountType>(this,
				R.layout.popupbtn_item, types, R.drawable.popupbtn_normal,
				R.drawable.popupbtn_press);
		kindListView.setAdapter(kindAdapter);
	}

	private void initListener() {
		pullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						DiscountListActivity.this.isUpdate = true;
						DiscountListActivity.this.page = 1;
						if (isNet()) {
							new LoadTask().execute("info.item.list");
							gridView.invalidate();
						} else {
							// Both completion calls are made so whichever indicator is showing
							// stops.
							pullToRefreshGridView.onPullDownRefreshComplete();
							pullToRefreshGridView.onPullUpRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						DiscountListActivity.this.isUpdate = false;
						DiscountListActivity.this.page = DiscountListActivity.this.page + 1;
						if (isNet()) {
							new LoadTask().execute("info.item.list");
						} else {
							// Undoes the increment so the next attempt asks for the same page
							// again.
							page--;
							pullToRefreshGridView.onPullDownRefreshComplete();
							pullToRefreshGridView.onPullUpRefreshComplete();
						}
					}
				});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DiscountListItem item = (DiscountListItem) parent.getItemAtPosition(position);
				Intent intent = new Intent(DiscountListActivity.this,
						DiscountDetailActivity.class);
				intent.putExtra("itemid", item.getItemid());
				intent.putExtra("endtime", item.getEndtime());
				// Request code 1; a RESULT_OK reply makes onActivityResult broadcast and close
				// this screen.
				startActivityForResult(intent, 1);

			}
		});

		timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				timeAdapter.setPressPosition(position);
				timeAdapter.notifyDataSetChanged();
				mPopupTime.setText(timeStrings[position]);
				// Rows 0 to 2 keep their index as the value; row 3 sends 7 and row 4 sends 30. For
				// example, choosing the last row requests starttime=30.
				switch (position) {
				case 0:
					starttime = position;
					break;
				case 1:
					starttime = position;
					break;
				case 2:
					starttime = position;
					break;
				case 3:
					starttime = 7;
					break;
				case 4:
					starttime = 30;
					break;
				}
				pullToRefreshGridView.doPullRefreshing(true, 500);
				mPopupTime.hidePopup();

			}
		});

		kindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				kindAdapter.setPressPosition(position);
				kindAdapter.notifyDataSetChanged();
				mPopupKinds.setText(types.get(position).getValue());
				// Uses the row index, not the DiscountType key; row 0 is the inserted "all" entry,
				// which LoadTask leaves out of the request. Choosing the third row sends
				// discounttype=2.
				discounttype = position;
				pullToRefreshGridView.doPullRefreshing(true, 500);
				mPopupKinds.hidePopup();

			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sortaAdapter.setPressPosition(position);
				sortaAdapter.notifyDataSetChanged();
				mPopupSort.setText(sortStrings[position]);
				// Rows map to order codes 0, 2 and 5 in that order.
				switch (position) {
				case 0:// 综合
					order = position;
					break;
				case 1:// 人气高低
					order = 2;
					break;
				case 2:// 活动时间
					order = 5;
					break;
				}
				pullToRefreshGridView.doPullRefreshing(true, 500);
				mPopupSort.hidePopup();

			}
		});

		mPopupSort.setPopupView(sortView);
		mPopupTime.setPopupView(timeView);
		mPopupKinds.setPopupView(kindView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discount_list_back:
			finish();
			break;
		case R.id.discount_list_search:
			Intent intent = new Intent(DiscountListActivity.this,
					YPSearchActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.discount_list_edit:
			// An empty login session counts as not logged in, so the user is sent to log in
			// instead of the edit screen.
			if (TextUtils.isEmpty(ShareProUtils.getLoginSession(this))) {
				Intent login = new Intent(this, LoginActivity.class);
				this.startActivity(login);
			} else {
				Intent edit = new Intent(DiscountListActivity.this,
						DiscountEditActivity.class);
				edit.putExtra("category", category);
				startActivity(edit);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// The new key takes effect in the refresh requested next, where LoadTask copies it
				// into listSkey.
				skey = data.getStringExtra("skey");
				pullToRefreshGridView.doPullRefreshing(true, 500);
				break;
			case 1:
				// Tells other components by broadcast, then closes this list.
				Intent broad = new Intent("com.calsabex.yorkbbs.goto.bbs");
				sendBroadcast(broad);
				this.finish();
				break;
			}
		}
	}

	/**
	 * Fetches one page of 20 items on a background thread and merges it into list on the UI
	 * thread.
	 */
	public class LoadTask extends
			AsyncTask<String, Void, ArrayList<DiscountListItem>> {

		@Override
		protected ArrayList<DiscountListItem> doInBackground(String... params) {

			Map<String, String> mp = new HashMap<String, String>();
			mp.put("count", "20");
			// A refresh always asks for page 1, whatever the page field holds.
			if (isUpdate) {
				mp.put("page", "" + 1);
			} else {
				mp.put("page", "" + page);
			}
			mp.put("cid", cid);
			mp.put("lat", "" + AppGl.getInstance().getLatitude());
			mp.put("lng", "" + AppGl.getInstance().getLongitude());
			mp.put("order", "" + order);
			mp.put("starttime", "" + starttime);
			// Zero means all kinds, so the parameter is sent only for a specific kind.
			if (discounttype > 0) {
				mp.put("discounttype", "" + discounttype);
			}
			// listSkey is fixed when page 1 loads, so later pages keep using that key even after
			// onPostExecute clears skey.
			if (isUpdate) {
				listSkey = skey;
			}
			if (!TextUtils.isEmpty(listSkey)) {
				mp.put("skey", listSkey);
			}

			String result = null;
			try {
				// An encoding failure returns null, which onPostExecute treats the same as an
				// empty page.
				result = HttpImpl.doCategoryPost(params[0], mp);
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
				return null;
			}
			if (!TextUtils.isEmpty(result)) {
				try {
					// Only the "list" field of the response is parsed; a JSONException falls
					// through to return null.
					String listJson = new JSONObject(result).getString("list");
					return new Gson().fromJson(listJson,
							new TypeToken<ArrayList<DiscountListItem>>() {
							}.getType());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<DiscountListItem> result) {
			super.onPostExecute(result);
			// Clears the search key so the next refresh without a new search drops it.
			skey = "";
			if (result != null && result.size() > 0) {
				if (isUpdate) {
					list.clear();
					gridView.setSelection(0);
				}
				list.addAll(result);
				adapter.notifyDataSetChanged();
				if (isUpdate) {
					gridView.setSelection(0);
				}
				// Fewer than the 20 requested means the last page was reached. For example, 13
				// items turn scroll loading off and mark no more data.
				if (result.size() < 20) {
					pullToRefreshGridView.setScrollLoadEnabled(false);
					pullToRefreshGridView.setHasMoreData(false);
				} else {
					pullToRefreshGridView.setScrollLoadEnabled(true);
					pullToRefreshGridView.setHasMoreData(true);
				}
			} else if (isUpdate) {
				list.clear();
				adapter.notifyDataSetChanged();
			}

			// Ends both indicators, since this task serves both the pull-down and the pull-up
			// path.
			pullToRefreshGridView.onPullDownRefreshComplete();
			pullToRefreshGridView.onPullUpRefreshComplete();
			pullToRefreshGridView.setLastUpdatedLabel(TimeUtils
					.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshGridView
					.setLastUpdateTime(System.currentTimeMillis());
		}
	}

	/**
	 * Scroll-state callback from ListViewScrollStateChanged; nothing is done with it here.
	 */
	@Override
	public void nowState(int scrollState) {
	}

	/**
	 * Loads the discount kinds for the kind popup once, when the screen opens; the cid argument it
	 * is given is not read.
	 */
	private class LoadItemTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();

			try {
				// Sends no parameters; an encoding failure leaves result null, which onPostExecute
				// reports as a network error.
				result = HttpImpl.doCategoryPost("info.discounttype", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sv = jsonObject.getString("result");
					// A response counts as successful only when its "result" field is "success";
					// otherwise its "error_msg" is shown.
					if ("success".equals(sv)) {
						String listJson = new JSONObject(result)
								.getString("list");
						types = new Gson().fromJson(listJson,
								new TypeToken<ArrayList<DiscountType>>() {
								}.getType());
						DiscountType type = new DiscountType();
						type.setKey("0");
						type.setValue("全部类别");
						// Index 0 must be this "all" entry so that row positions line up with the
						// discounttype values sent by LoadTask.
						types.add(0, type);
						initData();
					} else {
						String msg = jsonObject.getString("error_msg");
						TipsToast.show(DiscountListActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				TipsToast.show(DiscountListActivity.this, "服务器或网络异常");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns whether a network connection is available, showing the network-error toast when it
	 * is not.
	 */
	protected boolean isNet() {
		boolean isnet = NetUtil.cheackNet(this);
		if (isnet) {
			return true;
		}
		TipsToast.show(this, UItools.getStringById(R.string.neterror));
		return false;
	}
}
