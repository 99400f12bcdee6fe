/*
 * Shows a pull-to-refresh list of the logged-in user's commented items, fetched page by page from
 * the "info.usercenter.itemcommentlist" request and opened in a detail screen when tapped. The
 * refresh listener sets the shared isUpdate and page fields and starts a LoadTask. That task posts
 * the session key, page and a count of 20 off the UI thread and parses the reply's "list" array
 * with Gson. Back on the UI thread it keeps only items whose local category has parent id "8",
 * refreshes the adapter and ends the refresh indicators. Tapping an item looks up its category in
 * CategoryDBAction and picks the target activity from its parent id and cid.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.MyCategoryAdapter;
import com.calsabex.vancouver.bean.MyCategory;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase.OnRefreshListener;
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

public class MyCommentActivity extends Activity implements OnClickListener, ListViewScrollStateChanged {

    /**
     * True for a pull-down refresh, which replaces the list, and false for a pull-up load, which
     * appends to it; the listener sets it and LoadTask reads it on both threads.
     */
    private boolean isUpdate = true;
    private boolean isSearch = false;
    /**
     * Page last requested: reset to 1 on refresh and raised by one on each pull-up, so a first
     * load then one pull-up asks for page 2.
     */
    private int page = 1;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<MyCategory> categories = new ArrayList<MyCategory>();
    private ImageView minecategoryback;
    private TextView tittleTextView;
    private String tittle;
    private MyCategoryAdapter adapter;
    private PullToRefreshListView minecategorylist;
    private ListView listView;
    private CategoryDBAction dbAction;
    private ParentCategory category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Read before initView, which puts it in the title bar; a missing extra leaves the title
        // null.
        tittle = getIntent().getStringExtra("tittle");
        setContentView(R.layout.activity_my_category);
        // The DB helper must exist before any load finishes or item is tapped, since both look up
        // categories through it.
        dbAction = CategoryDBAction.getInstance(this);
        initView();
    }

    private void initView() {
        tittleTextView = (TextView) findViewById(R.id.my_category_tittle);
        tittleTextView.setText(tittle);
        minecategoryback = (ImageView) findViewById(R.id.my_category_back);
        minecategoryback.setOnClickListener(this);
        minecategorylist = (PullToRefreshListView) findViewById(R.id.my_category_list);
        minecategorylist.setPullRefreshEnabled(true);
        minecategorylist.setPullLoadEnabled(false);
        // Pull-up is not dragged by hand; loading more is driven by scrolling, and onPostExecute
        // switches this off once a short page arrives.
        minecategorylist.setScrollLoadEnabled(true);
        minecategorylist.setListViewScrollStateCallBack(this);
        listView = minecategorylist.getRefreshableView();
        adapter = new MyCategoryAdapter(this, categories);
        listView.setAdapter(adapter);
        // The refresh listener is registered before the first refresh below is requested, so that
        // refresh has a handler.
        initListener();
        // Asks the list to start a pull-down refresh as the initial load, passing true and a delay
        // argument of 500.
        minecategorylist.doPullRefreshing(true, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_category_back:
                finish();
                break;

            default:
                break;
        }

    }

    private void initListener() {
        minecategorylist.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always starts again from the first page and makes the next result
                // replace the current rows.
                isUpdate = true;
                page = 1;
                if (isNet()) {
                    LoadTask task = new LoadTask();
                    task.execute("info.usercenter.itemcommentlist");
                } else {
                    minecategorylist.onPullDownRefreshComplete();
                    minecategorylist.onPullUpRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Marks the result as an append and moves to the next page before the request is
                // built from these fields.
                isUpdate = false;
                page ++;
                if (isNet()) {
                    LoadTask task = new LoadTask();
                    task.execute("info.usercenter.itemcommentlist");
                } else {
                    minecategorylist.onPullDownRefreshComplete();
                    minecategorylist.onPullUpRefreshComplete();
                }
          
            }
        });
        
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                MyCategory item = (MyCategory) parent.getItemAtPosition(position);
                // The tapped row only carries the cid, so its full category, with parent id, comes
                // from the local database and is also passed on as the "category" extra.
                category = dbAction.searchCategoryItemById("" + item.getCid());
                intent.putExtra("category", category);
                intent.putExtra("itemid", "" + item.getItemid());
                // Parent and child ids are stored as strings and parsed to int for the switch; any
                // id not listed falls to default and opens nothing.
                switch (Integer.parseInt(category.getParentId())) {
                    case 1:
                        switch (Integer.parseInt(category.getCid())) {
                            case 10:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                                intent.setClass(MyCommentActivity.this, EventDetailActivity.class);
                                startActivity(intent);
                                break;
                            case 11:
                                intent.setClass(MyCommentActivity.this,  DiscountDetailActivity.class);
                                startActivity(intent);
                                break;
                            case 12:
                            case 13:
                                intent.setClass(MyCommentActivity.this, FlyerListActivity.class);
                                startActivity(intent);
                                break;
                            case 18:
                                intent.setClass(MyCommentActivity.this, TravelDetailActivity.class);
                                startActivity(intent);
                                break;
                            case 19:
                                intent.setClass(MyCommentActivity.this, RideDetailActivity.class);
                                startActivity(intent);
                                break;
                            case 20:
                                intent.setClass(MyCommentActivity.this, ReturnDetailActivity.class);
                                startActivity(intent);
                                break;
                            case 21:
                                intent.setClass(MyCommentActivity.this, RentalDetailActivity.class);
                                startActivity(intent);
                                break;
                            case 22:
                                intent.setClass(MyCommentActivity.this, DatingDetailActivity.class);
                                startActivity(intent);
                                break;
                            case 23:
                            case 31:
                                intent.setClass(MyCommentActivity.this, HelpDetailActivity.class);
                                startActivity(intent);
                                break;
                            case 24:
                                intent.setClass(MyCommentActivity.this, YPDetailActivity.class);
                                startActivity(intent);
                                break;

                            default:
                                break;
                        }

                        break;
                        
                    case 2:
                        // Both branches open YPDetailActivity; cid "38" additionally passes "from"
                        // = "church" to it.
                        if(category.getCid().equals("38"))
                        {
                        	intent.putExtra("from", "church");
                        	intent.setClass(MyCommentActivity.this, YPDetailActivity.class);
                        	startActivity(intent);
                        	break;
                        }else{
                        	intent.setClass(MyCommentActivity.this, YPDetailActivity.class);
                            startActivity(intent);
                            break;
                        }
                        
                    // These parent ids all share YPDetailActivity with no extra beyond category
                    // and itemid.
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 126:
                    case 130:
                    case 131:
                    case 132:
                        intent.setClass(MyCommentActivity.this, YPDetailActivity.class);
                        startActivity(intent);
                        break;

                    case 8:
                    case 9:
                        intent.setClass(MyCommentActivity.this, CateringDetailActivity.class);
                        startActivity(intent);
                        break;

                    default:
                        break;
                }

            }
        });

    }

    @Override
    public void nowState(int scrollState) {   

    }
    /**
     * Returns the result of NetUtil.cheackNet and, when it is false, also shows the network error
     * toast from resources.
     */
    protected boolean isNet(){
        boolean netState = true;
        if(NetUtil.cheackNet(this)){
          netState = true;
        }else{
            netState = false;
            TipsToast.show(this, UItools.getStringById(R.string.neterror));
        } 
       return netState;
     }

    /**
     * Runs one page request: the argument is the request name, the work runs on a background
     * thread, and the parsed list comes back to onPostExecute, or null on any failure.
     */
    public class LoadTask extends AsyncTask<String, Void, ArrayList<MyCategory>> {

        @Override
        protected ArrayList<MyCategory> doInBackground(String... params) {
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(MyCommentActivity.this));
            // Page size 20 here must match the 20 that onPostExecute compares against to decide
            // whether more pages exist.
            mp.put("count", "20");
            // A refresh always asks for page 1 whatever page holds; otherwise the current page is
            // sent.
            if (isUpdate) {
                mp.put("page", "1");
            } else {
                mp.put("page", "" + page);
            } 
            String result = null;
            try {
                // An UnsupportedEncodingException leaves result null, which the finally block
                // handles as the empty case.
                result = HttpImpl.doCategoryPost(params[0], mp);

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            finally {
                // The return inside finally decides the result for every path: parsed items when
                // the reply has text, otherwise null.
                if (!TextUtils.isEmpty(result)) {

                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        // Only the "list" field of the reply is used; if it is absent,
                        // JSONException is caught and the method ends with null.
                        String listJson = json.getString("list");
                        ArrayList<MyCategory> categories =  new Gson().fromJson(listJson,
                                new TypeToken<ArrayList<MyCategory>>() {}.getType());
                        return categories;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    
                } else {
                    // doInBackground runs off the UI thread, so the error toast is posted to the
                    // UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            TipsToast.show(MyCommentActivity.this, "服务器或网络异常");
                        }
                    });
                } 
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<MyCategory> result) {
            super.onPostExecute(result);
            // A null or empty result leaves the rows and the load-more state as they were, but the
            // indicators below still finish.
            if (result != null) {
                if(result.size()>0){
                    // Rows are cleared only once a non-empty refresh has arrived, so a failed
                    // refresh keeps the old rows on screen.
                    if (isUpdate) {
                        categories.clear();
                    }
                    for (int i = 0; i < result.size(); i++) {
                        ParentCategory category  = dbAction.searchCategoryItemById("" + result.get(i).getCid());
                        // Only items whose local category has parent id "8" are shown, so a page
                        // of 20 may add fewer than 20 rows.
                        if (category.getParentId().equals("8")) {
                            categories.add(result.get(i));
                        }
                    }            
                    adapter.notifyDataSetChanged(); 
                    // Decided on the unfiltered result size: a full page of 20 keeps scroll
                    // loading on, while 13 items turns it off and marks no more data.
                    if (result.size() < 20) {
                        minecategorylist.setScrollLoadEnabled(false);
                        minecategorylist.setHasMoreData(false);
                    }else
                    {
                        minecategorylist.setScrollLoadEnabled(true);
                        minecategorylist.setHasMoreData(true);
                    }
                }
            }
            
            isSearch = false;
            // Both completions are called because this task serves refresh and load-more alike and
            // it is not tracked which one started it.
            minecategorylist.onPullDownRefreshComplete();
            minecategorylist.onPullUpRefreshComplete();
            // The last-updated label and time are set after every finished request, including
            // failed ones.
            minecategorylist.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
            minecategorylist.setLastUpdateTime(System.currentTimeMillis());
        }
    }
}
