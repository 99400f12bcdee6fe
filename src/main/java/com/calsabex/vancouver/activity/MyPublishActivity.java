/*
 * Shows the signed-in user's published items in a pull-to-refresh list fetched from the server,
 * and opens a detail screen for a tapped item. onCreate calls initView, which ends by starting a
 * simulated pull-down; that runs onPullDownToRefresh, which starts a LoadTask. The task fetches 20
 * items per page in the background, then updates the list on the UI thread. The listener and
 * LoadTask share the isUpdate and page fields, so each must be set before a task starts. A tapped
 * item's category, looked up in the local database, decides which detail activity opens.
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
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.MyCategoryAdapter;
import com.calsabex.vancouver.bean.MyCategory;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的发布
 * 
 *
 */
public class MyPublishActivity extends Activity implements View.OnClickListener , ListViewScrollStateChanged{
	/**
	 * Pull-to-refresh wrapper; the ListView inside it is kept in listView once initView has run.
	 */
	private PullToRefreshListView minecategorylist;
	private TextView tittleTextView;
	private ImageView minecategoryback;
	private MyCategoryAdapter adapter;
	private String tittle;
	/**
	 * True while a refresh from page 1 is running, so onPostExecute replaces the rows; false
	 * during a scroll load, so new rows are appended. It is set by the refresh listener before
	 * each LoadTask.
	 */
	private boolean isUpdate = true,isSearch=false;
	private CategoryDBAction dbAction;
	private ParentCategory category;
	/**
	 * Backing list handed to the adapter; it is changed in place and then notifyDataSetChanged is
	 * called.
	 */
	private List<MyCategory> categories = new ArrayList<MyCategory>();
	private ListView listView;
	/**
	 * One-based number of the last requested page; it goes up on each scroll load and is rolled
	 * back when that load gets nothing or there is no network.
	 */
	private int page = 1 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_category);
		// Title comes from the launching intent's "tittle" extra.
		tittle=getIntent().getStringExtra("tittle");
		dbAction=CategoryDBAction.getInstance(this);
		initView();
	}
	private void initView() {
		tittleTextView=(TextView) findViewById(R.id.my_category_tittle);
		tittleTextView.setText(tittle);
		minecategoryback=(ImageView) findViewById(R.id.my_category_back);
		minecategoryback.setOnClickListener(this);
		minecategorylist = (PullToRefreshListView) findViewById(R.id.my_category_list);
		minecategorylist.setPullRefreshEnabled(true);
		// Pull-up loading stays off; the next page is loaded by scrolling to the end instead.
		minecategorylist.setPullLoadEnabled(false);
		minecategorylist.setScrollLoadEnabled(true);
		minecategorylist.setListViewScrollStateCallBack(this);
		listView = minecategorylist.getRefreshableView();
		adapter=new MyCategoryAdapter(this, categories);
		listView.setAdapter(adapter);
		initListener();
		// Starts the first load by simulating a pull-down after 500 ms, which runs
		// onPullDownToRefresh.
		minecategorylist.doPullRefreshing(true, 500);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {	
		case R.id.my_category_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void initListener() {
		minecategorylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate=true;
				page = 1;
				if (isNet()) {
					new LoadTask().execute("info.usercenter.itemlist");
				}else {
					minecategorylist.onPullDownRefreshComplete();
					// Both complete calls are made so the header and the footer each stop,
					// whichever one started.
					minecategorylist.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate=false;
				// Incremented before the request so doInBackground asks for the next page; after
				// page 1, a scroll load sends page=2.
				page++;
				if (isNet()) {
					new LoadTask().execute("info.usercenter.itemlist");
				}else {
					// Undone so that the next attempt asks for the same page again.
					page--;
					minecategorylist.onPullDownRefreshComplete();
					minecategorylist.onPullUpRefreshComplete();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Intent intent = new Intent();
				MyCategory categoryFavor = (MyCategory) parent.getItemAtPosition(index);
				// The local category for the item's cid decides the target screen; its parent id
				// and cid are both read as numbers below.
				category = dbAction.searchCategoryItemById(""+categoryFavor.getCid());
				intent.putExtra("category", category);
				intent.putExtra("itemid", ""+categoryFavor.getItemid());
    			// Parent id must be a numeric string, or parseInt throws. Parent ids not listed
    			// here leave the tap without effect.
    			switch (Integer.parseInt(category.getParentId())) {
    			case 2:
    				// Cid 38 only adds the "from"="church" extra; both branches open
    				// YPDetailActivity.
    				if (category.getCid().equals("38")) {
    					intent.putExtra("from", "church");
    					intent.setClass(MyPublishActivity.this, YPDetailActivity.class);
    					startActivity(intent);
    				}else {
    					intent.setClass(MyPublishActivity.this, YPDetailActivity.class);
    					startActivity(intent);
					}
    				break;
    			case 1:
    				// Under parent 1 the cid picks the screen; for example, cid 12 or 13 opens
    				// FlyerListActivity, and unlisted cids open nothing.
    				switch (Integer.parseInt(category.getCid())) {
    				case 18:intent.setClass(MyPublishActivity.this, TravelDetailActivity.class);startActivity(intent);break; 
    				case 10:
    				case 14:
    				case 15:
    				case 16:
    				case 17:intent.setClass(MyPublishActivity.this, EventDetailActivity.class);startActivity(intent);break; 
    				case 11:intent.setClass(MyPublishActivity.this, DiscountDetailActivity.class);startActivity(intent);break; 
    				case 22:intent.setClass(MyPublishActivity.this, DatingDetailActivity.class);startActivity(intent);break; 
    				case 21:intent.setClass(MyPublishActivity.this, RentalDetailActivity.class);startActivity(intent);break; 
    				case 20:intent.setClass(MyPublishActivity.this, ReturnDetailActivity.class);startActivity(intent);break; 
    				case 19:intent.setClass(MyPublishActivity.this, RideDetailActivity.class);startActivity(intent);break;
    				case 12:
    				case 13:intent.setClass(MyPublishActivity.this, FlyerListActivity.class);startActivity(intent);break; 
    				case 23:
    				case 31:intent.setClass(MyPublishActivity.this, HelpDetailActivity.class);startActivity(intent);break; 
    				case 24:intent.setClass(MyPublishActivity.this, YPDetailActivity.class);startActivity(intent);break; 
    				default:
    					break;
    				}break;
    			case 3:
    			case 4:
    			case 5:	
    			case 6:	
    			case 7:	
    			case 126:	
    			case 130:	
    			case 131:	
    			case 132:	
    				intent.setClass(MyPublishActivity.this, YPDetailActivity.class);
    		        startActivity(intent);
    				break;
    			case 8:
    			case 9:intent.setClass(MyPublishActivity.this, CateringDetailActivity.class);startActivity(intent);break;
    			default:
    				break;
    			}
			}
		});
	}

	
	/**
	 * Returns whether the network check passes and shows the network-error toast when it fails.
	 */
	protected boolean isNet(){//判断网络
		boolean flag = true;
		if (NetUtil.cheackNet(this)){
			flag = true;
		}else {
			TipsToast.show(this, UItools.getStringById(R.string.neterror));
			flag = false;
		}
		return flag;
	}

	/**
	 * params[0] is the server method name passed through to HttpImpl.doCategoryPost.
	 */
	public class LoadTask extends AsyncTask<String, Void, ArrayList<MyCategory>> {

		@Override
		protected ArrayList<MyCategory> doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
				mp.put("sessionkey", ShareProUtils.getLoginSession(MyPublishActivity.this));
				// Page size of 20; onPostExecute compares the returned count with 20 to decide
				// whether more pages exist.
				mp.put("count", "20");
				// A refresh always asks for page 1.
				if (isUpdate) {
					mp.put("page", "1");
				}else {
					mp.put("page", ""+page);
				}
				String result=null;
				 try {
					 result = HttpImpl.doCategoryPost(params[0], mp);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				 finally{
					// The finally block runs after the catch as well, so an encoding exception
					// leaves result null and leads to the error toast.
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String str  = jsonObject.getString("list") ;
							// The "list" field is taken as a JSON array string and turned into
							// MyCategory objects with Gson.
							return new Gson().fromJson(str, new TypeToken<ArrayList<MyCategory>>() {}.getType());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						// doInBackground is not on the main thread, so the toast is posted to the
						// UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TipsToast.show(MyPublishActivity.this, "服务器或网络异常");
							}
						});
					}
				}
			  // Reached on an empty response or a JSON error; onPostExecute treats null like an
			  // empty page.
			  return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<MyCategory> ent) {
			super.onPostExecute(ent);
			if (ent!=null&&ent.size()>0) {
				if (isUpdate) {
					// Cleared only when a refresh brought data, so a refresh that gets nothing
					// keeps the old rows.
					categories.clear();
				}
				for (int i = 0; i < ent.size(); i++) {
					ParentCategory category= dbAction.searchCategoryItemById(""+ent.get(i).getCid());
					// Only items whose local category has parent id "8" are added to the list; all
					// others are left out.
					if (category.getParentId().equals("8")) {
						categories.add(ent.get(i));
					}
				}
				adapter.notifyDataSetChanged();
				// Uses the raw server count, not the filtered count: if 20 arrive and 5 are kept,
				// more data is still expected.
				if(ent.size() < 20){
					minecategorylist.setScrollLoadEnabled(false);
					minecategorylist.setHasMoreData(false);
				}else{
					minecategorylist.setScrollLoadEnabled(true);
					minecategorylist.setHasMoreData(true);
				}
				
			}else if (!isUpdate) {
				// A scroll load that got nothing rolls page back, so the same page is requested
				// next time.
				page--;
			}
			
			isSearch=false;
			minecategorylist.onPullDownRefreshComplete();
			minecategorylist.onPullUpRefreshComplete();
			minecategorylist.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
			minecategorylist.setLastUpdateTime(System.currentTimeMillis());
		}

	}
	@Override
	public void nowState(int state) {

	}
}
