/*
 * Shows a paged, pull-to-refresh list of travel entries for one category, with popup filters for
 * travel type and sort order, a search screen and a way in to posting. onCreate reads the category
 * and an optional search key, starts LoadItemTask to fetch the travel types, then asks the list to
 * refresh. Every refresh and every scroll-load goes through the refresh listener into LoadTask.
 * The fields page, isUpdate, order, traveltype, skey and listSkey are the shared state that
 * LoadTask turns into request parameters, and its onPostExecute either replaces list or appends to
 * it. Filter, sort and search changes all go back to page 1 by requesting a new pull-down refresh.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.TravelListAdapter;
import com.calsabex.vancouver.bean.DiscountType;
import com.calsabex.vancouver.bean.EventListItem;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.TipsToast;
import com.calsabex.vancouver.widget.popupbtn.PopupAdapter;
import com.calsabex.vancouver.widget.popupbtn.PopupBaseAdapter;
import com.calsabex.vancouver.widget.popupbtn.PopupButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旅行详情列表
 */
public class TravelListActivity extends Activity implements View.OnClickListener, ListViewScrollStateChanged {

    private static final String TAG = "DiscountListActivity";
    /** 更新标识 */
    private boolean isUpdate = true;

    private PullToRefreshListView pullToRefreshListView;
    private ImageView back, search, edit;
    private PopupButton mPopupKinds, mPopupSort;
    /** listview */
    private ListView listView, kindListView, timeListView, sortListView;
    /** adapter */
    private PopupBaseAdapter<DiscountType> kindAdapter;
    private PopupAdapter sortaAdapter;
    /**
     * 1-based page number; pull-down resets it to 1 and each pull-up adds one before LoadTask
     * reads it, so after two pull-ups it is 3 and the request asks for the third block of 20.
     */
    private int page = 1;
    /**
     * order is the server sort code chosen in the sort popup (0, 2 or 3); traveltype is the key of
     * the chosen travel type, where -1 means no type filter and the parameter is left out of the
     * request.
     */
    private int order, starttime, traveltype = -1;
    /**
     * Loaded items, changed in place and never reassigned, so the list given to the adapter in
     * initView is the one that changes; the item click handler also uses its size to find the
     * extra row after the items.
     */
    private ArrayList<EventListItem> list = new ArrayList<EventListItem>();
    private ArrayList<DiscountType> types;
    private TravelListAdapter adapter;
    private CategoryDBAction dbAction;
    /**
     * skey is a one-shot search key: it comes from the launching intent or the search screen and
     * is cleared after every load.
     */
    private String cid, parentId, skey;
    /**
     * Copied from skey only on a page-1 load. A search for "abc" therefore filters that refresh
     * and every page appended after it, while a later refresh, with skey already cleared, drops
     * the filter.
     */
    private String listSkey = "";//列表所用的搜索key，加载后续页时沿用
    private ParentCategory category;
    /** 底部footerview */
    private View footerView;
    private View kindView, sortView;
    private String sortStrings[];

    /**
     * 根据cid展示list
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_list);
        AppGl.getInstance().addActivity(this);
        dbAction = CategoryDBAction.getInstance(this);
        // The category extra must be present: parentId and cid are read from it at once, and cid
        // scopes every list request.
        category = (ParentCategory) getIntent().getSerializableExtra("category");
        parentId = category.getParentId();
        cid = category.getCid();
        skey = getIntent().getStringExtra("skey");
        if (TextUtils.isEmpty(skey)) {
            skey = "";
        }
        // A literal "null" string is treated the same as no key, so it never reaches the request.
        if (skey.equals("null")) {
            skey = "";
        }
        initView();
        // The kind popup only gets its adapter once this task succeeds; the list itself is loaded
        // by the refresh requested on the next line.
        new LoadItemTask().execute(cid);
        pullToRefreshListView.doPullRefreshing(true, 500);
    }

    private void initView() {
        footerView = getLayoutInflater().inflate(R.layout.category_list_footer, null);
        back = (ImageView) findViewById(R.id.travel_list_back);
        back.setOnClickListener(this);
        search = (ImageView) findViewById(R.id.travel_list_search);
        search.setOnClickListener(this);
        edit = (ImageView) findViewById(R.id.travel_list_edit);
        edit.setOnClickListener(this);
        mPopupKinds = (PopupButton) findViewById(R.id.travel_list_kind);
        mPopupSort = (PopupButton) findViewById(R.id.travel_list_sort);
        kindView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
        kindListView = (ListView) kindView.findViewById(R.id.lv);
        sortView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
        sortListView = (ListView) sortView.findViewById(R.id.lv);
        // 实例化
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.travel_list_listview);
        pullToRefreshListView.setPullRefreshEnabled(true);
        // More pages load by scrolling to the end rather than by pulling up; LoadTask turns
        // scroll-loading off once a short page shows the end has been reached.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);
        pullToRefreshListView.setListViewScrollStateCallBack(this);
        listView = pullToRefreshListView.getRefreshableView();
        adapter = new TravelListAdapter(this, list);
        listView.setAdapter(adapter);
        initListener();
    }

    /**
     * Called only after the travel types arrive, because the kind adapter is built over types with
     * the synthetic "all" entry already at index 0.
     */
    private void initData() {
        sortStrings = new String[]{"综合排序", "人气高低", "出发时间"};
        // Sort labels map by position to the order codes set in the sort click handler: 0 -> 0, 1
        // -> 2, 2 -> 3.
        sortaAdapter = new PopupAdapter(this, R.layout.popupbtn_item, sortStrings, R.drawable.popupbtn_normal,
                R.drawable.popupbtn_press);
        sortListView.setAdapter(sortaAdapter);
        kindAdapter = new PopupBaseAdapter<DiscountType>(this, R.layout.popupbtn_item, types, R.drawable.popupbtn_normal,
                R.drawable.popupbtn_press);
        kindListView.setAdapter(kindAdapter);
    }

