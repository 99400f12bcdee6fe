/*
 * Lists nearby users around the device's position from the Baidu location SDK, with paging, a
 * gender filter and a menu. MyLocationListener stores each position fix in latitude and longitude,
 * and the first fix starts a pull-down refresh. Each refresh runs a LoadTask that posts those
 * coordinates, the gender, the page and a page size of 20, then parses the "list" field into
 * NearBy rows. The menu dialog can change the gender and reload, run ClearTask against the
 * modify-location call, or broadcast a go-home action. onDestroy stops the location client.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.NearByAdapter;
import com.calsabex.vancouver.bean.NearBy;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.NearByDailog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * 附近的人
 * 
 */
public class NearbyActivity extends Activity implements View.OnClickListener,
		ListViewScrollStateChanged {

	private static final String TAG = "NearbyActivity";
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private NearByAdapter adapter;
	private ImageView back, more;
	/**
	 * Same meaning as in the topic list: true replaces the rows from page 1, false appends the
	 * page held in page.
	 */
	private boolean isUpdate = true;
	private int page = 1;

	private ArrayList<NearBy> list = new ArrayList<NearBy>();
	/**
	 * Gender filter sent with every load. The dialog sets 0 for all, 1 for boys and 2 for girls.
	 */
	private int gender = 0;
	/**
	 * Makes only the first location fix start a refresh. Later fixes just update the coordinates.
	 */
	private boolean isFirstLoad = true;

	// 定位相关
	public LocationClient mLocationClient;
	public GeofenceClient mGeofenceClient;
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near);
		AppGl.getInstance().addActivity(this);
		GoogleAnalyticsUtil.doGoogleAnalytics("附近的人");
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		// The listener is registered here, before initView starts the client, so no fix is missed.
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(getApplicationContext());
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				VIBRATOR_SERVICE);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.near_back);
		back.setOnClickListener(this);
		more = (ImageView) findViewById(R.id.near_more);
		more.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.near_list);
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setListViewScrollStateCallBack(this);
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new NearByAdapter(this, list);
		listView.setAdapter(adapter);
		initListener();
		// The options must be set before start. With a scan span of 10000 ms the SDK asks for a
		// fix about every 10 seconds, and each fix overwrites latitude and longitude.
		InitLocation();
		mLocationClient.start();

	}

	/**
	 * 初始化定位
	 */
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 设置坐标类型为gcj02
		option.setScanSpan(10000);// 设置发起定位请求的间隔时间为10000ms
		mLocationClient.setLocOption(option);

	}

	private void initListener() {
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down restarts at page 1. When offline, both completion calls stop
						// the spinner.
						isUpdate = true;
						page = 1;
						if (isNet()) {
							new LoadTask().execute("yorkbbs.user.nearusers");
							listView.invalidate();
						} else {
							pullToRefreshListView.onPullDownRefreshComplete();
							pullToRefreshListView.onPullUpRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// page is raised before loading and lowered again if there is no network.
						isUpdate = false;
						page++;
						if (isNet()) {
							new LoadTask().execute("yorkbbs.user.nearusers");
						} else {
							page--;
							pullToRefreshListView.onPullDownRefreshComplete();
							pullToRefreshListView.onPullUpRefreshComplete();
						}
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				NearBy nearBy = ((NearBy) arg0.getItemAtPosition(arg2));
				Intent intent = new Intent(NearbyActivity.this,
						UserInfoActivity.class);
				intent.putExtra("spaceid", nearBy.getUid());
				// Tapping your own entry opens MineActivity with from=near. Any other user opens
				// UserInfoActivity with that user's uid as spaceid.
				if(nearBy.getUid().equals(ShareProUtils.getUid(NearbyActivity.this))){
					Intent intent2 = new Intent(NearbyActivity.this,
							MineActivity.class);
					intent2.putExtra("from", "near");
					startActivity(intent2);
				}else{
					startActivity(intent);	
				}
				
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.near_back:
			finish();
			break;
		case R.id.near_more:
			showDialog();
			break;
		default:
			break;
		}

	}

	private void showDialog() {
		final NearByDailog dailog = DialogUtil.getInstance().showNearByDialog(
				this);
		dailog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog closes first, then the chosen action runs.
				dailog.dismiss();
				switch (arg0.getId()) {
				case R.id.near_dialog_all:
					// Changing the gender reloads from page 1 through a pull-down refresh.
					gender = 0;
					pullToRefreshListView.doPullRefreshing(true, 500);
					break;
				case R.id.near_dialog_boy:
					gender = 1;

					pullToRefreshListView.doPullRefreshing(true, 500);
					break;
				case R.id.near_dialog_girl:
					gender = 2;
					pullToRefreshListView.doPullRefreshing(true, 500);
					break;
				case R.id.near_dialog_clear:
					// Removes this user's shared location. ClearTask closes the activity if the
					// request succeeds.
					new ClearTask().execute();
					break;
				case R.id.near_dialog_home:
					// Broadcasts the go-to-bbs action and then closes this screen.
					Intent broad = new Intent("com.calsabex.yorkbbs.goto.bbs");
					NearbyActivity.this.sendBroadcast(broad);
					NearbyActivity.this.finish();
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Fetches one page of nearby users for the current coordinates and gender. It returns null on
	 * any failure.
	 */
	public class LoadTask extends AsyncTask<String, Void, ArrayList<NearBy>> {

		@Override
		protected ArrayList<NearBy> doInBackground(String... arg0) {
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(NearbyActivity.this));
			mp.put("count", "20");
			// A refresh always asks for page 1.
			if (isUpdate) {
				mp.put("page", "1");
			} else {
				mp.put("page", page + "");
			}
			mp.put("lasttime", "4");
			// Uses the most recent fix. If no fix has arrived yet, these Doubles are null and are
			// sent as the text "null".
			mp.put("lat", latitude + "");
			mp.put("lng", longitude + "");
			mp.put("gender", gender + "");
			mp.put("lasttime", "4");
			try {
				result = HttpImpl.doPost(arg0[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} finally {
				// After the catch, result is still null, so this block skips parsing and null is
				// returned. A missing "list" field also ends in null.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String listJson = json.getString("list");
						return new Gson().fromJson(listJson,
								new TypeToken<ArrayList<NearBy>>() {
								}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<NearBy> result) {
			super.onPostExecute(result);
			// There are three outcomes: rows came back, the server sent an empty list, or the
			// request failed.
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
				// A page shorter than the 20 asked for ends scroll loading; a full page keeps it
				// on.
				if (result.size() < 20) {
					pullToRefreshListView.setScrollLoadEnabled(false);
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setScrollLoadEnabled(true);
					pullToRefreshListView.setHasMoreData(true);
				}
			} else if (result != null) {
				if (isUpdate) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
				pullToRefreshListView.setScrollLoadEnabled(false);
				pullToRefreshListView.setHasMoreData(false);
			} else {
				// Lowers page after a failed pull-up so the next pull-up retries the same page.
				if (!isUpdate) {
					page--;
				}
				TipsToast.show(NearbyActivity.this, "服务器或网络异常");
			}

			// Runs on every outcome, so the spinners always stop and the last-updated time is
			// stamped.
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.setLastUpdatedLabel(TimeUtils
					.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
		}
	}

	/**
	 * Posts the current coordinates with flag 3 to the modify-location call. It returns the raw
	 * response, or null if encoding fails.
	 */
	public class ClearTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionkey", ShareProUtils.getLoginSession(NearbyActivity.this));
			map.put("lat", latitude + "");
			map.put("lng", longitude + "");
			map.put("flag", "3");
			String result = null;
			try {
				result = HttpImpl.doPost(
						"yorkbbs.users.modify.location", map);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				// Any response containing "success" counts as cleared and closes the activity. A
				// null or empty response shows no toast at all.
				if (result.contains("success")) {
					TipsToast.show(NearbyActivity.this, "清除成功");
					finish();
				} else {
					TipsToast.show(NearbyActivity.this, "清除失败");
				}
			}
		}

	}

	/**
	 * Written by MyLocationListener on each fix and read by both tasks. Both are null until the
	 * first fix arrives.
	 */
	private Double latitude, longitude;

	/***
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// Only the first fix starts the initial load. The flag is cleared after every fix, so
			// later fixes never start another one.
			if (isFirstLoad) {
				pullToRefreshListView.doPullRefreshing(true, 500);
			}
			isFirstLoad = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the location client before the activity is destroyed so that no further fixes
		// reach the listener.
		mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public void nowState(int state) {

	}

	// 判断网络
	protected boolean isNet() {
		boolean isnet;
		if (NetUtil.cheackNet(this)) {
			isnet = true;
		} else {
			TipsToast.show(this, UItools.getStringById(R.string.neterror));
			isnet = false;
		}
		return isnet;
	}
}
