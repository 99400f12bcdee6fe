/*
 * Shows the posts a user has published, or the posts they have commented on, in a pull-to-refresh
 * list with 20 rows per page, for the user id passed in the launching intent as "uid". The two
 * radio buttons only clear the list and start a refresh. The refresh listener then reads which
 * button is checked and picks the server method, and LoadTask fetches and parses one page. A
 * tapped row is resolved through the local category table and opens the matching detail screen.
 * The fields page and isUpdate are set by the refresh callbacks before a LoadTask starts and are
 * read by that task, so they must be set first.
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
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.CategoryTelAdapter;
import com.calsabex.vancouver.adapter.MyCategoryAdapter;
import com.calsabex.vancouver.bean.CategoryFavor;
import com.calsabex.vancouver.bean.MyCategory;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.db.CategoryTelDBAction;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我(他)发布的
 */
public class UserCategoryActivity extends Activity implements View.OnClickListener, ListViewScrollStateChanged {
    private ImageView usercategoryback;
    private RadioButton usercategoryedit, usercategoryreply;
    private PullToRefreshListView usercategorylist;
    private ListView listView;

    private CategoryDBAction dbAction;
    private CategoryTelDBAction telDBAction;

    /**
     * Category of the row most recently tapped. It is read from the local database and passed on
     * to the detail screen as the "category" extra.
     */
    private ParentCategory category;

    /**
     * True for a pull-down refresh, which replaces the list with page 1. False for a pull-up load,
     * which appends the page held in page.
     */
    private boolean isUpdate = true;

    private boolean isSearch = false;

    /**
     * One-based page number for pull-up loads. It is reset to 1 on each pull-down and incremented
     * before each pull-up request.
     */
    private int page = 1;

    private MyCategoryAdapter adapter;
    private CategoryTelAdapter categoryAdapter;
    /**
     * Backing list shared with adapter. LoadTask.onPostExecute mutates it on the UI thread, and a
     * notifyDataSetChanged call follows every change.
     */
    private List<MyCategory> categories = new ArrayList<>();
    private ArrayList<CategoryFavor> categoryFavors = new ArrayList<>();

    /**
     * Id of the user whose posts are shown. It is sent to the server as "spaceid", and
     * UserInfoActivity supplies it under the "uid" key.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_category);

        uid = getIntent().getStringExtra("uid");

        dbAction = CategoryDBAction.getInstance(this);
        telDBAction = CategoryTelDBAction.getInstance(this);

        initView();
    }

    private void initView() {
        usercategoryback = (ImageView) findViewById(R.id.user_category_back);
        usercategoryback.setOnClickListener(this);
        usercategoryedit = (RadioButton) findViewById(R.id.user_category_edit);
        usercategoryedit.setOnClickListener(this);
        usercategoryreply = (RadioButton) findViewById(R.id.user_category_reply);
        usercategoryreply.setOnClickListener(this);
        usercategorylist = (PullToRefreshListView) findViewById(R.id.user_category_list);
        // Pull-down refresh and scroll-to-bottom loading are enabled, but manual pull-up is
        // disabled. Later pages therefore arrive only by scrolling, until a short page turns
        // scroll loading off.
        usercategorylist.setPullRefreshEnabled(true);
        usercategorylist.setPullLoadEnabled(false);
        usercategorylist.setScrollLoadEnabled(true);
        usercategorylist.setListViewScrollStateCallBack(this);
        listView = usercategorylist.getRefreshableView();

        // The adapter shares the categories list object, so rows change only when that list is
        // mutated and notified, not when the field is reassigned.
        adapter = new MyCategoryAdapter(this, categories);
        listView.setAdapter(adapter);
        initListener();

        // Starts the first load as a pull-down refresh, so the initial fetch goes through the same
        // listener path as a manual refresh.
        usercategorylist.doPullRefreshing(true, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_category_back:
                finish();
                break;
            // Both tab buttons do the same thing here: empty the list and refresh. The choice of
            // server method happens in onPullDownToRefresh, which checks
            // usercategoryedit.isChecked().
            case R.id.user_category_edit:
                categories.clear();
                adapter.notifyDataSetChanged();
                usercategorylist.doPullRefreshing(true, 500);
                break;
            case R.id.user_category_reply:
                categories.clear();
                adapter.notifyDataSetChanged();
                usercategorylist.doPullRefreshing(true, 500);
                break;
        }
    }

    private void initListener() {
        usercategorylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate = true;
                page = 1;
                if (isNet()) {
                    if (usercategoryedit.isChecked()) {
                        new LoadTask().execute("info.usercenter.itemlist");
                    } else {
                        new LoadTask().execute("info.usercenter.itemcommentlist");
                    }
                } else {
                    usercategorylist.onPullDownRefreshComplete();
                    usercategorylist.onPullUpRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate = false;
                page++;

                if (isNet()) {
                    if (usercategoryedit.isChecked()) {
                        new LoadTask().execute("info.usercenter.itemlist");
                    } else {
                        new LoadTask().execute("info.usercenter.itemcommentlist");
                    }
                } else {
                    usercategorylist.onPullDownRefreshComplete();
                    usercategorylist.onPullUpRefreshComplete();
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                MyCategory item = (MyCategory) parent.getItemAtPosition(position);
                category = dbAction.searchCategoryItemById(item.getCid() + "");

                intent.putExtra("category", category);
                intent.putExtra("itemid", item.getItemid() + "");

                switch (Integer.parseInt(category.getParentId())) {
                    case 1:
                        switch (Integer.parseInt(category.getCid())) {
                            case 10:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                intent.setClass(UserCategoryActivity.this, EventDetailActivity.class);
                                startActivity(intent);
                                break;
                            // 论坛优惠
                            case 11:
                                intent.setClass(UserCategoryActivity.this, DiscountDetailActivity.class);
                                startActivity(intent);
                                break;
                            // 最新传单
                            case 12:
                            case 13:
                                intent.setClass(UserCategoryActivity.this, FlyerListActivity.class);
                                startActivity(intent);
                                break;
                            // 最新旅行
                            case 18:
                                intent.setClass(UserCategoryActivity.this, TravelDetailActivity.class);
                                startActivity(intent);
                                break;
                            // 最新拼车
                            case 19:
                                intent.setClass(UserCategoryActivity.this, RideDetailActivity.class);
                                startActivity(intent);
                                break;
                            // 最新回国人士
                            case 20:
                                intent.setClass(UserCategoryActivity.this, ReturnDetailActivity.class);
                                startActivity(intent);
                                break;
                            // 最新出租房屋
                            case 21:
                                intent.setClass(UserCategoryActivity.this, RentalDetailActivity.class);
                                startActivity(intent);
                                break;
                            // 最新交友恋爱
                            case 22:
                                intent.setClass(UserCategoryActivity.this, DatingDetailActivity.class);
                                startActivity(intent);
                                break;
                            case 23:
                            case 31:
                                intent.setClass(UserCategoryActivity.this, HelpDetailActivity.class);
                                startActivity(intent);
                                break;
                            case 24:
                                intent.setClass(UserCategoryActivity.this, YPDetailActivity.class);
                                startActivity(intent);
                                break;
                        }
                        break;
                    case 2:
                        // Category 38 under parent 2 goes to the same yellow-pages detail screen
                        // as the other parent-2 categories, but also passes from=church.
                        if (category.getCid().equals("38")) {
                            intent.putExtra("from", "church");
                            intent.setClass(UserCategoryActivity.this, YPDetailActivity.class);
                            startActivity(intent);
                        } else {
                            intent.setClass(UserCategoryActivity.this, YPDetailActivity.class);
                            startActivity(intent);
                        }
                        break;
                    //黄页
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 126:
                    case 130:
                    case 131:
                    case 132:
                        intent.setClass(UserCategoryActivity.this, YPDetailActivity.class);
                        startActivity(intent);
                        break;
                    //餐馆
                    case 8:
                    case 9:
                        intent.setClass(UserCategoryActivity.this, CateringDetailActivity.class);
                        startActivity(intent);
                        break;
                }


            }
        });
    }

    @Override
    public void nowState(int scrollState) {
        //listview 状态
    }

    /**
     * Returns whether NetUtil reports a connection. When it reports none, it also shows the
     * network-error toast.
     */
    protected boolean isNet() {
        if (NetUtil.cheackNet(this)) {
            return true;
        } else {
            TipsToast.show(this, UItools.getStringById(R.string.neterror));
            return false;
        }
    }

