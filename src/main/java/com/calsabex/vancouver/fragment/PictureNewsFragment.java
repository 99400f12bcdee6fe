/*
 * Shows a pull-to-refresh list of picture news in pages of 30 and, on a tap, opens a full-screen
 * gallery of that story's images. List loading works like the local news list: the refresh
 * listener sets isUpdate and hasMoreData, then LoadTask fetches a page and merges it into list on
 * the main thread. A tap runs LoadDetailDataTask, which shows a loading dialog and fetches the
 * story detail. From the first content entry it uses Jsoup to pull each img tag's source and alt
 * text into urls and titles, then calls skip to start the gallery. urls and titles are fields
 * shared between the detail task and skip, so skip must run after they are filled.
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
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.calsabex.vancouver.BaseFragment;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.activity.NewsPictureGalleryAnimationActivity;
import com.calsabex.vancouver.adapter.PictureNewsAdapter;
import com.calsabex.vancouver.bean.News;
import com.calsabex.vancouver.bean.NewsChild;
import com.calsabex.vancouver.bean.NewsDetail;
import com.calsabex.vancouver.bean.NewsInfo;
import com.calsabex.vancouver.gallery.lib.AnimationRect;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.http.impl.ParamUtils;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.widget.LoadDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 图片新闻fragment
 */
