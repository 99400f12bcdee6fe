/*
 * Shows the items of one category in a pull-to-refresh grid, loaded 20 at a time from
 * "info.item.list". Tapping an item opens a gallery of that item's flyer images. onCreate reads
 * the "category" extra and builds the views, then starts a refresh that is served by the listener
 * set in initListener. The listener and LoadTask share the fields isUpdate and page. A pull-down
 * resets to page 1 and replaces the list, while loading more raises page and appends to it.
 * FlyerTask fetches an item's picture paths, prefixes each with imgbaseurl and hands the full URLs
 * to GalleryAnimationActivity.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.FlyerGridViewAdapter;
import com.calsabex.vancouver.bean.DiscountListItem;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.gallery.GalleryAnimationActivity;
import com.calsabex.vancouver.gallery.lib.AnimationRect;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshGridView;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.GridViewWithHeaderAndFooter;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Flyer 列表
 *
 */
public class FlyerListActivity extends Activity implements android.view.View.OnClickListener,ListViewScrollStateChanged{
	private static final String TAG = "DiscountListActivity";
	private CategoryDBAction dbAction;
	private ImageView back;
	private TextView tittle;
	private LoadDialog dialog;
	
	/**
	 * Sent as the "cid" parameter on every list request; it comes from the category extra.
	 */
	private String cid;
	private ParentCategory category;
	private String parentId;
	/**
	 * When true, the next LoadTask result replaces the grid contents and is requested as page 1;
	 * when false, it is appended.
	 */
	private boolean isUpdate = true;//是否下拉刷新
	/**
	 * One-based page of the last load-more; it is raised before a request and lowered again when
	 * there is no network or the page comes back empty, so the same page is asked for next time.
	 */
	private int page = 1;
	private PullToRefreshGridView pullToRefreshGridView;
	private GridView gridView;
	/**
	 * The same list object is given to the adapter, so clearing or filling it and then calling
	 * notifyDataSetChanged updates the grid.
	 */
	private ArrayList<DiscountListItem> list = new ArrayList<DiscountListItem>();
	private FlyerGridViewAdapter adapter;
	
