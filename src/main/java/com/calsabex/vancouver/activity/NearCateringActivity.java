/*
 * Shows a paged list of category items from the server, which can also be drawn as markers on a
 * Google map. The area, category and sort popups set fields such as areaid, busid, distance, cid
 * and order. Each change requests a refresh through doPullRefreshing; the pull-down listener
 * resets to page 1 and starts LoadTask. LoadTask posts those fields, and its onPostExecute fills
 * cateringListItems, the one list read by both the list adapter and addMarkersToMap. LoadAreaTask
 * and LoadBusareaTask fetch the area popup choices once at start, while the map arrives later
 * through onMapReady after onResume.
 */
package com.calsabex.vancouver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseFragmentActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.CateringListAdapter;
import com.calsabex.vancouver.bean.CategoryArea;
import com.calsabex.vancouver.bean.CategoryBusiArea;
import com.calsabex.vancouver.bean.CateringListItem;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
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

/**
 * The activity is its own listener for header clicks, map readiness, marker clicks and info-window
 * clicks, so all those callbacks share the fields below.
 */
public class NearCateringActivity extends BaseFragmentActivity implements
		View.OnClickListener, ListViewScrollStateChanged,OnMapReadyCallback,GoogleMap.OnMarkerClickListener,GoogleMap.OnInfoWindowClickListener {
	private String[] sortArr;
	private ListView sortLv;
	private PopupAdapter sortAdapter;
	private PopupButton mPopupSort;
	private View sortView;
	/**
	 * Read from the intent and passed unchanged into every list request.
	 */
	private String neardis;

	private ImageView ivBack, search, type;
	private PullToRefreshListView pullToRefreshListView;
	private View footerView;

	private ListView listView;
	private CateringListAdapter adapter;

	private ListView areaLvParent, areaLvChild;
	private String[] areaArr, distanceArr;
	private PopupButton mPopupArea, mPopupGreens;
	private PopupAdapter areaAdapter, distanceChildAdapter;
	/**
	 * areaChildAdapter and busiChildAdapter stay null until their load tasks succeed; the
	 * parent-row handler checks for null and leaves the child list without an adapter, so no child
	 * click can reach a missing adapter.
	 */
	private PopupBaseAdapter<?> areaChildAdapter, busiChildAdapter,kindAdapter;
	private View areaView, kindView;
	private GridView kindGrid;
	private String areaid = "";
	/**
	 * isUpdate true makes the next LoadTask replace the list from page 1, and false makes it
	 * append page; isSearch marks that a search key was sent; back comes from the intent and
	 * controls the back icon and back key.
	 */
	private boolean isUpdate = true, isSearch = false, back = false;
	/**
	 * Incremented by each pull-up load and reset to 1 by each pull-down refresh.
	 */
	private int page = 1;
	private ArrayList<CateringListItem> cateringListItems = new ArrayList<CateringListItem>();
	private CategoryDBAction dbAction;
	private String cid, parentId, busid, skey, longitude, latitude, from;
	private String listSkey = "";//列表所用的搜索key，加载后续页时沿用
	private ParentCategory category;
	private List<ParentCategory> categories = new ArrayList<ParentCategory>();
	/**
	 * order is the sort code chosen in the sort popup; distance is in metres and is 0 when no
	 * distance filter is active.
	 */
	private int order, distance;
	private LinearLayout llMap;
	/**
	 * Label of the last picked grid cell, turned back to black when another cell is picked.
	 */
	private TextView clickTextView;
	
	private SupportMapFragment mapFragment=null;
	/**
	 * Rebuilt from listLatLng inside the layout callback in setUpMap.
	 */
	private LatLngBounds bounds=null;
	private GoogleMap mMap;
	/**
	 * Filled together with listLatLng in addMarkersToMap, one entry per item that has coordinates.
	 */
	private List<Marker> listMarker=new ArrayList<Marker>();
	private final List<LatLng> listLatLng=new ArrayList<LatLng>();
	/**
	 * Holds "list" or "map"; onClick and onPostExecute read it to choose which of the list and the
	 * map container is visible.
	 */
	private String typeString="list";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_catering);
		AppGl.getInstance().addActivity(this);

		dbAction = CategoryDBAction.getInstance(this);
		// The category extra is required, because it is dereferenced at once.
		category = (ParentCategory) getIntent().getSerializableExtra(
				"category");
		// A category without a parent uses its own cid, so the kind grid lists its children; a
		// child category uses its parent, so the grid lists its siblings.
		if (TextUtils.isEmpty(category.getParentId())) {
			parentId = category.getCid();
		} else {
			parentId = category.getParentId();
		}
		cid = category.getCid();
		neardis = getIntent().getStringExtra("neardis");
		longitude = getIntent().getStringExtra("longitude");
		back=getIntent().getBooleanExtra("back", false);
		// Coordinates missing from the intent fall back to the app-wide location, turned into
		// strings by concatenation.
		if (TextUtils.isEmpty(longitude)) {
			longitude = AppGl.getInstance().getLongitude() + "";
		}
		latitude =getIntent().getStringExtra("latitude");
		if (TextUtils.isEmpty(latitude)) {
			latitude = AppGl.getInstance().getLatitude() + "";
		}
		from=getIntent().getStringExtra("from");
		skey =getIntent().getStringExtra("skey");
		// A null, empty or literal "null" search key all become "", so LoadTask sends no skey.
		if(TextUtils.isEmpty(skey)){
			skey="";
		}else if (skey.equals("null")) {
			skey = "";
		}
		// initView must run first, because initData fills and initEvent wires the views it
		// creates.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		// Inflated once; it is added under the list when a short last page arrives and removed on
		// each pull-down refresh.
		footerView = getLayoutInflater().inflate(R.layout.category_list_footer,
				null);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		
		if(back){
			ivBack.setVisibility(View.VISIBLE);
		}
		search = (ImageView) findViewById(R.id.iv_search);
		search.setOnClickListener(this);
		type = (ImageView) findViewById(R.id.iv_type);
		type.setOnClickListener(this);
		type.setImageDrawable(getResources().getDrawable(R.drawable.list_icon));
		llMap = (LinearLayout) findViewById(R.id.ll_map);

		mPopupArea = (PopupButton) findViewById(R.id.popup_area);
		mPopupGreens = (PopupButton) findViewById(R.id.popup_greens);
		mPopupGreens.setText(category.getName());
		mPopupSort = (PopupButton) findViewById(R.id.popup_sort);
		sortView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
		sortLv = (ListView) sortView.findViewById(R.id.lv);

		areaView = LayoutInflater.from(this)
				.inflate(R.layout.popupbtn_lv2, null);
		areaLvParent = (ListView) areaView.findViewById(R.id.parent_lv);
		areaLvChild = (ListView) areaView.findViewById(R.id.child_lv);
		areaLvChild.setVisibility(View.VISIBLE);

		kindView = LayoutInflater.from(this).inflate(R.layout.popupbtn_grid,
				null);
		kindGrid = (GridView) kindView.findViewById(R.id.popupbtn_gridview);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		// Pull-up loading is off and scroll loading is on; LoadTask later turns scroll loading off
		// when a page has fewer than 20 rows.
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setListViewScrollStateCallBack(this);

		listView = pullToRefreshListView.getRefreshableView();
		// The adapter wraps cateringListItems itself, so changes to that list appear after
		// notifyDataSetChanged.
		adapter = new CateringListAdapter(this, cateringListItems);
		listView.setAdapter(adapter);

	}

	private void initData() {
		// Area rows 0, 1 and 2 select areas, distances and business areas; distance labels are
		// parsed into metres in the child click handler.
		areaArr = new String[] { "地区", "附近", "商圈" };
		distanceArr = new String[] { "1km", "3km", "5km", "10km", "20km" };
		sortArr = new String[] { "综合排序", "人气最高", "评价最好", "离我最近" };

		sortAdapter = new PopupAdapter(this, R.layout.popupbtn_item, sortArr,
				R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
		sortLv.setAdapter(sortAdapter);

		areaAdapter = new PopupAdapter(this, R.layout.popupbtn_item, areaArr,
				R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
		areaLvParent.setAdapter(areaAdapter);
		// Pressing row 0 starts the child list in area mode, which is why LoadAreaTask puts its
		// adapter straight on the child list.
		areaAdapter.setPressPosition(0);
		distanceChildAdapter = new PopupAdapter(this, R.layout.popupbtn_item,
				distanceArr, R.drawable.popupbtn_normal,
				R.drawable.popupbtn_press);

		// The "all" entry added at index 0 carries the current cid and parentId, so picking it
		// restores the category the screen opened with.
		categories = dbAction.searchCategoryItem(parentId);
		ParentCategory parentCategory = new ParentCategory();
		parentCategory.setCid(cid);
		parentCategory.setName("全部");
		parentCategory.setParentId(parentId);
		categories.add(0, parentCategory);
		kindAdapter=new PopupBaseAdapter<ParentCategory>(this, R.layout.popupbtn_item1, categories,R.color.transparent,
				R.color.transparent);
		kindGrid.setAdapter(kindAdapter);
		// "near" preselects order 1, the same code as the fourth sort label, and shows that label.
		if(!TextUtils.isEmpty(from)){
			if(from.equals("near")){
				order=1;
				mPopupSort.setText("离我最近");
			}
		}
		// Without a network connection nothing is loaded here.
		if (isNet()) {
			new LoadAreaTask().execute();
			new LoadBusareaTask().execute();
			pullToRefreshListView.doPullRefreshing(true, 500);
		}
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);

		sortLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sortAdapter.setPressPosition(position);
				sortAdapter.notifyDataSetChanged();
				mPopupSort.setText(sortArr[position]);
				// Sort positions 0, 1, 2 and 3 send order 0, 2, 4 and 1; for example, picking the
				// third label sends order 4.
				switch (position) {
				case 0:
					order = position;
					break;
				case 1:
					order = 2;
					break;
				case 2:
					order = 4;
					break;
				case 3:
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				areaAdapter.setPressPosition(position);
				areaAdapter.notifyDataSetChanged();

				// A null child adapter blanks the right-hand list until the matching load task has
				// succeeded.
				if (position == 0) {
					if (areaChildAdapter != null)
						areaLvChild.setAdapter(areaChildAdapter);
					else
						areaLvChild.setAdapter(null);
				} else if (position == 1) {
					areaLvChild.setAdapter(distanceChildAdapter);
				} else if (position == 2) {
					if (busiChildAdapter != null)
						areaLvChild.setAdapter(busiChildAdapter);
					else
						areaLvChild.setAdapter(null);
				}
			}
		});

		areaLvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pressed parent row decides how the child position is read; each branch
				// clears the two other location filters, so only one of areaid, distance and busid
				// is in effect.
				int parentposition = areaAdapter.getPressPosition();
				if (parentposition == 0) {
					distance = 0;
					busid = "";
					areaChildAdapter.setPressPosition(position);
					areaChildAdapter.notifyDataSetChanged();
					mPopupArea.setText(((CategoryArea) areaChildAdapter
							.getItem(position)).getEnname());
					areaid = ((CategoryArea) areaChildAdapter.getItem(position))
							.getAreaid();
					pullToRefreshListView.doPullRefreshing(true, 500);
				} else if (parentposition == 1) {
					busid = "";
					areaid = "";
					distanceChildAdapter.setPressPosition(position);
					distanceChildAdapter.notifyDataSetChanged();
					mPopupArea.setText((CharSequence) distanceChildAdapter.getItem(position));
					// For example, "3km" becomes "3" after the replace and then 3000 metres.
					distance = Integer
							.parseInt(distanceArr[position].replaceAll("km", ""))
							* 1000;
					pullToRefreshListView.doPullRefreshing(true, 500);
				} else if (parentposition == 2) {
					distance = 0;
					areaid = "";
					busiChildAdapter.setPressPosition(position);
					busiChildAdapter.notifyDataSetChanged();
					mPopupArea
							.setText(((CategoryBusiArea) busiChildAdapter
									.getItem(position)).getName());
					busid = ((CategoryBusiArea) busiChildAdapter
							.getItem(position)).getBusid();
					pullToRefreshListView.doPullRefreshing(true, 500);
				}

				mPopupArea.hidePopup();
			}
		});

		kindGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returns the previously highlighted cell to black before the new one turns red.
				if(clickTextView!=null){
					clickTextView.setTextColor(getResources().getColor(R.color.black));
				}
				mPopupGreens.setText(categories.get(position).getName());
				clickTextView=(TextView)view.findViewById(R.id.tv);
				clickTextView.setTextColor(getResources().getColor(R.color.red));
				// category is updated as well, so the detail and edit screens receive the picked
				// category.
				category = categories.get(position);
				cid = categories.get(position).getCid();
				mPopupGreens.hidePopup();
				pullToRefreshListView.doPullRefreshing(true, 500);
			}
		});

		mPopupSort.setPopupView(sortView);
		mPopupArea.setPopupView(areaView);
		mPopupGreens.setPopupView(kindView);

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A refresh starts over at page 1 and drops the footer, since the new
						// result set may have more pages.
						isUpdate = true;
						page = 1;
						if (isNet()) {
							listView.removeFooterView(footerView);
							new LoadTask().execute("info.item.list");
							listView.invalidate();
						} else {
							// Without a network both indicators are completed so the refresh
							// spinner stops.
							pullToRefreshListView.onPullDownRefreshComplete();
							pullToRefreshListView.onPullUpRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// page is advanced before the task runs, so LoadTask requests the next
						// page.
						isUpdate = false;
						page++;
						if (isNet()) {
							new LoadTask().execute("info.item.list");
						} else {
							pullToRefreshListView.onPullDownRefreshComplete();
							pullToRefreshListView.onPullUpRefreshComplete();
						}
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to the item count plus one is treated as the footer row, which
				// opens login or an edit screen; any other position resolves an item through
				// getItemAtPosition.
				if(position==cateringListItems.size()+1){
					if (TextUtils.isEmpty(ShareProUtils
							.getLoginSession(NearCateringActivity.this))) {
						Intent login = new Intent(NearCateringActivity.this,
								LoginActivity.class);
						startActivity(login);
					} else {
						// cid "8" or "9", or a null category, leads to CategoryEditItemActivity;
						// any other cid leads to CateringEditActivity.
						if (category!=null&&!category.getCid().equals("8")&&!category.getCid().equals("9")) {
							Intent edit = new Intent(
									NearCateringActivity.this,
									CateringEditActivity.class);
							edit.putExtra("category", category);
							startActivity(edit);
						} else {
							Intent edit = new Intent(
									NearCateringActivity.this,
									CategoryEditItemActivity.class);
							edit.putExtra("category", category);
							startActivity(edit);
						}
							
					}
				}else{
					CateringListItem item = (CateringListItem) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(NearCateringActivity.this,
							CateringDetailActivity.class);
					intent.putExtra("itemid", item.getItemid());
					intent.putExtra("category", category);
					// cid "8" sends from "eat", and every other cid sends "play".
					if (cid.equals("8")) {
						intent.putExtra("from", "eat");
					} else {
						intent.putExtra("from", "play");
					}
					// Request code 1 makes a RESULT_OK from the detail screen send a broadcast and
					// close this activity in onActivityResult.
					startActivityForResult(intent, 1);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_search:
			Intent intent = new Intent(NearCateringActivity.this,
					YPSearchActivity.class);
			// Request code 0 routes the search screen's result to onActivityResult, which reads
			// skey and refreshes.
			startActivityForResult(intent, 0);
			break;

		// Same login-or-edit choice as the list's footer row.
		case R.id.iv_edit:
			if (TextUtils.isEmpty(ShareProUtils
					.getLoginSession(NearCateringActivity.this))) {
				Intent login = new Intent(NearCateringActivity.this,
						LoginActivity.class);
				startActivity(login);
			} else {
				if (category!=null&&!category.getCid().equals("8")&&!category.getCid().equals("9")) {
					Intent edit = new Intent(NearCateringActivity.this,
							CateringEditActivity.class);
					edit.putExtra("category", category);
					startActivity(edit);
				} else {
					Intent edit = new Intent(NearCateringActivity.this,
							CategoryEditItemActivity.class);
					edit.putExtra("category", category);
					startActivity(edit);
				}
					
			}
			break;
			
		case R.id.iv_type:
			// Each tap swaps the icon and the stored state, then shows one of the list and the map
			// container and hides the other.
			if(typeString.equals("map")){
				typeString="list";
				type.setImageDrawable(getResources().getDrawable(R.drawable.list_icon));
				pullToRefreshListView.setVisibility(View.GONE);
				llMap.setVisibility(View.VISIBLE);
			}else{
				typeString="map";
				type.setImageDrawable(getResources().getDrawable(R.drawable.map_icon));
				pullToRefreshListView.setVisibility(View.VISIBLE);
				llMap.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void nowState(int scrollState) {

	}

	public class LoadTask extends
			AsyncTask<String, Void, ArrayList<CateringListItem>> {
		@Override
		protected ArrayList<CateringListItem> doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			// A count of 20 matches the threshold in onPostExecute that decides whether more pages
			// exist.
			mp.put("count", "20");
			// A refresh always asks for page 1, whatever value page holds.
			if (isUpdate)
				mp.put("page", "1");
			else
				mp.put("page", page + "");
			mp.put("busid", busid);
			mp.put("cid", cid);
			mp.put("areaid", areaid);
			mp.put("lat", latitude);
			mp.put("lng", longitude);
			mp.put("dis", distance + "");
			mp.put("order", order + "");
			// listSkey is captured only on a refresh, so later pages keep the search after
			// onPostExecute clears skey.
			if (isUpdate) {
				listSkey = skey;
			}
			if (!TextUtils.isEmpty(listSkey)) {
				mp.put("skey", listSkey);
				isSearch = true;
			}
			mp.put("neardis", neardis);
			String result = null;
			try {
				// params[0] is the request method name passed by the refresh listeners.
				result = HttpImpl.doCategoryPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} finally {
				// Parsing runs in finally, so it also runs after a caught encoding exception, and
				// a parsed list is returned from there.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A response without a "list" key or with bad JSON throws JSONException
						// here and leads to a null result.
						String listJson = jsonObject.getString("list");
						return new Gson()
								.fromJson(
										listJson,
										new TypeToken<ArrayList<CateringListItem>>() {
										}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// doInBackground runs off the main thread, so the toast is posted to the UI
					// thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							TipsToast.show(NearCateringActivity.this,
									"服务器或网络异常");
						}
					});
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<CateringListItem> result) {
			// Clearing skey means a later refresh sends no search key unless the search screen
			// supplies a new one.
			skey = "";
			if (result != null && result.size() > 0) {
				// With the state "list", a non-empty result hides the list and shows the map
				// container.
				if(typeString.equals("list")){
					pullToRefreshListView.setVisibility(View.GONE);
					llMap.setVisibility(View.VISIBLE);
				}
				// On a refresh the old rows are replaced; on a page load the new rows are
				// appended.
				if (isUpdate) {
					cateringListItems.clear();
					listView.setSelection(0);
				}
				cateringListItems.addAll(result);
				adapter.notifyDataSetChanged();
				if(isUpdate){
					listView.setSelection(0);
				}
				// Fewer than 20 rows marks the last page: for example, 7 rows turn scroll loading
				// off and add the footer, while 20 rows keep it on.
				if (result.size() < 20) {
					pullToRefreshListView.setScrollLoadEnabled(false);
					pullToRefreshListView.setHasMoreData(false);
					listView.addFooterView(footerView);
				} else {
					pullToRefreshListView.setScrollLoadEnabled(true);
					pullToRefreshListView.setHasMoreData(true);
				}
				// Markers are drawn only once onMapReady has stored the map.
				if(mMap!=null){
					setUpMap();
					addMarkersToMap();
				}
			} else {
				// An empty or failed result clears all markers from the map.
				if(mMap!=null){
					mMap.clear();
				}
				// An empty first page of a search shows the no-results toast; any other empty
				// result shows the no-more toast and stops loading, and on a refresh the list is
				// cleared first.
				if (isSearch && isUpdate) {
					cateringListItems.clear();
					adapter.notifyDataSetChanged();
					TipsToast.show(NearCateringActivity.this, "没有找到搜索结果");
				} else {
					if (isUpdate) {
						cateringListItems.clear();
						adapter.notifyDataSetChanged();
					}
					TipsToast.show(NearCateringActivity.this, "没有更多了");
					pullToRefreshListView.setScrollLoadEnabled(false);
					pullToRefreshListView.setHasMoreData(false);
				}
			}
			isSearch = false;
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.setLastUpdatedLabel(TimeUtils
					.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
			super.onPostExecute(result);
		}

	}

	private class LoadAreaTask extends
			AsyncTask<Void, Void, List<CategoryArea>> {

		@Override
		protected List<CategoryArea> doInBackground(Void... params) {
			Map<String, String> mp = new HashMap<String, String>();
			try {
				// The request takes no parameters.
				String result = HttpImpl.doCategoryPost("info.area.ontario", mp);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws when "result" is missing, which the catch turns into a null
					// result; a list is returned only when "result" is "success".
					String is = jsonObject.getString("result");
					if (jsonObject.has("result") && "success".equals(is)) {
						return new Gson().fromJson(jsonObject.getString("list"),
								new TypeToken<ArrayList<CategoryArea>>() {
								}.getType());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CategoryArea> result) {
			if (result != null && result.size() > 0) {
				// An "all areas" entry with areaid "0" is put first in the choices.
				CategoryArea area = new CategoryArea();
				area.setAreaid("0");
				area.setEnname("全部地区");
				result.add(0, area);
				// Only the first successful load creates the adapter, which is set on the child
				// list at once because area mode is preselected.
				if (areaChildAdapter == null) {
					areaChildAdapter = new PopupBaseAdapter<CategoryArea>(
							NearCateringActivity.this, R.layout.popupbtn_item,
							result, R.drawable.popupbtn_normal,
							R.drawable.popupbtn_press);

					areaLvChild.setAdapter(areaChildAdapter);
				}
			}
			super.onPostExecute(result);
		}

	}

	private class LoadBusareaTask extends
			AsyncTask<Void, Void, List<CategoryBusiArea>> {

		@Override
		protected List<CategoryBusiArea> doInBackground(Void... params) {
			Map<String, String> mp = new HashMap<String, String>();
			try {
				String result = HttpImpl.doCategoryPost("info.busarea.list", mp);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					String is = jsonObject.getString("result");
					if (jsonObject.has("result") && "success".equals(is)) {
						return new Gson().fromJson(jsonObject.getString("list"),
								new TypeToken<ArrayList<CategoryBusiArea>>() {
								}.getType());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CategoryBusiArea> result) {
			if (result != null && result.size() > 0) {
				CategoryBusiArea area = new CategoryBusiArea();
				area.setAreaid("0");
				area.setName("全部商圈");
				result.add(0, area);
				// This adapter is not attached here; the parent-row handler attaches it when row 2
				// is picked.
				if (busiChildAdapter == null) {
					busiChildAdapter = new PopupBaseAdapter<CategoryBusiArea>(
							NearCateringActivity.this, R.layout.popupbtn_item,
							result, R.drawable.popupbtn_normal,
							R.drawable.popupbtn_press);
				}
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				skey = data.getStringExtra("skey");
				pullToRefreshListView.doPullRefreshing(true, 500);
				break;
			case 1:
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
	protected void onResume() {
		super.onResume();
		// On each resume the map fragment is looked up again and asked for its map; onMapReady
		// only stores the reference.
		setUpMapIfNeeded();
	}
	
	/**
	 * 获取地图片段并异步加载地图。
	 */
	private void setUpMapIfNeeded() {
		mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
	}

	/**
	 * Called from onPostExecute each time rows arrive while the map exists.
	 */
	private void setUpMap() {
		// 设置不显示缩放按钮
		mMap.getUiSettings().setZoomControlsEnabled(false);

		addMarkersToMap(); // Add markers to the map
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.setOnMarkerClickListener(this); // 设置标注的点击事件监听
		mMap.setOnInfoWindowClickListener(this); // 设置提示框的点击事件监听
		// 布局完成后移动镜头，使所有标注可见
		final View mapView = mapFragment.getView();
		if (mapView != null && mapView.getViewTreeObserver().isAlive()) {
			// Returns early when no item has coordinates, since LatLngBounds.Builder.build throws
			// when no point was included.
			if (listLatLng.size()==0) {
				return;
			}
			// The camera moves after the next layout pass, so the map view has a size when
			// newLatLngBounds is applied.
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							LatLngBounds.Builder builder=new LatLngBounds.Builder();
							for(LatLng ll:listLatLng){
								builder.include(ll);
							}
							bounds=builder.build();
							// The listener removes itself so it runs once; the old method name is
							// used below API 16 because the new one exists only from API 16.
							if (Build.VERSION.SDK_INT < 16) {
								mapView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								mapView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
							if (mMap != null)
								mMap.moveCamera(CameraUpdateFactory
										.newLatLngBounds(bounds,13));
						}
					});
		}

	}

	/**
	 * 加入标注
	 */
	private void addMarkersToMap() {
		// Clearing the map and both lists first means repeated calls leave one marker per item,
		// not duplicates.
		mMap.clear();
		listMarker.clear();
		listLatLng.clear();
		
		for(CateringListItem c:cateringListItems){
			// Items missing lat or lng are skipped, so listMarker can be shorter than
			// cateringListItems and their indexes need not line up.
			if(!TextUtils.isEmpty(c.getLat())&&!TextUtils.isEmpty(c.getLng())){
				// A coordinate string that is not a number makes Double.parseDouble throw
				// NumberFormatException, which is not caught here.
				LatLng ll=new LatLng(Double.parseDouble(c.getLat()), Double.parseDouble(c.getLng()));
				listLatLng.add(ll);
				String title=c.getTitle();
				String snippet=c.getTel();
				MarkerOptions markerOptions=new MarkerOptions().position(ll).title(title)
						.snippet(snippet).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_mark));
				Marker marker = mMap.addMarker(markerOptions);
				listMarker.add(marker);
			}
		}
		
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// The handler is created on the main thread, so each animation step runs there.
		final Handler handler=new Handler();
		final long start=SystemClock.uptimeMillis();
		final Interpolator interpolator=new BounceInterpolator();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				long elaspsed=SystemClock.uptimeMillis()-start;
				// At the start t is 1 and the anchor y is 3, which draws the marker raised above
				// its point; when the interpolation reaches 1, t is 0 and the anchor y is 1, which
				// rests the marker's bottom on the point.
				float t=Math.max(1-interpolator.getInterpolation(elaspsed/1500f), 0);
				marker.setAnchor(0.5f, 1+2*t);
				if(t>0.0){
					// Reposts about every 16 ms until t reaches 0.
					handler.postDelayed(this, 16);
				}
			}
		});
		// Only the clicked marker gets the selected icon; all others are reset to the normal one.
		for(Marker m:listMarker){
			if(m.equals(marker)){
				m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_mark_selected));
			}else{
				m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_mark));
			}
		}
		// Returning false keeps the map's default click behaviour, which shows the info window and
		// centres the marker.
		return false;
	}

	@Override
	public void onInfoWindowClick(final Marker marker) {
		String itemid=null;
		// Items are matched by title, so the first item with an equal title wins, and no match
		// opens nothing.
		for(CateringListItem item:cateringListItems){
			if(marker.getTitle().equals(item.getTitle())){
				itemid=item.getItemid();
				break;
			}
		}
		
		if(!TextUtils.isEmpty(itemid)){
			Intent intent = new Intent(this,CateringDetailActivity.class);
			intent.putExtra("itemid", itemid);
			intent.putExtra("category", category);
			if (cid.equals("8")) {
				intent.putExtra("from", "eat");
			} else {
				intent.putExtra("from", "play");
			}
			startActivityForResult(intent, 1);
		}
		
	}
	
	/**
	 * One inflated view is reused for every marker; getInfoWindow returns null, so the default
	 * frame wraps getInfoContents.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private final View mContents;

		CustomInfoWindowAdapter() {
			mContents = getLayoutInflater().inflate(R.layout.item_map_markview,
					null);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mContents);
			return mContents;
		}

		private void render(Marker marker, View view) {
			String title =marker.getTitle();
			String snippet=marker.getSnippet();
			TextView tvName = ((TextView) view.findViewById(R.id.item_title));
			TextView tvPhone = ((TextView) view.findViewById(R.id.item_phone));
			
			tvName.setText(title);
			tvPhone.setText(snippet);
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When opened with the back flag, the back key finishes the activity; every key returns
		// false.
		if(back&&keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}

}
