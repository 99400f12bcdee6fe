/*
 * Shows a paged list of ride-share posts from the server for the category passed in the launching
 * intent, with popup filters for ride kind and sort order. The first launch, every filter choice
 * and every returned search start a programmatic pull-down refresh. The refresh listener resets to
 * page 1 and runs LoadTask, while a pull-up load advances `page` first. LoadTask reads the shared
 * filter fields (`order`, `ridestatus`, `ridetypes`, `starttime`, `skey`/`listSkey`, `page`,
 * `isUpdate`) on its background thread, then replaces or extends `list` on the UI thread and turns
 * further loading on or off. Row taps open the detail or editor screens, and an OK result from the
 * detail screen sends a broadcast and closes this screen.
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
import com.calsabex.vancouver.adapter.RideListAdapter;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.bean.RideListItem;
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
import com.calsabex.vancouver.widget.popupbtn.PopupButton;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RideListActivity extends Activity implements View.OnClickListener, ListViewScrollStateChanged{
    private static final String TAG = "DiscountListActivity";
    private ImageView back;
    private ImageView search;
    private ImageView edit;
    private View footerView;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    /**
     * True for a refresh that starts from page 1, false for appending the next page. The refresh
     * listeners set it just before starting LoadTask, and that task reads it in both
     * doInBackground and onPostExecute.
     */
    private boolean isUpdate=true;
    /**
     * 1-based page number sent when appending. It is incremented before a pull-up load and
     * decremented when that load returns nothing, so the same page is asked for again next time:
     * page 2 fails, page goes back to 1, and the next pull-up requests 2 again.
     */
    private int page = 1;
    private RideListAdapter adapter;
    private CategoryDBAction dbAction;
    private ArrayList<RideListItem> list=new ArrayList<RideListItem>();
    private ParentCategory category;
    private String parentId;
    private String cid;
    private int traveltype=-1;
    /**
     * Index picked in the kind popup's second column; -1 means LoadTask omits the parameter. It
     * starts at 0, so loads send ridetypes=0 until "全部" sets it to -1.
     */
    private int ridetypes;
    /**
     * Server sort code. The sort popup maps positions 0, 1 and 2 to codes 0, 2 and 3.
     */
    private int order;
    private int starttime;
    /**
     * Position picked in the kind popup's first column (0 all, 1 find driver, 2 find passenger),
     * sent to the server unchanged.
     */
    private int ridestatus;
    /**
     * Search key waiting for the next refresh, taken from the intent or from the search screen.
     * onPostExecute clears it after every load, so it only ever feeds one refresh.
     */
    private String skey;
    private String listSkey = "";//列表所用的搜索key，加载后续页时沿用
    private PopupButton mPopupSort, mPopupKinds;
    private View sortView, kindView;
    private ListView sortListView, kindListView, kindChild;
    private PopupAdapter sortaAdapter, kindAdapter, ownerAdapter, passengerAdapter;
    private String[] sortStrings, kindStrings, ownerStrings, passengerStrings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_list);
        AppGl.getInstance().addActivity(this);
        dbAction=CategoryDBAction.getInstance(this);
        // The "category" extra must be present, because its ids are read right away on the next
        // lines.
        category=(ParentCategory) getIntent().getSerializableExtra("category");
        parentId=category.getParentId();
        cid=category.getCid();
        skey = getIntent().getStringExtra("skey");
        if(TextUtils.isEmpty(skey))
            skey = "";
        else if(skey.equals("null")){
            skey = "";
        }
        initView();
        // The first load goes through the same programmatic pull refresh that the filters use, so
        // it runs onPullDownToRefresh.
        pullToRefreshListView.doPullRefreshing(true, 500);
    }

    private void initView(){
        // Inflated once. It is added below the list when a page comes back shorter than 20, and
        // removed at each refresh so a new short first page can add it again.
        footerView=this.getLayoutInflater().inflate(R.layout.category_list_footer, null);
        back=(ImageView) findViewById(R.id.ride_list_back);
        back.setOnClickListener(this);

        search=(ImageView) findViewById(R.id.ride_list_search);
        search.setOnClickListener(this);

        edit=(ImageView) findViewById(R.id.ride_list_edit);
        edit.setOnClickListener(this);

        mPopupKinds = (PopupButton) findViewById(R.id.ride_list_kind);
        mPopupSort = (PopupButton) findViewById(R.id.ride_list_sort);
        kindView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv2,
                null);
        kindListView = (ListView) kindView.findViewById(R.id.parent_lv);
        kindChild = (ListView) kindView.findViewById(R.id.child_lv);
        sortView = LayoutInflater.from(this).inflate(R.layout.popupbtn_lv, null);
        sortListView = (ListView) sortView.findViewById(R.id.lv);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ride_list_listview);
        pullToRefreshListView.setPullRefreshEnabled(true);
        pullToRefreshListView.setPullLoadEnabled(false);
        // Starts enabled. onPostExecute turns scroll loading off after a short page and back on
        // after a full one.
        pullToRefreshListView.setScrollLoadEnabled(true);
        pullToRefreshListView.setListViewScrollStateCallBack(this);
        listView = pullToRefreshListView.getRefreshableView();
        adapter = new RideListAdapter(this, list);
        listView.setAdapter(adapter);
        initData();
        initListener();
    }

    private void initData(){
        // Labels for overall, popularity and departure time. The sort listener maps their
        // positions to `order` codes.
        sortStrings = new String[] { "综合排序", "人气高低", "出发时间" };
        sortaAdapter = new PopupAdapter(this, R.layout.popupbtn_item, sortStrings,
                R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
        sortListView.setAdapter(sortaAdapter);

        // Position in this array becomes `ridestatus`. Position 0 refreshes at once, while 1 and 2
        // open a second column of choices.
        kindStrings = new String[] { "全部", "找车主", "找乘客" };
        kindAdapter = new PopupAdapter(this, R.layout.popupbtn_item, kindStrings,
                R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
        kindListView.setAdapter(kindAdapter);

        // Second-column choices for "find driver". Position 0 repeats the heading, so picking it
        // sends ridetypes=0, and "长途拼车" sends 2.
        ownerStrings = new String[] { "找车主", "上下班/学", "长途拼车" };
        ownerAdapter = new PopupAdapter(this, R.layout.popupbtn_item, ownerStrings,
                R.drawable.popupbtn_normal, R.drawable.popupbtn_press);

        passengerStrings = new String[] { "找乘客", "上下班/学", "长途拼车" };
        passengerAdapter = new PopupAdapter(this, R.layout.popupbtn_item, passengerStrings,
                R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
    }

    private void initListener(){
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh always reloads page 1 and replaces the list contents.
                isUpdate=true;
                page=1;
                if (isNet()) {
                    // The end-of-list footer is dropped so that onPostExecute can add it again if
                    // the new first page is short.
                    listView.removeFooterView(footerView);
                    new LoadTask().execute("info.item.list");
                    listView.invalidate();
                } else {
                    // Offline, both completion calls end whichever loading indicator is showing;
                    // isNet has already shown the error toast.
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUpdate=false;
                if (isNet()) {
                    // The page only advances when a request will really be sent, so an offline
                    // attempt does not skip a page.
                    page++;
                    new LoadTask().execute("info.item.list");
                } else {
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // the row after the last ride opens the editor
                if(position == list.size()+1){
                    // Without a stored login session the user is sent to login instead of the
                    // editor, the same check the edit button makes in onClick.
                    if(TextUtils.isEmpty(ShareProUtils.getLoginSession(RideListActivity.this))){
                        Intent login=new Intent(RideListActivity.this, LoginActivity.class);
                        startActivity(login);
                    }else{
                        Intent edit=new Intent(RideListActivity.this, RideEditActivity.class);
                        edit.putExtra("category", category);
                        startActivity(edit);
                    }
                }else{
                    RideListItem item=(RideListItem) parent.getItemAtPosition(position);
                    // The type and kind labels are read as text from the tapped row's views and
                    // passed on, so the detail screen gets the same wording the row showed.
                    TextView type=(TextView) view.findViewById(R.id.ride_list_type);
                    TextView kind=(TextView) view.findViewById(R.id.ride_list_kind);
                    Intent intent=new Intent(RideListActivity.this, RideDetailActivity.class);
                    intent.putExtra("category", category);
                    intent.putExtra("itemid", item.getItemid());
                    intent.putExtra("type", type.getText().toString());
                    intent.putExtra("kind", kind.getText().toString());
                    // Request code 1 is handled in onActivityResult, where an OK result broadcasts
                    // and closes this screen.
                    startActivityForResult(intent, 1);
                }
            }
        });
        kindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The highlighted first-column position is read back by the second-column listener
                // to decide which label list the choice came from.
                kindAdapter.setPressPosition(position);
                kindAdapter.notifyDataSetChanged();
                // Set even for positions 1 and 2, but for those the list only refreshes once a
                // second-column item is picked.
                ridestatus = position;
                switch (position) {
                    case 0:
                        // "全部" clears the sub-type so LoadTask leaves out ridetypes, hides the
                        // second column, and refreshes straight away.
                        ridetypes=-1;
                        kindChild.setVisibility(View.GONE);
                        mPopupKinds.setText(kindStrings[0]);
                        pullToRefreshListView.doPullRefreshing(true, 500);
                        mPopupKinds.hidePopup();
                        break;
                    case 1:
                        kindChild.setAdapter(ownerAdapter);
                        kindChild.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        kindChild.setAdapter(passengerAdapter);
                        kindChild.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        kindChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                int parentposition = kindAdapter.getPressPosition();
                ownerAdapter.setPressPosition(position);
                ownerAdapter.notifyDataSetChanged();
                // The button label comes from the owner list when "找车主" is highlighted and from
                // the passenger list otherwise. `ridetypes` gets the same position either way, so
                // "长途拼车" is 2 under both.
                if(parentposition == 1)
                    mPopupKinds.setText((CharSequence) ownerAdapter.getItem(position));
                else
                    mPopupKinds.setText((CharSequence) passengerAdapter.getItem(position));
                ridetypes=position;
                pullToRefreshListView.doPullRefreshing(true, 500);
                mPopupKinds.hidePopup();
            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                sortaAdapter.setPressPosition(position);
                sortaAdapter.notifyDataSetChanged();
                mPopupSort.setText(sortStrings[position]);
                // Example: "出发时间" at position 2 sends order=3, and "人气高低" at position 1 sends 2.
                // Code 1 is never produced.
                switch (position){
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

        // The popup contents are attached only after their item listeners are set.
        mPopupSort.setPopupView(sortView);
        mPopupKinds.setPopupView(kindView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ride_list_back:
                finish();
                break;
            case R.id.ride_list_search:
                Intent intent=new Intent(this, YPSearchActivity.class);
                // Request code 0 returns a new search key through onActivityResult.
                startActivityForResult(intent, 0);
                break;
            case R.id.ride_list_edit:
                if(TextUtils.isEmpty(ShareProUtils.getLoginSession(this))){
                    Intent login=new Intent(this, LoginActivity.class);
                    startActivity(login);
                }else{
                    Intent edit=new Intent(this, RideEditActivity.class);
                    edit.putExtra("category", category);
                    startActivity(edit);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case 0:
                    // The new key waits in `skey` until the refresh below runs, and LoadTask
                    // copies it into `listSkey`.
                    skey = data.getStringExtra("skey");
                    pullToRefreshListView.doPullRefreshing(true, 500);
                    break;
                case 1:
                    // An OK result from the detail screen sends this broadcast action and closes
                    // the list.
                    Intent broad=new Intent("com.calsabex.yorkbbs.goto.bbs");
                    sendBroadcast(broad);
                    this.finish();
                    break;
            }

        }
    }

    @Override
    public void nowState(int scrollState) {

    }

    /**
     * Shows the network-error toast itself when offline, so callers only need to stop their
     * loading indicators.
     */
    protected boolean isNet() {
        if (NetUtil.cheackNet(this))
            return true;
        else{
            TipsToast.show(this, UItools.getStringById(R.string.neterror));
            return false;
        }

    }

    /**
     * Fetches one page of at most 20 rides for the current filters and merges it into `list`. It
     * returns null when the response is empty, cannot be read as JSON, or has no "list" key.
     */
    public class LoadTask extends AsyncTask<String, Void, ArrayList<RideListItem>>{

        @Override
        protected ArrayList<RideListItem> doInBackground(String... params) {
            String result=null;
            Map<String, String> mp=new HashMap<String, String>();
            mp.put("count", "20");
            // A refresh always asks for page 1, matching the reset done in onPullDownToRefresh.
            if(isUpdate){
                mp.put("page", "1");
            }else{
                mp.put("page", page +"");
            }
            mp.put("cid", cid);
            mp.put("lat", AppGl.getInstance().getLatitude()+"");
            mp.put("lng", AppGl.getInstance().getLongitude()+"");
            mp.put("order", order+"");
            mp.put("starttime", starttime+"");
            mp.put("ridestatus", ridestatus + "");
            // A negative sub-type means "all", so the parameter is left out entirely.
            if(ridetypes >= 0)
                mp.put("ridetypes", ridetypes + "");
            // `listSkey` is only replaced on a refresh, so later pages keep the query after `skey`
            // is cleared. Example: a search for "x" sets listSkey to "x", and page 2 still sends
            // skey=x. A later plain refresh with an empty `skey` resets listSkey to "".
            if (isUpdate) {
                listSkey = skey;
            }
            if(!TextUtils.isEmpty(listSkey))
                mp.put("skey", listSkey);
            try {
                result=HttpImpl.doCategoryPost(params[0], mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally{
                // Parsing runs in the finally block, so it also runs after an encoding exception
                // has left `result` null, and that case reaches the toast branch.
                if(!TextUtils.isEmpty(result)){
                    try {
                        JSONObject jsonobject=new JSONObject(result);
                        // The response must have a "list" key; without it a JSONException is
                        // thrown and the method returns null.
                        String listJson=jsonobject.getString("list");
                        Gson mGson=new Gson();
                        Type type = new TypeToken<ArrayList<RideListItem>>() {
                        }.getType();
                        ArrayList<RideListItem> temp = mGson.fromJson(listJson, type);
                        return temp;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // Toasts must be shown on the UI thread, so the error message is posted there
                    // from the background thread.
                    RideListActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            TipsToast.show(RideListActivity.this, "服务器或网络异常");
                        }
                    });
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<RideListItem> result) {
            super.onPostExecute(result);
            // Cleared after every load, success or failure, so a search key only drives the
            // refresh that first picked it up.
            skey = "";
            if(result!=null&&result.size()>0){
                // A refresh replaces the rows, while an append adds the new page after the ones
                // already shown.
                if(isUpdate){
                    list.clear();
                    listView.setSelection(0);
                }
                list.addAll(result);
                adapter.notifyDataSetChanged();
                if(isUpdate){
                    listView.setSelection(0);
                }
                // A page shorter than 20 means there is no more data. With 45 matches, pages of
                // 20, 20 and 5 arrive, and the third one stops scroll loading and shows the
                // footer.
                if(result.size()<20){
                    pullToRefreshListView.setScrollLoadEnabled(false);
                    pullToRefreshListView.setHasMoreData(false);
                    listView.addFooterView(footerView);
                }else{
                    pullToRefreshListView.setScrollLoadEnabled(true);
                    pullToRefreshListView.setHasMoreData(true);
                }
            }else{
                // An empty or failed refresh leaves an empty list. An empty or failed append rolls
                // `page` back so the same page is requested again.
                if(isUpdate){
                    list.clear();
                    adapter.notifyDataSetChanged();
                }else{
                    page--;
                }
            }
            // Both completion calls run whatever the result, so neither loading indicator is left
            // spinning.
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
            pullToRefreshListView.setLastUpdatedLabel(TimeUtils
                    .calculateFromNowStr(System.currentTimeMillis()));
            pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
        }

    }

}