	private String imgbaseurl;
	/**
	 * Collects full image URLs for one FlyerTask and is cleared once the gallery has been started.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flyer_list);
		AppGl.getInstance().addActivity(this);
		dbAction = CategoryDBAction.getInstance(this);
		// getSerializableExtra returns null when the extra is absent, and the next line would then
		// throw a NullPointerException.
		category = (ParentCategory)getIntent().getSerializableExtra("category");
		parentId = category.getParentId();
		cid = category.getCid();
		initView();
		//开始刷新
		pullToRefreshGridView.doPullRefreshing(true, 500);
	}
	private void initView() {
		back = (ImageView)findViewById(R.id.flyer_list_back);
		back.setOnClickListener(this);
		tittle = (TextView)findViewById(R.id.flyer_list_tittle);
		tittle.setText(category.getName());
		pullToRefreshGridView = (PullToRefreshGridView)findViewById(R.id.flyer_list_grid);
		pullToRefreshGridView.setPullRefreshEnabled(true);
		//禁止上拉刷新，开启滚动底部异步加载
		pullToRefreshGridView.setPullLoadEnabled(false);
		pullToRefreshGridView.setScrollLoadEnabled(true);
		pullToRefreshGridView.setListViewScrollStateCallBack(this);
		gridView = pullToRefreshGridView.getRefreshableView();
		// The adapter wraps the field list itself rather than a copy of it.
		adapter = new FlyerGridViewAdapter(list, this);
		gridView.setAdapter(adapter);
		
		initListener();
	}
	private void initListener() {
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				// A pull-down always reloads from the first page.
				isUpdate = true;
				page = 1;
				if(isNet()){
					new LoadTask().execute("info.item.list");
					gridView.invalidate();
				}else{
					// Completing both indicators when offline stops the header and footer from
					// staying in their loading state.
					pullToRefreshGridView.onPullDownRefreshComplete();
					pullToRefreshGridView.onPullUpRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				isUpdate = false;
				// Raised before the request so LoadTask asks for the next page: after page 1 has
				// loaded, page 2 is requested.
				page++;
				if(isNet()){
					new LoadTask().execute("info.item.list");
				}else{
					// Undoes the increment so the same page is requested again once the network is
					// back.
					page--;
					pullToRefreshGridView.onPullDownRefreshComplete();
					pullToRefreshGridView.onPullUpRefreshComplete();
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//添加点击图标的监听,查询Flyer的网络请求
				DiscountListItem item = (DiscountListItem) parent.getItemAtPosition(position);
				// Only the item id is passed on; the loading dialog and the gallery launch happen
				// in FlyerTask.
				new FlyerTask().execute(item.getItemid());
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.flyer_list_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK for request code 1 sends the broadcast and closes this screen; other results
		// are ignored.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case 1:
				//发广播
				Intent broad = new Intent("com.calsabex.yorkbbs.goto.bbs");
				sendBroadcast(broad);
				finish();
				break;
			}
		}
	}
	/**
	 * Posts count=20, the page, cid and the current latitude and longitude, then parses the "list"
	 * array of the response into DiscountListItem objects with Gson.
	 */
	public class LoadTask extends AsyncTask<String, Void, ArrayList<DiscountListItem>>{
		@Override
		protected ArrayList<DiscountListItem> doInBackground(String... params) {
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("count", 20 + "");
			// A refresh ignores the page field and always asks for page 1.
			if(isUpdate){
				mp.put("page", 1 + "");
			}else{
				mp.put("page", page + "");
			}
			mp.put("cid", cid);
			mp.put("lat", AppGl.getInstance().getLatitude() + "");
			mp.put("lng", AppGl.getInstance().getLongitude() + "");
			try {
				result = HttpImpl.doCategoryPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}finally{
				// The parsing sits in finally, so it runs after a successful post. After an
				// encoding exception result is still null, so the null from the catch stands. A
				// JSONException (bad JSON or no "list" key) falls through to the null returned at
				// the end.
				String listJson = null;
				if(!TextUtils.isEmpty(result)){
					try {
						listJson = new JSONObject(result).getString("list");
						ArrayList<DiscountListItem> list = new Gson().fromJson(listJson, new TypeToken<ArrayList<DiscountListItem>>(){}.getType());
						return list;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<DiscountListItem> result) {
			super.onPostExecute(result);
			// A null result and an empty result are treated the same way.
			if(result != null && result.size() > 0){
				if(isUpdate){
					list.clear();
					gridView.setSelection(0);
				}
				list.addAll(result);
				adapter.notifyDataSetChanged();
				if (isUpdate) {
					gridView.setSelection(0);
				}
				// A short page marks the end: 13 items turn scroll loading off and show that there
				// is no more data. Exactly 20 items keep it on, so the next page may still come
				// back empty.
				if (result.size() < 20) {
					pullToRefreshGridView.setScrollLoadEnabled(false);
					pullToRefreshGridView.setHasMoreData(false);
				}else{
					pullToRefreshGridView.setScrollLoadEnabled(true);
					pullToRefreshGridView.setHasMoreData(true);
				}
			}else{
				// An empty refresh empties the grid, while an empty load-more only rolls page
				// back.
				if(isUpdate){
					list.clear();
				}else{
					page--;
				}
				adapter.notifyDataSetChanged();
			}
			// Both indicators are completed whichever direction started the load.
			pullToRefreshGridView.onPullDownRefreshComplete();
			pullToRefreshGridView.onPullUpRefreshComplete();
			//设置更新时间
	        pullToRefreshGridView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
	        pullToRefreshGridView.setLastUpdateTime(System.currentTimeMillis());
		}
	}
	@Override
	public void nowState(int scrollState) {
	}
	
	protected boolean isNet(){
		// Shows the network-error toast as a side effect when it returns false.
		if(NetUtil.cheackNet(FlyerListActivity.this)){
			return true;
		}else{
			TipsToast.show(FlyerListActivity.this, UItools.getStringById(R.string.neterror));
			return false;
		}
	}
	
	/**
	 * 查询Flyer的网络请求
	 *
	 */
	public class FlyerTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in the activity's dialog field and dismissed first thing in
			// onPostExecute.
			dialog = DialogUtil.getInstance().showLoadDialog(FlyerListActivity.this, "正在加载...");
		}
		@Override
		protected String doInBackground(String... params) {
			// Sends the login session key and the item id, always asking for page 1. An encoding
			// exception leaves the result null, which shows the server or network error toast.
			Map<String,String> mp=new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(FlyerListActivity.this));
			mp.put("itemid", params[0]);
			mp.put("page", "1");
			String result = null;
			try {
				result = HttpImpl.doCategoryPost("info.item.viewflayers", mp) ;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			DialogUtil.getInstance().dissMissDialog(dialog);
			if(!TextUtils.isEmpty(result)){
				// A non-empty response that does not contain the text "success" shows nothing.
				if(result.contains("success")){
					try {
						
						// imgbaseurl is read from the top level, while piclist comes from the JSON
						// object inside the "info" string. A base "B" and a path "x.jpg" give
						// "Bx.jpg".
						imgbaseurl = new JSONObject(result).getString("imgbaseurl");
						
						String info = new JSONObject(result).getString("info");
						JSONObject object = new JSONObject(info);
						
						List<String> urList = new Gson().fromJson(object.getString("piclist"), new TypeToken<ArrayList<String>>(){}.getType());
						for (int l = 0; l < urList.size(); l++) {
							picList.add(imgbaseurl + urList.get(l));
						}
						
						if (picList != null && picList.size() > 0) {
							
							// One rect is built per URL from a new, unattached ImageView; a new
							// View is VISIBLE by default, so each iteration adds a rect.
							ArrayList<AnimationRect> animationRectArrayList = new ArrayList<>();
				            for (int i = 0; i < picList.size() ; i++) {
				                ImageView v1 = new ImageView(FlyerListActivity.this);
				                if (v1.getVisibility() == View.VISIBLE) {
				                    AnimationRect rect = AnimationRect.buildFromImageView(v1);
				                    animationRectArrayList.add(rect);
				                }
				            }
							// The gallery opens at the first image.
							Intent intent = GalleryAnimationActivity.newIntent(animationRectArrayList, picList, 0);
							FlyerListActivity.this.startActivity(intent);
							// Clearing the list lets the next tap start from an empty list instead
							// of appending to this one.
							picList.clear();
						}else{
							TipsToast.show(FlyerListActivity.this, "没有照片");
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				TipsToast.show(FlyerListActivity.this, "服务器或网络异常");
			}
		}
	}
}
