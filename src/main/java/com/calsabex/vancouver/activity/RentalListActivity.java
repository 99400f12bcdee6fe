/*
 * Shows a paged list of rental posts for one category, filtered by area or distance, post kind,
 * sort order and an optional search key. Each filter popup writes its choice into fields such as
 * areaid, distance, order and types, then starts a pull-down refresh. That refresh runs LoadTask,
 * which reads those fields on a background thread, posts "info.item.list" and either replaces the
 * list (page 1) or appends to it. LoadAreaTask fills the area popup once at startup. isUpdate,
 * page, skey and listSkey are shared between the listeners and LoadTask and decide whether a load
 * resets or extends the list.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.RentalListAdapter;
import com.calsabex.vancouver.bean.CategoryArea;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.bean.RentalListItem;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.TipsToast;
import com.calsabex.vancouver.widget.popupbtn.PopupAdapter;
import com.calsabex.vancouver.widget.popupbtn.PopupBaseAdapter;
import com.calsabex.vancouver.widget.popupbtn.PopupButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类详情列表,即YPLISTACTIVITY
 * 
 * @ClassName: RentalListActivity
 */
public class RentalListActivity extends Activity implements View.OnClickListener, ListViewScrollStateChanged {

	private static final String TAG = "YPListActivity";

	private CategoryDBAction dbAction;

	private ImageView back;
	/** 搜索 */
	private ImageView search;
	/** 编辑 */
	private ImageView edit;

	private PopupButton mPopupArea;
	private PopupButton mPopupKinds;
	private PopupButton mPopupSort;

	private RadioButton list;
	private RadioButton map;

	// popup域
	private View kindView;
	private ListView kindLv;
	private View areaView;
	private ListView areaLvParent;
	private ListView areaLvChild;
	private View sortView;
	private ListView sortLv;

	private String skey;
	/**
	 * Set from skey only when a refresh starts. Because onPostExecute clears skey after every
	 * load, later pages of the same search still send this copy.
	 */
	private String listSkey = "";//列表所用的搜索key，加载后续页时沿用

	private PopupAdapter kindAdapter;
	private PopupBaseAdapter areaAdapter;
	private PopupBaseAdapter areaChildAdapter;
	private PopupAdapter sortAdapter;
	private PopupAdapter distanceChildAdapter;

	private View footerView;

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	/**
	 * True for a pull-down refresh (request page 1 and replace the list), false for a scroll load
	 * (request the next page and append).
	 */
	private boolean isUpdate = true;
	/**
	 * Goes up on each scroll load and is rolled back if there is no network. During a refresh
	 * LoadTask sends "1" whatever this holds.
	 */
	private int page = 1;
	private String cid;
	/**
	 * Radius in metres sent as "dis": the chosen entry times 1000, e.g. "5km" gives 5000. It is
	 * reset to 0 whenever a regular area is picked.
	 */
	private int distance;
	// 0综合排序，1离我最近，2人气高低
	private int order;
	/** 不限 0，出租 1，求租 2 */
	private int types;
	private RentalListAdapter adapter;
	private List<RentalListItem> ypListItems = new ArrayList<RentalListItem>();

	private String[] kindArr;
	private String[] areaArr;
	private String[] sortArr;
	private String[] distanceArr;

	private ParentCategory category;

	private String parentId;