    private void initListener() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // isUpdate true marks a page-1 load that replaces the list; LoadTask sends page 1
                // whenever it is set, whatever page holds.
                isUpdate = true;
                page = 1;
                if (isNet()) {
                    // Drop the end-of-list footer first; LoadTask adds it again on a short page,
                    // and without this a refresh would stack a second copy.
                    listView.removeFooterView(footerView);
                    new LoadTask().execute("info.item.list");
                    listView.invalidate();
                } else {
                    // Without network the indicators must still be stopped, or the view stays in
                    // its refreshing state.
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Appending load: page moves ahead before the request and is rolled back if there
                // is no network, so a later retry asks for the same page.
                isUpdate = false;
                page += 1;
                if (isNet()) {
                    new LoadTask().execute("info.item.list");
                } else {
                    page--;
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int total = list.size() + 1;
                // Position list.size()+1 (21 when 20 items are shown) is not looked up as an item;
                // it opens login when no session is stored, otherwise the edit screen, the same as
                // the edit button.
                if (position == total) {
                    if (TextUtils.isEmpty(ShareProUtils.getLoginSession(TravelListActivity.this))) {
                        Intent login = new Intent(TravelListActivity.this, LoginActivity.class);
                        startActivity(login);
                    } else {
                        Intent edit = new Intent(TravelListActivity.this, TravelEditActivity.class);
                        edit.putExtra("category", category);
                        startActivity(edit);
                    }
                } else {
                    EventListItem item = (EventListItem) parent.getItemAtPosition(position);
                    // The time text is read from the row view itself, so the detail screen
                    // receives it exactly as displayed.
                    TextView time = (TextView) view.findViewById(R.id.travel_list_time);
                    Intent intent = new Intent(TravelListActivity.this, TravelDetailActivity.class);
                    intent.putExtra("category", category);
                    intent.putExtra("itemid", item.getItemid());
                    intent.putExtra("time", time.getText().toString());
                    intent.putExtra("kind", item.getCategoryname());
                    // Request code 1: a RESULT_OK from the detail screen makes onActivityResult
                    // send a broadcast and close this list.
                    startActivityForResult(intent, 1);
                }
            }
        });
        kindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                kindAdapter.setPressPosition(position);
                kindAdapter.notifyDataSetChanged();
                mPopupKinds.setText((types.get(position)).getValue());
                // Keys are parsed as integers; the synthetic first entry has key "-1", which
                // LoadTask treats as no type filter.
                traveltype = Integer.parseInt(types.get(position).getKey());
                // Choosing a type reloads from page 1 through a pull-down refresh.
                pullToRefreshListView.doPullRefreshing(true, 500);
                mPopupKinds.hidePopup();
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortaAdapter.setPressPosition(position);
                sortaAdapter.notifyDataSetChanged();
                mPopupSort.setText(sortStrings[position]);
                // Positions 1 and 2 do not map to themselves: their server codes are 2 and 3,
                // while position 0 stays 0.
                switch (position) {
                    case 0:
                        order = position;
                        break;
                    case 1:
                        order = 2;
                        break;
                    case 2:
                        order = 3;
                        break;
                }
                pullToRefreshListView.doPullRefreshing(true, 500);
                mPopupSort.hidePopup();
            }
        });
        // The popups show the inflated list views; their adapters are attached later in initData.
        mPopupSort.setPopupView(sortView);
        mPopupKinds.setPopupView(kindView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.travel_list_back:
                finish();
                break;
            case R.id.travel_list_search:
                // Request code 0: the search screen returns its key in the skey extra.
                Intent intent = new Intent(this, YPSearchActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.travel_list_edit:
                // Posting needs a stored login session; an empty session sends the user to login
                // instead.
                if (TextUtils.isEmpty(ShareProUtils.getLoginSession(this))) {
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                } else {
                    Intent edit = new Intent(TravelListActivity.this, TravelEditActivity.class);
                    edit.putExtra("category", category);
                    startActivity(edit);
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on; a cancelled search keeps the current list and filters.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 0:
                    // The new key is picked up by the refresh that follows and then cleared by
                    // LoadTask.
                    skey = data.getStringExtra("skey");
                    pullToRefreshListView.doPullRefreshing(true, 500);
                    break;
                case 1:
                    Intent broad = new Intent("com.calsabex.yorkbbs.goto.bbs");
                    sendBroadcast(broad);
                    finish();
                    break;
            }
        }
    }

    /**
     * 异步加载列表数据
     */
    public class LoadTask extends AsyncTask<String, Void, ArrayList<EventListItem>> {

        @Override
        protected ArrayList<EventListItem> doInBackground(String... params) {
            Map<String, String> mp = new HashMap<String, String>();
            // Page size; onPostExecute compares the returned count against the same 20 to decide
            // whether more pages exist.
            int limitCount = 20;
            mp.put("count", limitCount + "");
            if (isUpdate)
                mp.put("page", 1 + "");
            else
                mp.put("page", page + "");
            mp.put("cid", cid);
            mp.put("lat", "" + AppGl.getInstance().getLatitude());
            mp.put("lng", "" + AppGl.getInstance().getLongitude());
            mp.put("order", "" + order);
            mp.put("starttime", "" + starttime);
            if (traveltype >= 0) {
                mp.put("traveltype", "" + traveltype);
            }
            if (isUpdate) {
                listSkey = skey;
            }
            if (!TextUtils.isEmpty(listSkey)) {
                mp.put("skey", listSkey);
            }
            String result = null;
            try {
                result = HttpImpl.doCategoryPost(params[0], mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {
                // Parsing sits in the finally block, so a failed post, with result still null,
                // falls through to the error toast; a JSONException, such as a missing list key,
                // ends in the null return below.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String listJson = jsonObject.getString("list");
                        ArrayList<EventListItem> item = new Gson().fromJson(listJson, new TypeToken<ArrayList<EventListItem>>() {
                        }.getType());
                        return item;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Toasts need the UI thread, and doInBackground runs off it.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            TipsToast.show(TravelListActivity.this, "服务器或网络异常");
                        }
                    });
                }
            }
            // null means failure or nothing usable; onPostExecute treats it like an empty page.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<EventListItem> result) {
            super.onPostExecute(result);
            // Clear the one-shot key so later refreshes, such as one after a sort change, run
            // without it; listSkey still carries it for scroll-loads.
            skey = "";
            if (result != null && result.size() > 0) {
                // Page-1 results replace the list and jump to the top; other pages append.
                if (isUpdate) {
                    list.clear();
                    listView.setSelection(0);
                }
                list.addAll(result);
                adapter.notifyDataSetChanged();
                if (isUpdate)
                    listView.setSelection(0);
                // A page shorter than 20, for example 7 items, marks the end: scroll-loading stops
                // and the footer row is added. A full page of exactly 20 keeps loading on, so the
                // next request may come back empty.
                if (result.size() < 20) {
                    pullToRefreshListView.setScrollLoadEnabled(false);
                    pullToRefreshListView.setHasMoreData(false);
                    listView.addFooterView(footerView);
                } else {
                    pullToRefreshListView.setScrollLoadEnabled(true);
                    pullToRefreshListView.setHasMoreData(true);
                }
            } else if (isUpdate) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            // Both indicators are stopped on every outcome, since this task serves both pull
            // directions.
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
            pullToRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
            pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
        }

    }

    /**
     * 加载旅行类别 "info.traveltype"
     */
    private class LoadItemTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> mp = new HashMap<String, String>();
            String result = null;
            try {
                // No parameters are sent, so the type list is the same for every category.
                result = HttpImpl.doCategoryPost("info.traveltype", mp);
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
                    String r = jsonObject.getString("result");
                    // The "result" field decides success; otherwise the server's error_msg is
                    // shown.
                    if ("success".equals(r)) {
                        String listJson = new JSONObject(result).getString("list");
                        types = new Gson().fromJson(listJson, new TypeToken<ArrayList<DiscountType>>() {
                        }.getType());
                        // Prepend an "all types" entry with key -1 so the first popup row clears
                        // the type filter.
                        DiscountType type = new DiscountType();
                        type.setKey("-1");
                        type.setValue("全部类别");
                        types.add(0, type);
                        initData();
                    } else {
                        String msg = jsonObject.getString("error_msg");
                        TipsToast.show(TravelListActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                TipsToast.show(TravelListActivity.this, "服务器或网络异常");
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Required by ListViewScrollStateChanged; scroll state changes need no action here.
     */
    @Override
    public void nowState(int scrollState) {
    }

    /**
     * Checks connectivity and shows the network-error toast when there is none, so callers only
     * branch on the returned value.
     */
    protected boolean isNet() {
        boolean isConnect = false;
        if (NetUtil.cheackNet(this)) {
            isConnect = true;
        } else {
            TipsToast.show(this, UItools.getStringById(R.string.neterror));
        }
        return isConnect;
    }
}
