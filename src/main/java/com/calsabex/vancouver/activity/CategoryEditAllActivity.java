/*
 * Lists the parent categories a user can edit under and opens the matching edit screen for the
 * tapped one. Only pull-down refresh is enabled, and one refresh is requested as the screen is
 * built. Each refresh runs LoadTask, which posts "info.category.parent" with no parameters, parses
 * the "list" array into ParentCategory objects, adds a local second-hand trading entry with cid
 * "999" at the end, and sets a new adapter. Tapping that local entry opens SecondEditItemActivity,
 * and any other entry opens CategoryEditItemActivity with the category passed as an extra.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.CategoryEditAllAdapter;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryEditAllActivity extends Activity implements View.OnClickListener, ListViewScrollStateChanged {

    private static final String TAG = "CategoryEditAllActivity";
    private ImageView back;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private ArrayList<ParentCategory> listRecods;
    private CategoryEditAllAdapter adapter;
    private int page;
    private boolean isUpdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_edit_all);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.category_edit_all_back);
        back.setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.category_edit_all_list);
        // Pull-up and scroll loading are switched off, so pull-down refresh is the only way to
        // reload.
        pullToRefreshListView.setPullRefreshEnabled(true);
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(false);
        pullToRefreshListView.setListViewScrollStateCallBack(this);
        listView = pullToRefreshListView.getRefreshableView();

        initListener();

        // Asks the list widget to start a refresh, so the categories load without a manual pull.
        pullToRefreshListView.doPullRefreshing(true, 500);
    }

    private void initListener() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate = true;
                page = 1;
                // When offline, isNet shows a toast, and both refresh states are completed so the
                // indicator does not keep spinning.
                if (isNet()) {
                    new LoadTask().execute();
                    listView.invalidate();
                } else {
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate = false;
                page++;
                if (isNet()) {
                    new LoadTask().execute();
                } else {
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // "999" is the cid of the local entry added in LoadTask. It opens the second-hand
                // screen with no extras, because that entry has no server data.
                if (listRecods.get(position).getCid().equals("999")) {
                    //二手交易item
                    intent.setClass(CategoryEditAllActivity.this, SecondEditItemActivity.class);
                    startActivity(intent);
                }else {
                    //其他item
                    intent.setClass(CategoryEditAllActivity.this, CategoryEditItemActivity.class);
                    // The cast requires ParentCategory to be Serializable, so that it can be put
                    // into the intent.
                    intent.putExtra("category", (Serializable) listRecods.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void nowState(int scrollState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.category_edit_all_back:
                finish();
                break;

            default:
                break;
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> mp = new HashMap<>();
            String result = null;
            try {
                // The category request takes no parameters, so an empty map is posted.
                result = HttpImpl.doCategoryPost("info.category.parent", mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    // getString throws JSONException when "result", "list" or "error_msg" is
                    // missing; the exception is only logged, and the list shown before stays.
                    JSONObject jsonObject = new JSONObject(result);
                    String resultValue = jsonObject.getString("result");
                    if ("success".equals(resultValue)) {
                        String listJson = new JSONObject(result).getString("list");
                        listRecods = new Gson().fromJson(listJson, new TypeToken<ArrayList<ParentCategory>>() {
                        }.getType());
                        // The second-hand entry is added on the client after every successful
                        // load, so it always sits at the end of the server's list.
                        ParentCategory category = new ParentCategory();
                        category.setCid("999");
                        category.setName("二手交易");
                        category.setParentId("999");
                        listRecods.add(category);
                        // A new adapter replaces the whole list on each load, and nothing is
                        // appended to the old one.
                        adapter = new CategoryEditAllAdapter(CategoryEditAllActivity.this, listRecods);
                        listView.setAdapter(adapter);
                    }else {
                        String msg = jsonObject.getString("error_msg");
                        TipsToast.show(CategoryEditAllActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                TipsToast.show(CategoryEditAllActivity.this, "服务器或网络异常");
            }
            // The indicators are stopped and the update time is stamped after every outcome,
            // including errors and parse failures.
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
            pullToRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System
                    .currentTimeMillis()));
            pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
        }
    }

    /**
     * Returns false and shows the network error toast when NetUtil finds no connection.
     */
    protected boolean isNet() {
        if (!NetUtil.cheackNet(this)) {
            TipsToast.show(this, UItools.getStringById(R.string.neterror));
            return false;
        }
        return true;
    }

}
