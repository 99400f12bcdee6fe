/*
 * Shows a paged list of listings for the category passed in the intent, with a map view of the
 * same items. The user can filter by area or distance, sub-category and sort order, and can add a
 * search key. Each filter popup sets cid, areaid, distance or order and then calls
 * doPullRefreshing. The refresh listener runs LoadTask for page 1 (isUpdate true) or for the next
 * page. LoadTask's onPostExecute replaces or appends ypListItems, switches scroll loading and the
 * add-merchant footer, and redraws the markers when a map is ready. The map itself arrives
 * asynchronously after onResume, and LoadAreaTask fills the area popup once at start.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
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
import com.calsabex.vancouver.adapter.YPListAdapter;
import com.calsabex.vancouver.bean.CategoryArea;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.bean.YPListItem;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.log.L;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase.OnRefreshListener;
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

public class YPListActivity extends BaseFragmentActivity implements
		OnClickListener, ListViewScrollStateChanged, OnMapReadyCallback,
		OnMarkerClickListener, OnInfoWindowClickListener {
	private static final String TAG = YPListActivity.class.getSimpleName();

	/** 标题栏返回,搜索,编辑 */
	private ImageView back, search, edit;
	/** 地区标题 */
	private PopupButton mPopupArea;
	/** 类别标题 */
	private PopupButton mPopupKinds;
	/** 美食等类别 */
	private RelativeLayout kindLayout;
	/** 排序标题 */
	private PopupButton mPopupSort;
	/** 列表,地图切换 */
	private RadioButton list, map;
	/** 地图视图布局 view */
	private LinearLayout llMap;
	private View kindView;
	private ListView kindLv;

	private View sortView;
	private ListView sortLv;
	/** PopupAdapter：只包含选中标识的字段 */
	private PopupAdapter sortAdapter;
	/**
	 * Sort labels; the index of the picked label maps to the order parameter in the sortLv click
	 * handler.
	 */
	private String[] sortArr;
	private PopupBaseAdapter<?> kindAdapter;
	/** 地点 */
	private View areaView;
	/** 左边listview */
	private ListView areaLvParent;
	/** 右边listview */
	private ListView areaLvChild;
	private PopupBaseAdapter<?> areaAdapter;
	private PopupBaseAdapter<?> areaChildAdapter;
	// 以下包含选中标识的bean类
	private List<ParentCategory> categories = new ArrayList<ParentCategory>();
	/**
	 * Distance labels; the child list turns a picked label into metres by stripping "km" and
	 * multiplying by 1000.
	 */
	private String[] distanceArr = null;
	private PopupAdapter distanceChildAdapter;
	/** 列表视图 */
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	/**
	 * Search key for the next page-1 load; onPostExecute clears it after every load, so a new
	 * search key applies to one refresh only.
	 */
	private String skey = null;
	/**
	 * Copied from skey only on page-1 loads, so later page loads send the same key even after skey
	 * has been cleared.
	 */
	private String listSkey = "";//列表所用的搜索key，加载后续页时沿用
	/** 为商户添加添加footer底部View */
	private View footerView;
	/**
	 * Backing list shared by the adapter, the markers and the info-window click lookup;
	 * LoadTask.onPostExecute changes it on the UI thread.
	 */
	private List<YPListItem> ypListItems = new ArrayList<YPListItem>();
	private YPListAdapter adapter;
	// 从别的界面传将来的参数
	private ParentCategory category;
	private String cid;
	/**
	 * Parent category id whose sub-categories fill the kind popup; it is the category's own cid
	 * when the category has no parent.
	 */
	private String parentId;
	// paramater
	private boolean isUpdate = true;
	/**
	 * Set in LoadTask when a search key is sent and reset after every load; it picks the "no
	 * search results" toast over "no more".
	 */
	private boolean isSearch = false;
	/**
	 * Page number for appended loads; a pull-down resets it to 1 and each scroll load adds 1.
	 */
	private int page = 1;
	/**
	 * Distance limit in metres sent as "dis"; 0 after an area row is picked, e.g. 5000 after
	 * "5km".
	 */
	private int distance;
	private String[] areaArr;
	/**
	 * Area rows from LoadAreaTask, with "all" at index 0 and "nearby" at index 1 before the server
	 * areas; stays unset until that task succeeds.
	 */
	private List<CategoryArea> categoryAreas;
	/**
	 * Value sent as "order": sort row 0 sends 0, row 1 sends 2 and row 2 sends 1.
	 */
	private int order;
	/**
	 * Area id sent as "areaid"; empty until an area row is picked.
	 */
	private String areaid = "";
	/** 数据缓存DB */
	private CategoryDBAction dbAction;
	/** 页面数据来源首页还是教会 */
	private String from = null;
	// ========================= google map
	private SupportMapFragment mapFragment = null;
	/**
	 * Set only in onMapReady; every marker and camera call checks or follows that it is non-null.
	 */
	private GoogleMap mMap;
	private LatLngBounds bounds = null;
	/**
	 * Markers currently on the map, used by onMarkerClick to swap icons; it is rebuilt together
	 * with listLatLng on each redraw.
	 */
	private List<Marker> listMarker = new ArrayList<Marker>();
	private final List<LatLng> listLatLng = new ArrayList<LatLng>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yp_list);
		AppGl.getInstance().addActivity(this);
		dbAction = CategoryDBAction.getInstance(this);
		// The "category" extra must be present, because it is read right away to derive parentId,
		// cid and the kind title.
		category = (ParentCategory) getIntent().getSerializableExtra("category");

		if (TextUtils.isEmpty(category.getParentId())) {
			// 说明是父级别点击
			parentId = category.getCid();
		} else {
			// 说明是子级别点击
			parentId = category.getParentId();
		}
		cid = category.getCid();
		from = getIntent().getStringExtra("from");
		// A missing extra and the literal text "null" are both turned into "", so no skey is sent
		// in either case.
		skey = getIntent().getStringExtra("skey");
		if (TextUtils.isEmpty(skey)) {
			skey = "";
		} else if (skey.equals("null")) {
			skey = "";
		}
		initView();
	}

	private void initView() {
		// Inflated once; onPostExecute attaches it on the last page and a pull-down detaches it
		// first, so it is never added twice.
		footerView = getLayoutInflater()
				.inflate(R.layout.category_list_footer, null);
		back = (ImageView) findViewById(R.id.yp_list_back);
		back.setOnClickListener(this);
		search = (ImageView) findViewById(R.id.yp_list_search);
		search.setOnClickListener(this);
		edit = (ImageView) findViewById(R.id.yp_list_edit);
		edit.setOnClickListener(this);
		mPopupArea = (PopupButton) findViewById(R.id.yp_list_area);
		mPopupKinds = (PopupButton) findViewById(R.id.yp_list_kind);
		mPopupKinds.setText(category.getName());
		kindLayout = (RelativeLayout) findViewById(R.id.yp_list_kind_layout);
		// Listings opened with from "church" hide the sub-category popup, so cid stays the one
		// passed in.
		if (!TextUtils.isEmpty(from) && from.equals("church")) {
			kindLayout.setVisibility(View.GONE);
		}
		mPopupSort = (PopupButton) findViewById(R.id.yp_list_sort);
		// 列表,地图条目切换
		list = (RadioButton) findViewById(R.id.yp_list_list);
		list.setOnClickListener(this);
		map = (RadioButton) findViewById(R.id.yp_list_map);
		map.setOnClickListener(this);
		llMap = (LinearLayout) findViewById(R.id.ll_map);

		// 底部弹出的排序
		sortView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
		sortLv = (ListView) sortView.findViewById(R.id.lv);
		// 底部弹出的类别
		kindView = LayoutInflater.from(this)
				.inflate(R.layout.popupbtn_lv, null);
		kindLv = (ListView) kindView.findViewById(R.id.lv);
		// 地点
		areaView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv2,
				null);
		areaLvParent = (ListView) areaView.findViewById(R.id.parent_lv);
		areaLvChild = (ListView) areaView.findViewById(R.id.child_lv);

		// list view
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.yp_list_listview);
		// 设置可以下拉刷新
		pullToRefreshListView.setPullRefreshEnabled(true);
		// 设置不可以上拉加载,使用滚动加载
		pullToRefreshListView.setPullLoadEnabled(false);
		// Loading more pages comes from scrolling to the end; onPostExecute turns this off once a
		// page returns fewer than 20 items.
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setListViewScrollStateCallBack(this);
		listView = pullToRefreshListView.getRefreshableView();
		// 初始化适配器
		adapter = new YPListAdapter(this, ypListItems);
		listView.setAdapter(adapter);
		initData();
		initListener();
		// This is the first load; every filter change later makes the same call to reload from
		// page 1.
		pullToRefreshListView.doPullRefreshing(true, 500);
	}

	private void initData() {
		distanceArr = new String[] { "1km", "3km", "5km", "10km" };
		distanceChildAdapter = new PopupAdapter(this, R.layout.popupbtn_item,
				distanceArr, R.drawable.popupbtn_normal,
				R.drawable.popupbtn_press);
		sortArr = new String[] { "综合排序", "人气高低", "离我最近" };
		sortAdapter = new PopupAdapter(this, R.layout.popupbtn_item, sortArr,
				R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
		sortLv.setAdapter(sortAdapter);

		// The kind popup lists the sub-categories of parentId from the local category DB, so
		// picking one only swaps cid.
		categories = dbAction.searchCategoryItem(parentId);
		kindAdapter = new PopupBaseAdapter<ParentCategory>(this,
				R.layout.popupbtn_item, categories, R.drawable.popupbtn_normal,
				R.drawable.popupbtn_press);
		kindLv.setAdapter(kindAdapter);

		// 请求地理位置数据填充
		if (isNet()) {
			// Without a network at start, the area popup keeps no adapter for the whole life of
			// this screen.
			new LoadAreaTask().execute();
		}
	}

	private void initListener() {
		// 上下拉刷新加载
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down always restarts at page 1 in replace mode and detaches the
						// footer before LoadTask decides whether to add it again.
						isUpdate = true;
						page = 1;
						if (isNet()) {
							listView.removeFooterView(footerView);
							new LoadTask().execute("info.item.list");
							listView.invalidate();
						} else {
							// Offline, both refresh indicators are closed at once so the header
							// does not stay spinning.
							pullToRefreshListView.onPullDownRefreshComplete();
							pullToRefreshListView.onPullUpRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isUpdate = false;
						// The page is raised before the request, so the page that is sent is the
						// next one, e.g. 2 after the first page.
						page += 1;
						if (isNet()) {
							new LoadTask().execute("info.item.list");
						} else {
							pullToRefreshListView.onPullDownRefreshComplete();
							pullToRefreshListView.onPullUpRefreshComplete();
						}
					}
				});
		// 子列表itemonclick
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				L.d(position + "!!!!!!!!!!!!" + ypListItems.size());
				// The row at the item count plus one is treated as the add-merchant footer, e.g.
				// position 6 with 5 items; any other row is read as a YPListItem from the adapter.
				if (position == ypListItems.size() + 1) {
					// 添加商户 条目
					if (TextUtils.isEmpty(ShareProUtils
							.getLoginSession(YPListActivity.this))) {
						// 没有登陆
						Intent login = new Intent(YPListActivity.this,
								LoginActivity.class);
						startActivity(login);
					} else {
						Intent edit = new Intent(YPListActivity.this,
								CateringEditActivity.class);
						edit.putExtra("category", category);
						startActivity(edit);
					}
				} else {
					YPListItem item = (YPListItem) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(YPListActivity.this,
							YPDetailActivity.class);
					intent.putExtra("itemid", item.getItemid());
					intent.putExtra("category", category);
					// Opened with request code 1, so onActivityResult's RESULT_OK handling for
					// code 1 applies when this detail screen returns.
					startActivityForResult(intent, 1);
				}
			}
		});

		// 排序子Itemclick
		sortLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sortAdapter.setPressPosition(position);
				sortAdapter.notifyDataSetChanged();
				mPopupSort.setText(sortArr[position]);
				// Rows 1 and 2 map to swapped order values: row 1 sends 2 and row 2 sends 1.
				switch (position) {
				case 0:
					order = 0;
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

		// 地理位置数据item click
		areaLvParent.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				areaAdapter.setPressPosition(position);
				areaAdapter.notifyDataSetChanged();

				// Row 1 is the "nearby" row inserted by LoadAreaTask; it opens the distance child
				// list instead of loading, while every other row sets areaid and clears the
				// distance.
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
		// distance child item click
		areaLvChild.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int parentposition = areaAdapter.getPressPosition();
				// The distance pick only counts while the parent selection is the "nearby" row;
				// otherwise the popup just closes.
				if (parentposition == 1) {
					distanceChildAdapter.setPressPosition(position);
					distanceChildAdapter.notifyDataSetChanged();
					mPopupArea.setText((CharSequence) distanceChildAdapter
							.getItem(position));
					// For example, "10km" becomes "10", then 10 * 1000 = 10000 metres.
					distance = Integer.parseInt(distanceArr[position]
							.replaceAll("km", "")) * 1000;
					pullToRefreshListView.doPullRefreshing(true, 500);
					mPopupArea.hidePopup();
				} else {
					mPopupArea.hidePopup();
				}
			}
		});

		// 类别选项childitem click
		kindLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				kindAdapter.setPressPosition(position);
				kindAdapter.notifyDataSetChanged();

				mPopupKinds.setText(categories.get(position).getName());
				mPopupKinds.hidePopup();
				// Index in categories matches the kind popup row, since kindAdapter was built on
				// this same list.
				cid = categories.get(position).getCid();
				pullToRefreshListView.doPullRefreshing(true, 500);
			}
		});
		// 设置popup
		mPopupSort.setPopupView(sortView);
		mPopupArea.setPopupView(areaView);
		// The parent area list is scrolled to row 1, the position used by the "nearby" row.
		areaLvParent.setSelection(1);
		mPopupKinds.setPopupView(kindView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// TopView 点击设置
		case R.id.yp_list_back:
			finish();
			break;
		// Switching views only swaps visibility; the map shows markers from the last load, if the
		// map was ready at that time.
		case R.id.yp_list_list:
			pullToRefreshListView.setVisibility(View.VISIBLE);
			llMap.setVisibility(View.GONE);
			break;
		case R.id.yp_list_map:
			pullToRefreshListView.setVisibility(View.GONE);
			llMap.setVisibility(View.VISIBLE);
			break;
		case R.id.yp_list_search:
			Intent intent = new Intent(this, YPSearchActivity.class);
			// Request code 0: a RESULT_OK return sets skey from the result and reloads from page
			// 1.
			startActivityForResult(intent, 0);
			break;
		case R.id.yp_list_edit:
			// 游客模式
			if (TextUtils.isEmpty(ShareProUtils.getLoginSession(this))) {
				// 没有登陆
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			} else {
				Intent edit = new Intent(YPListActivity.this,
						CateringEditActivity.class);
				edit.putExtra("category", category);
				startActivity(edit);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void nowState(int scrollState) {
	}

	// ================== google map ================= //
	@Override
	protected void onResume() {
		super.onResume();
		// The fragment is looked up again and the map requested on every resume; markers are drawn
		// only by a later LoadTask result.
		setUpMapIfNeeded();
	}

	/**
	 * Looks up the map fragment and requests the map asynchronously;
	 * {@link #onMapReady(GoogleMap)} receives it.
	 */
	private void setUpMapIfNeeded() {
		mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// The map arrives later in onMapReady; until then LoadTask results skip drawing markers.
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(final GoogleMap map) {
		// Only stores the map; nothing is drawn until the next LoadTask result calls setUpMap.
		mMap = map;
	}

	/**
	 * Adds the markers, sets the marker listeners and moves the camera to
	 * the bounds of all markers. Only called when {@link #mMap} is not null.
	 */
	private void setUpMap() {
		// 隐藏缩放按钮
		mMap.getUiSettings().setZoomControlsEnabled(false);
		// Markers are rebuilt from ypListItems before the camera listener is added, so the bounds
		// use the current listLatLng.
		addMarkersToMap();
		
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		// Set listeners for marker events.  See the bottom of this class for their behavior.
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
		// Move the camera only after the map view has been laid out
		final View mapView = mapFragment.getView();
		// Adds a new one-shot layout listener on each setUpMap call; newLatLngBounds needs the map
		// view to have a size, so the camera waits for layout.
		if (mapView != null && mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@SuppressLint("NewApi")
						// We check which build version we are using.
						@Override
						public void onGlobalLayout() {
							LatLngBounds.Builder llBuilder = new LatLngBounds.Builder();
							for (LatLng ll : listLatLng) {
								llBuilder.include(ll);
							}
							// With no located items the bounds stay null and the camera is not
							// moved.
							bounds = listLatLng.isEmpty() ? null : llBuilder.build();
							// The listener removes itself on the first layout, using the older
							// method name below API 16 where the newer one does not exist.
							if (Build.VERSION.SDK_INT < 16) {
								mapView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								mapView.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
							if (mMap != null && bounds != null) {
								// Fits every marker in view with 13 px of padding.
								mMap.moveCamera(CameraUpdateFactory
										.newLatLngBounds(bounds, 13));
							}
						}
					});
		}
	}

	/**
	 * 地图上添加Marker
	 */
	private void addMarkersToMap() {

		// Clearing all three together keeps listMarker and listLatLng matching what is on the map.
		mMap.clear();
		listMarker.clear();
		listLatLng.clear();
		for (YPListItem item : ypListItems) {
			// Items with a latitude or longitude of 0 get no marker and are left out of the
			// bounds, e.g. lat 43.6, lng 0 is skipped.
			if ((item.getLat()!=0 && item.getLng()!=0)) {
				LatLng ll = new LatLng(item.getLat(), item.getLng());
				listLatLng.add(ll);
				String title = item.getTitle();
				String snippet = item.getTel();
				MarkerOptions markerOptions = new MarkerOptions().position(ll)
						.title(title).snippet(snippet)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_mark));
				Marker marker = mMap.addMarker(markerOptions);
				listMarker.add(marker);
			}
		}
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {

		// This causes the clicked marker to bounce into position.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		final Interpolator interpolator = new BounceInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				// One bounce lasts 1500 ms of uptime; t starts at 1, so the anchor starts at y =
				// 3, two icon heights above the point, and falls toward 1, resting on the point.
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = Math.max(
						1 - interpolator.getInterpolation((float) elapsed / 1500), 0);
				marker.setAnchor(0.5f, 1 + 2 * t);
				// Re-posts about once per frame until t reaches 0.
				if (t > 0.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} 
			}
		});
		
		// Only the clicked marker gets the selected icon; all others go back to the normal one, so
		// one marker is highlighted at a time.
		for (Marker m : listMarker) {
			if (m.equals(marker)) {
				m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_mark_selected));
			} else {
				m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_mark));
			}
		}
		
		// We return false to indicate that we have not consumed the event and  
		// that we wish for the default behavior to occur (which is for the camera 
		// to move such that the marker is centered).
		return false;
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		String itemid = null;
		// Markers keep no item id, so the item is found by title; with duplicate titles the first
		// matching item wins.
		for (YPListItem item : ypListItems) {
			if (marker.getTitle().equals(item.getTitle())) {
				itemid = item.getItemid();
				break;
			}
		}
		if (!TextUtils.isEmpty(itemid)) {
			Intent intent = new Intent(this, YPDetailActivity.class);
			intent.putExtra("itemid", itemid);
			// Uses request code 1, like list taps, so a RESULT_OK return also broadcasts and
			// finishes this screen.
			startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * Custom InfoWindowAdapter
	 */
	class CustomInfoWindowAdapter implements InfoWindowAdapter {

		/**
		 * One view is inflated once and filled again for each marker whose info window is shown.
		 */
		private final View mContents;

		CustomInfoWindowAdapter() {
			mContents = getLayoutInflater().inflate(R.layout.item_map_markview, null);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null keeps the map's default window frame and places getInfoContents
			// inside it.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mContents);
			return mContents;
		}

		private void render(Marker marker, View view) {
			String title = marker.getTitle();
			String snippet = marker.getSnippet();

			TextView tvName = (TextView) view.findViewById(R.id.item_title);
			TextView tvPhone = (TextView) view.findViewById(R.id.item_phone);
			tvName.setText(title);
			tvPhone.setText(snippet);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// The returned key is used by the next page-1 load, which this refresh starts.
				skey = data.getStringExtra("skey");
				pullToRefreshListView.doPullRefreshing(true, 500);
				break;
			case 1:
				// The detail screen returning OK sends this broadcast action and closes this list
				// as well.
				Intent broad = new Intent("com.calsabex.yorkbbs.goto.bbs");
				sendBroadcast(broad);
				finish();
				break;
			}
		}
	}

	/**======================================== 用户数据 ============================================*/
	public class LoadTask extends AsyncTask<String, Void, ArrayList<YPListItem>> {

		@Override
		protected ArrayList<YPListItem> doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			// Page size 20; onPostExecute treats any shorter page as the last one.
			mp.put("count", "20");
			// A page-1 reload always sends "1" whatever page holds.
			if (isUpdate) {
				mp.put("page", "1");
			} else {
				mp.put("page", page+"");
			}
			mp.put("cid", cid);
			mp.put("areaid", areaid);
			mp.put("lat", AppGl.getInstance().getLatitude() + "");
			mp.put("lng", AppGl.getInstance().getLongitude() + "");
			mp.put("dis", distance + "");
			mp.put("order", order + "");
			if (isUpdate) {
				// Only page-1 loads pick up a new skey; appended pages keep listSkey so paging
				// stays within the same search.
				listSkey = skey;
			}
			if (!TextUtils.isEmpty(listSkey)) {
				mp.put("skey", listSkey);
				isSearch = true;
			}

			String result = null;
			try {
				// An UnsupportedEncodingException leaves result null, which falls into the
				// network-error toast below.
				result = HttpImpl.doCategoryPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} finally {
				// Parsing runs in finally; a non-empty reply is parsed from its "list" field, and
				// a JSON failure yields null.
				if (!TextUtils.isEmpty(result)) {
					try {
						String json = new JSONObject(result).getString("list");
						Gson gson = new Gson();
						ArrayList<YPListItem> items = gson.fromJson(json,
								new TypeToken<ArrayList<YPListItem>>() {
								}.getType());
						return items;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// The toast must run on the UI thread because doInBackground runs off it.
					runOnUiThread(new Runnable() {
						public void run() {
							TipsToast.show(YPListActivity.this,
									"服务器或网络异常");
						}
					});
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<YPListItem> result) {
			super.onPostExecute(result);
			// The search key is consumed by every load, so a later refresh without a new search
			// sends no key unless listSkey is still set.
			skey = "";
			if (result != null && result.size() > 0) {
				if (isUpdate) {
					ypListItems.clear();
					listView.setSelection(0);
				}

				ypListItems.addAll(result);
				adapter.notifyDataSetChanged();
				if (isUpdate) {
					listView.setSelection(0);
				}
				// Fewer than 20 items ends paging and adds the add-merchant footer, e.g. a page of
				// 7 items.
				if (result.size() < 20) {
					// hast no more data, so disable auto-load
					pullToRefreshListView.setScrollLoadEnabled(false);
					pullToRefreshListView.setHasMoreData(false);
					// show the "add merchant" footer.
					((TextView) footerView.findViewById(R.id.footer_text))
							.setText("添加商户");
					listView.addFooterView(footerView);
				} else {
					// has data to load more, enable auto-load
					pullToRefreshListView.setScrollLoadEnabled(true);
					pullToRefreshListView.setHasMoreData(true);
				}
				
				// The markers follow the whole accumulated list, not just the new page.
				if (mMap != null) {
					setUpMap();
				}
		
			} else {
				if (mMap != null) {
					mMap.clear();
				}
				// An empty page-1 search shows the "no search results" toast; any other empty
				// result clears the list only on page 1 and stops paging.
				if (isSearch && isUpdate) {
					ypListItems.clear();
					adapter.notifyDataSetChanged();
					TipsToast.show(YPListActivity.this, "没有找到搜索结果");
				} else {
					if (isUpdate) {
						ypListItems.clear();
						adapter.notifyDataSetChanged();
					}
					TipsToast.show(YPListActivity.this, "没有更多了");
					pullToRefreshListView.setScrollLoadEnabled(false);
					// set no more data.
					pullToRefreshListView.setHasMoreData(false);
				}

			}
			// Both refresh indicators are closed and the update time is stamped whether the load
			// succeeded or not.
			isSearch = false;
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.setLastUpdatedLabel(TimeUtils
					.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
		}
	}

	private class LoadAreaTask extends
			AsyncTask<Void, Void, List<CategoryArea>> {

		@Override
		protected List<CategoryArea> doInBackground(Void... params) {
			Map<String, String> mp = new HashMap<String, String>();
			String result;
			try {
				// Sends an empty parameter map; any failure, from network to parsing, is caught
				// and gives null.
				result = HttpImpl.doCategoryPost("info.area.ontario", mp);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					final String status = jsonObject.getString("result");
					// Only a reply whose "result" is "success" is parsed; anything else gives null
					// and the area popup stays unset.
					if (jsonObject.has("result")
							&& "success".equals(status)) {
						return new Gson().fromJson(jsonObject
								.getString("list"),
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
				CategoryArea nearbyArea = new CategoryArea();
				nearbyArea.setAreaid("-1");
				nearbyArea.setEnname("附近");
				// Both rows are inserted at index 0, so "all" (areaid "0") ends first and "nearby"
				// (areaid "-1") second, which is why row 1 opens the distance list.
				result.add(0, nearbyArea);
				CategoryArea allArea = new CategoryArea();
				allArea.setAreaid("0");
				allArea.setEnname("全部地区");
				result.add(0, allArea);
				categoryAreas = result;
				areaAdapter = new PopupBaseAdapter<CategoryArea>(
						YPListActivity.this, R.layout.popupbtn_item, result,
						R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
				areaLvParent.setAdapter(areaAdapter);
			}

			super.onPostExecute(result);
		}
	}
}
