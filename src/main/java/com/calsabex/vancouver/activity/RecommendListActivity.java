/*
 * Shows a recommendation list that a pull-to-refresh list view fills from the
 * "info.user.recomcoment" service. onCreate builds the views and starts a refresh at once, and
 * every refresh or load-more runs a LoadTask. LoadTask posts the session key and any search key in
 * the background, then on the UI thread merges three JSON arrays into the shared `list` that the
 * adapter shows. The search screen hands back a key through onActivityResult, which starts a new
 * refresh. The fields isUpdate, skey and listSkey carry state from the refresh listener into the
 * task.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.RecommendListAdapter;
import com.calsabex.vancouver.bean.CateringListItem;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐页面
 */
public class RecommendListActivity extends Activity implements View.OnClickListener,ListViewScrollStateChanged {
	 
    private static final String TAG = "DiscountListActivity";
   
    private PullToRefreshListView pullToRefreshListView;
    private ImageView back;
    private ImageView search;
    private ImageView edit;
    private TextView tittle;
    private ListView listView;
    private View footer;
    private int order;
    private String cid;
    private ParentCategory category;
    private CategoryDBAction dbAction;
    private int starttime;
    private RecommendListAdapter adapter;
    private String skey;
    /**
     * Only a pull-down copies skey into this field, so a later load-more sends the same key as the
     * first page, even though onPostExecute has already cleared skey.
     */
    private String listSkey = "";//列表所用的搜索key，加载后续页时沿用
 
