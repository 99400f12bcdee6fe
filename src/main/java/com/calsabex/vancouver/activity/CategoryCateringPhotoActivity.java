/*
 * Shows an item's photos in a pull-to-refresh grid, filtered by a type picked in a radio group,
 * and offers a dialog to upload more. Each refresh or scroll-to-end load runs LoadTask. LoadTask
 * posts to info.item.eatimagelist in the background and hands the parsed page to onPostExecute,
 * which replaces or extends the shared list behind the grid adapter. The isUpdate and hasMoreData
 * flags decide which page is requested and whether the result is kept. Tapping a photo opens a
 * gallery over all loaded image urls.
 */
package com.calsabex.vancouver.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.CategoryCateringPhotoAdapter;
import com.calsabex.vancouver.bean.CateringPicList;
import com.calsabex.vancouver.gallery.GalleryAnimationActivity;
import com.calsabex.vancouver.gallery.lib.AnimationRect;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshGridView;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.widget.GridViewWithHeaderAndFooter;
import com.calsabex.vancouver.widget.TakePhtoDailog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CategoryCateringPhotoActivity extends BaseActivity implements View.OnClickListener, ListViewScrollStateChanged{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_catering_photo);
		AppGl.getInstance().addActivity(this);
		cid = getIntent().getStringExtra("cid");
		itemid = getIntent().getStringExtra("itemid");
		initView();
		initEvent();
		initData();
	}
	private ImageView ivBack;
	private TextView tvUpload;
	/**
	 * The adapter is built over this list, which is cleared and extended in place and then
	 * followed by notifyDataSetChanged.
	 */
	private List<CateringPicList> list = new ArrayList<CateringPicList>();
	private PullToRefreshGridView pullToRefreshGridView;
	/**
	 * True means the next LoadTask fetches page 1 and replaces the list; false means it fetches
	 * the next page and appends.
	 */
	private boolean isUpdate = true;
	/**
	 * Cleared once a page returns fewer than 20 records; reset to true on pull-down or on a type
	 * change.
	 */
	private boolean hasMoreData = true;
	private GridView gridView;
	private CategoryCateringPhotoAdapter adapter;
	/**
	 * Sent as the "type" request parameter and set by the radio group; it starts at "0", the
	 * rb_all value.
	 */
	private String type = "0";
	private String cid,itemid;
	private RadioGroup rg;
	private void initView(){
		ivBack = (ImageView)findViewById(R.id.iv_back);
		tvUpload = (TextView)findViewById(R.id.tv_upload);
		pullToRefreshGridView = (PullToRefreshGridView)findViewById(R.id.grid);
		rg = (RadioGroup)findViewById(R.id.rg);
		
	}
	private void initEvent(){
		ivBack.setOnClickListener(this);
		tvUpload.setOnClickListener(this);
		// Pull-down refresh and scroll loading are on and pull-up loading is off; both callbacks
		// below run LoadTask with the current type.
		pullToRefreshGridView.setPullRefreshEnabled(true);
		pullToRefreshGridView.setPullLoadEnabled(false);
		pullToRefreshGridView.setScrollLoadEnabled(true);
		pullToRefreshGridView.setListViewScrollStateCallBack(this);
		gridView = pullToRefreshGridView.getRefreshableView();
		
		pullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						isUpdate = true;
						hasMoreData = true;
						if (isNet()) {
							new LoadTask().execute(type);
						} else {
							// With no network nothing is fetched, but both refresh indicators are
							// still completed.
							pullToRefreshGridView.onPullDownRefreshComplete();
							pullToRefreshGridView.onPullUpRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						// Append mode: LoadTask derives the page number from the list size, and
						// hasMoreData is left unchanged.
						isUpdate = false;
						if (isNet()) {
							new LoadTask().execute(type);
						} else {
							pullToRefreshGridView.onPullDownRefreshComplete();
							pullToRefreshGridView.onPullUpRefreshComplete();
						}
					}
				});
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The grid is emptied before the reload so photos of the previous type are not
				// shown. The flags are reset so the reload starts at page 1 and replaces the list.
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				isUpdate = true;
				hasMoreData = true;
				switch (checkedId) {
				case R.id.rb_all:
					type = "0";
					if (isNet()) {
						pullToRefreshGridView.doPullRefreshing(true, 500);
					}
					break;
				case R.id.rb_dish:
					type = "5";
					if (isNet()) {
						pullToRefreshGridView.doPullRefreshing(true, 500);
					}
					break;
				case R.id.rb_envi:
					type = "6";
					// Only this branch drops the adapter, so the next onPostExecute builds a new
					// one and sets it on the grid.
					adapter = null;
					if (isNet()) {
						pullToRefreshGridView.doPullRefreshing(true, 500);
					}
					break;
				case R.id.rb_price:
					type = "7";
					if (isNet()) {
						pullToRefreshGridView.doPullRefreshing(true, 500);
					}
					break;

				default:
					break;
				}
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Builds one AnimationRect per loaded picture and a list of every image url, then
				// opens the gallery at the tapped position, which indexes both lists.
				ArrayList<AnimationRect> animationRectArrayList = new ArrayList<AnimationRect>();  
				ImageView iv;
				for (int i = 0; i < list.size(); i++) {
					 iv= new ImageView(CategoryCateringPhotoActivity.this);
					// 判断是否已经显示
						if( iv.getVisibility() == View.VISIBLE){
							AnimationRect rect = AnimationRect.buildFromImageView(iv);
							animationRectArrayList.add(rect);
						}
				}
				ArrayList<String> urls;
				urls = new ArrayList<String>();
				for(CateringPicList c :list){
					
					urls.add(c.getImageurl());
				}
				
				Intent intent = GalleryAnimationActivity.newIntent(animationRectArrayList, urls,position);
				startActivity(intent);
				
			}
		});
	}
	private void initData(){
		if (isNet()) {
			pullToRefreshGridView.doPullRefreshing(true, 500);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_upload:
			// Both upload buttons open the same upload activity with this item's cid and itemid
			// and differ only in the opentype extra. Every button dismisses the dialog.
			final TakePhtoDailog takePhtoDailog = DialogUtil.getInstance().showTakePhotoDialog(this);
			takePhtoDailog.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_tp:
						Intent takePhoto = new Intent(CategoryCateringPhotoActivity.this, CategoryCatringUploadImgActivity.class);
						takePhoto.putExtra("opentype", 5001);
						takePhoto.putExtra("cid", cid);
						takePhoto.putExtra("itemid", itemid);
						startActivity(takePhoto);
						DialogUtil.getInstance().dissMissDialog(takePhtoDailog);
						break;
					case R.id.btn_gallery:
						Intent chose = new Intent(CategoryCateringPhotoActivity.this,CategoryCatringUploadImgActivity.class);
						chose.putExtra("opentype", 5002);
						chose.putExtra("cid", cid);
						chose.putExtra("itemid", itemid);
						startActivity(chose);
						DialogUtil.getInstance().dissMissDialog(takePhtoDailog);
						break;
					case R.id.btn_cancel:
						DialogUtil.getInstance().dissMissDialog(takePhtoDailog);
						break;
					default:
						break;
					}
				}
			});
			break;
		default:
			break;
		}
		
	}
	@Override
	public void nowState(int scrollState) {
		
	}
	
	public class LoadTask extends AsyncTask<String, Void, Void> {
		/**
		 * Stays null when the response is empty, parsing fails or a scroll load arrives after the
		 * end; the list is then left as it is.
		 */
		private List<CateringPicList> fetched;
		/**
		 * Copy of isUpdate taken at fetch time; onPostExecute uses it to decide whether to clear
		 * the list before appending.
		 */
		private boolean replace;

		@Override
		protected Void doInBackground(String... params) {
			
			// 获取餐厅图片
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(CategoryCateringPhotoActivity.this));
			mp.put("itemid", itemid);
			mp.put("type", params[0]);
			mp.put("count", "20");
			if (isUpdate) {
				mp.put("page", 1 + "");
			} else {
				// Page size is 20, so the next page is list.size()/20 + 1. With 40 loaded rows
				// this asks for page 3, and 45 rows also give page 3 because of integer division.
				mp.put("page",
						(list.size() / 20 + 1)
								+ "");
			}
			try {
				String result = HttpImpl.doCategoryPost(
						"info.item.eatimagelist", mp);
				if (!TextUtils.isEmpty(result)) {
					JSONObject root = new JSONObject(result);
					List<CateringPicList> listRecods = new Gson().fromJson(
							root.getString("list"),
							new TypeToken<ArrayList<CateringPicList>>() {
							}.getType());
					if (isUpdate || hasMoreData) {
						fetched = listRecods;
						replace = isUpdate;
					}

					// A short page, for example 12 records, marks the end of the data for
					// setHasMoreData.
					if (listRecods.size() < 20) {
						hasMoreData = false;
					}
				}
			} catch (Exception e) {
				// Network and JSON errors are printed and swallowed; onPostExecute still runs and
				// completes the refresh indicators.
				e.printStackTrace();
			}
			return null;

		}
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the list and the adapter are changed only here, never in
			// doInBackground.
			if (fetched != null) {
				if (replace) {
					list.clear();
				}
				list.addAll(fetched);
			}
			if (adapter == null) {
				adapter = new CategoryCateringPhotoAdapter(CategoryCateringPhotoActivity.this, list);
				gridView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			pullToRefreshGridView.onPullDownRefreshComplete();
			pullToRefreshGridView.onPullUpRefreshComplete();
			pullToRefreshGridView.setHasMoreData(hasMoreData);
			pullToRefreshGridView.setLastUpdatedLabel(TimeUtils
					.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshGridView.setLastUpdateTime(System.currentTimeMillis());
			super.onPostExecute(result);
		}
	}
}
