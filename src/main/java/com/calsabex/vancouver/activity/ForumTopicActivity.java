/*
 * Shows the topic list of one forum section, passed in as the "forum" extra, fetched 30 at a time
 * from a remote API in one of three sort orders, with pull-to-refresh and load-on-scroll. onCreate
 * wires the views, fills the header and favourite icon, and asks the list to refresh. Each
 * refresh, sort change or scroll to the bottom starts a LoadTask, which posts the request off the
 * main thread and then replaces or extends the shared list shown by the adapter, as the isUpdate
 * and hasMoreData flags direct. Favouriting is stored locally for guests and posted to the server
 * for logged-in users. Going back broadcasts the section and its favourite state, and a refresh
 * broadcast reloads the list.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.BBSHotAdapter;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.bean.Topic;
import com.calsabex.vancouver.db.ForumDBAction;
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
 * 单个版面界面
 *
 */
public class ForumTopicActivity extends Activity implements ListViewScrollStateChanged, RadioGroup.OnCheckedChangeListener,
		View.OnClickListener{
	private ForumDBAction dbAction;
	private RelativeLayout strickLayout;
	private RadioGroup rg;
	private TextView mTitle;
	private ImageView ivBack;
	private ImageView ivFav;
	private ImageView ivSend;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	/**
	 * Backing data for the adapter; its size also sets the next page number when loading more.
	 */
	private ArrayList<Topic> list = new ArrayList<>();
	private BBSHotAdapter adapter;
	/**
	 * True makes the next LoadTask fetch page 1 and replace the list; false makes it fetch the
	 * following page and append it. Callers set it before starting the task, which reads it both
	 * in the background and when it finishes.
	 */
	private boolean isUpdate= true;
	/**
	 * Cleared once the server reports the last page; it stops further appends and tells the list
	 * view to stop scroll loading.
	 */
	private boolean hasMoreData = true;
	
	/** 最新回复 **/
	private final String ORDER1 = "1";
	/** 最新发表 **/
	private final String ORDER2 = "2";
	/** 精华**/
	private final String ORDER3 = "3";
	
	/**
	 * Sent as the "order" request parameter; changed only by the radio group.
	 */
	private String order = ORDER1;
	
	private NewForumItem newForumItem;
	/**
	 * Time of the last finished load, 0 until one finishes; onResume uses it to decide whether the
	 * list is stale.
	 */
	private long lastTime;
	
	/**
	 * Reloads through the list's own refresh when the refresh action arrives; registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.calsabex.yorkbbs.topic.refresh")){
				mPullRefreshListView.doPullRefreshing(true, 500);
			}
		}
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_topic);
		AppGl.getInstance().addActivity(this);
		dbAction = ForumDBAction.getInstance(this);
		registerBoradcastReceiver();
		// Every later step dereferences this item, so the extra must be present.
		newForumItem = (NewForumItem) getIntent().getSerializableExtra("forum");
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		strickLayout = (RelativeLayout) findViewById(R.id.strickLayout);
		rg = (RadioGroup) findViewById(R.id.rg);
		mTitle = (TextView) findViewById(R.id.tv_title);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivFav = (ImageView) findViewById(R.id.iv_fav);
		ivSend = (ImageView) findViewById(R.id.iv_send);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh);
		mPullRefreshListView.setPullRefreshEnabled(true);
		// The pull-up gesture is off, but scroll loading is on, so reaching the bottom is what
		// calls onPullUpToRefresh.
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);
		mPullRefreshListView.setListViewScrollStateCallBack(this);

		listView = mPullRefreshListView.getRefreshableView();
	}

	private void initData() {
		mTitle.setText(newForumItem.getName());
		if(1 ==  newForumItem.getIsfav()){
			ivFav.setImageResource(R.drawable.plate_save_full);
			// The tag holds the favourite state as an Integer; onClick and onBackPressed cast it,
			// so both branches must set it.
			ivFav.setTag(1);
		}else{
			ivFav.setImageResource(R.drawable.plate_save_null);
			ivFav.setTag(0);
		}
		// Defaults to true, so the icon shows unless a caller passes false.
		boolean isfav = getIntent().getBooleanExtra("isfav",true);
		if(isfav){
			ivFav.setVisibility(View.VISIBLE);
		}else{
			ivFav.setVisibility(View.GONE);
		}
	}

	private void initEvent() {
		mTitle.setOnClickListener(this);
		rg.setOnCheckedChangeListener(this);
		ivBack.setOnClickListener(this);
		ivFav.setOnClickListener(this);
		ivSend.setOnClickListener(this);
		
		// The first load only starts if the network check passes; otherwise the check's toast is
		// shown and the list stays empty.
		if (isNet()) {
			mPullRefreshListView.doPullRefreshing(true, 500);
		}
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts paging: page 1, replace the list, allow more pages
				// again.
				isUpdate = true;
				hasMoreData = true;
				if (isNet()) {
					new LoadTask().execute(order);
				} else {
					// Both completion calls are made so that whichever indicator is showing stops.
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
				}
			}
			
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// hasMoreData is left as it is, so after the last page further scroll loads fetch
				// but append nothing.
				isUpdate = false;
				if (isNet()) {
					new LoadTask().execute(order);
				} else {
					mPullRefreshListView.onPullDownRefreshComplete();
					mPullRefreshListView.onPullUpRefreshComplete();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The stored record for this section is looked up on each click and passed on with
				// the topic ids.
				NewForumItem nf = dbAction.searchOneForum(newForumItem.getFid());
				Topic t = (Topic)parent.getItemAtPosition(position);
				AppGl.getInstance().setDraftid(t.getTid());
				Intent intent = new Intent(ForumTopicActivity.this, TopicDetailActivity.class);
				intent.putExtra("tid", t.getTid());
				intent.putExtra("fid", newForumItem.getFid());
				intent.putExtra("forum",nf);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			
		});
	}


	@Override
	public void nowState(int scrollState) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_title:
			Intent intent = new Intent(ForumTopicActivity.this, ForumActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.iv_fav:
			// A tag of 1 means already favourited, so no second request or local insert is made.
			int tag = (Integer) ivFav.getTag();
			if(1 == tag){
				TipsToast.show(this, "你已收藏过该版块");
				return;
			}
			GoogleAnalyticsUtil.doGoogleActionAnalytics("版块收藏");
			doFavYes();
			break;
		case R.id.iv_send:
			AppGl.getInstance().setDraftForumItem(newForumItem);
			Intent sendtopicIntent = new Intent(ForumTopicActivity.this, SendTopicActivity.class);
			sendtopicIntent.putExtra("forum", newForumItem);
			startActivity(sendtopicIntent);
			break;
		default:
			break;
		}
	}

	private void doFavYes() {
		String uid = ShareProUtils.getUid(this);
		// With no uid, the favourite is stored only in the local database under the uid "-1".
		if(TextUtils.isEmpty(uid)){
			int result = dbAction.addOneUserForum("-1",newForumItem);
			if (1 == result) {
				ivFav.setImageResource(R.drawable.plate_save_full);
				ivFav.setTag(1);
				TipsToast.show(this, "收藏成功");
			}
		}else{
			if (NetUtil.cheackNet(this)) {
				// The icon is set to favourited before the server replies; AddForumTask resets it
				// if the reply reports an error.
				ivFav.setImageResource(R.drawable.plate_save_full);
				ivFav.setTag(1);
				new AddForumTask().execute();
			} else {
				TipsToast.show(this, UItools.getStringById(R.string.neterror));
			}
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each option resets paging and loads page 1 in its order, e.g. picking essence sends
		// order "3".
		switch (checkedId) {
		case R.id.rb_new_reply:
			isUpdate = true;
			hasMoreData = true;
			order = ORDER1;
			if (isNet()) {
				new LoadTask().execute(order);
			}
			break;
		case R.id.rb_new_theme:
			isUpdate = true;
			hasMoreData = true;
			order = ORDER2;
			if (isNet()) {
				new LoadTask().execute(order);
			}
			break;
		case R.id.rb_essence:
			isUpdate = true;
			hasMoreData = true;
			order = ORDER3;
			if (isNet()) {
				new LoadTask().execute(order);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent("com.calsabex.yorkbbs.topic.forum");
		intent.putExtra("forum", newForumItem);//非默认版面时附带收藏状态
		// The default forum's broadcast carries no "action" extra; for any other forum, 1 or 0
		// reports the favourite state.
		if(!newForumItem.getFid().equals(new NewForumItem().getDefaultForum().getFid())){
			if ((Integer)ivFav.getTag() == 1){
				intent.putExtra("action",1);
			}else{
				intent.putExtra("action",0);
			}
		}
		sendBroadcast(intent);
		super.onBackPressed();
	}
	
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.calsabex.yorkbbs.topic.refresh");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Besides returning the state, a failed check shows the network error toast, so each caller
	 * gets that feedback.
	 */
	protected boolean isNet() {
		if (!NetUtil.cheackNet(this)) {
			TipsToast.show(this, UItools.getStringById(R.string.neterror));
			return false;
		}
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes when the relative-time string for lastTime is longer than two characters and
		// its first character, read as a number, is above 5.
		if (isNet() && TimeUtils.calculateFromNowStr(lastTime).length() > 2
				&& Integer.parseInt(TimeUtils.calculateFromNowStr(lastTime).substring(0, 1)) > 5) {
			mPullRefreshListView.doPullRefreshing(true, 500);
		}
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; the database is also closed here.
		unregisterReceiver(mBroadcastReceiver);
		dbAction.closeDb();
		super.onDestroy();
	}
	
	/**
	 * Builds the page request from isUpdate, list and order, parses the reply in the background,
	 * and merges it into list on the main thread.
	 */
	public class LoadTask extends AsyncTask<String,Void,Void>{
		private ArrayList<Topic> loaded;
		private boolean lastPage;
		
		@Override
		protected Void doInBackground(String... params) {
			 {	
				 Map<String, String> mp = new HashMap<String, String>();
				 	mp.put("forumid", newForumItem.getFid());
					if (isUpdate) {
						mp.put("page", "1");
					} else {
						// Page after the current rows, e.g. 60 rows gives 60 / 30 + 1 = 3; 45 rows
						// gives 2 by integer division.
						mp.put("page", String.valueOf(list.size() / 30 +1));
					}
					mp.put("count", "30");
					mp.put("forumpassword", "");
					mp.put("order", params[0]);
					String result = null;
					try {
						// If encoding fails, result stays null, the finally block parses nothing,
						// and loaded stays null.
						result =HttpImpl.doPost("yorkbbs.topic.showtopicbyforumid", mp);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} finally{
						// 从JSON中解析出列表信息
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String listJson = jsonObject.getString("list");
								int pagerindex = jsonObject.getInt("pageindex");
								int pagecount = jsonObject.getInt("pagecount");
								ArrayList<Topic> listRecods = new Gson().fromJson(listJson,
										new TypeToken<ArrayList<Topic>>(){}.getType());
								loaded = listRecods;
								// E.g. pageindex 3 with pagecount 3 marks the last page.
								lastPage = pagerindex == pagecount;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// When nothing was parsed the list is left unchanged, but the refresh indicators and
			// update time below are still reset.
			if (loaded != null) {
				if (isUpdate) {
					list.clear();
					list.addAll(loaded);
				} else {
					// Once the last page has been seen, further pages are discarded.
					if(hasMoreData){
						list.addAll(loaded);
					}
				}
				if(lastPage){
					hasMoreData = false;
				}
			}
			// The adapter is created on the first completed load and keeps the same list object,
			// so later loads only notify it.
			if (adapter == null) {
				adapter = new BBSHotAdapter(ForumTopicActivity.this, list);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			mPullRefreshListView.onPullDownRefreshComplete();
			mPullRefreshListView.onPullUpRefreshComplete();
			mPullRefreshListView.setHasMoreData(hasMoreData);
			mPullRefreshListView.setLastUpdatedLabel(TimeUtils
					.calculateFromNowStr(System.currentTimeMillis()));
			// Recorded for the staleness check in onResume.
			lastTime = System.currentTimeMillis();
			mPullRefreshListView.setLastUpdateTime(System
					.currentTimeMillis());
			super.onPostExecute(result);
		}
		
	}
	
	
	/**
	 * Posts the favourite for the logged-in user and, on success, also stores it in the local
	 * database.
	 */
	private class AddForumTask extends AsyncTask<Void,Void,String>{

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> parasMap = new HashMap<String, String>();
			parasMap.put("uid", ShareProUtils.getUid(ForumTopicActivity.this));
			parasMap.put("fid", newForumItem.getFid());
			parasMap.put("fname", newForumItem.getFname());
			String result = null;
			try {
				result = HttpImpl.doPost("yorkbbs.forum.addforum", parasMap);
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
					String rs = jsonObject.getString("result");
					if("success".equals(rs)){
						String msg = jsonObject.getString("success_msg");
						// The local insert must return 1 before the success message is shown and
						// the icon confirmed.
						int dr = dbAction.addOneUserForum(ShareProUtils.getUid(ForumTopicActivity.this),newForumItem);
						if (1 == dr) {
							TipsToast.show(ForumTopicActivity.this, msg);
							ivFav.setImageResource(R.drawable.plate_save_full);
							ivFav.setTag(1);
						}
					}else{
						String msg = jsonObject.getString("error_msg");
						TipsToast.show(ForumTopicActivity.this, msg);
						// Reverts the icon and tag that doFavYes set before the request.
						ivFav.setImageResource(R.drawable.plate_save_null);
						ivFav.setTag(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
		
	}
	

}