public class PictureNewsFragment extends BaseFragment implements
        ListViewScrollStateChanged {
    /**
     * Host activity from onAttach; it is the context for the adapter, the loading dialog, the
     * device id lookup and the ImageViews built in skip.
     */
    private Activity activity;
    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private PictureNewsAdapter adapter;
    /**
     * Backing list shared with the adapter; LoadTask changes it in place and notifies the adapter,
     * so it must not be reassigned.
     */
    private ArrayList<NewsChild> list = new ArrayList<NewsChild>();
    private boolean isUpdate = true;// true为下拉刷新，或首次打开或重启运用，否则为上拉加载；
    /**
     * Wall-clock millis of the last completed load; 0 until the first LoadTask finishes, which
     * blocks auto-refresh before then.
     */
    private long lastTime;
    private boolean hasMoreData = true;// 是否有更多数据加载
    /**
     * Image addresses of the last loaded story, index-aligned with titles; the detail task
     * replaces both as whole lists.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    private ArrayList<String> titles = new ArrayList<String>();
    private String sharelink = null;// 分享链接地址

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picnews, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because initEvent uses the views it assigns.
        initView(view);
        initEvent();
    }

    private void initView(View view) {
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pulltorefresh);
        mPullRefreshListView.setPullRefreshEnabled(true);// 支持下拉刷新
        mPullRefreshListView.setPullLoadEnabled(false);// 不支持上拉加载
        mPullRefreshListView.setScrollLoadEnabled(true);// 支持滑动到底部自动加载
        mPullRefreshListView.setListViewScrollStateCallBack(this);
        listView = mPullRefreshListView.getRefreshableView();
        listView.setDivider(null);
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
                        // scroll loading is re-enabled.
                        isUpdate = true;
                        hasMoreData = true;
                        if (isNet()) {
                            new LoadTask().execute();
                        } else {
                            // With no network no task runs, so both indicators are closed here to
                            // leave the loading state.
                            mPullRefreshListView.onPullDownRefreshComplete();
                            mPullRefreshListView.onPullUpRefreshComplete();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // hasMoreData is kept; once it is false, a load-more result is dropped in
                        // onPostExecute.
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
                NewsChild nc = (NewsChild) parent.getItemAtPosition(position);
                // The detail request needs a network; offline, a tap does nothing.
                if (isNet()) {
                    new LoadDetailDataTask().execute(nc.getContentid());
                }
            }
        });
    }

    /**
     * Takes the content id as its single parameter and returns the raw response text, or null when
     * the request throws its encoding exception.
     */
    private class LoadDetailDataTask extends AsyncTask<String, Void, String> {
        private LoadDialog dialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the task so that onPostExecute dismisses the same instance.
            dialog = DialogUtil.getInstance().showLoadDialog(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("newsid", params[0]);
            // The device id from ParamUtils is sent as token alongside the news id.
            mp.put("token", ParamUtils.getDeviceID(activity));
            String result = null;
            try {
                result = HttpImpl.doPost("yorkbbs.cms.news.shownew", mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first, so the dialog closes even when the response is empty and no gallery
            // opens.
            DialogUtil.getInstance().dissMissDialog(dialog);
            if (!TextUtils.isEmpty(result)) {
                NewsDetail nesDetail = new Gson().fromJson(result,
                        NewsDetail.class);
                if (nesDetail != null) {
                    sharelink = nesDetail.getSharelink();
                    ArrayList<NewsInfo> newsInfos = nesDetail.getNewinfo();
                    // Only the first info entry is read; urls and titles come from separate passes
                    // over the same HTML, so position i in each refers to the same img tag.
                    if (newsInfos != null && newsInfos.size() > 0) {
                        NewsInfo newsInfo = newsInfos.get(0);
                        urls = takePics(newsInfo.getContent());
                        titles = takeTitles(newsInfo.getContent());
                    }
                    // skip runs for any parsed detail, using urls and titles as they stand at this
                    // point.
                    skip();
                }
            }
            super.onPostExecute(result);
        }
    }

    // 图片地址处理
    private ArrayList<String> takePics(String json) {
        // Jsoup parses the content as HTML and each img tag adds one cleaned src, so null or empty
        // content gives an empty list.
        ArrayList<String> values = new ArrayList<String>();
        if (!TextUtils.isEmpty(json)) {
            Document doc = Jsoup.parse(json);
            Elements elements = doc.getElementsByTag("img");
            for (Element element : elements) {
                String url = element.attr("src");
                values.add(handleTheUrl(url));
            }
        }
        return values;
    }

    // 图片描述处理
    private ArrayList<String> takeTitles(String json) {
        ArrayList<String> values = new ArrayList<String>();
        if (!TextUtils.isEmpty(json)) {
            Document doc = Jsoup.parse(json);
            Elements elements = doc.getElementsByTag("img");
            for (Element element : elements) {
                // A tag without alt adds an empty string, which keeps this list the same length as
                // the one from takePics.
                String title = element.attr("alt");
                values.add(title);
            }
        }
        return values;
    }

    // 图片url处理
    private String handleTheUrl(String url) {
        // Null or empty addresses are returned unchanged.
        if (!TextUtils.isEmpty(url)) {
            // Every space is removed, each '/> fragment is dropped and each _iphone is removed;
            // for example, pic/a_iphone.jpg '/> becomes pic/a.jpg. After the spaces are gone, the
            // trim calls strip only other leading or trailing whitespace.
            url = url.replace(" ", "");
            url = url.trim();
            url = url.replace("'/>", "");
            url = url.trim();
            url = url.replace("_iphone", "");
            url = url.trim();
        }
        return url;
    }

    private void skip() {
        ArrayList<AnimationRect> animationRectArrayList = new ArrayList<AnimationRect>();
        // One AnimationRect per url: a new ImageView is visible by default, so the check passes
        // for each one; these views are never attached or laid out.
        for (int i = 0; i < urls.size(); i++) {
            ImageView imageView = new ImageView(activity);
            if (imageView.getVisibility() == View.VISIBLE) {
                AnimationRect rect = AnimationRect.buildFromImageView(imageView);
                animationRectArrayList.add(rect);
            }
        }
        // The gallery receives the rects, urls and titles, and opens at index 0, the first image.
        Intent intent = NewsPictureGalleryAnimationActivity.newIntent(
                animationRectArrayList, urls, titles, 0);
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // 根据距上次刷新的时间判断是否需要自动刷新
            if (lastTime > 0
                    && TimeUtils.calculateFromNowStr(lastTime).length() > 2
                    && Integer
                    .parseInt(TimeUtils.calculateFromNowInt(lastTime)) > 300) {
                // Reached only after a load has finished (lastTime > 0), and only when the
                // TimeUtils string form is longer than 2 characters and its numeric form exceeds
                // 300.
                mPullRefreshListView.doPullRefreshing(true, 500);
            }
        }
    }

    /**
     * One-shot task, with a new instance per pull; it reads isUpdate and list on the worker
     * thread, so the flags set just before execute decide the page.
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
                // If the encoding exception is thrown, result stays null and news stays null, so
                // onPostExecute only closes the indicators.
                result = HttpImpl.doPost("yorkbbs.cms.pic", mp);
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
                // Index equal to count marks the last page; later load-more results are ignored
                // until a pull-down resets hasMoreData.
                if (news.getPageindex() == news.getPagecount()) {
                    // 已经加载所有数据，提示用户无更多数据，没有必要进行相应的数据加载
                    hasMoreData = false;
                }
            }
            // Created on the first completed load, even an empty one; later loads only notify it,
            // because it holds the same list object.
            if (adapter == null) {
                adapter = new PictureNewsAdapter(activity, list);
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
        // The adapter is null until the first load finishes; notifying it redraws rows from the
        // current list on return.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
