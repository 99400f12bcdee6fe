/*
 * Shows a paged list of dating posts for one category, loaded from the server 20 at a time. A
 * pull-down or any filter change (gender, sort order, dating type) starts again at page 1 and
 * replaces the list. Scrolling to the end fetches the next page and appends it. Both paths run
 * LoadTask, which reads the shared fields isUpdate, page, order, gender, datingtype and the search
 * keys. A search key arrives by intent or from the search screen's result, and it applies to one
 * refresh and the pages that follow it.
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
import com.calsabex.vancouver.adapter.DatingListAdapter;
import com.calsabex.vancouver.bean.CategoryArea;
import com.calsabex.vancouver.bean.DatingListItem;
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
import com.calsabex.vancouver.widget.popupbtn.PopupButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DatingListActivity extends Activity implements
		View.OnClickListener,ListViewScrollStateChanged {

	private static final String TAG = "YPListActivity";
	private ImageView back,edit;
	private ImageView search;
	private ListView listView;
	/**
	 * True when the next load is a refresh that fetches page 1 and replaces ypListItems; false
	 * when it fetches the page in page and appends it.
	 */
	private boolean isUpdate = true;
	private PullToRefreshListView pullToRefreshListView;
	private DatingListAdapter adapter;
	/**
	 * Page number starting at 1; a pull-up adds one to it before loading, and a pull-down sets it
	 * back to 1.
	 */
	private int page = 1;
	private CategoryDBAction dbAction;
	private ParentCategory category;
	private List<CategoryArea> categoryAreas;
	/**
	 * The adapter shares this list, so it is changed in place and each change is followed by
	 * notifyDataSetChanged rather than swapping in a new list.
	 */
	private List<DatingListItem> ypListItems = new ArrayList<DatingListItem>();
	/**
	 * Search key for the next refresh only; onPostExecute clears it, so a later refresh without a
	 * new search lists everything again.
	 */
	private String skey;
	/**
	 * Copied from skey only when isUpdate is true.
	 */
	private String listSkey = "";//列表所用的搜索key，加载后续页时沿用
	private String parentId;
	private String cid;
	private PopupButton mPopupArea;
	private PopupButton mPopupKinds;
	private PopupButton mPopupSort;
	private ListView areaLvParent;
	private ListView sortLv;
	private View areaView;
	private ListView kindLv;
	private PopupAdapter kindAdapter;
	private String[] kindArr;
	private PopupAdapter sortAdapter;
	/**
	 * Index into sortArr (0, 1 or 2), sent as the order parameter.
	 */
	private int order 	; // 排序
	private View kindView;
	private View sortView;
	private String[] sortArr;
	private PopupAdapter sexAdapter;
	private String[] sexArr;
	private int gender ;   				// 0全部 1男 2女
	private String areaid = "";
	/**
	 * Added to the list when a load returns fewer than 20 items or none, and removed at the start
	 * of each pull-down refresh.
	 */
	private View footerView;
	private String[] areaArr;
	private PopupAdapter distanceChildAdapter; 
	/**
	 * Index into kindArr, where 0 is the 类别 entry and 1 or 2 picks a type; it is sent as
	 * datingtype.
	 */
	private int datingtype;         // 交友、征婚
	private int distance ;
	private int types;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dating_list);	
		AppGl.getInstance().addActivity(this);
		dbAction = CategoryDBAction.getInstance(this);
		// The caller must put a ParentCategory under "category"; without it, category is null and
		// the next line throws.
		category = (ParentCategory) getIntent().getSerializableExtra("category");
		parentId = category.getParentId();
		cid = category.getCid();
		skey = getIntent().getStringExtra("skey");
		// A missing key and the literal text "null" both count as no search.
		if(TextUtils.isEmpty(skey)||skey.equals("null")){
			skey = "";
		}
		initView();
	}

	private void initView() {
		footerView = getLayoutInflater().inflate(
				R.layout.category_list_footer, null);
		back = (ImageView) findViewById(R.id.dating_list_back);
		back.setOnClickListener(this);
		search = (ImageView) findViewById(R.id.dating_list_search);
		search.setOnClickListener(this);
		edit = (ImageView) findViewById(R.id.dating_list_edit);
		edit.setOnClickListener(this);
		mPopupArea = (PopupButton) findViewById(R.id.dating_list_area);
		mPopupKinds = (PopupButton) findViewById(R.id.dating_list_kind);
		mPopupSort = (PopupButton) findViewById(R.id.dating_list_sort);
		
		sortView = LayoutInflater.from(this).inflate(
				R.layout.popupbtn_lv, null);
		sortLv = (ListView) sortView.findViewById(R.id.lv);
		
		kindView = LayoutInflater.from(this).inflate(
				R.layout.popupbtn_lv, null);
		kindLv = (ListView) kindView.findViewById(R.id.lv);
		
		areaView = LayoutInflater.from(this).inflate(
				R.layout.popupbtn_lv, null);
		areaLvParent = (ListView) areaView.findViewById(R.id.lv);
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.dating_list_listview);
		// Pull-down reloads page 1, and further pages come from scroll-to-end loading rather than
		// a pull-up gesture.
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setListViewScrollStateCallBack(this);
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new DatingListAdapter(DatingListActivity.this, ypListItems);
		listView.setAdapter(adapter);
		// Adapters and listeners are set up before the first refresh below, so the first load runs
		// with every filter at index 0.
		initData();
		initListener();
		pullToRefreshListView.doPullRefreshing(true, 500); 
	}

	private void initData() {
		// Each option's array index is the value sent to the server, e.g. choosing 女 sets gender
		// to 2; areaLvParent, shown under mPopupArea, holds these gender options.
		sexArr = new String[]{"全部","男","女"};
		sexAdapter = new PopupAdapter(DatingListActivity.this, R.layout.popupbtn_item, sexArr, R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
		areaLvParent.setAdapter(sexAdapter);
		sortArr = new String[]{"综合排序","人气高低","最后更新"};
		sortAdapter = new PopupAdapter(DatingListActivity.this, R.layout.popupbtn_item,
				sortArr, R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
		sortLv.setAdapter(sortAdapter);
		kindArr = new String[]{"类别","交友","征婚"};
		kindAdapter = new PopupAdapter(DatingListActivity.this, R.layout.popupbtn_item,
				kindArr, R.drawable.popupbtn_normal, R.drawable.popupbtn_press);
		kindLv.setAdapter(kindAdapter);
	}

	private void initListener() {
		
		// 上拉，下拉监听
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate = true;
				page = 1;
				if(isNet()){
					// The footer comes off before reloading; onPostExecute adds it back if the new
					// first page is short.
					listView.removeFooterView(footerView);
					new LoadTask().execute("info.item.list");
					listView.invalidate();
				}
				else{
					// Without a network no LoadTask runs, so both refresh indicators are closed
					// here.
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate = false;
				page = page + 1;
				if(isNet()){
					new LoadTask().execute("info.item.list");
				}
				else{
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}
			}
		});
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row follows the items at this position, e.g. position 21 when 20
				// items are loaded; tapping it opens the post editor, or the login screen when no
				// session is stored.
				if (position == ypListItems.size() + 1) {
					String login = ShareProUtils.getLoginSession(DatingListActivity.this);
					if(TextUtils.isEmpty(login)){
						Intent login1 = new Intent(DatingListActivity.this,LoginActivity.class);
						startActivity(login1);
					}else{
						Intent intent = new Intent(DatingListActivity.this,
								DatingEditActivity.class);
						intent.putExtra("category", category);
						startActivity(intent);
					}
				} else {
					// The age shown in the row is passed on as text; request code 1 lets
					// onActivityResult act when the detail screen returns RESULT_OK.
					DatingListItem item = (DatingListItem) parent.getItemAtPosition(position);	
					TextView age = (TextView) view.findViewById(R.id.dating_list_item_age);
					Intent intent = new Intent(DatingListActivity.this, DatingDetailActivity.class);
					intent.putExtra("category", category);
					intent.putExtra("itemid", item.getItemid());
					intent.putExtra("age", age.getText().toString());
					startActivityForResult(intent, 1);
				}
			}
		});
		/**
		 * 排序点击
		 */
		sortLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sortAdapter.setPressPosition(position);
				sortAdapter.notifyDataSetChanged();
				mPopupSort.setText(sortArr[position]);
				// The index must be stored before the refresh starts, because LoadTask reads order
				// when it builds the request.
				order = position; 
				pullToRefreshListView.doPullRefreshing(true, 500);
				mPopupSort.hidePopup();
			}
		});
		
		/**
		 * 性别点击
		 */
		areaLvParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				sexAdapter.setPressPosition(position);
				sexAdapter.notifyDataSetChanged();
				mPopupArea.setText(sexArr[position]);
				// Stored before the refresh so the new request carries it.
				gender = position;
				pullToRefreshListView.doPullRefreshing(true, 500);
				mPopupArea.hidePopup();
			}
		});
		/**
		 * 类别点击
		 */
		kindLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				kindAdapter.setPressPosition(position);
				kindAdapter.notifyDataSetChanged();
				mPopupKinds.setText(kindArr[position]);
				mPopupKinds.hidePopup();
				// Stored before the refresh so the new request carries it.
				datingtype = position;
				pullToRefreshListView.doPullRefreshing(true, 500);
			}
		});
		
		mPopupSort.setPopupView(sortView);
		mPopupArea.setPopupView(areaView);
		areaLvParent.setSelection(1);
		mPopupKinds.setPopupView(kindView);
		
	}

	/**
	 * Builds the request in the background from the activity's filter fields and posts it under
	 * the action name passed to execute. It then parses the "list" array of the JSON reply into
	 * items. It returns null on an empty reply, a JSON error or an encoding failure, and
	 * onPostExecute treats a null result as an empty load.
	 */
	public class LoadTask extends AsyncTask<String, Void, ArrayList<DatingListItem>>{
		@Override
		protected ArrayList<DatingListItem> doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("count","20");
			// A refresh always asks for page 1, whatever page holds.
			if(isUpdate){
				mp.put("page", "1");
			}else{
				mp.put("page", page+"");
			}
			mp.put("cid", cid);
			mp.put("lat", AppGl.getInstance().getLatitude()+"");
			mp.put("lng", AppGl.getInstance().getLongitude()+"");
			mp.put("order", order+"");
			// The search key is captured only on a refresh, so pages 2, 3 and so on keep the key
			// of the search that started them, even after skey is cleared.
			if (isUpdate) {
				listSkey = skey;
			}
			if(!TextUtils.isEmpty(listSkey)){
				mp.put("skey", listSkey);
			}
			// datingtype is only ever set from a list index, so it is at least 0 and this
			// parameter is sent every time.
			if(datingtype>=0){
				mp.put("datingtype", datingtype+""); 
			}
			mp.put("gender", gender+""); 
			String result = null;
			try {
				result = HttpImpl.doCategoryPost(params[0], mp); 
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}finally{
				// Parsing sits in finally so it also runs after a caught encoding error; result is
				// then still null and the toast path is taken.
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject object = new JSONObject(result);
						String listJson = object.getString("list");
						Gson gson = new Gson();	
						ArrayList<DatingListItem> list = gson.fromJson(listJson, 
								new TypeToken<ArrayList<DatingListItem>>() {}.getType());
						return list;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// The toast has to be shown on the UI thread, not this background thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TipsToast.show(DatingListActivity.this, "服务器或网络异常");
						}
					});
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<DatingListItem> result) {
			super.onPostExecute(result);
			// Clears the one-shot search key after any load, successful or not.
			skey = "";
			if (result != null && result.size() > 0) { 
				// On a refresh, old items are dropped before the new page is added.
				if(isUpdate){
					ypListItems.clear();
					listView.setSelection(0);
				}
				ypListItems.addAll(result);
				adapter.notifyDataSetChanged();
				if(isUpdate){
					listView.setSelection(0);
				}
				// A page shorter than the requested 20 is taken as the last one: 15 items stop
				// scroll loading and show the footer, while exactly 20 keep loading on.
				if (result.size() < 20) {
					pullToRefreshListView.setScrollLoadEnabled(false);
					pullToRefreshListView.setHasMoreData(false);
					listView.addFooterView(footerView);
				} else {
					pullToRefreshListView.setScrollLoadEnabled(true);
					pullToRefreshListView.setHasMoreData(true);
				}
			} else {
				// An empty or failed refresh empties the list; an empty later page leaves the
				// loaded items in place.
				if(isUpdate){
					ypListItems.clear();
				}
				adapter.notifyDataSetChanged();
				listView.addFooterView(footerView);
			}
			// Both indicators are closed whichever kind of load ran.
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dating_list_back:
			finish();
			break;
		case R.id.dating_list_search:
			Intent intent = new Intent(DatingListActivity.this, YPSearchActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.dating_list_edit:   // 发布
			String loginSession = ShareProUtils.getLoginSession(DatingListActivity.this);
			if(TextUtils.isEmpty(loginSession)){
				Intent intent2 = new Intent(DatingListActivity.this,LoginActivity.class);
				startActivity(intent2);
			}else{
				Intent intent1 = new Intent(DatingListActivity.this,
						DatingEditActivity.class);
				intent1.putExtra("category", category);
				startActivity(intent1);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 0:
				// The key from the search screen is used by the refresh below and cleared once
				// that load finishes.
				skey = data.getStringExtra("skey");
				pullToRefreshListView.doPullRefreshing(true, 500); 
				break;
			case 1:
				// A successful return from the detail screen sends this broadcast and closes the
				// list.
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
	 * 检测网络
	 */
	protected boolean isNet() {
		// Shows the network error toast itself when offline, so callers only need to close their
		// refresh indicators.
		if (NetUtil.cheackNet(this)) {
			return true;
		} else {
			TipsToast.show(this, UItools.getStringById(R.string.neterror));
			return false;
		}
	}

}