	/**
	 * Sent as-is with every list request; stays "" until an area other than the nearby entry is
	 * picked.
	 */
	private String areaid = "";
	/**
	 * The server's areas with two local entries in front: index 0 is all areas (id "0") and index
	 * 1 is nearby (id "-1"). Indexes match the rows of areaLvParent, so the area listeners index
	 * this list directly.
	 */
	private List<CategoryArea> categoryAreas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rental_list);
		AppGl.getInstance().addActivity(this);
		dbAction = CategoryDBAction.getInstance(this);

		// The "category" extra is required: its cid scopes every list request and it is passed on
		// to the edit and detail screens.
		category = (ParentCategory) getIntent().getSerializableExtra("category");
		parentId = category.getParentId();
		cid = category.getCid();
		skey = getIntent().getStringExtra("skey");
		// Both an empty extra and the literal text "null" mean no search key.
		if (TextUtils.isEmpty(skey)) {
			skey = "";
		} else if (skey.equals("null")) {
			skey = "";
		}
		initView();
	}

	private void initView() {
		footerView = getLayoutInflater().inflate(R.layout.category_list_footer, null);
		back = (ImageView) findViewById(R.id.rental_list_back);
		back.setOnClickListener(this);
		search = (ImageView) findViewById(R.id.rental_list_search);
		search.setOnClickListener(this);
		edit = (ImageView) findViewById(R.id.rental_list_edit);
		edit.setOnClickListener(this);

		mPopupArea = (PopupButton) findViewById(R.id.rental_list_area);
		mPopupKinds = (PopupButton) findViewById(R.id.rental_list_kind);
		mPopupSort = (PopupButton) findViewById(R.id.rental_list_sort);

		list = (RadioButton) findViewById(R.id.rental_list_list);
		list.setOnClickListener(this);
		map = (RadioButton) findViewById(R.id.rental_list_map);
		map.setOnClickListener(this);

		sortView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);

		sortLv = (ListView) sortView.findViewById(R.id.lv);

		kindView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
		kindLv = (ListView) kindView.findViewById(R.id.lv);

		areaView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv2, null);
		areaLvParent = (ListView) areaView.findViewById(R.id.parent_lv);
		areaLvChild = (ListView) areaView.findViewById(R.id.child_lv);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.rental_list_listview);
		// Refresh by pulling down; further pages load when the list is scrolled to its end rather
		// than by a pull-up gesture.
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setListViewScrollStateCallBack(this);
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new RentalListAdapter(this, ypListItems);
		listView.setAdapter(adapter);

		initData();
		initListener();
		// Starts the first load through the same refresh path that every filter change uses.
		pullToRefreshListView.doPullRefreshing(true, 500);
	}

	private void initData() {
		// Options of the nearby child list; the labels are parsed back into metres when an option
		// is picked.
		distanceArr = new String[] { "1km", "3km", "5km", "10km" };
		distanceChildAdapter = new PopupAdapter(this, R.layout.popupbtn_item, distanceArr, R.drawable.popupbtn_normal,
				R.drawable.popupbtn_press);
		// The display order differs from the order codes: position 1 sends order 2 and position 2
		// sends order 1 (see the sortLv listener).
		sortArr = new String[] { "综合排序", "人气高低", "离我最近" };
		sortAdapter = new PopupAdapter(this, R.layout.popupbtn_item, sortArr, R.drawable.popupbtn_normal,
				R.drawable.popupbtn_press);
		sortLv.setAdapter(sortAdapter);

		kindArr = new String[] { "不限", "出租", "求租" };
		kindAdapter = new PopupAdapter(this, R.layout.popupbtn_item, kindArr, R.drawable.popupbtn_normal,
				R.drawable.popupbtn_press);
		kindLv.setAdapter(kindAdapter);

		// Without network the areas are never fetched, so areaAdapter and categoryAreas stay null
		// and the area popup stays empty.
		if (isNet()) {
			new LoadAreaTask().execute();
		}
	}

	private void initListener() {

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// A refresh always starts again from page 1 and replaces the current items.
				isUpdate = true;
				page = 1;
				if (isNet()) {
					// onPostExecute adds the footer after a short last page; removing it first
					// keeps a later refresh from adding it a second time.
					listView.removeFooterView(footerView);
					new LoadTask().execute("info.item.list");
					listView.invalidate();
				} else {
					// Ends both indicators so the header does not keep spinning when no request is
					// sent.
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				isUpdate = false;
				page = page + 1;
				if (isNet()) {
					new LoadTask().execute("info.item.list");
				} else {
					// Undo the increment so the next attempt asks for the same page again.
					page--;
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The row just past the items is taken to be the footer; e.g. with 20 items
				// loaded, position 21.
				if (position == ypListItems.size() + 1) {//点击发布要跳转到发布页面
					// Posting needs a login session; without one the login screen opens.
					if (TextUtils.isEmpty(ShareProUtils.getLoginSession(RentalListActivity.this))) {
						Intent login = new Intent(RentalListActivity.this, LoginActivity.class);
						startActivity(login);
					} else {
						Intent edit = new Intent(RentalListActivity.this, RentalEditActivity.class);
						edit.putExtra("category", category);
						startActivity(edit);

					}

				} else {
					RentalListItem item = (RentalListItem) parent.getItemAtPosition(position);
					Intent intent = new Intent(RentalListActivity.this, RentalDetailActivity.class);
					intent.putExtra("category", category);
					intent.putExtra("itemid", item.getItemid());
					// Request code 1 is handled in onActivityResult, which may close this screen.
					startActivityForResult(intent, 1);
				}
			}
		});

		sortLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sortAdapter.setPressPosition(position);
				sortAdapter.notifyDataSetChanged();

				mPopupSort.setText(sortArr[position]);
				// Maps the row to the order code in the field comment: row 0 gives 0 (default),
				// row 1 "人气高低" gives 2, and row 2 "离我最近" gives 1.
				switch (position) {
				case 0:
					// 默认
					order = position;
					break;
				case 1:
					order = 2;
					break;
				case 2:
					order = 1;
					break;

				default:
					break;
				}
				pullToRefreshListView.doPullRefreshing(true, 500);
				mPopupSort.hidePopup();
			}
		});

		areaLvParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				areaAdapter.setPressPosition(position);
				areaAdapter.notifyDataSetChanged();

				// Row 1 is the local nearby entry: it only opens the distance list, and the
				// refresh waits for a radius to be picked. Any other row, including row 0 (id
				// "0"), sets areaid, clears the radius and refreshes at once.
				if (position == 1) {
					areaLvChild.setAdapter(distanceChildAdapter);
					areaLvChild.setVisibility(View.VISIBLE);
				} else {
					areaLvChild.setVisibility(View.GONE);
					mPopupArea.setText(categoryAreas.get(position).getEnname());
					areaid = categoryAreas.get(position).getAreaid();
					distance = 0;
					pullToRefreshListView.doPullRefreshing(true, 500);
					mPopupArea.hidePopup();
				}
			}
		});

		areaLvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A radius counts only while nearby is the selected parent row. areaid keeps its
				// previous value, so the request holds both the old area and the new radius; e.g.
				// "10km" gives distance 10000.
				int parentposition = areaAdapter.getPressPosition();
				if (parentposition == 1) {
					distanceChildAdapter.setPressPosition(position);
					distanceChildAdapter.notifyDataSetChanged();
					mPopupArea.setText((CharSequence) distanceChildAdapter.getItem(position));
					distance = Integer.parseInt(distanceArr[position].replaceAll("km", "")) * 1000;
					pullToRefreshListView.doPullRefreshing(true, 500);
				}
				mPopupArea.hidePopup();
			}
		});

		kindLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				kindAdapter.setPressPosition(position);
				kindAdapter.notifyDataSetChanged();

				mPopupKinds.setText(kindArr[position]);
				mPopupKinds.hidePopup();

				// The row index is the kind code itself: 0 no limit, 1 for rent, 2 wanted.
				types = position;
				pullToRefreshListView.doPullRefreshing(true, 500);
			}
		});

		mPopupSort.setPopupView(sortView);
		mPopupArea.setPopupView(areaView);
		areaLvParent.setSelection(1);
		mPopupKinds.setPopupView(kindView);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rental_list_back:
			finish();
			break;

		case R.id.rental_list_search:
			Intent intent = new Intent(this, YPSearchActivity.class);
			// Request code 0 returns a new search key through onActivityResult.
			startActivityForResult(intent, 0);
			break;

		case R.id.rental_list_edit:
			if (TextUtils.isEmpty(ShareProUtils.getLoginSession(RentalListActivity.this))) {
				Intent login = new Intent(RentalListActivity.this, LoginActivity.class);
				startActivity(login);
			} else {
				Intent edit = new Intent(this, RentalEditActivity.class);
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
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:// 搜索返回
				// The refresh started next copies this key into listSkey, so every page of this
				// search uses it.
				skey = data.getStringExtra("skey");
				pullToRefreshListView.doPullRefreshing(true, 500);
				break;
			case 1:// 详情页，点击按钮，需要跳转
				// Sends the broadcast, then closes this list, so a button on the detail screen can
				// hand off to another screen.
				Intent broad = new Intent("com.calsabex.yorkbbs.goto.bbs");
				sendBroadcast(broad);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void nowState(int scrollState) {

	}

	/**
	 * 获取某级目录下的帖子
	 */
	public class LoadTask extends AsyncTask<String, Void, ArrayList<RentalListItem>> {

		/**
		 * Builds the request from activity fields on the worker thread, so a filter changed during
		 * a load can affect that request.
		 */
		@Override
		protected ArrayList<RentalListItem> doInBackground(String... params) {
			String result = null;
			ArrayList<RentalListItem> data = null;
			Map<String, String> mp = new HashMap<String, String>();
			// Page size 20; onPostExecute treats fewer than 20 results as the last page.
			mp.put("count", "20");
			if (isUpdate) {
				mp.put("page", "1");
			} else {
				mp.put("page", page + "");
			}
			mp.put("cid", cid);
			mp.put("areaid", areaid);
			mp.put("lat", AppGl.getInstance().getLatitude() + "");
			mp.put("lng", AppGl.getInstance().getLongitude() + "");
			mp.put("dis", distance + "");
			mp.put("order", order + "");
			// Capture the key only on refresh so that scroll loads keep the search that began the
			// list.
			if (isUpdate) {
				listSkey = skey;
			}
			if (!TextUtils.isEmpty(listSkey)) {
				mp.put("skey", listSkey);
			}
			mp.put("types", types + "");
			try {
				// Only an encoding failure is caught here; an empty or null reply leads to the
				// toast below and a null result.
				result = HttpImpl.doCategoryPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} finally {
				if (!TextUtils.isEmpty(result)) {
					JSONObject object;
					try {
						// A reply with no "list" key or with bad JSON lands in the catch and
						// leaves data null, which the UI treats as no results.
						object = new JSONObject(result);
						String oarrStr = object.getString("list");
						data = (ArrayList<RentalListItem>) (new Gson()).fromJson(oarrStr,
								new TypeToken<ArrayList<RentalListItem>>() {
								}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// Toasts must be shown on the UI thread, not from doInBackground.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							TipsToast.show(RentalListActivity.this, "服务器或网络异常");
						}
					});

				}

			}
			return data;
		}

		@Override
		protected void onPostExecute(ArrayList<RentalListItem> result) {

			super.onPostExecute(result);
			// A search key is used for one refresh only; filter refreshes after it send no skey.
			skey = "";
			if (result != null && result.size() > 0) {
				if (isUpdate) {
					// A refresh replaces the old items; a scroll load keeps them and appends.
					ypListItems.clear();
					listView.setSelection(0);
				}
				ypListItems.addAll(result);
				adapter.notifyDataSetChanged();
				if (isUpdate) {
					listView.setSelection(0);
				}
				// A short page ends paging: e.g. 13 items turns off scroll loading and shows the
				// footer, while 20 items keeps it on.
				if (result.size() < 20) {
					pullToRefreshListView.setScrollLoadEnabled(false);
					pullToRefreshListView.setHasMoreData(false);
					listView.addFooterView(footerView);
				} else {
					pullToRefreshListView.setScrollLoadEnabled(true);
					pullToRefreshListView.setHasMoreData(true);
				}
			} else if (isUpdate) {
				ypListItems.clear();
				adapter.notifyDataSetChanged();
			} else {
				// A scroll load with no items ends paging. page is not rolled back here.
				pullToRefreshListView.setHasMoreData(false);
			}
			// Both are ended because the same task serves the pull-down and the scroll load.
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();

			pullToRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());

		}
	}

	/**
	 * 加载地区数据
	 */
	private class LoadAreaTask extends AsyncTask<Void, Void, List<CategoryArea>> {

		/**
		 * Posts "info.area.ontario" with no parameters and returns the areas only when "result" is
		 * "success". Any exception or other reply gives null.
		 */
		@Override
		protected List<CategoryArea> doInBackground(Void... params) {
			// 调取http协议:请求数据
			Map<String, String> mp = new HashMap<String, String>();
			String result = null;
			String status;
			try {
				result = HttpImpl.doCategoryPost("info.area.ontario", mp);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					status = jsonObject.getString("result");
					if (jsonObject.has("result") && "success".equals(status)) {

						List<CategoryArea> areas = new Gson().fromJson(jsonObject.getString("list"),
								new TypeToken<ArrayList<CategoryArea>>() {
								}.getType());
						return areas;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CategoryArea> result) {

			// Each entry is inserted at index 0, so "全部地区" ends up first and "附近" second, the
			// order the area listeners depend on.
			if (result != null && result.size() > 0) {
				CategoryArea nearbyArea = new CategoryArea();
				nearbyArea.setAreaid("-1");
				nearbyArea.setEnname("附近");
				result.add(0, nearbyArea);
				CategoryArea allArea = new CategoryArea();
				allArea.setAreaid("0");
				allArea.setEnname("全部地区");
				result.add(0, allArea);

				categoryAreas = result;
				areaAdapter = new PopupBaseAdapter<CategoryArea>(RentalListActivity.this, R.layout.popupbtn_item,
						result, R.drawable.popupbtn_normal, R.drawable.popupbtn_press);

				areaLvParent.setAdapter(areaAdapter);

			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Shows a network error toast when it returns false, so callers do not show their own message.
	 */
	protected boolean isNet() {
		// 检测网络
		if (!NetUtil.cheackNet(RentalListActivity.this)) {
			TipsToast.show(RentalListActivity.this, UItools.getStringById(R.string.neterror));
			return false;
		} else {
			return true;
		}
	}
}
