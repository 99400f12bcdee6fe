/*
 * Shows a paged, pull-to-refresh list of event items fetched from the server, filtered by kind
 * (cid), area, distance, sort order and an optional search key. Each filter popup updates a field
 * and calls doPullRefreshing, which reaches onPullDownToRefresh and starts a LoadTask for page 1;
 * scrolling to the end runs onPullUpToRefresh for the next page. LoadTask reads these shared
 * fields on a background thread to build the request, and its onPostExecute replaces or extends
 * ypListItems, the list the adapter displays. LoadAreaTask fetches the area list once at start and
 * puts two fixed rows in front of it; the area popup has no adapter until that task succeeds.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.EventListAdapter;
import com.calsabex.vancouver.bean.CategoryArea;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: EventListActivity
 * @Description: 活动列表
 */
public class EventListActivity extends Activity implements View.OnClickListener, ListViewScrollStateChanged {
    private static final String TAG = "YPListActivity";
    private ParentCategory category;//大类属性
    // 是否更新,刷新
    private boolean isUpdate = true;
    /**
     * Set by LoadTask only when a non-empty search key was sent; onPostExecute reads it once to
     * choose the "no search results" message and then resets it.
     */
    private boolean isSearch = false;
    /**
     * Reset to 1 on pull-down and incremented before each pull-up load; LoadTask reads it only
     * when isUpdate is false.
     */
    private int page = 1;
    private String skey;//查找关键字
    /**
     * Copied from skey only on refresh loads. Because onPostExecute clears skey, a later refresh
     * with no new search sets this back to "" and the search is dropped.
     */
    private String listSkey = "";//列表所用的搜索key，加载后续页时沿用

    ////////// 以下为空间和适配器 //////////
    private ImageView back, search, edit;
    private RadioButton list, map;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    //popupbtn 的listview
    private PopupButton mPopupArea;
    private PopupButton mPopupKinds;
    private PopupButton mPopupSort;
    private ListView areaLvParent;//列表parent
    private ListView areaLvChild;//列表child
    private ListView kindLv;
    private ListView sortLv;
    private EventListAdapter adapter;
    //popupbuttonadapter
    private PopupAdapter sortAdapter;
    private PopupBaseAdapter<?> areaAdapter;
    private PopupBaseAdapter<?> areaChildAdapter;
    private PopupAdapter distanceChildAdapter;
    private PopupBaseAdapter<?> kindAdapter;

    /**
     * Fixed kind list built in initData; its indexes match the rows of kindLv.
     */
    private List<ParentCategory> categories = new ArrayList<ParentCategory>();
    /**
     * Shared with adapter; it is changed only in onPostExecute on the UI thread, each time
     * followed by notifyDataSetChanged.
     */
    private List<EventListItem> ypListItems = new ArrayList<EventListItem>();
    private CategoryDBAction dbAction;
    /**
     * Null until LoadAreaTask succeeds. Index 0 is "全部地区" (areaid "0"), index 1 is "附近" (areaid
     * "-1"), then the server areas, in the same order as the rows of areaLvParent.
     */
    private List<CategoryArea> categoryAreas;
    private String parentId;//大类id
    private String cid;//参数中的cid
    /**
     * Empty until an area row is picked; sent to the server as it stands.
     */
    private String areaid = "";//区域id
    /**
     * Set to 0 when a parent area row other than row 1 is picked, otherwise to the chosen distance
     * label converted to metres.
     */
    private int distance;//距离,单位m

    private String sortArr[];
    private String distanceArr[];
    private String[] areaArr;//地区
    /**
     * Inflated once and reused: added when a page returns fewer than 20 items, removed at the
     * start of each pull-down refresh.
     */
    private View footerView;
    private View sortView, areaView, kindView;

    /**
     * Code sent as "order"; the sortLv listener maps row indexes to these codes.
     */
    private int order;//排序方式

