/*
 * Shows the comments for one item in a pull-to-refresh list, 20 per request. Pulling down reloads
 * page 1 and replaces the list, while scroll loading asks for the next page and appends it. The
 * refresh listener and LoadTask share page and isUpdate, and a failed or offline load-more steps
 * page back. Scroll loading is switched off once a page returns fewer than 20 comments.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.CategoryCommentListAdapter;
import com.calsabex.vancouver.bean.YPMSGItem;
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
 * 类名:CategoryCommentListActivity
 */
public class CategoryCommentListActivity extends Activity implements View.OnClickListener ,ListViewScrollStateChanged {

    private static final String TAG = "CategoryCommentListActivity";
    private ImageView back;
    private TextView edit;

    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private CategoryCommentListAdapter adapter;

    /**
     * True means the next result replaces the list; false means it is appended.
     */
    private boolean isUpdate = true;
    private ArrayList<YPMSGItem> list = new ArrayList<>();

    /**
     * Counts from 1; it is raised before a load-more request and lowered again if that request
     * cannot run or fails.
     */
    private int page = 1;
    private String itemid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_comment_list);
        AppGl.getInstance().addActivity(this);

        itemid = getIntent().getStringExtra("itemid");

        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.category_comment_list_back);
        back.setOnClickListener(this);
        edit = (TextView) findViewById(R.id.category_comment_list_edit);
        edit.setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.category_comment_list_list);

        pullToRefreshListView.setPullRefreshEnabled(true);
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);

        pullToRefreshListView.setListViewScrollStateCallBack(this);

        listView = pullToRefreshListView.getRefreshableView();

        adapter = new CategoryCommentListAdapter(this, list);
        listView.setAdapter(adapter);

        initListener();

        // The first load is started by triggering a pull-down refresh, which runs
        // onPullDownToRefresh.
        pullToRefreshListView.doPullRefreshing(true, 500);
    }

    private void initListener() {

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate = true;
                page = 1;

                if (isNet()) {
                    new LoadTask().execute("info.comment.list");
                    listView.invalidate();
                } else {
                    // With no network, both indicators are stopped so the list does not stay in
                    // its loading state.
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate = false;
                page++;

                if (isNet()) {
                    new LoadTask().execute("info.comment.list");
                } else {
                    // Rolling back means the next attempt asks for the same page; at page 2
                    // offline, page returns to 2 and the next pull asks for 3 again.
                    page--;
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.category_comment_list_back:
                finish();
                break;
        }
    }


    /**
     * Fetches one page for the API method named in params[0] and parses the list field of the
     * response into comment items.
     */
    public class LoadTask extends AsyncTask<String, Void, ArrayList<YPMSGItem>> {

        @Override
        protected ArrayList<YPMSGItem> doInBackground(String... params) {
            Map<String, String> mp = new HashMap<>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(CategoryCommentListActivity.this));
            mp.put("count", "20");
            mp.put("itemid",itemid);

            // A refresh always asks for page 1, whatever page holds.
            if (isUpdate) {
                mp.put("page", "1");
            } else {
                mp.put("page", "" + page);
            }

            String result = null;
            try {
                result = HttpImpl.doCategoryPost(params[0], mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {
                // A null or empty response, or JSON without a list field, makes the task return
                // null, which onPostExecute treats as an error.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String listJson = jsonObject.getString("list");
                        return new Gson().fromJson(listJson, new TypeToken<ArrayList<YPMSGItem>>() {
                        }.getType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<YPMSGItem> result) {
            super.onPostExecute(result);

            if (result != null) {
                if (isUpdate) {
                    list.clear();
                }
                list.addAll(result);
                adapter.notifyDataSetChanged();
                // A full page of 20 means more may follow; a page of 12, for example, turns scroll
                // loading off and marks that no more data remains.
                pullToRefreshListView.setScrollLoadEnabled(result.size() >= 20);
                pullToRefreshListView.setHasMoreData(result.size() >= 20);
            } else {
                // Only a load-more rolls page back; a failed refresh leaves it at 1.
                if (!isUpdate) {
                    page--;
                }
                TipsToast.show(CategoryCommentListActivity.this, "服务器或网络异常");
            }
            // Both indicators are completed whichever direction started the load, and the last
            // update time is stamped even after an error.
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
            pullToRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
            pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
        }
    }

    @Override
    public void nowState(int scrollState) {

    }

    protected boolean isNet() {
        // Shows the network error toast itself, so callers only need the boolean.
        if (!NetUtil.cheackNet(this)) {
            TipsToast.show(this, UItools.getStringById(R.string.neterror));
            return false;
        }
        return true;
    }
}
