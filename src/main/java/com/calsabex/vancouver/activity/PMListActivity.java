/*
 * Lists the user's private-message threads in a pull-to-refresh view and opens the compose and
 * detail screens. LoadTask posts the list request and then either replaces pmLists (isUpdate true)
 * or appends to it. It turns scroll loading off when a page returns fewer than 20 entries. A
 * pull-down refresh, or a RESULT_OK return from SendPMActivity or PMDetailActivity, reloads page
 * 1. A pull-up advances page and rolls it back on failure. The more menu either broadcasts a jump
 * to the forum and finishes, or runs ResetTask to mark unread threads read, which refreshes the
 * list on success. On back, the unread counts are summed and reported either as an activity result
 * or as a broadcast.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.PMListAdapter;
import com.calsabex.vancouver.bean.PMList;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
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
 * 私信列表
 */
public class PMListActivity extends Activity implements View.OnClickListener, ListViewScrollStateChanged {

	private static final String TAG = "PMListActivity";

	private ImageView back; // 返回
	private ImageView edit; // 写信
	private ImageView more;

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private PMListAdapter adapter;

	/**
	 * Chooses between replacing the list and appending to it. It is set before each LoadTask and
	 * read in both its background and UI steps.
	 */
	private boolean isUpdate = true;

	private ArrayList<PMList> pmLists = new ArrayList<>();

