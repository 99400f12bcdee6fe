/*
 * Shows a paged list of users for one account, switching between two list kinds (type "1" and "2")
 * with two radio buttons, and opens a user's profile on tap or a small popup menu from the more
 * icon. A pull-down resets to page 1 and scrolling to the end advances the page; both start a
 * LoadTask that posts the shared fields page, type and tuid. On the UI thread the task either
 * replaces or appends to the list the adapter shows. isUpdate tells the task which of the two
 * cases it serves, so it is set before each task starts. A page of fewer than 20 rows, or an empty
 * one, turns scroll loading off.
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
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.FansListAdapter;
import com.calsabex.vancouver.bean.Fans;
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

/**
 * 粉丝，关注列表
 * 
 */
public class FansListActivity extends Activity implements
		View.OnClickListener, ListViewScrollStateChanged {
	private static final String TAG = "FansListActivity";
	private ImageView back, more;
	private RadioButton attention, fans;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private FansListAdapter adapter;
	/**
	 * True while the next load should replace the list starting from page 1, and false for
	 * appending a next page; LoadTask reads it in both doInBackground and onPostExecute.
	 */
	private boolean isUpdate = true;
	/**
	 * Last page requested. It is incremented before a load-more request and rolled back when that
	 * request cannot start or comes back null.
	 */
	private int page = 1; // 页码
	/**
	 * Sent as the "type" field; the attention button sets "1" and the fans button sets "2".
	 */
	private String type = "1"; // 关注：1，粉丝：2
	/**
	 * Backing list handed to the adapter once; it is cleared and refilled in place so the same
	 * instance stays bound.
	 */
	private ArrayList<Fans> list = new ArrayList<Fans>();
	// 用户id
	private String tuid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_list);
		AppGl.getInstance().addActivity(this);
		// A missing or empty extra falls back to "0", so the request always carries a tuid value.
		tuid = getIntent().getStringExtra("tuid");
		if (TextUtils.isEmpty(tuid)) {
			tuid = "0";
		}
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.fans_list_back);
		back.setOnClickListener(this);
		more = (ImageView) findViewById(R.id.fans_list_more);
		more.setOnClickListener(this);
		attention = (RadioButton) findViewById(R.id.fans_list_attention);
		attention.setOnClickListener(this);
		fans = (RadioButton) findViewById(R.id.fans_list_fans);
		fans.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.fans_list_list);
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		// Pull-up loading is off but scroll loading is on, so reaching the bottom fires
		// onPullUpToRefresh; LoadTask turns it off when a page comes back short.
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setListViewScrollStateCallBack(this);
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new FansListAdapter(FansListActivity.this, list);
		listView.setAdapter(adapter);
		//设置listview监听
		initListener() ;
		// Starts the first load through the pull-down path, which is why initListener must run
		// first: this refresh needs a listener to call.
		pullToRefreshListView.doPullRefreshing(true, 500);
		
	}

	/**
	 * 初始化listview监听
	 */
	private void initListener() {
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Refreshes always reset to the first page; LoadTask also sends "1" for any
				// refresh, whatever page holds.
				isUpdate = true ;
				page = 1;
				if (isNet()) {
					new LoadTask().execute("yorkbbs.user.attention");
					listView.invalidate();
				} else {
					// With no network, both indicators are closed so the list does not stay in a
					// loading state.
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}
				
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isUpdate = false; 
				// Advanced before the task reads it; for example, after pages 1 and 2 have loaded,
				// page becomes 3 and "3" is sent.
				page++ ;
				if (isNet()) {
					new LoadTask().execute("yorkbbs.user.attention");
				} else {
					// No request was made, so the advance is undone and the next attempt asks for
					// the same page again.
					page--;
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					Fans t = (Fans) parent.getItemAtPosition(position);
					Intent intent = new Intent(FansListActivity.this, UserInfoActivity.class);
					intent.putExtra("spaceid", t.getUid());
					// A uid of "-1" shows a toast instead of opening the profile; the intent is
					// built either way but is only started for other uids.
					if (t.getUid().equals("-1")) {
						TipsToast.show(FansListActivity.this, "该用户已被删除");
					} else {
						startActivity(intent);
					}
					
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		// Both tab buttons set isUpdate and the type, swap the red and white text colours, and
		// trigger a pull-down refresh, which also resets page to 1.
		switch (arg0.getId()) {
		case R.id.fans_list_back:
			finish();
			break;
		case R.id.fans_list_attention:
			isUpdate = true;
			type = "1";
			fans.setTextColor(getResources().getColor(R.color.red));
			attention.setTextColor(getResources().getColor(R.color.white));
			pullToRefreshListView.doPullRefreshing(true, 500);
			break;
		case R.id.fans_list_fans:
			isUpdate = true;
			type = "2";
			attention.setTextColor(getResources().getColor(R.color.red));
			fans.setTextColor(getResources().getColor(R.color.white));
			pullToRefreshListView.doPullRefreshing(true, 500);
			break;
		case R.id.fans_list_more:
			initPopumenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Popup state is rebuilt on every tap of the more icon.
	 */
	private ListView populistvew;
	private PopupWindow pwMyPopWindow;
	private ArrayList<Map<String, Object>> popumenu;

	/**
	 * 初始化弹出窗口
	 */
	private void initPopumenu() {
		// Pairs each icon with its label by index, so strings and imageids must stay the same
		// length; the keys "icon" and "name" match the from-array in iniPopupWindow.
		popumenu = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < imageids.length; i++) {
			Map<String, Object> listem = new HashMap<String, Object>();
			listem.put("icon", imageids[i]);
			listem.put("name", strings[i]);
			popumenu.add(listem);
		}
		iniPopupWindow();
	}

	private final String[] strings = { "消息", "论坛" };
	private int[] imageids = { R.drawable.icon_msg, R.drawable.icon_home };

	/**
	 * 初始化popupwindow
	 */
	private void iniPopupWindow() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(FansListActivity.this);
		View layout = mLayoutInflater.inflate(R.layout.popup_more, null);
		populistvew = (ListView) layout.findViewById(R.id.popup_more_list);
		pwMyPopWindow = new PopupWindow(layout);
		pwMyPopWindow.setFocusable(true);
		java.lang.String[] form = { "icon", "name" };
		int[] to = { R.id.popup_more_img, R.id.popup_more_text };
		SimpleAdapter adapter = new SimpleAdapter(FansListActivity.this,
				popumenu, R.layout.popup_more_item, form, to);
		populistvew.setAdapter(adapter);
		populistvew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				pwMyPopWindow.dismiss();
				// Position 0 opens PMListActivity; position 1 sends the broadcast action and then
				// finishes this activity.
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(FansListActivity.this, PMListActivity.class);
					startActivity(intent);
					break;
				case 1:
					Intent broad = new Intent("com.calsabex.yorkbbs.goto.bbs");
					sendBroadcast(broad);
					// 关闭该activity
					finish();
					break;
				default:
					break;
				}
			}
		});

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED gives the list a natural height before the window is shown,
		// which the height calculation below needs.
		populistvew.measure(w, h);
		pwMyPopWindow.setWidth(UItools.dip2px(FansListActivity.this, 200));
		// Height is (measured height + 50 px) times the item count; for example, a measured height
		// of 60 with two items gives 220 px.
		pwMyPopWindow.setHeight((populistvew.getMeasuredHeight() + 50) * popumenu.size());
		// A background drawable is set together with outside-touchable so that a tap outside the
		// popup closes it.
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_bg));
		pwMyPopWindow.setOutsideTouchable(true);
		pwMyPopWindow.showAsDropDown(more);

	}

	/**
	 * 自定义Listview异步加载数据
	 * 
	 * 
	 */
	public class LoadTask extends AsyncTask<String, Void, ArrayList<Fans>> {
		@Override
		protected ArrayList<Fans> doInBackground(String... params) {
			// Stays null when the post fails, the result is empty, or the JSON lacks "list";
			// onPostExecute treats null as a server or network error, which is different from an
			// empty list.
			ArrayList<Fans> list = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(FansListActivity.this));
			// Page size is 20; onPostExecute compares against the same number to detect the last
			// page.
			mp.put("count", "20");
			// Refreshes always request page 1, independent of the page field.
			if (isUpdate) {
				mp.put("page", "1");
			} else {
				mp.put("page", page + "");
			}
			mp.put("do", "attentionlist");
			mp.put("type", type);
			mp.put("tuid", tuid);
			String result = null;
			try {
				// params[0] is the method name passed in by the refresh listener.
				result = HttpImpl.doPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = null;
			} finally {
				// Parsing runs in finally, so it follows a successful post; after the caught
				// exception, result is null and parsing is skipped.
				if (!TextUtils.isEmpty(result)) {
					try {
						// Expects a JSON object holding a "list" array; a missing key throws
						// JSONException, which leaves list null.
						JSONObject obj = new JSONObject(result);
						// 获取list的json字符串
						String listJson = obj.getString("list");
						// 将json字符串转换为对应的list
						list = new Gson().fromJson(listJson,
								new TypeToken<ArrayList<Fans>>() {
								}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return list;
		}

		// 返回的结果在doInBackground之后执行
		@Override
		protected void onPostExecute(ArrayList<Fans> result) {
			super.onPostExecute(result);
			// Three outcomes are handled: a non-empty page, an empty page, and null for a failure.
			if (result != null && result.size() > 0) {
				if (isUpdate) {
					// A refresh clears the list before adding, so the first page replaces the old
					// rows instead of adding to them.
					list.clear();
					listView.setSelection(0);
				}
				list.addAll(result);
				adapter.notifyDataSetChanged();
				if (isUpdate) {
					listView.setSelection(0);
				}
				// 判断是否已经取完所有数据，当后台返回数据少于20条时，说明已经全部取完
				if (result.size() < 20) {
					pullToRefreshListView.setScrollLoadEnabled(false);
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setScrollLoadEnabled(true);
					pullToRefreshListView.setHasMoreData(true);
				}
			} else if (result != null) {
				// For an empty page, a refresh clears any stale rows; in either case there is no
				// more data.
				if (isUpdate) {
					list.clear();
					adapter.notifyDataSetChanged();
				}
				pullToRefreshListView.setScrollLoadEnabled(false);
				pullToRefreshListView.setHasMoreData(false);
			} else {
				// A failed load-more rolls page back so the same page is retried next time.
				if (!isUpdate) {
					page--;
				}
				TipsToast.show(FansListActivity.this, "服务器或网络异常");
			}
			// Whatever the outcome, both indicators are ended and the label is stamped with the
			// current time.
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.setLastUpdatedLabel(TimeUtils
					.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
		}
	}
	
	/**
	 * listview滑动监听接口实现
	 */
	@Override
	public void nowState(int scrollState) {
		
	}
	
	/**
	 * 判断网络是否可用
	 * 
	 * @return
	 */
	protected boolean isNet() {
		// Shows the network-error toast when offline, so callers only need to close their
		// indicators.
		if (NetUtil.cheackNet(FansListActivity.this)) {
			return true;
		} else {
			TipsToast.show(FansListActivity.this,
					UItools.getStringById(R.string.neterror));
			return false;
		}
	} 
}