    /**
     * True for a pull-down refresh and false for a load-more. LoadTask reads it to decide whether
     * to take a new search key and whether to clear the list first.
     */
    private boolean isUpdate = true;
    private int page = 1;
    private int traveltype = -1;
    private String parentId;
    /**
     * Backing list that the adapter and the item click handler share. LoadTask changes it only on
     * the UI thread.
     */
    private ArrayList<CateringListItem> list = new ArrayList<CateringListItem>();
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_list);
        AppGl.getInstance().addActivity(this);
        category = (ParentCategory) getIntent().getSerializableExtra("category");
        initView();
        // Starts the first load by playing the pull-down animation, which calls
        // onPullDownToRefresh after a 500 ms delay.
        pullToRefreshListView.doPullRefreshing(true, 500); 
    }
 
    private void initView() {
        back = (ImageView) findViewById(R.id.recommend_list_back);
        back.setOnClickListener(this);
        search = (ImageView) findViewById(R.id.recommend_list_search);
        search.setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.recommend_list_listview);
		pullToRefreshListView.setPullRefreshEnabled(true);
		// Pull-up loading is turned off in favour of scroll loading, which calls onPullUpToRefresh
		// when the list reaches its end.
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setListViewScrollStateCallBack(this);
        listView = pullToRefreshListView.getRefreshableView();
        // The footer must be added before setAdapter, because the list view needs its footer views
        // in place before it gets an adapter.
        ListHearderFooter();
        adapter = new RecommendListAdapter(RecommendListActivity.this, list);
        listView.setAdapter(adapter);
        
        initListener();
    }
 private void ListHearderFooter() {
	 footer = getLayoutInflater().inflate(R.layout.recommend_list_footer, null);
	 listView.addFooterView(footer);
 }
    private void initListener() {
    	  pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
  			@Override
  			public void onPullDownToRefresh(
  					PullToRefreshBase<ListView> refreshView) {
  				// Resetting to the first page and setting isUpdate makes LoadTask replace the list
  				// rather than append to it.
  				isUpdate = true;
  				page = 1;
  				if(isNet()){
  					new LoadTask().execute("info.user.recomcoment");
  					listView.invalidate();
  				}else{
  					// Without network no task runs, so both indicators are closed here. Otherwise
  					// the spinner would keep turning.
  					pullToRefreshListView.onPullDownRefreshComplete();
        			pullToRefreshListView.onPullUpRefreshComplete();
  				}
  				
  			}
  
  			@Override
  			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
  				isUpdate = false;
  				// Moves the page counter forward, and isUpdate=false makes LoadTask append its
  				// rows to the current list.
  				++page;
  				if(isNet()){
  					new LoadTask().execute("info.user.recomcoment");
  				}else{
  					pullToRefreshListView.onPullDownRefreshComplete();
        			pullToRefreshListView.onPullUpRefreshComplete();
  				}
  				
  			}
  		});
          
          
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          	CateringListItem item = (CateringListItem) parent.getItemAtPosition(position);
              // A click whose position equals list.size()+1 opens the category screen. Any other
              // position opens the detail screen for the clicked item. For example, with 5 rows,
              // position 6 goes to CategoryCateringActivity.
              if(position==(list.size()+1)){
              	Intent intent = new Intent(RecommendListActivity.this, CategoryCateringActivity.class);
                  intent.putExtra("category", category);
                  startActivity(intent);
              }else{
              	 Intent intent = new Intent(RecommendListActivity.this, CateringDetailActivity.class);
                   intent.putExtra("category",category);
                   intent.putExtra("itemid", item.getItemid());
                   startActivity(intent);
              }
           
          }
      });
    }
 
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.recommend_list_back:
            finish();
            break;
        case R.id.recommend_list_search:
        	Intent intent = new Intent(this,YPSearchActivity.class);
        	startActivityForResult(intent,0);
        	break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode==RESULT_OK){
    		switch (requestCode) {
    		case 0:
    			// The search screen returns its key under "skey". The refresh it starts copies
    			// that key into listSkey. For example, key "abc" is sent with this page and with
    			// each later load-more, until the next pull-down.
    			skey = data.getStringExtra("skey");
    			pullToRefreshListView.doPullRefreshing(true, 500); 
    			break;
    		case 1:
    			// Request code 1 sends a broadcast and then closes this screen, but only when it
    			// comes back with RESULT_OK.
    			Intent broad = new Intent("com.calsabex.yorkbbs.goto.bbs");
    			sendBroadcast(broad);
    			finish();
    			
    			break;
    		}
    	}
    }
	@Override
	public void nowState(int scrollState) {
	}
	/**
	 * Shows a network-error toast whenever it returns false, so callers only have to stop the
	 * refresh indicators.
	 */
	protected boolean isNet() {
		if (NetUtil.cheackNet(RecommendListActivity.this)) {
			return true;
		} else {
			TipsToast.show(RecommendListActivity.this,
					UItools.getStringById(R.string.neterror));
			return false;
		}
	}

    public class LoadTask extends AsyncTask<String, Void, String> {

 	   @Override
 	   protected String doInBackground(String... params) {
 		  Map<String,String> mp=new HashMap<String,String>();
 		  mp.put("sessionkey", ShareProUtils.getLoginSession(RecommendListActivity.this));
 		  // When skey has been cleared, a pull-down sets listSkey to empty as well, and the
 		  // request then omits "skey".
 		  if (isUpdate) {
 		      listSkey = skey;
 		  }
 		  if (!TextUtils.isEmpty(listSkey)) {
				mp.put("skey", listSkey);
			}
 		  String result = null;
 		  try {
			 // Returns null when the encoding fails. onPostExecute treats that the same as an
			 // empty response.
			 result=HttpImpl.doCategoryPost(params[0], mp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
 		  return result;
 	   }
 
 	   @Override
 		protected void onPostExecute(String result) {
 			super.onPostExecute(result);
 			// Clears the search key so the next pull-down loads the list without a search filter
 			// unless a new search sets the key again.
 			skey = "";
 			if (!TextUtils.isEmpty(result)) {
 				try {
 					// Each of the three keys must be present in the response. If one is missing,
 					// getString throws JSONException, nothing is added and scroll loading stays as
 					// it was.
 					String historyString=new JSONObject(result).getString("list");
 					ArrayList<CateringListItem> history=new Gson().fromJson(historyString,new TypeToken<ArrayList<CateringListItem>>(){}.getType());

 					String nearString=new JSONObject(result).getString("nearshop");
 					ArrayList<CateringListItem> near=new Gson().fromJson(nearString,new TypeToken<ArrayList<CateringListItem>>(){}.getType());
 					String recString=new JSONObject(result).getString("relist");
 					ArrayList<CateringListItem> rec=new Gson().fromJson(recString,new TypeToken<ArrayList<CateringListItem>>(){}.getType());
 					if (isUpdate) {
 						list.clear();
 						listView.setSelection(0);
 					}
 					
 					// The groups are tagged "his", "near" and "rec" and appended in that order.
 					// The adapter can tell the rows apart by their type, and the list order
 					// follows the three response arrays.
 					if (history!=null&&history.size()>0) {
 						for (int i=0;i<history.size();i++) {
 							history.get(i).setType("his");
 						}
 						list.addAll(history);
 					}
 					if (near!=null&&near.size()>0) {
 						for (int i=0;i<near.size();i++) {
 							near.get(i).setType("near");
 						}
 						list.addAll(near);
 					}
 					if (rec!=null&&rec.size()>0) {
 						for (int i=0;i<rec.size();i++) {
 							rec.get(i).setType("rec");
 						}
 						list.addAll(rec);
 					}
 					
 					adapter.notifyDataSetChanged();
 					if (isUpdate) {
						listView.setSelection(0);
					}
 					// After any response that parses, scroll loading stops and the list is marked
 					// as having no more data, so no further pull-up fires.
 					pullToRefreshListView.setScrollLoadEnabled(false);
 					pullToRefreshListView.setHasMoreData(false);
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 			} else {
 				TipsToast.show(RecommendListActivity.this, "服务器或网络异常");
 			}
 			// Runs on success, on an empty result and after a parse error alike, so the indicators
 			// always close and the update time is stamped.
 			pullToRefreshListView.onPullDownRefreshComplete();
 			pullToRefreshListView.onPullUpRefreshComplete();
 			pullToRefreshListView.setLastUpdatedLabel(TimeUtils
 					.calculateFromNowStr(System.currentTimeMillis()));
 			pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
 		}
 	}

}