	/** popuwindow **/
	private PopupWindow pwMyPopWindow;
	private ArrayList<Map<String, Object>> popumenu;
	private ListView populistvew;
	/**
	 * strings and imageids are parallel arrays indexed together in initPopumenu. Their positions 0
	 * and 1 match the cases in the popup click handler.
	 */
	private final String[] strings = { "论坛", "全部标记为已读" };
	private int[] imageids = { R.drawable.icon_home,
			R.drawable.icon_msg };
	/**
	 * The last page asked for by a pull-up. A refresh always sends page 1 whatever this holds.
	 */
	private int page = 1;
	private boolean fromMine;
	private int newnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm_list);
		AppGl.getInstance().addActivity(this);
		GoogleAnalyticsUtil.doGoogleAnalytics("私信");
		// Decides in onBackPressed whether the unread total goes back as a result or as a
		// broadcast.
		fromMine = getIntent().getBooleanExtra("from", false);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.pm_list_back);
		back.setOnClickListener(this);
		edit = (ImageView) findViewById(R.id.pm_list_edit);
		edit.setOnClickListener(this);
		more = (ImageView) findViewById(R.id.pm_list_more);
		more.setOnClickListener(this);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pm_list_list);
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setListViewScrollStateCallBack(this);
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new PMListAdapter(this, pmLists);
		listView.setAdapter(adapter);
		initListener();
		// The first list load is started through the pull-to-refresh widget rather than by running
		// LoadTask here directly.
		pullToRefreshListView.doPullRefreshing(true, 500);
	}

	/**
	 * 监听
	 */
	private void initListener() {

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新
				isUpdate = true;
				page = 1;
				// When offline, both completion calls end the widget's refreshing state without
				// making a request.
				if (isNet()) {
					new LoadTask().execute("yorkbbs.users.pm.list");
					listView.invalidate();
				} else {
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate = false;
				// page is raised before the request so that LoadTask sends it. When offline it is
				// lowered again, so the next pull-up asks for the same page: 2 becomes 3 and then
				// 2 again.
				page++;
				if (isNet()) {
					new LoadTask().execute("yorkbbs.users.pm.list");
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
				// Clears the badge and sets the entry's new flag to "0" locally before opening the
				// thread. The total summed on back then excludes this thread even before the list
				// reloads.
				TextView newsding = (TextView) view.findViewById(R.id.pm_list_new);
				newsding.setVisibility(View.GONE);
				pmLists.get(position).setNew("0");
				Intent intent = new Intent(PMListActivity.this, PMDetailActivity.class);
				intent.putExtra("pmid", pmLists.get(position).getPmid());
				intent.putExtra("name", pmLists.get(position).getMsgfrom());
				intent.putExtra("toid", pmLists.get(position).getMsgfromid());
				// Request code 2 makes onActivityResult reload page 1 when the detail screen
				// returns.
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.pm_list_back:
			onBackPressed();
			break;
		case R.id.pm_list_more:
			initPopumenu();
			break;
		case R.id.pm_list_edit:
			intent.setClass(this, SendPMActivity.class);
			// Request code 1 makes onActivityResult show the sent toast and reload page 1, unless
			// the compose screen returns RESULT_CANCELED.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化弹出窗数据
	 */
	private void initPopumenu() {
		popumenu = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < imageids.length; i++) {
			Map<String, Object> listem = new HashMap<String, Object>();
			listem.put("icon", imageids[i]);
			listem.put("name", strings[i]);
			popumenu.add(listem);
		}
		iniPopupWindow();
	}

	/**
	 * 初始化弹出窗口
	 */
	private void iniPopupWindow() {
		View layout = LayoutInflater.from(this).inflate(R.layout.popup_more, null);

		populistvew = (ListView) layout.findViewById(R.id.popup_more_list);

		pwMyPopWindow = new PopupWindow(layout);
		pwMyPopWindow.setFocusable(true);

		populistvew.setAdapter(new SimpleAdapter(this, popumenu, R.layout.popup_more_item, new String[] { "icon",
				"name" }, new int[] { R.id.popup_more_img, R.id.popup_more_text }));
		populistvew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pwMyPopWindow.dismiss();
				switch (position) {
				case 0:
					Intent broad = new Intent("com.calsabex.yorkbbs.goto.bbs");
					sendBroadcast(broad);
					finish();
					break;
				case 1:
					String plids = "";
					// Collects the pmid of every loaded entry whose new count parses above 0, each
					// followed by a comma. getNew must hold an integer string, or parseInt throws.
					// Example: unread ids 12 and 40 give "12,40,", and the substring call below
					// trims this to "12,40".
					for (int i = 0; i < pmLists.size(); i++) {
						if (Integer.parseInt(pmLists.get(i).getNew()) > 0) {
							plids += pmLists.get(i).getPmid() + ",";
						}
					}
					// With nothing unread, no reset request is made.
					if (!TextUtils.isEmpty(plids)) {
						new ResetTask().execute(plids.substring(0, plids.length() - 1));
					}
				default:
					break;
				}
			}
		});
		populistvew.measure(0, 0);
		pwMyPopWindow.setWidth(UItools.dip2px(this, 200));
		// The height is the list's measured height plus 50, times the item count: a measured 100
		// with 2 items gives 300 px.
		pwMyPopWindow.setHeight((populistvew.getMeasuredHeight() + 50) * popumenu.size());
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
		pwMyPopWindow.setOutsideTouchable(true);
		pwMyPopWindow.showAsDropDown(more);
	}

	/**
	 * 发送或查看私信返回后刷新列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled return leaves the list as it is.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 1:
			TipsToast.show(this, "发送成功");
			isUpdate = true;
			page = 1;
			new LoadTask().execute("yorkbbs.users.pm.list");
			break;
		case 2:
			isUpdate = true;
			page = 1;
			new LoadTask().execute("yorkbbs.users.pm.list");
			break;
		default:
			break;
		}
	}

	/**
	 * 重置私信已读数据
	 * 
	 */
	public class ResetTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(PMListActivity.this));
			mp.put("plids", params[0]);
			try {
				result = HttpImpl.doPost("yorkbbs.user.pm.reset", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if(result != null && result.contains("success")){
				pullToRefreshListView.doPullRefreshing(true, 500);
			}
		}
	}

	/**
	 * 加载任务
	 * 
	 */
	public class LoadTask extends AsyncTask<String, Void, ArrayList<PMList>> {

		protected ArrayList<PMList> doInBackground(String... params) {
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(PMListActivity.this));
			mp.put("count", "20");
			mp.put("folder", "0");
			mp.put("inttype", "0");
			if (isUpdate) {
				mp.put("page", "1");
			} else {
				mp.put("page", page + "");
			}
			try {
				result = HttpImpl.doPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (!TextUtils.isEmpty(result)) {
					JSONObject object = null;
					try {
						object = new JSONObject(result);
						String list = object.getString("list");
						// This local variable shadows the field. The field itself changes only in
						// onPostExecute, on the UI thread.
						ArrayList<PMList> pmLists = new Gson().fromJson(list,
								new TypeToken<ArrayList<PMList>>() {
								}.getType());
						return pmLists;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		protected void onPostExecute(ArrayList<PMList> result) {
			super.onPostExecute(result);
			// An empty page is handled like a failure. For a pull-up it rolls page back and shows
			// the error toast.
			if (result != null && result.size() > 0) {
				if (isUpdate) {
					pmLists.clear();
				}

				pmLists.addAll(result);
				adapter.notifyDataSetChanged();

				// Fewer entries than the 20 requested marks the last page. For example, pages of
				// 20, 20 and 7 stop scroll loading after the third, while a full page turns it
				// back on.
				if (result.size() < 20) {
					pullToRefreshListView.setScrollLoadEnabled(false);
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setScrollLoadEnabled(true);
					pullToRefreshListView.setHasMoreData(true);
				}

			} else {
				if (!isUpdate) {
					page--;
				}
				TipsToast.show(PMListActivity.this, "服务器或网络异常");
			}

			// The widget is completed and the last-updated label refreshed on every outcome,
			// success or not.
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System
					.currentTimeMillis()));
			pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());

		}
	}

	@Override
	public void onBackPressed() {
		//发送一个消息通知小红点
		if (fromMine) {
			Intent intent = new Intent();
			// Adds each loaded entry's new count, parsed as an int, to newnum. Counts 2, 0 and 3
			// add 5, and the total is sent as "num".
			for (int i = 0; i < pmLists.size(); i++) {
				newnum += Integer.parseInt(pmLists.get(i).getNew());
			}
			intent.putExtra("num", newnum);
			setResult(RESULT_OK, intent);
		} else {
			Intent intent = new Intent("com.calsabex.yorkbbs.message.newnum");
			for (int i = 0; i < pmLists.size(); i++) {
				newnum += Integer.parseInt(pmLists.get(i).getNew());
			}
			intent.putExtra("num", newnum);
			sendBroadcast(intent);
		}
		finish();
		super.onBackPressed();
	}

	@Override
	public void nowState(int  scrollState) {

	}

	/**
	 * When offline, shows the network-error toast and returns false. Callers then only end the
	 * refresh.
	 */
	protected boolean isNet(){
		if (NetUtil.cheackNet(this)) {
			return true;
		} else {
			TipsToast.show(this, UItools.getStringById(R.string.neterror));
			return false;
		}
	}
}
