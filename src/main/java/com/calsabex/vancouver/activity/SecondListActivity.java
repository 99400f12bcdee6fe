/*
 * Shows the second-hand item list for the category passed in the intent, filtered by area, kind
 * and sort order chosen from three popup buttons, and optionally by a keyword returned from the
 * search screen. Each filter choice and each search result starts a pull-down refresh, whose
 * listener runs LoadTask. LoadTask posts the current filter fields and page to
 * "forsale.item.list", parses the "list" array with Gson, and replaces or appends to secondLists,
 * the list the adapter displays. LoadAreaTask fetches the areas once and fills the area popup. The
 * fields isUpdate, page, skey, listSkey and isSearch carry state between the refresh listener and
 * the tasks.
 */
package com.calsabex.vancouver.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.BaseFragmentActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.SecondListAdapter;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.bean.SecondCity;
import com.calsabex.vancouver.bean.SecondList;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.TimeUtils;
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

public class SecondListActivity extends BaseFragmentActivity implements View.OnClickListener {
	/** 控件 **/
	ImageView ivback, ivsearch, ivedit;
	PopupButton popuparea, popupgreens, popupsort;
	PullToRefreshListView pullToRefreshListView;
	private String[] distanceArr, kindArr, sortArr, areaArr;
	private ListView listView, kindLv, sortLv, areaLvParent, areaLvChild;
	private TextView tittle;

	private PopupAdapter sortAdapter, kindAdapter, distanceChildAdapter, areaAdapter;
	private PopupBaseAdapter<?> areaChildAdapter, busiChildAdapter;
	private SecondListAdapter adapter;
	private View kindView, sortView, areaView;

