/*
 * Shows the result of a keyword search. The keyword arrives in the "skey" intent extra and is
 * posted to "info.item.search" in a background task. The reply fills a grid of matching categories
 * and a list of matching items. Tapping a grid cell looks the category up in the local category
 * database and opens the list screen for it, chosen by its parent id and, for parent 1, by its own
 * cid. Tapping a list row opens the matching detail screen with the item id. The keyword is kept
 * in skey and passed to both adapters and to the list screens opened from the grid.
 */
package com.calsabex.vancouver.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.CategorySearchResultAdapter;
import com.calsabex.vancouver.bean.CategorySearchItem;
import com.calsabex.vancouver.bean.CateringListItem;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.widget.ListViewForScrollView;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.NoScrollGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导购搜索结果页面
 */
public class CategorySearchResultActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView ivBack;
	private EditText etSearch;
	private TextView tvNote;
	private NoScrollGridView gvCategory;
	private ListViewForScrollView lvItem;
	private LinearLayout llRecommend;
	/**
	 * Wildcard-typed because the grid adapter holds CategorySearchItem rows and the list adapter
	 * holds CateringListItem rows; both are created only in onPostExecute, so they stay null until
	 * a non-empty reply arrives.
	 */
	private CategorySearchResultAdapter<?> gvAdapter;
	private CategorySearchResultAdapter<?> lvAdapter;
	private CacheSearchTask cacheSearchTask;
	/**
	 * The search keyword from the launching intent; it may be null, and it is sent as the "skey"
	 * request parameter.
	 */
	private String skey = null;
	private CategoryDBAction dbAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_search_result);
		AppGl.getInstance().addActivity(this);
		dbAction = CategoryDBAction.getInstance(this);
		// initView must run before initData, because initData writes to etSearch and tvNote, and
		// the task it starts later fills gvCategory and lvItem.
		initView();
		initData();
		initEvent();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		etSearch = (EditText) findViewById(R.id.et_search);
		tvNote = (TextView) findViewById(R.id.tv_note);
		llRecommend = (LinearLayout) findViewById(R.id.ll_recommend);
		gvCategory = (NoScrollGridView) findViewById(R.id.gv_recommend);
		lvItem = (ListViewForScrollView) findViewById(R.id.lv);
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		skey = getIntent().getStringExtra("skey");
		// When isNet() returns false no request is made, so neither adapter is ever set and the
		// grid and list stay as the layout defines them.
		if (isNet()) {
			cacheSearchTask = new CacheSearchTask();
			cacheSearchTask.execute(skey);
		}
		etSearch.setText(skey);
		// TextUtils.isEmpty treats null and "" alike, so a missing or blank keyword shows "全部" in
		// the note.
		if (!TextUtils.isEmpty(skey)) {
			tvNote.setText(skey);
		} else {
			tvNote.setText("全部");
		}
	}

	/**
	 * 监听事件
	 */
	private void initEvent() {
		ivBack.setOnClickListener(this);
		// A tap on the search box does not edit it here; it goes to onClick, which returns to the
		// search screen.
		etSearch.setOnClickListener(this);
		gvCategory
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CategorySearchItem item = (CategorySearchItem) parent
								.getItemAtPosition(position);
						// The looked-up category travels as the "category" extra, and its parent
						// id picks the target screen; for example, parent "1" with cid "19" opens
						// RideListActivity.
						ParentCategory category = dbAction
								.searchCategoryItemById(item.getCid());
						Intent intent = new Intent();
						intent.putExtra("category", category);
						intent.putExtra("skey", skey);
						// getParentId() must hold a decimal integer string, since Integer.parseInt
						// throws NumberFormatException otherwise.
						switch (Integer.parseInt(category.getParentId())) {
						//Events 
						case 1:
							// Empty cases fall through to the next body: 12 lands on 13
							// (FlyerListActivity), 10, 14, 15 and 16 land on 17
							// (EventListActivity), and 23 lands on 31 (HelpListActivity). Any cid
							// not listed starts nothing.
							switch (Integer.parseInt(item.getCid())) {
							//Discount
							case 11:
								intent.setClass(CategorySearchResultActivity.this,
										DiscountListActivity.class);
								startActivity(intent);
								break;
							//Gas
							case 12:
								
							//Market
							case 13:
								intent.putExtra("category", category);
								intent.setClass(CategorySearchResultActivity.this,
										FlyerListActivity.class);
								startActivity(intent);
								break;
							//Kids
							case 10:
								
							//Arts
							case 14:
								
							//Sports
							case 15:
								
							//Fairs  市场
							case 16:
								
							//flea //集市
							case 17:
								intent.setClass(CategorySearchResultActivity.this,
										EventListActivity.class);
								startActivity(intent);
								break;
							//Ride
							case 19:
								intent.setClass(CategorySearchResultActivity.this,
										RideListActivity.class);
								startActivity(intent);
								break;
							//Travel
							case 18:
								intent.setClass(CategorySearchResultActivity.this,
										TravelListActivity.class);
								startActivity(intent);
								break;
							//Rental
							case 21:
								intent.setClass(CategorySearchResultActivity.this,
										RentalListActivity.class);
								startActivity(intent);
								break;
							//Return
							case 20:
								intent.setClass(CategorySearchResultActivity.this,
										ReturnListActivity.class);
								startActivity(intent);
								break;
							//dating
							case 22:
								intent.setClass(CategorySearchResultActivity.this,
										DatingListActivity.class);
								startActivity(intent);
								break;
							// help
							case 23:
							// volunteer
							case 31:
								intent.setClass(CategorySearchResultActivity.this,
										HelpListActivity.class);
								startActivity(intent);
								break;
							//Local Business
							case 24:
								intent.setClass(CategorySearchResultActivity.this,
										YPListActivity.class);
								startActivity(intent);
								break;
							default:
								break;
							}
							break;
						// recreation
						case 2:
							// Parent 2 is split by cid string: "38" opens YPListActivity with the
							// extra from=church, and every other cid opens PickListActivity.
							if (item.getCid().equals("38")) {
								intent.putExtra("from", "church");
								intent.setClass(CategorySearchResultActivity.this,
										YPListActivity.class);
								startActivity(intent);
							} else {
								intent.setClass(CategorySearchResultActivity.this,
										PickListActivity.class);
								startActivity(intent);
							}
							break;
						// yellow
						case 3:
						// Parent ids 3 to 7, 126 and 130 to 132 all share YPListActivity.
						case 4:
						case 5:
						case 6:
						case 7:
						case 126:
						case 130:
						case 131:
						case 132:
							intent.setClass(CategorySearchResultActivity.this,
									YPListActivity.class);
							startActivity(intent);
							break;
						// food
						case 8:
						// drink
						case 9:
							intent.setClass(CategorySearchResultActivity.this,
									CategoryCateringActivity.class);
							startActivity(intent);
							break;
						// An unlisted parent id starts no screen, so the tap has no effect.
						default:
							break;
						}
					}
				});
		lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows here carry an item id, passed as "itemid"; unlike the grid, skey is not
				// added to this intent.
				CateringListItem item = (CateringListItem) parent
						.getItemAtPosition(position);
				ParentCategory category = dbAction.searchCategoryItemById(item
						.getCid());
				Intent intent = new Intent();
				intent.putExtra("category", category);
				intent.putExtra("itemid", item.getItemid());
				switch (Integer.parseInt(category.getParentId())) {
				//Events
				case 1:
					// Same cid grouping as the grid handler, but it leads to detail screens,
					// except for 12/13, which still open FlyerListActivity.
					switch (Integer.parseInt(item.getCid())) {
					//Discount
					case 11:
						intent.setClass(CategorySearchResultActivity.this,
								DiscountDetailActivity.class);
						startActivity(intent);
						break;
					//Ride
					case 19:
						intent.setClass(CategorySearchResultActivity.this,
								RideDetailActivity.class);
						startActivity(intent);
						break;
					//Travel
					case 18:
						intent.setClass(CategorySearchResultActivity.this,
								TravelDetailActivity.class);
						startActivity(intent);
						break;
					//Rental
					case 21:
						intent.setClass(CategorySearchResultActivity.this,
								RentalDetailActivity.class);
						startActivity(intent);
						break;
					//Return
					case 20:
						intent.setClass(CategorySearchResultActivity.this,
								ReturnDetailActivity.class);
						startActivity(intent);
						break;
					//Dating
					case 22:
						intent.setClass(CategorySearchResultActivity.this,
								DatingDetailActivity.class);
						startActivity(intent);
						break;
					//Kids
					case 10:
						
					//Arts
					case 14:
						
					//Sports
					case 15:
						
					//Fairs
					case 16:
						
					//flea
					case 17:
						intent.setClass(CategorySearchResultActivity.this,
								EventDetailActivity.class);
						startActivity(intent);
						break;
					//Gas
					case 12:
						
					//Market
					case 13:
						intent.setClass(CategorySearchResultActivity.this,
								FlyerListActivity.class);
						startActivity(intent);
						break;
					// help
					case 23:
					// volunteer
					case 31:
						intent.setClass(CategorySearchResultActivity.this,
								HelpDetailActivity.class);
						startActivity(intent);
						break;
					//Local Business
					case 24:
						intent.setClass(CategorySearchResultActivity.this,
								YPDetailActivity.class);
						startActivity(intent);
						break;
					default:
						break;
					}
					break;
				// recreation
				case 2:
					// Both branches open YPDetailActivity; cid "38" differs only by the extra
					// from=church.
					if (item.getCid().equals("38")) {
						intent.putExtra("from", "church");
						intent.setClass(CategorySearchResultActivity.this,
								YPDetailActivity.class);
						startActivity(intent);
					} else {
						intent.setClass(CategorySearchResultActivity.this,
								YPDetailActivity.class);
						startActivity(intent);
					}
					break;
				// yellow
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 126:
				case 130:
				case 131:
				case 132:
					intent.setClass(CategorySearchResultActivity.this,
							YPDetailActivity.class);
					startActivity(intent);
					break;
				// food
				case 8:
				// drink
				case 9:
					intent.setClass(CategorySearchResultActivity.this,
							CateringDetailActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 单击事件监听器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back: //返回
				onBackPressed();
				break;
			case R.id.et_search: //回到之前填写的搜索方式
				Intent intent = new Intent(this, CategorySearchActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an existing
				// CategorySearchActivity in the task, this one included, instead of stacking a new
				// copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Inner (non-static) task, so onPostExecute can write straight into this activity's views and
	 * adapter fields on the UI thread.
	 */
	private class CacheSearchTask extends AsyncTask<String, Void, String> {

		private LoadDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown before the request starts, and every branch of onPostExecute
			// dismisses it.
			dialog = DialogUtil.getInstance().showLoadDialog(
					CategorySearchResultActivity.this, "正在加载...");
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses its own local copy of the keyword handed to execute(), which shadows the field
			// of the same name.
			String skey = params[0];
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("skey", skey);
			String result = null;
			try {
				// Any exception is printed and leaves result null, which onPostExecute treats the
				// same as an empty reply.
				result = HttpImpl.doCategoryPost("info.item.search", mp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// With a null or empty reply only the dialog is closed; no adapter is set and nothing
			// is hidden.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					List<CategorySearchItem> listCategory = null;
					List<CateringListItem> listItem = null;
					Gson gson = new Gson();
					// Each key is optional; a missing key leaves its list null, which the checks
					// below handle like an empty list.
					if (jsonObject.has("list")) {
						listCategory = gson
								.fromJson(
										jsonObject.getString("list"),
										new TypeToken<List<CategorySearchItem>>() {
										}.getType());
					}
					if (jsonObject.has("itemlist")) {
						listItem = gson.fromJson(
								jsonObject.getString("itemlist"),
								new TypeToken<List<CateringListItem>>() {
								}.getType());
					}

					// 设置分类
					if (listCategory != null && listCategory.size() > 0) {
						gvAdapter = new CategorySearchResultAdapter<CategorySearchItem>(
								CategorySearchResultActivity.this,
								listCategory, R.layout.item_category_search_result_gv, skey);
						gvCategory.setAdapter(gvAdapter);
					} else {
						// With no category hits the whole llRecommend block is hidden, not just
						// the grid.
						llRecommend.setVisibility(View.GONE);
					}

					// 设置条目
					if (listItem != null && listItem.size() > 0) {
						lvAdapter = new CategorySearchResultAdapter<CateringListItem>(
								CategorySearchResultActivity.this, listItem,
								R.layout.item_category_search_result_lv, skey);
						lvItem.setAdapter(lvAdapter);
					} else {
						// With no item hits only the list view is hidden.
						lvItem.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The finally block closes the dialog even when the reply is not valid JSON;
					// in that case both views keep their layout state.
					DialogUtil.getInstance().dissMissDialog(dialog);
				}
			} else {
				DialogUtil.getInstance().dissMissDialog(dialog);
			}

			super.onPostExecute(result);
		}

	}

}
