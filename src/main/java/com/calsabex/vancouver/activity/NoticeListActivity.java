/*
 * Shows the signed-in user's notices in a pull-to-refresh list, fetched 15 at a time from the
 * "yorkbbs.user.notice" endpoint. Pulling down resets to page 1 and replaces the list. Scrolling
 * to the end increments page and appends. Both paths run LoadTask, which posts the session key,
 * count and page, parses the "list" JSON array with Gson, and merges the rows in onPostExecute.
 * The refresh listener and the task share the isUpdate flag and the page counter. Tapping a notice
 * opens its topic. The "more" button opens a popup for private messages, returning to the forum,
 * or marking every loaded notice as read.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.NoticeListAdapter;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.bean.Notice;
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

public class NoticeListActivity extends Activity implements View.OnClickListener, ListViewScrollStateChanged {
	private static final String TAG = "NoticeListActivity";
	private ImageView back,more;
	private PullToRefreshListView pullToRefreshSwipeListView;
	private ListView listView;
	private NoticeListAdapter adapter;
	/**
	 * true means the next load replaces the list; false means it appends.
	 */
	private boolean isUpdate = true;
	/**
	 * The adapter holds this same instance, so it is changed in place and then
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<Notice> list = new ArrayList<Notice>();
	/**
	 * The 1-based page of the latest append request. It is rolled back when that request cannot
	 * run or fails.
	 */
	private int page = 1;
	private String topicid;
	private ListView populistvew;
	private PopupWindow pwMyPopWindow;
	private ArrayList<Map<String, Object>> popumenu;
	/**
	 * strings and imageids are parallel arrays. Index i pairs an icon with a label, and the order
	 * matches cases 0, 1 and 2 in the popup click handler.
	 */
	private final String[] strings ={"私信","论坛","全部标记为已读"};
	private int[] imageids ={R.drawable.icon_msg,R.drawable.icon_home,R.drawable.all_record};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);
		AppGl.getInstance().addActivity(this);
		initView();
	}

	private void initView(){
		back = (ImageView) findViewById(R.id.notice_list_back);
		back.setOnClickListener(this);
		more = (ImageView) findViewById(R.id.notice_list_more);
		more.setOnClickListener(this);
		pullToRefreshSwipeListView = (PullToRefreshListView) findViewById(R.id.notice_list_list);
		// Pull-down refresh is on and the pull-up gesture is off. The next page loads when the
		// list is scrolled to its end.
		pullToRefreshSwipeListView.setPullRefreshEnabled(true);
		pullToRefreshSwipeListView.setPullLoadEnabled(false);
		pullToRefreshSwipeListView.setScrollLoadEnabled(true);
		pullToRefreshSwipeListView.setListViewScrollStateCallBack(this);
		listView = pullToRefreshSwipeListView.getRefreshableView();
		adapter = new NoticeListAdapter(this, list);
		listView.setAdapter(adapter);
		initListener();
		// Starts a refresh after 500 ms so the first fetch goes through onPullDownToRefresh.
		pullToRefreshSwipeListView.doPullRefreshing(true, 500);
	}

	private void initListener(){
		pullToRefreshSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate =true;
				page = 1;
				if(isNet()){
					new LoadTask().execute("yorkbbs.user.notice");
					listView.invalidate();
				}else{
					// When offline, isNet has already shown a toast. Both complete calls stop
					// whichever indicator is showing.
					pullToRefreshSwipeListView.onPullDownRefreshComplete();
					pullToRefreshSwipeListView.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate =false;
				// The page is increased before the request. If the device is offline it is lowered
				// again, so 2 becomes 3 and then 2, and the next scroll asks for page 3 again.
				page++;
				if(isNet()){
					new LoadTask().execute("yorkbbs.user.notice");
				}else{
					page--;
					pullToRefreshSwipeListView.onPullDownRefreshComplete();
					pullToRefreshSwipeListView.onPullUpRefreshComplete();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Notice t = list.get(position);
				// Stores the notice's ntid in AppGl before the topic screen opens.
				AppGl.getInstance().setDraftid(t.getNtid());
				Intent intent = new Intent(NoticeListActivity.this, TopicDetailActivity.class);
				intent.putExtra("fid",t.getFid());
				intent.putExtra("tid",t.getNtid());
				// A notice carries only fid and tid, so the default forum item fills the forum
				// extra.
				intent.putExtra("forum",new NewForumItem().getDefaultForum());
				startActivity(intent);
			}
		});
	}

	/**
	 * Required by ListViewScrollStateChanged; nothing here reacts to scroll state.
	 */
	@Override
	public void nowState(int scrollState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_list_back:
			onBackPressed();
			break;
		case R.id.notice_list_more:
			initPopumenu();
			break;
		default:
			break;
		}
	}
	//弹窗菜单
	private void initPopumenu(){
		// The menu data, the window and the adapter are rebuilt on every tap of the button.
		popumenu =new ArrayList<>();
		for(int i=0;i<imageids.length;i++){
			Map<String,Object> listem =new HashMap<>();
			// The keys "icon" and "name" must match the from array given to the SimpleAdapter
			// below.
			listem.put("icon",imageids[i]);
			listem.put("name",strings[i]);
			popumenu.add(listem);
		}
		iniPopupWindow();
	}

	private void iniPopupWindow() {
		// 获取自定义布局文件popup_more.xml的视图
		View layout = LayoutInflater.from(this).inflate(R.layout.popup_more, null);
		populistvew = (ListView) layout.findViewById(R.id.popup_more_list);
		pwMyPopWindow = new PopupWindow(layout);
		// A focusable window takes key events. Together with the background and
		// setOutsideTouchable, a touch outside it dismisses it.
		pwMyPopWindow.setFocusable(true);
		populistvew.setAdapter(new SimpleAdapter(this, popumenu,
				R.layout.popup_more_item,new String[]{"icon","name"},
				new int[]{R.id.popup_more_img,R.id.popup_more_text}));
		populistvew.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pwMyPopWindow.dismiss();
				switch (position){
					case 0:
						Intent intent = new Intent(NoticeListActivity.this, PMListActivity.class);
						startActivity(intent);
						break;
					case 1:
						// Sends the app's broadcast action for going to the forum, then closes
						// this screen.
						Intent broad = new Intent("com.calsabex.yorkbbs.goto.bbs");
						sendBroadcast(broad);
						finish();
						break;
					case 2:
						// Marks every loaded notice as read in memory only; no request is sent
						// from here.
						for(int i=0;i<list.size();i++){
							list.get(i).setNisview("1");
						}
						adapter.notifyDataSetChanged();
						break;
				}
			}
		});
		// measure(0,0) uses UNSPECIFIED specs, so getMeasuredHeight gives the list's unconstrained
		// height.
		populistvew.measure(0,0);
		pwMyPopWindow.setWidth(UItools.dip2px(this, 200)); // 设置窗口的宽
		// With three entries, a measured height of 120 px gives (120+50)*3 = 510 px.
		pwMyPopWindow.setHeight((populistvew.getMeasuredHeight()+50) * popumenu.size()); // 设置窗口的高
		pwMyPopWindow.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.popup_bg)); // 设置背景
		pwMyPopWindow.setOutsideTouchable(true);
		pwMyPopWindow.showAsDropDown(more); // 设置窗口显示的位置
	}

	/**
	 * Returns true when NetUtil reports a connection; otherwise it shows the network-error toast
	 * and returns false.
	 */
	protected boolean isNet() {
		if (NetUtil.cheackNet(this)) {
			return true;
		} else {
			TipsToast.show(this, UItools.getStringById(R.string.neterror));
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Returns RESULT_OK with an empty Intent to the caller.
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	public class LoadTask extends AsyncTask<String, Void, ArrayList<Notice>> {

		@Override
		protected ArrayList<Notice> doInBackground(String... params) {
			Map<String, String> mp = new HashMap<>();
			mp.put("sessionkey",ShareProUtils.getLoginSession(NoticeListActivity.this));
			mp.put("count","15");
			// A refresh always asks for page 1, whatever page holds.
			if(isUpdate){
				mp.put("page", "1");
			}else{
				mp.put("page",""+page);
			}
			if(topicid!=null&&topicid.length()>0){
				mp.put("topicid", topicid);
			}
			String result = null;
			try {
				// params[0] is the API method name passed to execute.
				result = HttpImpl.doPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}finally{
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject json = new JSONObject(result);
						String ss = json.getString("list");
						Gson gson =new Gson();
						ArrayList<Notice> list  = gson.fromJson(ss,
								new TypeToken<ArrayList<Notice>>(){}.getType());
						return list;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// null means the request failed, the body was empty, or the JSON could not be read.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Notice> result) {
			super.onPostExecute(result);

			if(result != null && result.size() > 0){
				if(isUpdate){
					list.clear();
				}
				list.addAll(result);
				adapter.notifyDataSetChanged();
				// A short page marks the end. For example, with pages of 15 then 7, scroll loading
				// is disabled after the second page.
				if(result.size()<15){
					pullToRefreshSwipeListView.setScrollLoadEnabled(false);
					pullToRefreshSwipeListView.setHasMoreData(false);
				}else{
					pullToRefreshSwipeListView.setScrollLoadEnabled(true);
					pullToRefreshSwipeListView.setHasMoreData(true);
				}
			}else{
				// Both null and empty results show this error. A failed append also lowers page so
				// that the same page is retried.
				TipsToast.show(NoticeListActivity.this, "服务器或网络异常");
				if(!isUpdate){
					page--;
				}
			}
			// Whatever the outcome, both indicators stop and the last-updated label and time are
			// set to now.
			pullToRefreshSwipeListView.onPullDownRefreshComplete();
			pullToRefreshSwipeListView.onPullUpRefreshComplete();
			pullToRefreshSwipeListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshSwipeListView.setLastUpdateTime(System.currentTimeMillis());
		}
	}
}
