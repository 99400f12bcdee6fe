/*
 * Shows a paged news list that reloads on pull-down and loads the next page when scrolled to the
 * bottom. Both gestures start a LoadTask. The shared isUpdate flag tells the task whether to fetch
 * page 1 and replace the list, or fetch the next page and append it. The task downloads and parses
 * in the background, then merges the result into list on the UI thread, updates the adapter and
 * resets the refresh widget. A tapped row opens NewsDetailActivity. When the tab becomes visible
 * again, a refresh starts if calculateFromNowInt on the last load time is above 300.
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

import com.google.gson.Gson;
import com.calsabex.vancouver.BaseFragment;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.activity.NewsDetailActivity;
import com.calsabex.vancouver.adapter.WorldNewsAdapter;
import com.calsabex.vancouver.bean.News;
import com.calsabex.vancouver.bean.NewsChild;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WorldNewsFragment extends BaseFragment implements ListViewScrollStateChanged {

    private Activity activity;
    private ArrayList<NewsChild> list = new ArrayList<NewsChild>();
    private ListView listView;
    private WorldNewsAdapter adapter;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * True for pull-down, which loads page 1 and replaces the list. False for load-more, which
     * appends. The background task reads this flag.
     */
    private boolean isUpdate = true;
    /**
     * Cleared once the last page arrives and set back to true on each pull-down.
     */
    private boolean hasMoreData = true;
    /**
     * The time of the last completed load. It stays 0 until the first load finishes.
     */
    private long lastTime;

    private View headerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worldnews, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEvent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsUtil.doGoogleAnalytics("综合新闻");
    }

    private void initView(View view) {
        headerView =   LayoutInflater.from(getActivity()).inflate(R.layout.layout_worldnews_header,null);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pulltorefresh);
        // Pull-up is off and scroll loading is on, so reaching the bottom is what triggers
        // onPullUpToRefresh.
        mPullRefreshListView.setPullRefreshEnabled(true);
        mPullRefreshListView.setPullLoadEnabled(false);
        mPullRefreshListView.setScrollLoadEnabled(true);
        mPullRefreshListView.setListViewScrollStateCallBack(this);
        listView = mPullRefreshListView.getRefreshableView();
        // The header takes position 0, so clicks on it yield a null item.
        listView.addHeaderView(headerView);
    }

    private void initEvent() {
        if (isNet()) {
            // Starts the first load after a 500 delay, but only when isNet() returns true.
            mPullRefreshListView.doPullRefreshing(true, 500);
        }
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate = true;
                hasMoreData = true;
                if (isNet()) {
                    new LoadTask().execute();
                    // Each pull-down replaces the header with a newly inflated copy.
                    listView.removeHeaderView(headerView);
                    headerView =   LayoutInflater.from(getActivity()).inflate(R.layout.layout_worldnews_header,null);
                    listView.addHeaderView(headerView);
                    listView.invalidate();
                } else {
                    // Without a network, both refresh states are ended at once so the indicator
                    // stops.
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate = false;
                if (isNet()) {
                    new LoadTask().execute();
                } else {
                    mPullRefreshListView.onPullDownRefreshComplete();
                    mPullRefreshListView.onPullUpRefreshComplete();
                }
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // The position counts the header row.
                                                // getItemAtPosition returns null for the header,
                                                // which the check skips.
                                                NewsChild nc = (NewsChild) parent.getItemAtPosition(position);
                                                if (null != nc) {
                                                    Intent intent = new Intent(activity, NewsDetailActivity.class);
                                                    intent.putExtra("id", nc.getContentid());
                                                    intent.putExtra("image", nc.getPhoto());
                                                    startActivity(intent);

                                                }
                                            }
                                        }
        );
    }

    public class LoadTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<NewsChild> newItems;
        private boolean clearList;

        @Override
        protected Void doInBackground(Void... arg0) {
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("count", "30");
            if (isUpdate) {
                mp.put("page", "1");
            } else {
                // Pages hold 30 items. With 45 items loaded, 45 / 30 + 1 requests page 2. With 60
                // items loaded, it requests page 3.
                mp.put("page", String.valueOf(list.size() / 30 + 1));
            }
            String result = null;
            try {
                // On an encoding error, result stays null and the finally block leaves newItems
                // unset, so the list is unchanged.
                result = HttpImpl.doPost("yorkbbs.cms.world.getnews", mp);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } finally {
                if (!TextUtils.isEmpty(result)) {
                    News news = new Gson().fromJson(result, News.class);
                    ArrayList<NewsChild> l = news.getList();
                    if (isUpdate) {
                        clearList = true;
                        newItems = l;
                    } else {
                        // Once the last page has been seen, a load-more result is dropped.
                        if (hasMoreData) {
                            newItems = l;
                        }
                    }

                    // When the page index equals the page count, for example 3 and 3, no more
                    // pages are requested.
                    if (news.getPageindex() == news.getPagecount()) {
                        hasMoreData = false;
                    }

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the UI thread, and list is changed only here, so the adapter never sees
            // a partial update.
            if (newItems != null) {
                if (clearList) {
                    list.clear();
                }
                list.addAll(newItems);
            }
            // The adapter is created on the first completed load and then only notified.
            if (null == adapter) {
                adapter = new WorldNewsAdapter(activity, list);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            mPullRefreshListView.onPullDownRefreshComplete();
            mPullRefreshListView.onPullUpRefreshComplete();
            // Tells the widget whether scroll loading should keep asking for pages.
            mPullRefreshListView.setHasMoreData(hasMoreData);
            mPullRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System
                    .currentTimeMillis()));
            lastTime = System.currentTimeMillis();
            mPullRefreshListView.setLastUpdateTime(System.currentTimeMillis());

            super.onPostExecute(result);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            GoogleAnalyticsUtil.doGoogleActionAnalytics("综合新闻");
            // lastTime > 0 means a load has finished, so the list widget already exists.
            if (lastTime > 0 && TimeUtils.calculateFromNowStr(lastTime).length() > 2) {
                if (Integer.parseInt(TimeUtils.calculateFromNowInt(lastTime)) > 300) {
                    mPullRefreshListView.doPullRefreshing(true, 500);
                }
            }
        }
    }

    @Override
    public void nowState(int scrollState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows when the fragment is shown again.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
