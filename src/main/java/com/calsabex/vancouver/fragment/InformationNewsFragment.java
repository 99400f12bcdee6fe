/*
 * Shows a pull-to-refresh news list that is filled page by page from an HTTP service. Pull-down
 * sets isUpdate and replaces the list with page 1; loading more clears it and appends the next
 * page computed from the current list size. LoadTask fetches and parses the JSON in the
 * background, then merges results into the shared list, creates or refreshes the adapter, closes
 * the refresh indicators and stamps lastTime. Becoming visible again triggers a refresh once that
 * stamp is old enough, and tapping an item opens NewsDetailActivity.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.calsabex.vancouver.BaseFragment;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.activity.NewsDetailActivity;
import com.calsabex.vancouver.adapter.InformationNewsAdapter;
import com.calsabex.vancouver.bean.News;
import com.calsabex.vancouver.bean.NewsChild;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase.OnRefreshListener;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 新闻资讯
 */
public class InformationNewsFragment extends BaseFragment implements ListViewScrollStateChanged{
	
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Activity kept from onAttach, used for the adapter and for building the detail Intent.
	 */
	private Activity activity;
	private InformationNewsAdapter adapter;
	private ListView listView;
	private ArrayList<NewsChild> list = new ArrayList<NewsChild>();
	/**
	 * Shared between the refresh listener and LoadTask: isUpdate chooses replace or append, and
	 * hasMoreData stops appends once the last page has arrived.
	 */
	private boolean isUpdate = true;
	private boolean hasMoreData = true;
	/**
	 * Zero until the first load completes, so the refresh check in setUserVisibleHint cannot run
	 * before the list view exists.
	 */
	private long lastTime;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_informationnews, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initEvent();
	}
	
	private void initView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pulltorefresh);
		mPullRefreshListView.setPullRefreshEnabled(true);  
		// The pull-up gesture is off while scroll loading is on, so more items come from scroll
		// loading instead of a gesture.
		mPullRefreshListView.setPullLoadEnabled(false);
		mPullRefreshListView.setScrollLoadEnabled(true);
		mPullRefreshListView.setListViewScrollStateCallBack(this);
		listView = mPullRefreshListView.getRefreshableView();
	}
	
	private void initEvent() {
		if(isNet()) 
			mPullRefreshListView.doPullRefreshing(true, 500);
		
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isUpdate = true;
				hasMoreData = true;
				
				if(isNet())
					new LoadTask().execute();
				else {
					mPullRefreshListView.onPullDownRefreshComplete();  
					mPullRefreshListView.onPullUpRefreshComplete();
				}
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isUpdate = false;
				
				if(isNet())
					new LoadTask().execute();
				else {
					mPullRefreshListView.onPullDownRefreshComplete();  
					mPullRefreshListView.onPullUpRefreshComplete();
				}
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				NewsChild nc = (NewsChild) parent.getItemAtPosition(position);
				
				Intent intent = new Intent(activity, NewsDetailActivity.class);
				intent.putExtra("id", nc.getContentid());
				intent.putExtra("image", nc.getPhoto());
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(!isVisibleToUser)
			return;
		
		if(lastTime > 0) {
			// Refreshes only when the elapsed value from TimeUtils.calculateFromNowInt exceeds
			// 300.
			if(TimeUtils.calculateFromNowStr(lastTime).length() > 2) {
				if(Integer.parseInt(TimeUtils.calculateFromNowInt(lastTime)) > 300)
					mPullRefreshListView.doPullRefreshing(true, 500);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows when the fragment returns so any time-dependent text is recomputed.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public class LoadTask extends AsyncTask<Void, Void, Void> {

		private News gson;

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("count", "30");
			
			// The page comes from the current size at 30 items per page; 60 loaded items request
			// page 3.
			if(isUpdate)
				map.put("page", "1");
			else
				map.put("page", ((list.size() / 30) + 1) + "");
			
			String jsonResult = null;
			
			try {
			    jsonResult = HttpImpl.doPost("yorkbbs.cms.zixun", map);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} finally {
				// If doPost throws or returns empty, gson stays null and onPostExecute only closes
				// the indicators.
				if (!TextUtils.isEmpty(jsonResult)) {

					gson = new Gson().fromJson(jsonResult, News.class);
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (gson != null) {
				ArrayList<NewsChild> listRecods = gson.getList();

				if (isUpdate) {
					list.clear();
					list.addAll(listRecods);
				} else {
					// Once hasMoreData is false, results from further loads are not appended.
					if(hasMoreData) 
						list.addAll(listRecods);
				}
				
				// Reaching the last page disables further loading until a pull-down resets the
				// flag.
				if(gson.getPageindex() == gson.getPagecount()) 
					hasMoreData = false;
			}
			
			// The adapter wraps the same list instance, so later changes only need
			// notifyDataSetChanged.
			if (adapter == null) {
				adapter = new InformationNewsAdapter(activity, list);
				listView.setAdapter(adapter);
			} else
				adapter.notifyDataSetChanged();
			
			mPullRefreshListView.onPullDownRefreshComplete();  
			mPullRefreshListView.onPullUpRefreshComplete();
			mPullRefreshListView.setHasMoreData(hasMoreData);
			mPullRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
			lastTime = System.currentTimeMillis();
			mPullRefreshListView.setLastUpdateTime(System.currentTimeMillis());
			
			super.onPostExecute(result);
		}
	}

	@Override
	public void nowState(int nowState) {
		
	}
}