    /**
     * Fetches one page of the user's posts off the UI thread. The server method name is passed as
     * the first execute argument, and the result is merged into categories on the UI thread.
     */
    public class LoadTask extends AsyncTask<String, Void, ArrayList<MyCategory>> {

        @Override
        protected ArrayList<MyCategory> doInBackground(String... params) {
            String result = null;
            ArrayList<MyCategory> myCategories = null;

            Map<String, String> mp = new HashMap<>();

            // Request parameters are the login session, a fixed page size of 20, the shown user as
            // spaceid, and the page: always 1 on refresh, otherwise the current page field.
            mp.put("sessionkey", ShareProUtils.getLoginSession(UserCategoryActivity.this));
            mp.put("count", "20");
            mp.put("spaceid", uid);
            if (isUpdate) {
                mp.put("page", "1");
            } else {
                mp.put("page", page + "");
            }

            try {
                result = HttpImpl.doCategoryPost(params[0], mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {
                // The parse runs in finally, so it runs even after an
                // UnsupportedEncodingException, in which case result stays null. The response must
                // be a JSON object whose "list" field holds an array that Gson maps to MyCategory.
                // A JSON error falls through and returns null. An empty response shows a toast
                // through runOnUiThread, because doInBackground is not on the UI thread.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String s = object.getString("list");
                        Gson gson = new Gson();
                        myCategories = gson.fromJson(s, new TypeToken<ArrayList<MyCategory>>() {
                        }.getType());
                        return myCategories;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            TipsToast.show(UserCategoryActivity.this, "服务器或网络异常");
                        }
                    });
                }
            }
            return myCategories;
        }

        @Override
        protected void onPostExecute(ArrayList<MyCategory> result) {
            super.onPostExecute(result);
            // A null or empty page changes nothing in the list, so a failed or empty load keeps
            // the rows already shown.
            if (result != null && result.size() > 0) {
                if (isUpdate) {
                    categories.clear();
                }
                categories.addAll(result);
                adapter.notifyDataSetChanged();
                // A page shorter than the requested 20 is treated as the last page. For example,
                // 20 rows keep scroll loading on, while 7 rows turn it off and mark no more data.
                if (result.size() < 20) {
                    usercategorylist.setScrollLoadEnabled(false);
                    usercategorylist.setHasMoreData(false);
                } else {
                    usercategorylist.setScrollLoadEnabled(true);
                    usercategorylist.setHasMoreData(true);
                }
            }

            isSearch = false;
            // Both refresh indicators are stopped whatever the outcome, because the same task
            // serves pull-down and pull-up loads.
            usercategorylist.onPullDownRefreshComplete();
            usercategorylist.onPullUpRefreshComplete();
            usercategorylist.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
            usercategorylist.setLastUpdateTime(System.currentTimeMillis());
        }
    }
}