	// 分类
	private ParentCategory category;
	// 地区ID
	private String cityid = "0";
	// 距离(公里)
	private int distance;
	// 1.出售2.求购3.赠送4.交换
	private int type = 0;
	// 0.推荐排序1.最新发布2.价格最高3.价格最低4.热门商品
	private int order;
	/**
	 * Copied from the category in onCreate and sent with every list request.
	 */
	private String cid;
	/**
	 * Set from the search screen's result and cleared in onPostExecute after every load.
	 */
	private String skey;
	private String listSkey = "";//列表所用的搜索key，加载后续页时沿用
	/**
	 * True for a pull-down refresh, which requests page 1 and replaces the list; false for
	 * load-more, which appends.
	 */
	private boolean isUpdate = true;
	/**
	 * Set by LoadTask when it sends a keyword, so an empty result can show the no-search-result
	 * message; reset after each load.
	 */
	private boolean isSearch = false;
	/**
	 * Raised before a load-more request and lowered again if there is no network; reset to 1 on
	 * pull-down.
	 */
	private int page = 1;
	// 列表数据
	private List<SecondList> secondLists = new ArrayList<SecondList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_list);
		// The category extra must be present, because getCid is called on it right away.
		category = (ParentCategory) getIntent().getSerializableExtra("category");
		// 分类ID
		cid = category.getCid();
		// 初始化
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// 标题
		tittle = (TextView) findViewById(R.id.second_list_tittle);
		tittle.setText(category.getName());
		ivback = (ImageView) findViewById(R.id.iv_back);
		ivback.setOnClickListener(this);
		ivsearch = (ImageView) findViewById(R.id.iv_search);
		ivsearch.setOnClickListener(this);
		ivedit = (ImageView) findViewById(R.id.iv_edit);
		ivedit.setOnClickListener(this);

		// 自定义的btn
		popuparea = (PopupButton) findViewById(R.id.popup_area);
		popupgreens = (PopupButton) findViewById(R.id.popup_greens);
		popupsort = (PopupButton) findViewById(R.id.popup_sort);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		// Pull-down refreshes; more items load by scrolling to the bottom, and onPostExecute
		// switches that on or off after each page.
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		listView = pullToRefreshListView.getRefreshableView();

		// 排序、地区、种类的ListView
		sortView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
		sortLv = (ListView) sortView.findViewById(R.id.lv);

		areaView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
		areaLvParent = (ListView) areaView.findViewById(R.id.lv);

		kindView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
		kindLv = (ListView) kindView.findViewById(R.id.lv);

		// The adapter holds secondLists itself, so the tasks change that list and then notify.
		adapter = new SecondListAdapter(SecondListActivity.this, secondLists);
		listView.setAdapter(adapter);
		// 初始化数据
		initData();
		// 初始化事件
		initEvent();

	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// 距离的数据
		distanceArr = new String[] { "1km", "3km", "5km", "10km", "20km" };
		// 种类的数据
		kindArr = new String[] { "全部", "出售", "求购", "赠送", "交换" };
		kindAdapter = new PopupAdapter(this, R.layout.popupbtn_item, kindArr, R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
		kindLv.setAdapter(kindAdapter);
		// 推荐排序
		sortArr = new String[] { "推荐排序", "最新发布", "价格最高", "价格最低", "热门商品" };
		sortAdapter = new PopupAdapter(this, R.layout.popupbtn_item, sortArr, R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
		sortLv.setAdapter(sortAdapter);
		// 距离的适配器
		distanceChildAdapter = new PopupAdapter(this, R.layout.popupbtn_item, distanceArr, R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
		// 判断网络
		if (isNet()) {
			// 请求的地区的数据
			new LoadAreaTask().execute();
			// 加入数据
			pullToRefreshListView.doPullRefreshing(true, 500l);
		}

	}

	/**
	 * 设置监听器
	 */
	private void initEvent() {
		ivback.setOnClickListener(this);

		sortLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row index is also the order code listed at the order field, e.g. 2 means
				// highest price.
				sortAdapter.setPressPosition(position);
				sortAdapter.notifyDataSetChanged();
				popupsort.setText(sortArr[position]);
				order = position;
				pullToRefreshListView.doPullRefreshing(true, 500l);

				popupsort.hidePopup();
			}
		});

		areaLvParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Index 0 is the all-areas entry with id "0", so picking it removes the area
				// filter.
				areaChildAdapter.setPressPosition(position);
				areaChildAdapter.notifyDataSetChanged();
				cityid = ((SecondCity) areaChildAdapter.getItem(position)).getId();
				popuparea.setText(((SecondCity) areaChildAdapter.getItem(position)).getCname());
				pullToRefreshListView.doPullRefreshing(true, 500l);

				popuparea.hidePopup();
			}
		});

		kindLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				kindAdapter.setPressPosition(position);
				kindAdapter.notifyDataSetChanged();
				popupgreens.setText(kindArr[position]);
				// Index 0 ("全部") is sent as type 0, and 1 to 4 match the type codes at the type
				// field.
				type = position;
				pullToRefreshListView.doPullRefreshing(true, 500l);

				popupgreens.hidePopup();
			}
		});

		popupsort.setPopupView(sortView);
		popuparea.setPopupView(areaView);
		popupgreens.setPopupView(kindView);

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts at page 1 and replaces the list.
				isUpdate = true;
				page = 1;
				if (isNet()) {
					new LoadTask().execute("forsale.item.list");
					listView.invalidate();
				} else {
					// No task will run, so the refresh indicators are closed here.
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}
			}

			// 加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate = false;
				// E.g. page 2 becomes 3; if offline it goes back to 2, so the next attempt asks
				// for the same page.
				page++;
				if (isNet()) {
					new LoadTask().execute("forsale.item.list");
				} else {
					page--;
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SecondList secondList = (SecondList) parent.getItemAtPosition(position);
				Intent intent = new Intent(SecondListActivity.this, SecondDetailActivity.class);
				// The detail screen gets the item id and the same category.
				intent.putExtra("itemid", secondList.getItemId());
				// 获取的category传过来
				intent.putExtra("category", category);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_search:
			intent.setClass(this, YPSearchActivity.class);
			// Request code 0 is the one handled in onActivityResult.
			startActivityForResult(intent, 0);
			break;
		case R.id.iv_edit:
			// Editing needs a login session; with none the user is sent to login and the editor is
			// not opened.
			if (TextUtils.isEmpty(ShareProUtils.getLoginSession(this))) {
				Intent login = new Intent(SecondListActivity.this, LoginActivity.class);
				startActivity(login);
				return;
			}
			intent.setClass(this, SecondEditActivity1.class);
			intent.putExtra("category", category);
			startActivity(intent);
			break;
		default:
			break;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// The keyword is copied into listSkey by the next refresh's LoadTask.
				skey = data.getStringExtra("skey");
				pullToRefreshListView.doPullRefreshing(true, 500l);
				break;

			default:
				break;
			}

		}
	}

	/**
	 * load data
	 * 
	 */
	public class LoadTask extends AsyncTask<String, Void, ArrayList<SecondList>> {
		@Override
		protected ArrayList<SecondList> doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			// Asks for 25 items per page.
			mp.put("count", "25");
			if (isUpdate) {
				mp.put("page", "1");
			} else {
				mp.put("page", page + "");
			}
			mp.put("cid", cid);
			mp.put("areaid", cityid);
			mp.put("order", order + "");
			mp.put("type", type + "");
			if (isUpdate) {
				// Only a refresh takes the new keyword. Load-more pages keep using listSkey even
				// after onPostExecute clears skey, so every page of one search uses the same
				// words.
				listSkey = skey;
			}
			if (!TextUtils.isEmpty(listSkey)) {
				mp.put("keywords", listSkey);
				isSearch = true;
			}

			String result = null;
			
			try {
				// Parsing sits in finally, so it runs after the catch. A null or empty result
				// shows the network error toast on the UI thread and the method returns null.
				try {
					result = HttpImpl.doSecondPost(params[0], mp);
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			} finally {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// If the "list" key is missing, the JSONException is printed and null is
						// returned.
						String list = jsonObject.getString("list");
						Gson gson = new Gson();
						ArrayList<SecondList> lists = gson.fromJson(list, new TypeToken<ArrayList<SecondList>>() {
						}.getType());

						return lists;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							TipsToast.show(SecondListActivity.this, "服务器或网络异常");
						}
					});
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<SecondList> result) {
			// Clearing skey means a later filter change or pull-down drops the keyword, because
			// that refresh copies the empty skey into listSkey.
			skey="";
			if (result != null && result.size() > 0) {
				if (isUpdate) {
					secondLists.clear();
				}
				secondLists.addAll(result);
				adapter.notifyDataSetChanged();
				

				// The threshold is 20 while 25 are requested. E.g. a page of 25 or 22 keeps scroll
				// loading on; a page of 12 turns it off.
				if (result.size() < 20) {
					pullToRefreshListView.setScrollLoadEnabled(false);
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setScrollLoadEnabled(true);
					pullToRefreshListView.setHasMoreData(true);
				}
			} else {
				// No items: a refresh during a search clears the list and reports no search
				// result. Otherwise a refresh clears the list, and both refresh and load-more
				// report nothing more and stop scroll loading.
				if (isSearch && isUpdate) {
					secondLists.clear();
					adapter.notifyDataSetChanged();
					TipsToast.show(SecondListActivity.this, "没有找到搜索结果");
				} else {
					if (isUpdate) {
						secondLists.clear();
						adapter.notifyDataSetChanged();
					}
					TipsToast.show(SecondListActivity.this, "没有更多了");
					pullToRefreshListView.setScrollLoadEnabled(false);
					pullToRefreshListView.setHasMoreData(false);
				}

			}
			// Reset so the next load without a keyword is not treated as a search.
			isSearch = false;
			// 结束刷新，设置最后更新
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			// The label and time are updated even when the load failed.
			pullToRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
			super.onPostExecute(result);
		}
	}

	/**
	 * 获取地区数据
	 */
	private class LoadAreaTask extends AsyncTask<Void, Void, List<SecondCity>> {
		@Override
		protected List<SecondCity> doInBackground(Void... params) {
			Map<String, String> mp = new HashMap<String, String>();
			try {
				// The area request sends no parameters.
				String result = HttpImpl.doSecondPost("forsale.area", mp);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);

					String status = jsonObject.getString("result");
					// Only a "success" status yields a list. Any exception, including a missing
					// "result" key in getString, is printed and null is returned.
					if (jsonObject.has("result") && "success".equals(status)) {
						Gson gson = new Gson();

						List<SecondCity> list = gson.fromJson(jsonObject.getString("list"), new TypeToken<ArrayList<SecondCity>>() {
						}.getType());

						return list;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<SecondCity> result) {

			if (result != null && result.size() > 0) {
				// 加入

				SecondCity secondCity2 = new SecondCity();
				// The all-areas entry uses id "0", matching the default cityid.
				secondCity2.setId("0");
				secondCity2.setCname("全部地区");
				result.add(0, secondCity2);
				// The adapter is built only on the first successful load and then set on the area
				// ListView.
				if (areaChildAdapter == null) {
					areaChildAdapter = new PopupBaseAdapter<SecondCity>(SecondListActivity.this, R.layout.popupbtn_item, result, R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
					areaLvParent.setAdapter(areaChildAdapter);
				}
			}
			super.onPostExecute(result);
		}
	}
}
