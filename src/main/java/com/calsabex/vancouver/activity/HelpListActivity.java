/*
 * Shows a paged list of help entries for the category passed in the intent, fetched 20 at a time
 * by LoadTask from the "info.item.list" call. A pull-down refresh resets to page 1 and replaces
 * the list, and scrolling to the end asks for the next page and appends it. A search key, taken
 * from the intent or from the search screen, is used by the next refresh; LoadTask copies it into
 * listSkey so later pages keep it, then clears skey. Tapping an entry opens its detail. The edit
 * button and the row just past the entries need a login session, and open the login screen when
 * there is none.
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
import com.calsabex.vancouver.adapter.HelpListAdapter;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpListActivity extends Activity implements View.OnClickListener,ListViewScrollStateChanged{
	private static final String TAG="DiscountListActivity";
	
	private TextView tittle;
	private ImageView back;
	private ImageView search;
	private ImageView edit;

	private PullToRefreshListView pullToRefreshListView;
	private HelpListAdapter adapter;
	private ListView listView;
	private ArrayList<EventListItem> list;
	
	private ParentCategory category;
	private String parentId;
	private String cid;
	private int traveltype;
	
	private View footerView;
	
	private CategoryDBAction dbAction;
	
	/**
	 * True makes the next LoadTask replace the list starting from page 1; false makes it append
	 * the page in page.
	 */
	private boolean isUpdate=true;
	private int page=1;
	private int starttime;
	private int order=0;//排序顺序 
	private String skey;//搜索key
	private String listSkey = "";//列表所用的搜索key，加载后续页时沿用
	
	public HelpListActivity() {
		super();
		traveltype=-1;
		// The adapter wraps this same instance and LoadTask changes it in place, so it must not be
		// reassigned.
		list=new ArrayList<EventListItem>();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_list);
		AppGl.getInstance().addActivity(this);
		
		dbAction=CategoryDBAction.getInstance(this);
		
		category=(ParentCategory)getIntent().getSerializableExtra("category");
		parentId=category.getParentId();
		cid=category.getCid();
		
		skey=getIntent().getStringExtra("skey");
		// A missing or empty extra, or the literal text "null", becomes "".
		if(TextUtils.isEmpty(skey)){
			skey="";
		}else{
			if(skey.equals("null")){
				skey="";
			}
		}
		initView();
		// Starts the first load through a pull-down refresh; onActivityResult uses the same call
		// after a search.
		pullToRefreshListView.doPullRefreshing(true, 500);
	}
	private void initView() {
		footerView=getLayoutInflater().inflate(R.layout.category_list_footer,null);
		
		tittle = (TextView)this.findViewById(R.id.help_list_tittle_main);
		tittle.setText(category.getName());
		
		back = (ImageView)this.findViewById(R.id.help_list_back);
		back.setOnClickListener(this);
		
		search = (ImageView)this.findViewById(R.id.help_list_search);
		search.setOnClickListener(this);
		
		edit = (ImageView)this.findViewById(R.id.help_list_edit);
		edit.setOnClickListener(this);
		
		pullToRefreshListView = (PullToRefreshListView)this.findViewById(R.id.help_list_listview);
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		// More pages load by scrolling to the end rather than by pulling up; onPostExecute turns
		// this off once a page comes back short.
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setListViewScrollStateCallBack(this);
		
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new HelpListAdapter(this,list);
		listView.setAdapter(adapter);
		initListener();
	}
	private void initListener(){
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() { 
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate=true;
				page=1;
				if(isNet()){
					// onPostExecute adds the footer again when a page is short, so it is removed
					// here before the reload.
					listView.removeFooterView(footerView);
					new LoadTask().execute("info.item.list");
					listView.invalidate();
				}else{
					// Without a network no task runs, so both indicators are stopped here.
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate=false;
				page=page+1;
				if(isNet()){
					new LoadTask().execute("info.item.list");
				}else{
					// Undoes the increment so the next attempt asks for the same page again.
					page--;
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row just past the entries posts a new help request; for example, with 3
				// entries a tap at position 4 lands here.
				if((position==list.size()+1)){//点击添加求助 
					if(TextUtils.isEmpty(ShareProUtils.getLoginSession(HelpListActivity.this))){
						//去登录登录
						Intent login=new Intent(HelpListActivity.this, LoginActivity.class);
						startActivity(login);
					}else{
						//去求助页面
						Intent edit=new Intent(HelpListActivity.this, HelpEditActivity.class);
						edit.putExtra("category", category);
						startActivity(edit);
					}
				}else{
					EventListItem item=(EventListItem)parent.getItemAtPosition(position);
					Intent intent = new Intent(HelpListActivity.this,HelpDetailActivity.class);
					intent.putExtra("category", category);
					intent.putExtra("itemid",item.getItemid());
					// Request code 1: onActivityResult broadcasts and closes this screen when the
					// detail returns RESULT_OK.
					startActivityForResult(intent, 1);
				}
			}
		});
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_list_back:
			finish();
			break;
		case R.id.help_list_search:
			Intent intent2=new Intent(HelpListActivity.this, YPSearchActivity.class);
			startActivityForResult(intent2, 0);
			break;
		case R.id.help_list_edit:
			if(TextUtils.isEmpty(ShareProUtils.getLoginSession(HelpListActivity.this))){
				//去登录页面登录
				Intent login=new Intent(HelpListActivity.this, LoginActivity.class);
				startActivity(login);
			}else{
				Intent edit=new Intent(HelpListActivity.this, HelpEditActivity.class);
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
		// Only RESULT_OK is handled, so a cancelled search leaves skey as it was.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case 0:
				//搜索
				skey=data.getStringExtra("skey");
    		    pullToRefreshListView.doPullRefreshing(true, 500);
				break;
			case 1:
				//详情回跳到论坛
				Intent broad=new Intent("com.calsabex.yorkbbs.goto.bbs");
		    	sendBroadcast(broad);
		    	finish();
				break;
			default:
				break;
			}
		}
	}
	public class LoadTask extends AsyncTask<String, Void, ArrayList<EventListItem>> {
		@Override
		protected ArrayList<EventListItem> doInBackground(String... params) {
			// Parameters: count 20, page 1 on refresh or else the current page, the category cid,
			// the stored location, and skey only when it is not empty.
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("count", 20+"");
			if(isUpdate){
				mp.put("page", 1+"");
			}else{
				mp.put("page", page+"");
			}
			mp.put("cid",cid);
			mp.put("lat", AppGl.getInstance().getLatitude()+"");
			mp.put("lng", AppGl.getInstance().getLongitude()+"");
			// The key is taken only on refresh, so later pages keep using it after onPostExecute
			// clears skey.
			if (isUpdate) {
				listSkey = skey;
			}
			if(!TextUtils.isEmpty(listSkey)){
				mp.put("skey", listSkey);
			}
			String result=null;
			try {
				result = HttpImpl.doCategoryPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}finally{
				// An empty or missing reply shows a toast through runOnUiThread, since this runs
				// off the main thread; a reply whose JSON has no "list" also ends in null.
				if(!TextUtils.isEmpty(result)){
					try {
						String data=(new JSONObject(result)).getString("list");
						return new Gson().fromJson(data,new TypeToken<ArrayList<EventListItem>>(){}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TipsToast.show(HelpListActivity.this, "服务器或网络异常");
						}
					});
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<EventListItem> result) {
			super.onPostExecute(result);
			//判断是否为下拉刷新数据 是则清除数据添加数据 否则添加数据
			skey="";//立即清除关键字
			// Example: a page of 20 keeps scroll loading on; a page of 7 turns it off, marks no
			// more data and shows the footer.
			if (result != null && result.size()>0) {
				if (isUpdate) {
					list.clear();
					// Scrolls to the top both before and after the new rows are added.
					listView.setSelection(0);
				}
				list.addAll(result);
				adapter.notifyDataSetChanged();
				if (isUpdate) {
					listView.setSelection(0);
				}
				if(result.size()<Integer.valueOf(20)){
					pullToRefreshListView.setScrollLoadEnabled(false);
					pullToRefreshListView.setHasMoreData(false);
					listView.addFooterView(footerView);
				}else{
					pullToRefreshListView.setScrollLoadEnabled(true);
					pullToRefreshListView.setHasMoreData(true);
				}
			}else{
				// An empty refresh empties the list; an empty next page only marks that no more
				// data exists.
				if (isUpdate) {
					list.clear();
					adapter.notifyDataSetChanged();
				} else {
					pullToRefreshListView.setHasMoreData(false);
				}
			}
			// Both indicators are stopped whatever the outcome, and the update label is set to
			// now.
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
		}
	}
	/**
	 * Scroll-state callback registered in initView; it ignores the state.
	 */
	@Override
	public void nowState(int scrollState) {
	}
	
	/**
	 * 判断网络是否开启
	 * 
	 */
	protected boolean isNet() {
		// Shows the network-error toast itself, so callers only need to stop their indicators.
		if (NetUtil.cheackNet(this)) {
			return true;
		} else {
			TipsToast.show(this, UItools.getStringById(R.string.neterror));
			return false;
		}
	}
}
