/*
 * Shows a pull-to-refresh list of forum topics fetched from one of three server methods picked
 * with a radio group, and opens TopicDetailActivity for a tapped topic. onViewCreated builds the
 * views, then wires the listeners and starts a first refresh when isNet() holds. Every fetch runs
 * through LoadTask, which posts the current httpMethod and swaps in a new adapter over the parsed
 * list. The fields httpMethod, isUpdate and isHead are shared by the tab handler, the refresh
 * callbacks and LoadTask, so they must be set before a task is started. lastTime, stamped after
 * each fetch, drives the automatic refresh when the page becomes visible again.
 */
package com.calsabex.vancouver.fragment;

import android.app.Activity;
import android.content.Intent;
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
public class TopicHomeFragment extends BaseFragment implements
		ListViewScrollStateChanged, RadioGroup.OnCheckedChangeListener {

	private RadioGroup rg;
	private RelativeLayout strickLayout;

	/**
	 * Captured in onAttach and used to inflate the header, build the adapter, start the detail
	 * screen and read the theme, so those steps assume the fragment is attached.
	 */
	private Activity activity;

	/** 数据源 */
	private ArrayList<Topic> list = new ArrayList<Topic>();
	/** 下拉刷新ListView */
	private PullToRefreshListView mPullRefreshListView;
	/** 主ListView */
	private ListView listView;
	private BBSHotAdapter adapter;

	/** 是否刷新标识 */
	private boolean isUpdate = true;

	/** 最后一次刷新时间,用于控制用户两次手势自动刷新 */
	private long lastTime;
	/**
	 * Header shown only on the hot tab; each pull-down replaces it with a freshly inflated
	 * instance, so this field always points at the latest one.
	 */
	private View headerView;
	private final int pageSize = 50;

	/**
	 * Server method name handed to LoadTask; it starts on hot topics, matching the header added in
	 * initView and isHead starting true.
	 */
	private String httpMethod = "yorkbbs.topic.hot.topics";
	/**
	 * Records whether the current tab shows the header, so a pull-down re-adds it only on the hot
	 * tab.
	 */
	private boolean isHead = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public static TopicHomeFragment newInstance() {

		TopicHomeFragment fragment = new TopicHomeFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_topic, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initEvent();
	}

	private void initView(View view) {
		strickLayout = (RelativeLayout) view.findViewById(R.id.strickLayout);
		rg = (RadioGroup) view.findViewById(R.id.rg);

		// The header is added here, before LoadTask sets any adapter on the list.
		headerView = LayoutInflater.from(activity).inflate(
				R.layout.layout_bbs_header, null);

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pulltorefresh);
		// Pull-down refresh is enabled, while loading at the bottom comes from scrolling rather
		// than a pull-up gesture.
		mPullRefreshListView.setPullRefreshEnabled(true);
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);
		mPullRefreshListView.setListViewScrollStateCallBack(this);
		listView = mPullRefreshListView.getRefreshableView();
		listView.addHeaderView(headerView);
	}

	private void initEvent() {
		// The first load goes through doPullRefreshing with a delay of 500, and the refresh
		// listener it relies on is registered just below; with no network nothing loads until the
		// user pulls.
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
						isUpdate = true;
						if (isNet()) {
							new LoadTask().execute(httpMethod);
							// The old header is removed before a new one is inflated and
							// optionally re-added, so the list never holds two copies; on the new
							// and recommend tabs isHead is false and the header stays out.
							listView.removeHeaderView(headerView);
							headerView = LayoutInflater.from(activity)
									.inflate(R.layout.layout_bbs_header, null);
							if (isHead)
								listView.addHeaderView(headerView);
							listView.invalidate();
						} else {
							// Without network both completion calls still run, so the refresh
							// indicator stops.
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
						// false makes LoadTask leave out the page parameter, so this request
						// differs from a pull-down only by that missing field.
						isUpdate = false;
						if (isNet()) {
							new LoadTask().execute(httpMethod);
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
				// A tap on the header gives that header's data, which is null because it was added
				// without data, hence the early return.
				Topic t = (Topic) parent.getItemAtPosition(position);
				if (t == null)
					return;

				// The tapped topic id is stored in the AppGl singleton before the detail screen
				// starts.
				AppGl.getInstance().setDraftid(t.getTid());
				// 跳转到主题详情界面
				Intent intent = new Intent(activity, TopicDetailActivity.class);
				intent.putExtra("fid", t.getFid());
				intent.putExtra("tid", t.getTid());
				intent.putExtra("topic", t);
				intent.putExtra("image", t.getImageurl());
				// The forum extra is a default NewForumItem, not one looked up for the topic.
				intent.putExtra("forum", new NewForumItem().getDefaultForum());
				startActivity(intent);

			}
		});
		rg.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_news:
			GoogleAnalyticsUtil
					.doGoogleActionAnalytics("\u8bba\u575b\u65b0\u5e16");
			// Removal is guarded by the header count because only the hot tab shows the header;
			// isHead false keeps a later pull-down from putting it back.
			if (listView.getHeaderViewsCount() > 0)
				listView.removeHeaderView(headerView);
			httpMethod = "yorkbbs.topic.new.topics";
			isHead = false;
			if (isNet()) {
				// isUpdate is not reset on a tab change, so the request sends page=1 only if the
				// last gesture was a pull-down.
				new LoadTask().execute(httpMethod);
			}
			break;
		case R.id.rb_hot:
			GoogleAnalyticsUtil
					.doGoogleActionAnalytics("\u8bba\u575b\u70ed\u5e16");
			// The count check keeps a repeated switch to hot from adding the header twice.
			if (listView.getHeaderViewsCount() == 0)
				listView.addHeaderView(headerView);
			isHead = true;
			httpMethod = "yorkbbs.topic.hot.topics";
			if (isNet()) {
				new LoadTask().execute(httpMethod);
			}
			break;
		case R.id.rb_recommend:
			if (listView.getHeaderViewsCount() > 0)
				listView.removeHeaderView(headerView);
			isHead = false;
			httpMethod = "yorkbbs.topic.rom.topics";
			if (isNet()) {
				new LoadTask().execute(httpMethod);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Auto-refreshes when the elapsed-time text for lastTime is longer than two characters and
		// its first character, parsed as an integer, is above 5; text starting with "7" triggers a
		// pull-down, one starting with "3" does not.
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
		// Rows are redrawn on resume, then the strip is coloured by the saved theme.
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
	 * Does the request off the main thread and hands the parsed list to onPostExecute on the main
	 * thread; each refresh or tab change starts a new instance, and results apply in the order the
	 * tasks finish.
	 */
	public class LoadTask extends AsyncTask<String, Void, ArrayList<Topic>> {

		@Override
		protected ArrayList<Topic> doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			// The count is fixed at 50, and the page is sent only for a pull-down.
			mp.put("count", "50");
			if (isUpdate) {
				mp.put("page", "1");
			}
			String s = null;
			try {
				// params[0] is the httpMethod value at execute time, so a later tab switch does
				// not change a request already started.
				s = HttpImpl.doPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} finally {

				// The reply is parsed in finally; it must be a JSON object whose list field holds
				// an array of topics, and a missing field or bad JSON ends in a JSONException and
				// a null result.
				if (!TextUtils.isEmpty(s)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(s);
						String listJson = jsonObject.getString("list");
						return new Gson().fromJson(listJson,
								new TypeToken<ArrayList<Topic>>() {
								}.getType());

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Topic> result) {
			// Only a non-empty result replaces the data and adapter, so an empty or failed fetch
			// keeps the current rows.
			if (result != null && result.size() > 0) {
				list = result;
				adapter = new BBSHotAdapter(activity, list);
				listView.setAdapter(adapter);
			}
			// Both completion calls run whatever the result, and setHasMoreData(false) ends bottom
			// loading because each fetch returns a whole list instead of appending.
			mPullRefreshListView.onPullDownRefreshComplete();
			mPullRefreshListView.onPullUpRefreshComplete();
			mPullRefreshListView.setHasMoreData(false);
			mPullRefreshListView.setLastUpdatedLabel(TimeUtils
					.calculateFromNowStr(System.currentTimeMillis()));
			// lastTime feeds the visibility check in setUserVisibleHint.
			lastTime = System.currentTimeMillis();
			mPullRefreshListView.setLastUpdateTime(System.currentTimeMillis());
			super.onPostExecute(result);
		}

	}

}
