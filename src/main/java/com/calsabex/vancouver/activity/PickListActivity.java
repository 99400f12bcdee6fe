/*
 * Shows a paged, pull-to-refresh list of server items for one category, with a sort popup and a
 * sibling-category popup that both reload the list. onCreate reads the "category", "from" and
 * "skey" extras and derives parentId; initView builds the views, initData fills both popups,
 * initListener wires the callbacks, and an initial doPullRefreshing starts the first load. Each
 * load runs LoadTask, which posts the filters off the UI thread and parses the reply's "list"
 * array with Gson. onPostExecute then replaces or appends rows and turns scroll loading on or off.
 * The listeners and the task share the fields isUpdate, page, skey/listSkey, isSearch, order and
 * cid, so a listener must set these before it starts a task.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.YPListAdapter;
import com.calsabex.vancouver.bean.CategoryArea;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.bean.YPListItem;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PickListActivity extends Activity implements View.OnClickListener, ListViewScrollStateChanged {
    private static final String TAG = "YPListActivity";

    private TextView tittle;
    private ImageView back, search, edit;
    private RelativeLayout kindLayout;
    private PopupButton mPopupSort;
    private PopupButton mPopupKinds;
    private View sortView, kindView;
    private ListView sortLv, kindLv;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private PopupAdapter sortAdapter;
    private PopupBaseAdapter kindAdapter;
    private YPListAdapter adapter;

    /**
     * True means the next load is a refresh that asks for page 1 and replaces the rows; false
     * means it appends the next page. The refresh listener sets it, and both doInBackground and
     * onPostExecute read it.
     */
    private boolean isUpdate = true;
    /**
     * Set in doInBackground when a search key is sent and cleared at the end of onPostExecute; it
     * only chooses which message an empty refresh shows.
     */
    private boolean isSearch = false;

    /**
     * Number of the last page asked for: reset to 1 on pull-down, raised on pull-up, and lowered
     * again if the pull-up finds no network.
     */
    private int page = 1;
    private String[] sortArr;

    /**
     * cid is the category sent to the server; parentId picks the category group shown in the kind
     * popup; skey is a pending search key that only the next refresh uses.
     */
    private String cid, parentId, skey;
    private String listSkey = "";//列表所用的搜索key，加载后续页时沿用
    private String areaid = "";
    private int order, distance;
    private ParentCategory category;

    private CategoryDBAction dbAction;
    private List<ParentCategory> categories = new ArrayList<ParentCategory>();
    private List<CategoryArea> categoryAreas;
    private List<YPListItem> ypListItems = new ArrayList<YPListItem>();
    private View footerView;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        AppGl.getInstance().addActivity(this);
        dbAction = CategoryDBAction.getInstance(PickListActivity.this);

        // The "category" extra must be present. A category with no parent is itself the group, so
        // its own cid becomes parentId; for example parentId "" and cid "5" gives parentId "5".
        category = (ParentCategory) getIntent().getSerializableExtra("category");
        if (TextUtils.isEmpty(category.getParentId())) {
            parentId = category.getCid();
        } else {
            parentId = category.getParentId();
        }
        cid = category.getCid();
        from = getIntent().getStringExtra("from");
        skey = getIntent().getStringExtra("skey");
        // A missing key and the literal text "null" are both treated as no search.
        if (TextUtils.isEmpty(skey)) {
            skey = "";
        } else if (skey.equals("null")) {
            skey = "";
        }
        initView();
    }

    private void initView() {
        footerView = getLayoutInflater().inflate(R.layout.category_list_footer, null);
        tittle = (TextView) findViewById(R.id.pick_list_tittle_main);
        tittle.setText(category.getName());
        back = (ImageView) findViewById(R.id.pick_list_back);
        back.setOnClickListener(this);
        search = (ImageView) findViewById(R.id.pick_list_search);
        search.setOnClickListener(this);
        edit = (ImageView) findViewById(R.id.pick_list_edit);
        edit.setOnClickListener(this);

        mPopupKinds = (PopupButton) findViewById(R.id.pick_list_kind);
        mPopupKinds.setText(category.getName());
        kindLayout = (RelativeLayout) findViewById(R.id.pick_list_kind_layout);
        // When opened with from "church", the category popup row is hidden, so the user cannot
        // switch category.
        if (!TextUtils.isEmpty(from)) {
            if (from.equals("church")) {
                kindLayout.setVisibility(View.GONE);
            }
        }
        mPopupSort = (PopupButton) findViewById(R.id.pick_list_sort);

        sortView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
        sortLv = (ListView) sortView.findViewById(R.id.lv);

        kindView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
        kindLv = (ListView) kindView.findViewById(R.id.lv);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pick_list_listview);
        // Pull-up loading is off but scroll loading is on, so reaching the end of the list
        // triggers onPullUpToRefresh.
        pullToRefreshListView.setPullRefreshEnabled(true);
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);
        pullToRefreshListView.setListViewScrollStateCallBack(this);
        listView = pullToRefreshListView.getRefreshableView();
        adapter = new YPListAdapter(PickListActivity.this, ypListItems);
        listView.setAdapter(adapter);
        initData();
        initListener();
        // Starts the first load through the refresh listener; the sort, kind and search handlers
        // reuse this same call to reload from page 1.
        pullToRefreshListView.doPullRefreshing(true, 500);
    }

    private void initData() {
        // A label's index in this array becomes the order value sent to the server, 0 or 1.
        sortArr = new String[]{"综合排序", "人气高低"};
        sortAdapter = new PopupAdapter(this, R.layout.popupbtn_item, sortArr,
                R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
        sortLv.setAdapter(sortAdapter);
        // The siblings under parentId come from the local database, and the entry at index 2 is
        // dropped before the popup is built, so the query must return at least three rows.
        categories = dbAction.searchCategoryItem(parentId);
        categories.remove(2);
        kindAdapter = new PopupBaseAdapter<ParentCategory>(this, R.layout.popupbtn_item,
                categories, R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
        kindLv.setAdapter(kindAdapter);
    }

    private void initListener() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate = true;
                page = 1;
                if (isNet()) {
                    // The footer view is removed before a fresh load.
                    listView.removeFooterView(footerView);
                    new LoadTask().execute("info.item.list");
                    listView.invalidate();
                } else {
                    // Both indicators are completed so that the spinner stops even though no task
                    // runs.
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate = false;
                // The page is raised before the request; if the device is offline it is rolled
                // back, for example 3 to 4 and back to 3, so the next try asks for the same page.
                page = page + 1;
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
                // A position equal to the row count plus one, for example 21 with 20 rows, is
                // handled as the trailing add entry. It opens the edit screen, or the login screen
                // when no login session is stored.
                if (position == ypListItems.size() + 1) {
                    if (TextUtils.isEmpty(ShareProUtils.getLoginSession(PickListActivity.this))) {
                        Intent login = new Intent(PickListActivity.this, LoginActivity.class);
                        startActivity(login);
                    } else {
                        Intent edit = new Intent(PickListActivity.this, CateringEditActivity.class);
                        edit.putExtra("category", category);
                        startActivity(edit);
                    }
                } else {
                    YPListItem item = (YPListItem) parent.getItemAtPosition(position);
                    Intent intent = new Intent(PickListActivity.this, YPDetailActivity.class);
                    intent.putExtra("category", category);
                    intent.putExtra("itemid", item.getItemid());
                    // Request code 1 is handled in onActivityResult, which broadcasts and closes
                    // this screen on RESULT_OK.
                    startActivityForResult(intent, 1);
                }
            }
        });

        sortLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortAdapter.setPressPosition(position);
                sortAdapter.notifyDataSetChanged();
                mPopupSort.setText(sortArr[position]);
                // The clicked position becomes the sort order, and the refresh sends it as
                // "order".
                order = position;
                pullToRefreshListView.doPullRefreshing(true, 500);
                mPopupSort.hidePopup();
            }
        });

        kindLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                kindAdapter.setPressPosition(position);
                kindAdapter.notifyDataSetChanged();
                mPopupKinds.setText(categories.get(position).getName());
                mPopupKinds.hidePopup();
                // Only cid changes; parentId and the popup's list stay the same, so the popup
                // keeps showing the same siblings.
                cid = categories.get(position).getCid();
                pullToRefreshListView.doPullRefreshing(true, 500);
            }
        });

        mPopupSort.setPopupView(sortView);
        mPopupKinds.setPopupView(kindView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick_list_back:
                finish();
                break;
            case R.id.pick_list_search:
                Intent intent = new Intent(PickListActivity.this, YPSearchActivity.class);
                // Request code 0 returns the search key in the "skey" extra.
                startActivityForResult(intent,0);
                break;
            case R.id.pick_list_edit:
                if (TextUtils.isEmpty(ShareProUtils.getLoginSession(PickListActivity.this))) {
                    Intent login = new Intent(PickListActivity.this, LoginActivity.class);
                    startActivity(login);
                } else {
                    Intent edit = new Intent(PickListActivity.this, CateringEditActivity.class);
                    edit.putExtra("category", category);
                    startActivity(edit);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The returned key is stored in skey, and the refresh that follows copies it
                    // into listSkey.
                    skey = data.getStringExtra("skey");
                    pullToRefreshListView.doPullRefreshing(true, 500);
                    break;
                case 1:
                    Intent broad = new Intent("com.calsabex.yorkbbs.goto.bbs");
                    sendBroadcast(broad);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void nowState(int scrollState) {

    }

    /**
     * Shows the network-error toast whenever it returns false, so callers only need to stop their
     * indicators.
     */
    protected boolean isNet() {
        boolean isNet;
        if (NetUtil.cheackNet(PickListActivity.this)) {
            isNet = true;
        } else {
            TipsToast.show(PickListActivity.this, UItools.getStringById(R.string.neterror));
            isNet = false;
        }
        return isNet;
    }

    /**
     * params[0] is the server method name, "info.item.list" in both callers.
     */
    public class LoadTask extends AsyncTask<String, Void, ArrayList<YPListItem>> {


        @Override
        protected ArrayList<YPListItem> doInBackground(String... params) {
            Map<String, String> mp = new HashMap<String, String>();
            // A page holds 20 rows; onPostExecute compares the result size with this same number
            // to decide whether more pages exist.
            mp.put("count", "20");
            if (isUpdate) {
                mp.put("page", "1");
            } else {
                mp.put("page",page+"");
            }
            mp.put("cid", cid);
            mp.put("areaid", areaid);
            mp.put("lat",AppGl.getInstance().getLatitude()+"");
            mp.put("lng",AppGl.getInstance().getLongitude()+"");
            mp.put("dis",distance+"");
            mp.put("order",order+"");
            // The search key is captured only on a refresh, so later pages reuse listSkey. For
            // example, a search for "x" sends "x" on the refresh and on each following pull-up,
            // and the next plain pull-down sends no key because skey was cleared.
            if (isUpdate) {
                listSkey = skey;
            }
            if(!TextUtils.isEmpty(listSkey)){
                mp.put("skey", listSkey);
                isSearch = true;
            }
            // The value stays null if the encoding exception is thrown. The finally block then
            // shows the error toast, and a JSONException also falls through to return null.
            String string = null;
            try {
                string = HttpImpl.doCategoryPost(params[0], mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {
                if (!TextUtils.isEmpty(string)) {
                    try {
                        JSONObject json = new JSONObject(string);
                        String listJson = json.getString("list");
                        Gson gson = new Gson();
                        ArrayList<YPListItem> list = gson.fromJson(listJson, new TypeToken<ArrayList<YPListItem>>() {
                        }.getType());
                        return list;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // doInBackground runs off the UI thread, so the toast is posted to it.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            TipsToast.show(PickListActivity.this, "服务器或网络异常");
                        }
                    });
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<YPListItem> result) {
            super.onPostExecute(result);
            // The pending key is cleared after every load, so a search key from the intent or the
            // search screen applies to one refresh only.
            skey = "";
            if (result != null && result.size() > 0) {

                // On a refresh the old rows are dropped, and the view is moved to the top both
                // before and after the adapter update.
                if (isUpdate) {
                    ypListItems.clear();
                    listView.setSelection(0);
                }
                ypListItems.addAll(result);
                adapter.notifyDataSetChanged();
                if (isUpdate) {
                    listView.setSelection(0);
                }
                // A full page of 20 keeps scroll loading on; a short page, for example 7 rows,
                // marks the end of the data.
                if (result.size() < 20) {
                    pullToRefreshListView.setScrollLoadEnabled(false);
                    pullToRefreshListView.setHasMoreData(false);
                } else {
                    pullToRefreshListView.setScrollLoadEnabled(true);
                    pullToRefreshListView.setHasMoreData(true);
                }
            } else {
                // A null result from a network or parse failure also lands here. An empty search
                // refresh clears the rows and shows the not-found message but leaves scroll
                // loading as it was. Any other empty result clears the rows only on a refresh,
                // shows the no-more message and stops scroll loading.
                if(isSearch && isUpdate){
                    ypListItems.clear();
                    adapter.notifyDataSetChanged();
                    TipsToast.show(PickListActivity.this, "没有找到搜索结果");
                }else{
                    if(isUpdate){
                        ypListItems.clear();
                        adapter.notifyDataSetChanged();
                    }
                    TipsToast.show(PickListActivity.this, "没有更多了");
                    pullToRefreshListView.setScrollLoadEnabled(false);
                    pullToRefreshListView.setHasMoreData(false);
                }
            }
            // Runs after every result, so the search flag resets and both pull indicators stop.
            // The last-updated label is then set to the current time.
            isSearch = false;
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
            pullToRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
            pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());

        }

    }
}
