/*
 * Shows a pull-to-refresh list of local news, fetched 30 items per page, and opens a detail screen
 * when a row is tapped. Once the view exists, a refresh starts if there is a network, and the
 * refresh listener runs LoadTask. LoadTask posts the page request off the main thread, then merges
 * the parsed News into the shared list on the main thread. The flags isUpdate and hasMoreData are
 * set by the listener before each task starts; they decide whether a result replaces or extends
 * the list, and whether the view still offers scroll loading. lastTime records the last finished
 * load and drives the automatic refresh when the page becomes visible again.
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
import com.calsabex.vancouver.adapter.LocalNewsAdapter;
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

/**
 * 本地新闻fragment
 */
public class LocalNewsFragment extends BaseFragment implements
        ListViewScrollStateChanged {
    /**
     * Host activity saved in onAttach and used as the context for the adapter and the detail
     * Intent, so it is null before attachment.
     */
    private Activity activity;
    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private LocalNewsAdapter adapter;
    /**
     * Backing list shared with the adapter; LoadTask changes it in place and then notifies the
     * adapter, so it must not be reassigned.
     */
    private ArrayList<NewsChild> list = new ArrayList<NewsChild>();
    private boolean isUpdate = true;// true为下拉刷新，或首次打开或重启运用，否则为上拉加载；
    /**
     * Wall-clock millis of the last completed load; it stays 0 until the first LoadTask finishes,
     * which stops setUserVisibleHint from auto-refreshing before then.
     */
    private long lastTime;
    private boolean hasMoreData = true;// 是否有更多数据加载

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_localnews, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because initEvent uses mPullRefreshListView and listView, which
        // it assigns.
        initView(view);
        initEvent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsUtil.doGoogleAnalytics("本地新闻");
    }

    private void initView(View view) {
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pulltorefresh);
        mPullRefreshListView.setPullRefreshEnabled(true);// 支持下拉刷新
        mPullRefreshListView.setPullLoadEnabled(false);// 不支持上拉加载
        mPullRefreshListView.setScrollLoadEnabled(true);// 支持滑动到底部自动加载
        // Scroll-state callbacks arrive in nowState, which does nothing.
        mPullRefreshListView.setListViewScrollStateCallBack(this);
        listView = mPullRefreshListView.getRefreshableView();
    }

    private void initEvent() {
        // Starts a visible refresh automatically only when online; offline, the list stays empty
        // until the user pulls down.
        if (isNet()) {
            mPullRefreshListView.doPullRefreshing(true, 500);
        }
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down resets both flags, so the next result replaces the list and
                        // scroll loading is re-enabled even after the last page was reached.
                        isUpdate = true;
                        hasMoreData = true;
                        if (isNet()) {
                            new LoadTask().execute();
                        } else {
                            // With no network no task runs, so both indicators are closed here;
                            // otherwise the view would stay in its loading state.
                            mPullRefreshListView.onPullDownRefreshComplete();
                            mPullRefreshListView.onPullUpRefreshComplete();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // hasMoreData is left as it is; once it is false, a load-more result is
                        // dropped in onPostExecute.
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows are NewsChild objects because the adapter is built over list; the detail
                // screen gets the content id and photo as extras.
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
        if (isVisibleToUser) {
            GoogleAnalyticsUtil.doGoogleActionAnalytics("本地新闻");
            // 根据距上次刷新的时间判断是否需要自动刷新
            if (lastTime > 0
                    && TimeUtils.calculateFromNowStr(lastTime).length() > 2
                    && Integer
                    .parseInt(TimeUtils.calculateFromNowInt(lastTime)) > 300) {
                // Reached only after at least one load has finished (lastTime > 0), and only when
                // the string form from TimeUtils is longer than 2 characters and the numeric form
                // exceeds 300.
                mPullRefreshListView.doPullRefreshing(true, 500);
            }
        }
    }

    /**
     * One-shot task, with a new instance for each pull; it reads isUpdate and list on the worker
     * thread, so the flags set just before execute decide which page is requested.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void> {
        private News news;

        @Override
        protected Void doInBackground(Void... params) {
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("count", "30");
            if (isUpdate) {
                mp.put("page", "1");
            } else {// 更多数据
                // Next page from the count already held, using integer division: 60 items ask for
                // page 3, and 45 items ask for page 2.
                mp.put("page", String.valueOf(list.size() / 30 + 1));
            }
            String result = null;
            try {
                // If the encoding exception is thrown, result stays null and the finally block
                // leaves news null, so onPostExecute only closes the indicators.
                result = HttpImpl.doPost("yorkbbs.cms.local.getnews", mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {
                if (!TextUtils.isEmpty(result)) {
                    news = new Gson().fromJson(result, News.class);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null news leaves the list unchanged, but the completion steps below still run.
            if (news != null) {
                ArrayList<NewsChild> listRecods = news.getList();
                if (isUpdate) {
                    list.clear();
                    list.addAll(listRecods);
                } else if (hasMoreData) {// 有加载更多，但无新返数据之前只能刷新数据
                    list.addAll(listRecods);
                }
                // Index equal to count marks the last page; after that, load-more results are
                // ignored until a pull-down resets hasMoreData.
                if (news.getPageindex() == news.getPagecount()) {
                    // 已经加载所有数据，提示用户无更多数据，没有必要进行相应的数据加载
                    hasMoreData = false;
                }
            }
            // The adapter is created on the first completed load, even an empty one; later loads
            // only notify it, because it holds the same list object.
            if (adapter == null) {
                adapter = new LocalNewsAdapter(activity, list);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // 数据加载完成
            mPullRefreshListView.onPullDownRefreshComplete();
            mPullRefreshListView.onPullUpRefreshComplete();
            // Passes the flag to the view so it stops scroll loading after the last page.
            mPullRefreshListView.setHasMoreData(hasMoreData);
            mPullRefreshListView
                    .setLastUpdatedLabel(TimeUtils
                            .calculateFromNowStr(System.currentTimeMillis()));
            // Recorded after the list is updated; setUserVisibleHint measures the auto-refresh age
            // from this value.
            lastTime = System.currentTimeMillis();
            mPullRefreshListView.setLastUpdateTime(System.currentTimeMillis());
            super.onPostExecute(result);
        }
    }

    @Override
    public void nowState(int scrollState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until the first load finishes; notifying it redraws the rows from
        // the current list when the fragment returns.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