    /*********************************************************/
    /*****************系统回调**********************************/
    /*********************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        AppGl.getInstance().addActivity(this);
        dbAction = CategoryDBAction.getInstance(this);
        // Expects a ParentCategory under "category"; cid starts as that category's cid until the
        // kind popup changes it.
        category = (ParentCategory) getIntent().getSerializableExtra("category");
        parentId = category.getParentId();
        cid = category.getCid();
        skey = getIntent().getStringExtra("skey");
        // A missing or empty key, or the literal text "null", becomes "", so the first load sends
        // no search key.
        if (TextUtils.isEmpty(skey)) {
            skey = "";
        } else if (skey.equals("null")) {
            skey = "";
        }
        initView();
    }

    /*********************************************************/
    /*****************系统初始化**********************************/
    /*********************************************************/
    private void initView() {
        footerView = getLayoutInflater().inflate(R.layout.category_list_footer, null);
        back = (ImageView) findViewById(R.id.event_list_back);
        back.setOnClickListener(this);
        search = (ImageView) findViewById(R.id.event_list_search);
        search.setOnClickListener(this);
        edit = (ImageView) findViewById(R.id.event_list_edit);
        edit.setOnClickListener(this);

        mPopupArea = (PopupButton) findViewById(R.id.event_list_area);
        mPopupKinds = (PopupButton) findViewById(R.id.event_list_kind);
        mPopupKinds.setText(category.getName());
        mPopupSort = (PopupButton) findViewById(R.id.event_list_sort);

        sortView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
        sortLv = (ListView) sortView.findViewById(R.id.lv);
        kindView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
        kindLv = (ListView) kindView.findViewById(R.id.lv);
        areaView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv2, null);
        areaLvParent = (ListView) areaView.findViewById(R.id.parent_lv);
        areaLvChild = (ListView) areaView.findViewById(R.id.child_lv);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.event_list_listview);
        // Pull-down refresh on, explicit pull-up off, loading on scroll-to-end on; LoadTask later
        // switches scroll loading on or off depending on page size.
        pullToRefreshListView.setPullRefreshEnabled(true);
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);
        pullToRefreshListView.setListViewScrollStateCallBack(this);
        listView = pullToRefreshListView.getRefreshableView();
        adapter = new EventListAdapter(this, ypListItems);
        listView.setAdapter(adapter);
        // initData sets adapters and starts the area load, and initListener installs the refresh
        // listener. doPullRefreshing comes last so that the first load runs through
        // onPullDownToRefresh.
        initData();
        initListener();
        pullToRefreshListView.doPullRefreshing(true, 500);
    }

    /**
     * @Title: initData
     * @Description: 初始化静态数据
     * @return void
     */
    private void initData() {
        // The child listener strips "km" and multiplies by 1000, so "3km" becomes 3000.
        distanceArr = new String[]{"1km", "3km", "5km", "10km"};
        distanceChildAdapter = new PopupAdapter(this, R.layout.popupbtn_item, distanceArr,
                R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
        // Row indexes here are mapped to server order codes in the sortLv listener, not sent
        // directly.
        sortArr = new String[]{"综合排序", "人气高低", "活动时间", "离我最近"};
        sortAdapter = new PopupAdapter(this, R.layout.popupbtn_item, sortArr,
                R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
        sortLv.setAdapter(sortAdapter);

        // This local variable hides the field category, so the incoming category is untouched.
        // Each entry has parent id "1", and its cid becomes the request cid when the entry is
        // picked.
        ParentCategory category = new ParentCategory();
        category.setName("娱乐演出");
        category.setCid("14");
        category.setParentId("1");
        categories.add(category);
        category = new ParentCategory();
        category.setName("社团公益");
        category.setCid("15");
        category.setParentId("1");
        categories.add(category);
        category = new ParentCategory();
        category.setName("教育工商");
        category.setCid("16");
        category.setParentId("1");
        categories.add(category);
        category = new ParentCategory();
        category.setName("同城活动");
        category.setCid("17");
        category.setParentId("1");
        categories.add(category);
        category = new ParentCategory();
        category.setName("周末好去处");
        category.setCid("10");
        category.setParentId("1");
        categories.add(category);
        kindAdapter = new PopupBaseAdapter<ParentCategory>(this, R.layout.popupbtn_item,
                categories, R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
        kindLv.setAdapter(kindAdapter);
        // The area list is requested only when the network is up; otherwise isNet shows a toast
        // and the area popup stays without an adapter.
        if (isNet()){
            new LoadAreaTask().execute();
        }
    }

    private void initListener() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate = true;
                page = 1;
                if (isNet()) {
                    // Removing the footer first lets it be added exactly once again if the new
                    // first page is short.
                    listView.removeFooterView(footerView);
                    new LoadTask().execute("info.item.list");
                    listView.invalidate();
                } else {
                    // Both complete calls stop the refresh indicator even though no load was
                    // started.
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate = false;
                // Incremented before the task reads it, so the second page requested is 2.
                page = page + 1;
                if (isNet()) {
                    new LoadTask().execute("info.item.list");
                } else {
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click at ypListItems.size() + 1 is treated as the add button; with 20 items
                // loaded that is position 21.
                if (position == ypListItems.size() + 1) {// 点击添加按钮
                    // An empty login session sends the user to login; otherwise the editor opens
                    // with the current category.
                    if (TextUtils.isEmpty(ShareProUtils.getLoginSession(EventListActivity.this))) {
                        Intent login = new Intent(EventListActivity.this, LoginActivity.class);
                        startActivity(login);
                    } else {
                        Intent edit = new Intent(EventListActivity.this, EventEditActivity.class);
                        edit.putExtra("category", category);
                        startActivity(edit);
                    }
                } else {

                    // getItemAtPosition goes through the ListView's own adapter, so any header
                    // offset is already applied.
                    EventListItem item = (EventListItem) parent.getItemAtPosition(position);
                    // The time is taken from the row's displayed text, not from the item, and
                    // passed on as "time".
                    TextView time = (TextView) view.findViewById(R.id.event_list_item_content);
                    Intent intent = new Intent(EventListActivity.this, EventDetailActivity.class);
                    intent.putExtra("category", category);
                    intent.putExtra("itemid", item.getItemid());
                    intent.putExtra("price", item.getPrice());
                    intent.putExtra("time", time.getText().toString());
                    // Request code 1; a RESULT_OK from it makes onActivityResult broadcast and
                    // finish this activity.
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
                // Rows map to codes 0→0, 1→2, 2→5, 3→1; for example "离我最近" (row 3) sends order=1.
                switch (position) {
                    case 0:
                        order = position;
                        break;
                    case 1:
                        order = 2;
                        break;
                    case 2:
                        order = 5;
                        break;
                    case 3:
                        order = 1;
                        break;
                }
                // The refresh restarts at page 1 with the new order while keeping cid, areaid and
                // distance.
                pullToRefreshListView.doPullRefreshing(true, 500);
                mPopupSort.hidePopup();
            }
        });
        areaLvParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                areaAdapter.setPressPosition(position);
                areaAdapter.notifyDataSetChanged();
                // Row 1 is "附近", so it opens the distance child list instead of loading. Every
                // other row sets areaid, clears distance and refreshes.
                if (position == 1) {
                    areaLvChild.setAdapter(distanceChildAdapter);
                    areaLvChild.setVisibility(View.VISIBLE);
                } else {
                    areaLvChild.setVisibility(View.GONE);
                    mPopupArea.setText(categoryAreas.get(position).getEnname());
                    areaid = categoryAreas.get(position).getAreaid();
                    distance = 0;
                    pullToRefreshListView.doPullRefreshing(true, 500);
                    mPopupArea.hidePopup();
                }
            }
        });
        areaLvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Child clicks apply only while parent row 1 is the pressed row; otherwise the
                // popup just hides.
                int parentposition = areaAdapter.getPressPosition();
                if (parentposition == 1) {
                    distanceChildAdapter.setPressPosition(position);
                    distanceChildAdapter.notifyDataSetChanged();
                    mPopupArea.setText((CharSequence) distanceChildAdapter.getItem(position));
                    // For example "10km" becomes 10000 metres. areaid keeps whatever value it had
                    // before.
                    distance = Integer.parseInt(distanceArr[position].replaceAll("km", "")) * 1000;
                    pullToRefreshListView.doPullRefreshing(true, 500);
                }
                mPopupArea.hidePopup();
            }
        });
        kindLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                kindAdapter.setPressPosition(position);
                kindAdapter.notifyDataSetChanged();
                mPopupKinds.setText(categories.get(position).getName());
                mPopupKinds.hidePopup();
                // Only cid changes; the area, distance, order and search settings stay as they
                // were.
                cid = categories.get(position).getCid();
                pullToRefreshListView.doPullRefreshing(true, 500);
            }
        });

        mPopupSort.setPopupView(sortView);
        mPopupArea.setPopupView(areaView);
        areaLvParent.setSelection(1);
        mPopupKinds.setPopupView(kindView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.event_list_back:
                this.finish();
                break;
            case R.id.event_list_search:
                Intent intent = new Intent(this, YPSearchActivity.class);
                // Request code 0; onActivityResult reads "skey" from the result and refreshes.
                startActivityForResult(intent, 0);
                break;
            case R.id.event_list_edit:
                if (TextUtils.isEmpty(ShareProUtils.getLoginSession(this))) {
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                } else {
                    Intent edit = new Intent(this, EventEditActivity.class);
                    edit.putExtra("category", category);
                    startActivity(edit);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @param requestCode 0为搜索返回
     * @param resultCode
     * @param data
     * @see Activity#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    // The refresh sets isUpdate, so LoadTask copies this new skey into listSkey.
                    skey = data.getStringExtra("skey");
                    pullToRefreshListView.doPullRefreshing(true, 500);
                }
                break;
                case 1: {
                    // The broadcast is sent before finish so that receivers get it while this
                    // activity is closing.
                    Intent broad = new Intent("com.calsabex.yorkbbs.goto.bbs");
                    sendBroadcast(broad);
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void nowState(int scrollState) {
    }

    /**
     * One list request per execution; params[0] is the server method name. The background thread
     * reads the activity fields as they are when it runs.
     */
    public class LoadTask extends AsyncTask<String, Void, ArrayList<EventListItem>> {

        @Override
        protected ArrayList<EventListItem> doInBackground(String... params) {

            Map<String, String> mp = new HashMap<String, String>();
            // Page size 20; onPostExecute compares the result size with the same 20 to decide
            // whether more pages exist.
            mp.put("count", "20");
            // A refresh always asks for page 1, whatever page holds.
            if (isUpdate) {
                mp.put("page", "1");
            } else {
                mp.put("page", "" + page);
            }
            mp.put("cid", cid);
            mp.put("areaid", areaid);
            //获取经纬度参数
            mp.put("lat", "" + AppGl.getInstance().getLatitude());
            mp.put("lng", "" + AppGl.getInstance().getLongitude());
            mp.put("dis", "" + distance);
            mp.put("order", "" + order);
            // listSkey changes only on refresh, so pull-up pages keep the same search even after
            // skey has been cleared.
            if (isUpdate) {
                listSkey = skey;
            }
            if (!TextUtils.isEmpty(listSkey)) {
                mp.put("skey", listSkey);
                isSearch = true;
            }

            String result = null;
            try {
                // On UnsupportedEncodingException result stays null, and the finally block shows
                // the network toast.
                result = HttpImpl.doCategoryPost(params[0], mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {
                // The parsed list is returned from inside finally. A JSONException, for example a
                // missing "list" key, falls through to return null.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String listJson = jsonObject.getString("list");
                        return new Gson().fromJson(listJson,
                                new TypeToken<ArrayList<EventListItem>>() {
                                }.getType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Posted to the UI thread because doInBackground cannot show a toast on its
                    // own thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipsToast.show(EventListActivity.this, "服务器或网络异常");
                        }
                    });
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<EventListItem> result) {
            super.onPostExecute(result);
            // Cleared after every load, so only the next refresh after a search carries that key.
            skey = "";
            if (result != null && result.size() > 0) {
                // A refresh empties the list first; a pull-up page is appended to the existing
                // items.
                if (isUpdate) {
                    ypListItems.clear();
                    listView.setSelection(0);
                }
                ypListItems.addAll(result);
                adapter.notifyDataSetChanged();
                if (isUpdate) {
                    listView.setSelection(0);
                }
                // A short page, for example 7 items, marks the last page: scroll loading turns off
                // and the footer is shown.
                if (result.size() < 20) {
                    pullToRefreshListView.setScrollLoadEnabled(false);
                    pullToRefreshListView.setHasMoreData(false);
                    listView.addFooterView(footerView);
                } else {
                    pullToRefreshListView.setScrollLoadEnabled(true);
                    pullToRefreshListView.setHasMoreData(true);
                }
            } else {
                // Reached for a null result (request or parse failure) as well as an empty list.
                if (isSearch && isUpdate) {
                    ypListItems.clear();
                    adapter.notifyDataSetChanged();
                    TipsToast.show(EventListActivity.this, "没有找到搜索结果");
                } else {
                    // An empty pull-up page keeps the items already shown and only stops further
                    // loading.
                    if (isUpdate) {
                        ypListItems.clear();
                        adapter.notifyDataSetChanged();
                    }
                    TipsToast.show(EventListActivity.this, "没有更多了");
                    pullToRefreshListView.setScrollLoadEnabled(false);
                    pullToRefreshListView.setHasMoreData(false);
                }
            }
            // Reset so that the next load decides again from its own search key.
            isSearch = false;
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
            // Both the label and the stored time are set to the moment this load finished.
            pullToRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
            pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
        }

    }

    /**
     * Runs once from initData; the server area list is requested with no parameters.
     */
    private class LoadAreaTask extends AsyncTask<Void, Void, List<CategoryArea>>{

        @Override
        protected List<CategoryArea> doInBackground(Void... params) {

            Map<String, String> mp = new HashMap<String, String>();
            // 请求数据
            String result = null;
            try {
                result = HttpImpl.doCategoryPost("info.area.ontario", mp);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    String is = jsonObject.getString("result");
                    // Only a "result" of "success" is parsed. Any exception, including a missing
                    // key, is printed and gives null.
                    if (jsonObject.has("result") && "success".equals(is)) {
                        return new Gson().fromJson(jsonObject.getString("list"),
                                new TypeToken<ArrayList<CategoryArea>>() {
                                }.getType());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<CategoryArea> result) {
            // On null or empty input nothing changes: areaAdapter and categoryAreas keep their
            // earlier values.
            if (result != null && result.size() > 0) {
                CategoryArea categoryA = new CategoryArea();
                categoryA.setAreaid("-1");
                categoryA.setEnname("附近");
                // Inserted at 0 and then pushed to index 1 by the next insert, so "附近" ends up in
                // row 1, which the parent listener checks.
                result.add(0,categoryA);

                categoryA = new CategoryArea();
                categoryA.setAreaid("0");
                categoryA.setEnname("全部地区");
                result.add(0,categoryA);

                // categoryAreas and the adapter share this list, so list positions match
                // categoryAreas indexes.
                categoryAreas = result;
                areaAdapter = new PopupBaseAdapter<CategoryArea>(EventListActivity.this, R.layout.popupbtn_item,
                        result, R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
                areaLvParent.setAdapter(areaAdapter);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Besides returning false, this shows a network-error toast, so every caller that gets false
     * has already told the user.
     */
    protected boolean isNet() {
        if (NetUtil.cheackNet(this)) {
            return true;

        }

        TipsToast.show(this, UItools.getStringById(R.string.neterror));
        return false;

    }
}
