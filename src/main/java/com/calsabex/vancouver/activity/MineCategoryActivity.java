/*
 * Shows the signed-in user's own items from one of two server lists, or a locally stored favorites
 * list, and opens a detail screen for a tapped item. Tab buttons and pull gestures both go through
 * the refresh listener, which picks an endpoint from whichever radio button is checked and starts
 * a LoadTask. The listener sets the shared isUpdate flag and page counter before each task, and
 * the task reads them in both its background and UI-thread halves, so the two must agree for the
 * whole request. Item taps look up the category in the local database and route first by parent
 * id, then by category id.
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

public class MineCategoryActivity extends Activity implements View.OnClickListener,ListViewScrollStateChanged{
	private CategoryDBAction dbAction;
	private ImageView minecategoryback;
	private RadioButton minecategoryedit;
	private RadioButton minecategoryreply;
	private RadioButton minecategorytel;
	private PullToRefreshListView minecategorylist;
	/**
	 * True means reload from the first page and replace the list; false means append the next
	 * page.
	 */
	private boolean isUpdate = true;
	private ListView listView;
	private boolean isSearch =false;
	/**
	 * One-based number of the page most recently requested; it is rolled back when an append
	 * cannot happen.
	 */
	private int page = 1;
	/**
	 * Replaced on each tab switch, but every instance wraps the same categories list, so
	 * onPostExecute can notify whichever one is current.
	 */
	private MyCategoryAdapter adapter;
	private CategoryTelAdapter categoryAdapter;
	private ParentCategory category;
	private List<MyCategory> categories =new ArrayList<MyCategory>();
	/**
	 * Replaced by the database result on the favorites tab; item clicks on that tab index into it
	 * by list position.
	 */
	private ArrayList<CategoryFavor> categoryFavors = new ArrayList<CategoryFavor>();
	private CategoryTelDBAction telDBAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_category);
		dbAction = CategoryDBAction.getInstance(this);
		telDBAction = CategoryTelDBAction.getInstance(this);
		initView();
	}
	private void initView() {
		minecategoryback=(ImageView) findViewById(R.id.mine_category_back);
		minecategoryback.setOnClickListener(this);
		minecategoryedit=(RadioButton) findViewById(R.id.mine_category_edit);
		minecategoryedit.setOnClickListener(this);
		minecategoryreply=(RadioButton) findViewById(R.id.mine_category_reply);
		minecategoryreply.setOnClickListener(this);
		minecategorytel=(RadioButton) findViewById(R.id.mine_category_tel);
		minecategorytel.setOnClickListener(this);
		minecategorylist=(PullToRefreshListView) findViewById(R.id.mine_category_list);
		// Only the pull-down gesture and scroll-to-bottom loading are on; the separate pull-up
		// gesture stays off.
		minecategorylist.setPullRefreshEnabled(true);
		minecategorylist.setPullLoadEnabled(false);
		minecategorylist.setScrollLoadEnabled(true);
 		minecategorylist.setListViewScrollStateCallBack(this);
 		listView=minecategorylist.getRefreshableView();
		adapter = new MyCategoryAdapter(this, categories);
		listView.setAdapter(adapter);
		initListener();
		
		// Starts the first load as soon as the screen opens, with no gesture from the user.
		minecategorylist.doPullRefreshing(true, 500);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_category_back:
			finish();
			break;
		case R.id.mine_category_edit:
			minecategorylist.setPullRefreshEnabled(true);
			minecategorylist.setPullLoadEnabled(false);
			minecategorylist.setScrollLoadEnabled(true);
			// Clearing the shared list and attaching a fresh adapter empties the view before the
			// refresh fills it; the listener checks which button is checked to choose the
			// endpoint.
			categories.clear();
			adapter = new MyCategoryAdapter(this, categories);
			listView.setAdapter(adapter);
			minecategorylist.doPullRefreshing(true, 500);
			break;
		case R.id.mine_category_reply:
			 minecategorylist.setPullRefreshEnabled(true);
		     minecategorylist.setPullLoadEnabled(false);
			 minecategorylist.setScrollLoadEnabled(true);
			 categories.clear();
			 adapter = new MyCategoryAdapter(this, categories);
			 listView.setAdapter(adapter);
			 minecategorylist.doPullRefreshing(true, 500);
			break;
		case R.id.mine_category_tel:
			// Paging is switched off here because favorites come from the local database in one
			// read, not page by page.
			minecategorylist.setPullRefreshEnabled(false);
			minecategorylist.setPullLoadEnabled(false);
			minecategorylist.setScrollLoadEnabled(false);
			categoryFavors= telDBAction.searchAllHistory();
			categoryAdapter = new CategoryTelAdapter(this,categoryFavors);
			listView.setAdapter(categoryAdapter);
			break;

		default:
			break;
		}
	}
	private void initListener(){
		minecategorylist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate = true;
				// A refresh always starts again from page one.
				page =1;
				if (isNet()) {
					if(minecategoryedit.isChecked()){
						new LoadTask().execute("info.usercenter.itemlist");
					}else{
						new LoadTask().execute("info.usercenter.itemcommentlist");
					}

					// Only redraws the list view; the rows change later, when onPostExecute
					// updates the adapter.
					listView.invalidate();
				} else {
					minecategorylist.onPullDownRefreshComplete();
					minecategorylist.onPullUpRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate =false;
				// The page is advanced before the request so that LoadTask sends the new page
				// number.
				page+=1;
				if (isNet()) {
					if(minecategoryedit.isChecked()){
						new LoadTask().execute("info.usercenter.itemlist");
					}else{
						new LoadTask().execute("info.usercenter.itemcommentlist");
					}

				} else {
					// Without a network no request is made, so the page is rolled back and the
					// next attempt asks for the same page.
					page-=1;
					minecategorylist.onPullDownRefreshComplete();
					minecategorylist.onPullUpRefreshComplete();
				}

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent();
				// On the favorites tab the row is read from categoryFavors; on the other tabs it
				// comes from the adapter through getItemAtPosition.
				if(minecategorytel.isChecked()){
					CategoryFavor favor = categoryFavors.get(position);
					intent.putExtra("itemid", favor.getItemid()+"");
					category=dbAction.searchCategoryItemById(favor.getCid()+"");
					intent.putExtra("category", category);
				}else{
					MyCategory item = (MyCategory) parent.getItemAtPosition(position);
					category=dbAction.searchCategoryItemById(item.getCid()+"");
					intent.putExtra("category", category);
					intent.putExtra("itemid", item.getItemid()+"");
				}
				// route to the detail screen by parent category, then by category id
				switch (Integer.parseInt(category.getParentId())) {
				case 1:
					// Category ids not listed here start no screen; for example, cid 12 opens
					// FlyerListActivity and cid 19 opens RideDetailActivity.
					switch(Integer.parseInt(category.getCid())){
					case 10:
					case 14:
					case 15:
					case 16:
					case 17:
						intent.setClass(MineCategoryActivity.this,EventDetailActivity.class);
						startActivity(intent);
						break;
					case 11:
						intent.setClass(MineCategoryActivity.this,DiscountDetailActivity.class);
						startActivity(intent);
						break;
					case 12:
					case 13:
						intent.setClass(MineCategoryActivity.this,FlyerListActivity.class);
						startActivity(intent);
						break;
					case 18:
						intent.setClass(MineCategoryActivity.this,TravelDetailActivity.class);
						startActivity(intent);
						break;
					case 19:
						intent.setClass(MineCategoryActivity.this,RideDetailActivity.class);
						startActivity(intent);
						break;
					case 20:
						intent.setClass(MineCategoryActivity.this,ReturnDetailActivity.class);
						startActivity(intent);
						break;
					case 21:
						intent.setClass(MineCategoryActivity.this,RentalDetailActivity.class);
						startActivity(intent);
						break;
					case 22:
						intent.setClass(MineCategoryActivity.this,DatingDetailActivity.class);
						startActivity(intent);
						break;
					case 23:
					case 31:
						intent.setClass(MineCategoryActivity.this,HelpDetailActivity.class);
						startActivity(intent);
						break;
					case 24:
						intent.setClass(MineCategoryActivity.this,YPDetailActivity.class);
						startActivity(intent);
						break;
					}
					break;
				case 2:
					// Both branches open YPDetailActivity; cid "38" only adds the extra
					// from=church.
					if (category.getCid().equals("38")) {
						intent.putExtra("from","church");
						intent.setClass(MineCategoryActivity.this,YPDetailActivity.class);
						startActivity(intent);
					}else{
						intent.setClass(MineCategoryActivity.this,YPDetailActivity.class);
						startActivity(intent);
					}

					break;
					// These parent ids, including 126 and 130 to 132, all open YPDetailActivity
					// with the same extras.
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 126:
					case 130:
					case 131:
					case 132:
					intent.setClass(MineCategoryActivity.this, YPDetailActivity.class);
					startActivity(intent);
					break;
					case 8:
					case 9:
					intent.setClass(MineCategoryActivity.this, CateringDetailActivity.class);
					startActivity(intent);
					break;
				}
			}
		});
	}

	/**
	 * Takes the endpoint method name as its only parameter and returns the parsed rows, or null
	 * when nothing usable came back.
	 */
	public class LoadTask extends AsyncTask<String, Void, ArrayList<MyCategory>> {

		@Override
		protected ArrayList<MyCategory> doInBackground(String... params) {
			Map<String, String> err;
			err = new HashMap<String, String>();

			// Each request carries the stored login session, a fixed page size of 20 and a page
			// number.
			err.put("sessionkey", ShareProUtils.getLoginSession(MineCategoryActivity.this));
			err.put("count", "20");
			// On a refresh, page 1 is sent directly rather than read from the page field.
			if (isUpdate) {
				err.put("page", "1");
			} else {
				err.put("page", page + "");
			}

			String result = null;
			try {
				result = HttpImpl.doCategoryPost(params[0], err);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} finally {
				// The parsing runs in finally, so it is reached even after the encoding exception;
				// in that case result is still null and the error toast is shown.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject object = new JSONObject(result);
						// Only the "list" field of the response object is parsed, into a list of
						// MyCategory through Gson.
						String json = object.getString("list");
						Gson gson = new Gson();

						return gson.fromJson(json,
								new TypeToken<ArrayList<MyCategory>>() {
								}.getType());
					} catch (JSONException e) {
						// A malformed response falls through to the null return without a toast.
						e.printStackTrace();
					}
				} else {
					// doInBackground runs off the main thread, so the toast is posted back to the
					// UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							TipsToast.show(MineCategoryActivity.this, "服务器或网络异常");
						}
					});
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<MyCategory> result) {
			super.onPostExecute(result);
			// A full page means there may be more: 20 rows turn on scroll loading, while 7 rows
			// turn it off and mark that there is no more data.
			if (result != null && result.size() >0) {
				// A refresh replaces the list only when rows actually arrived; an empty or failed
				// refresh keeps the old rows.
				if(isUpdate){
					categories.clear();
				}
				categories.addAll(result);
				adapter.notifyDataSetChanged();
				if (result.size()<20) {
					//没有更多的数据
					minecategorylist.setScrollLoadEnabled(false);
					minecategorylist.setHasMoreData(false);
				}else{
					//有更多的数据
					minecategorylist.setScrollLoadEnabled(true);
					minecategorylist.setHasMoreData(true);
				}
			} else if (!isUpdate) {
				// A failed or empty append rolls back the increment from onPullUpToRefresh, for
				// example page 3 back to 2, so the next scroll asks for page 3 again.
				page -= 1;
			}
			isSearch = false;
			// Both completion calls are made because the same task serves pull-down and scroll
			// loading, and only one of them is in progress.
			minecategorylist.onPullDownRefreshComplete();

			minecategorylist.onPullUpRefreshComplete();

			minecategorylist.setLastUpdatedLabel(TimeUtils
					.calculateFromNowStr(System.currentTimeMillis()));
			minecategorylist.setLastUpdateTime(System.currentTimeMillis());
		}

	}
	@Override
	public void nowState(int scrollState) {

	}
	/**
	 * Also shows the network-error toast as a side effect when the check fails, so callers do not
	 * show their own.
	 */
	protected boolean isNet() {
		if (NetUtil.cheackNet(this)) {
			return true;
		} else {
			TipsToast.show(this, UItools.getStringById(R.string.neterror));
		}
		return false;
	}
}
