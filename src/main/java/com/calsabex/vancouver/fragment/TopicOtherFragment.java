/*
 * Shows the topics of one forum, whose id arrives in the fragment arguments, as a paged
 * pull-to-refresh list sorted by the order picked in a radio group, and opens TopicDetailActivity
 * for a tapped topic. onViewCreated looks up the forum through ForumDBAction, registers a
 * broadcast receiver, builds the views and starts the first refresh; onDestroyView unregisters the
 * receiver. Every fetch runs through LoadTask, which reads the shared isUpdate, hasMoreData,
 * order, fid and list fields to pick the page and then replaces or appends rows. A pull-down, a
 * tab change and a refresh broadcast all restart from page one.
 */
package com.calsabex.vancouver.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseFragment;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.activity.TopicDetailActivity;
import com.calsabex.vancouver.adapter.BBSHotAdapter;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.bean.Topic;
import com.calsabex.vancouver.db.ForumDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.util.UItools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论版二级页面实现
 */
public class TopicOtherFragment extends BaseFragment implements
		ListViewScrollStateChanged, RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {
	private RadioGroup rg;
	private RelativeLayout strickLayout;

	private Activity activity;

	/** 数据源 */
	private ArrayList<Topic> list = new ArrayList<Topic>();
	/** 下拉刷新ListView */
	private PullToRefreshListView mPullRefreshListView;
	/** 主ListView */
	private ListView listView;
	private BBSHotAdapter adapter;

	/**
	 * Obtained in onViewCreated before initView, which queries it for the forum name sent to
	 * analytics.
	 */
	private ForumDBAction dbAction;

	/** 是否刷新标识 */
	private boolean isUpdate = true;

	/**
	 * Cleared when a reply reports its last page, and set back to true by a pull-down or tab
	 * change; while it is false, a pull-up still sends a request but its rows are dropped.
	 */
	private boolean hasMoreData = true;

	/** 最后一次刷新时间,用于控制用户两次手势自动刷新 */
	private long lastTime;
	// 1-按回复时间排序 2-按发布时间排序 3-只看精华帖
	private final String ORDER1 = "1", ORDER2 = "2", ORDER3 = "3";
	/**
	 * Sort code sent as the order parameter; it starts as ORDER1.
	 */
	private String order = ORDER1;

	/**
	 * Read from the arguments in initView; sent as forumid on every request and as the fid extra
	 * when a topic opens.
	 */
	private String fid = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * The id travels in the arguments Bundle, so it survives the system recreating the fragment.
	 */
	public static TopicOtherFragment newInstance(String fid) {

		TopicOtherFragment fragment = new TopicOtherFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fid", fid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_other_topic, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// dbAction must be set and the receiver registered before initView and initEvent, since
		// initView queries the forum and initEvent may start a refresh.
		dbAction = ForumDBAction.getInstance(activity);
		registerBoradcastReceiver();
		initView(view);
		initEvent();
	}

	private void initView(View view) {
		// Expects creation through newInstance, which supplies the fid argument.
		fid = this.getArguments().getString("fid");
		NewForumItem newForumItem = dbAction.searchOneForum(fid);
		// A forum missing from the local database only skips the analytics call.
		if(newForumItem!=null){
			GoogleAnalyticsUtil.doGoogleAnalytics(newForumItem.getName());
		}
		strickLayout = (RelativeLayout) view.findViewById(R.id.strickLayout);
		rg = (RadioGroup) view.findViewById(R.id.rg);

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pulltorefresh);
		mPullRefreshListView.setPullRefreshEnabled(true);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);
		mPullRefreshListView.setListViewScrollStateCallBack(this);
		listView = mPullRefreshListView.getRefreshableView();
	}

	private void initEvent() {
		// The first load comes from doPullRefreshing, which relies on the listener registered just
		// below.
		if (isNet()) {
			mPullRefreshListView.doPullRefreshing(true, 500);
		}
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					/**
					 * 刷新
					 */
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down restarts from page one and turns paging back on.
						isUpdate = true;
						hasMoreData = true;
						if (isNet()) {
							new LoadTask().execute(order);
						} else {
							mPullRefreshListView
									.onPullDownRefreshComplete();
							mPullRefreshListView.onPullUpRefreshComplete();
						}
					}

					/**
					 * 无刷新，自动刷新
					 */
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// false makes LoadTask compute the next page from the number of rows held.
						isUpdate = false;
						if (isNet()) {
							new LoadTask().execute(order);
						} else {
							mPullRefreshListView
									.onPullDownRefreshComplete();
							mPullRefreshListView.onPullUpRefreshComplete();
						}
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The forum is looked up again on each tap, and the result, which may be null,
				// goes to the detail screen as the forum extra.
				NewForumItem newForumItem = dbAction.searchOneForum(fid);
				Topic t = (Topic) parent.getItemAtPosition(position);
				AppGl.getInstance().setDraftid(t.getTid());
				// 跳转到主题详情界面
				Intent intent = new Intent(activity, TopicDetailActivity.class);
				intent.putExtra("fid", fid);
				intent.putExtra("topic", t);
				intent.putExtra("tid", t.getTid());
				intent.putExtra("image", t.getImageurl());
				intent.putExtra("forum", newForumItem);
				startActivity(intent);

			}
		});
		rg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab resets to page one with hasMoreData true before loading with its order; the old
		// rows are cleared when the reply arrives, not here.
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
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Same auto-refresh rule as the other topic list: the elapsed-time text must be longer
		// than two characters and start with a digit above 5.
		if (isVisibleToUser
				&& TimeUtils.calculateFromNowStr(lastTime).length() > 2
				&& Integer.parseInt(TimeUtils.calculateFromNowStr(lastTime)
						.substring(0, 1)) > 5) {
			mPullRefreshListView.doPullRefreshing(true, 500);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null)
			adapter.notifyDataSetChanged();

		if (ShareProUtils.isLightTheme(activity)) {
			strickLayout.setBackgroundColor(UItools
					.getColorById(R.color.white));
		} else {
			strickLayout.setBackgroundColor(UItools
					.getColorById(R.color.dark_theme_bg));
		}
	}

	@Override
	public void nowState(int scrollState) {

	}

	/**
	 * 网络加载数据
	 */
	public class LoadTask extends AsyncTask<String, Void, Void> {

		/**
		 * Parsed rows wait in this field between doInBackground and onPostExecute, so only the
		 * main thread touches list and the adapter.
		 */
		private ArrayList<Topic> loaded;
		/**
		 * Copy of isUpdate taken when the reply is parsed, telling onPostExecute whether to clear
		 * the list first.
		 */
		private boolean replace;

		@Override
		protected Void doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("forumid", fid);

			if (isUpdate) {
				mp.put("page", "1");
			} else {
				// The next page comes from the rows held at 30 per page: with 60 rows, 60 / 30 + 1
				// asks for page 3; with 45 rows, integer division gives page 2.
				mp.put("page", String.valueOf(list.size() / 30 + 1));
			}
			// This page size must match the divisor used above, or the page number stops lining up
			// with the rows held.
			mp.put("count", "30");
			mp.put("forumpassword", "");
			mp.put("order", params[0]);
			String s = null;
			try {
				// params[0] is the order at execute time.
				s = HttpImpl.doPost("yorkbbs.topic.showtopicbyforumid", mp);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} finally {

				// The reply is parsed in finally and must carry list, pageindex and pagecount; if
				// one is missing a JSONException leaves loaded null, so the rows stay as they are.
				if (!TextUtils.isEmpty(s)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(s);
						String listJson = jsonObject.getString("list");
						int pagerindex = jsonObject.getInt("pageindex");
						int pagecount = jsonObject.getInt("pagecount");

						ArrayList<Topic> listRecods = new Gson().fromJson(
								listJson, new TypeToken<ArrayList<Topic>>() {
								}.getType());
						replace = isUpdate;
						// A pull-up after the last page leaves loaded null, so nothing is
						// appended.
						if (isUpdate || hasMoreData)
							loaded = listRecods;

						// An equal index and count mark the last page; pageindex 4 of pagecount 4
						// turns further loading off.
						if (pagerindex == pagecount) {
							hasMoreData = false;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A first-page load clears and refills the same list instance the adapter holds, which
			// is why notifyDataSetChanged is enough below.
			if (loaded != null) {
				if (replace)
					list.clear();
				list.addAll(loaded);
			}
			// The adapter is built once, by the first task to finish, and reused after that.
			if (adapter == null) {
				adapter = new BBSHotAdapter(activity, list);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

			mPullRefreshListView.onPullDownRefreshComplete();
			mPullRefreshListView.onPullUpRefreshComplete();
			// Passes the paging state to the list view, so bottom loading stops after the last
			// page.
			mPullRefreshListView.setHasMoreData(hasMoreData);
			mPullRefreshListView.setLastUpdatedLabel(TimeUtils
					.calculateFromNowStr(System.currentTimeMillis()));
			lastTime = System.currentTimeMillis();
			mPullRefreshListView.setLastUpdateTime(System.currentTimeMillis());
			super.onPostExecute(result);
		}

	}

	/**
	 * Called by the broadcast receiver; runs a pull-down refresh only when isNet() holds.
	 */
	public void refresh() {
		if (isNet()) {
			mPullRefreshListView.doPullRefreshing(true, 500);
		}
	}

	/**
	 * 注册广播，刷新提醒
	 */
	public void registerBoradcastReceiver() {
		// Registered on the activity in onViewCreated and unregistered in onDestroyView, so each
		// view creation pairs one register with one unregister.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.calsabex.yorkbbs.topic.refresh");
		activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroyView() {
		// Undoes the registration made in onViewCreated before the view goes away.
		activity.unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}

	/**
	 * 注册广播接收话题是否要进行刷新
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the topic refresh action triggers a reload.
			if (action.equals("com.calsabex.yorkbbs.topic.refresh")) {
				refresh();
			}
		}
	};

}
