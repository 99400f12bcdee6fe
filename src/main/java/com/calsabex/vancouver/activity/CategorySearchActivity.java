/*
 * Implements the category search screen. Typing runs a network quick search, and its hits replace
 * the locally stored search history list. Clearing the field brings the history back. Submitting a
 * keyword, tapping a history entry or tapping a hit records the keyword in the history database
 * and then opens another screen. Hits with a positive count open a list screen for their category,
 * and hits with a count of zero open a detail screen for one item. The target is picked by the
 * category's parent id and, under parent 1, by the category id. Both database helpers are obtained
 * before the views load history, and the history helper is closed in onDestroy.
 */
package com.calsabex.vancouver.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.CategorySearchAdapter;
import com.calsabex.vancouver.adapter.CategorySearchCacheAdapter;
import com.calsabex.vancouver.bean.CategorySearchItem;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.db.CategorySearchDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.widget.ListViewForScrollView;
import com.calsabex.vancouver.widget.TipsToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CategorySearchActivity extends BaseActivity implements OnClickListener {

	private ImageView ivBack;

	private EditText etSearch;

	private TextView tvCancle;

	private TextView tvClear;

	private ImageView ivClear;

	private LinearLayout llSearchResult;

	private LinearLayout llCache;

	private ListViewForScrollView lvCache;

	private ListViewForScrollView lvSearch;

	private CategorySearchCacheAdapter cacheAdapter;

	private CategorySearchAdapter searchAdapter;

	private CategorySearchDBAction dbAction;

	/**
	 * History keywords behind the cache list. searchCache replaces this list, and the clear button
	 * empties it in place.
	 */
	private List<String> listCache;

	private CategoryDBAction categoryDBAction;

	/**
	 * Holds the most recently started quick-search task; each qualifying text change overwrites
	 * it.
	 */
	private QuickSearchTask quickSearchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_search);

		AppGl.getInstance().addActivity(this);
		dbAction = CategorySearchDBAction.getInstance(this);
		categoryDBAction = CategoryDBAction.getInstance(this);

		// Order matters: views must be bound before initData fills lvCache and before initEvent
		// attaches listeners to them.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		etSearch = (EditText) findViewById(R.id.et_search);
		tvCancle = (TextView) findViewById(R.id.tv_cancle);
		tvClear = (TextView) findViewById(R.id.tv_clear);
		ivClear = (ImageView) findViewById(R.id.iv_delete);
		llSearchResult = (LinearLayout) findViewById(R.id.ll_seachResult);
		llCache = (LinearLayout) findViewById(R.id.ll_cache);
		lvCache = (ListViewForScrollView) findViewById(R.id.lvCache);
		lvSearch = (ListViewForScrollView) findViewById(R.id.lvParent);
	}

	private void initData() {
		searchCache();
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		tvCancle.setOnClickListener(this);
		tvClear.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Uses the trimmed text, so whitespace-only input and offline state start no
				// request. Each other change starts a new task.
				if (isNet() && !TextUtils.isEmpty(s.toString().trim())) {
					quickSearchTask = new QuickSearchTask();
					quickSearchTask.execute(s.toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the field becomes blank, the history is reloaded from the database so
				// keywords saved since the last load appear.
				if (TextUtils.isEmpty(s.toString().trim())) {
					llSearchResult.setVisibility(View.GONE);
					searchCache();
					llCache.setVisibility(View.VISIBLE);
				}
			}
		});
		etSearch.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any delete key event empties the whole field. Returning false still lets the
				// EditText process the key.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					etSearch.setText("");
				}
				return false;
			}
		});
		etSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the keyboard search action or a hardware Enter. The event can be null
				// for editor actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String keyword = etSearch.getText().toString().trim();
					if (!TextUtils.isEmpty(keyword)) {
						// The keyword is saved to history even when offline; only the navigation
						// needs a network.
						cacheSearchHistory(keyword);
						if (isNet()) {
							Intent intent = new Intent(CategorySearchActivity.this, CategorySearchResultActivity.class);
							intent.putExtra("skey", keyword);
							// With CLEAR_TOP, an existing result screen in the task is brought
							// forward and the screens above it are closed.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} else {
						TipsToast.show(CategorySearchActivity.this, "请输入搜索内容");
					}
					// Consumes the action in both cases, including the empty-keyword toast, so the
					// editor does no default handling.
					return true;
				}
				return false;
			}
		});
		lvSearch.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CategorySearchItem categorySearchItem = (CategorySearchItem) parent.getItemAtPosition(position);
				cacheSearchHistory(categorySearchItem.getSukey());
				// The hit's cid is looked up in the local category table, and that category's
				// parent id chooses the branch below.
				ParentCategory parentCategory = categoryDBAction.searchCategoryItemById(categorySearchItem.getCid());
				// Example: a hit with count 5 opens a list screen with the category and keyword,
				// while a hit with count 0 opens a detail screen with its itemid.
				if (categorySearchItem.getCount() > 0) {
					Intent intent = new Intent();
					intent.putExtra("category", parentCategory);
					intent.putExtra("skey", categorySearchItem.getSukey());
					// The parent id is stored as a string and parsed here. Parent ids not listed
					// fall through the switch and start nothing.
					switch (Integer.parseInt(parentCategory.getParentId())) {
					case 1:
						// Under parent 1 the cid picks the screen, e.g. cid 11 opens the discount
						// list and cid 19 the ride list. Unlisted cids start nothing.
						switch (Integer.parseInt(categorySearchItem.getCid())) {
						case 10:
						case 14:
						case 15:
						case 16:
						case 17:
							intent.setClass(CategorySearchActivity.this, EventListActivity.class);
							startActivity(intent);
							break;
						case 11:
							intent.setClass(CategorySearchActivity.this, DiscountListActivity.class);
							startActivity(intent);
							break;
						case 12:
						case 13:
							intent.putExtra("category", parentCategory);
							intent.setClass(CategorySearchActivity.this, FlyerListActivity.class);
							startActivity(intent);
							break;
						case 18:
							intent.setClass(CategorySearchActivity.this, TravelListActivity.class);
							startActivity(intent);
							break;
						case 19:
							intent.setClass(CategorySearchActivity.this, RideListActivity.class);
							startActivity(intent);
							break;
						case 20:
							intent.setClass(CategorySearchActivity.this, ReturnListActivity.class);
							startActivity(intent);
							break;
						case 21:
							intent.setClass(CategorySearchActivity.this, RentalListActivity.class);
							startActivity(intent);
							break;
						case 22:
							intent.setClass(CategorySearchActivity.this, DatingListActivity.class);
							startActivity(intent);
							break;
						case 23:
						case 31:
							intent.setClass(CategorySearchActivity.this, HelpListActivity.class);
							startActivity(intent);
							break;
						case 24:
							intent.setClass(CategorySearchActivity.this, YPListActivity.class);
							startActivity(intent);
							break;
						}
						break;
					case 2:
						// cid "38" is compared as a string and adds the "from"="church" extra to
						// the YP list screen. Other parent-2 cids open the pick list.
						if (categorySearchItem.getCid().equals("38")) {
							intent.putExtra("from", "church");
							intent.setClass(CategorySearchActivity.this, YPListActivity.class);
							startActivity(intent);
						} else {
							intent.setClass(CategorySearchActivity.this, PickListActivity.class);
							startActivity(intent);
						}
						break;
					case 8:
					case 9:
						intent.setClass(CategorySearchActivity.this, CategoryCateringActivity.class);
						startActivity(intent);
						break;
					// These parent ids all share the YP list screen.
					case 126:
					case 130:
					case 131:
					case 132:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						intent.setClass(CategorySearchActivity.this, YPListActivity.class);
						startActivity(intent);
						break;
					}
				} else {
					// The detail path sends the hit's itemid instead of the search keyword.
					Intent intent = new Intent();
					intent.putExtra("itemid", categorySearchItem.getItemid());
					intent.putExtra("category", parentCategory);
					switch (Integer.parseInt(parentCategory.getParentId())) {
					case 1:
						switch (Integer.parseInt(categorySearchItem.getCid())) {
						case 10:
						case 14:
						case 15:
						case 16:
						case 17:
							intent.setClass(CategorySearchActivity.this, EventDetailActivity.class);
							startActivity(intent);
							break;
						case 11:
							intent.setClass(CategorySearchActivity.this, DiscountDetailActivity.class);
							startActivity(intent);
							break;
						case 12:
						case 13:
							// Flyer categories 12 and 13 open the flyer list in this branch too,
							// carrying the itemid extra.
							intent.setClass(CategorySearchActivity.this, FlyerListActivity.class);
							startActivity(intent);
							break;
						case 18:
							intent.setClass(CategorySearchActivity.this, TravelDetailActivity.class);
							startActivity(intent);
							break;
						case 19:
							intent.setClass(CategorySearchActivity.this, RideDetailActivity.class);
							startActivity(intent);
							break;
						case 20:
							intent.setClass(CategorySearchActivity.this, ReturnDetailActivity.class);
							startActivity(intent);
							break;
						case 21:
							intent.setClass(CategorySearchActivity.this, RentalDetailActivity.class);
							startActivity(intent);
							break;
						case 22:
							intent.setClass(CategorySearchActivity.this, DatingDetailActivity.class);
							startActivity(intent);
							break;
						case 23:
						case 31:
							intent.setClass(CategorySearchActivity.this, HelpDetailActivity.class);
							startActivity(intent);
							break;
						case 24:
							intent.setClass(CategorySearchActivity.this, YPDetailActivity.class);
							startActivity(intent);
							break;
						}
						break;
					case 2:
						// Both outcomes open YP detail; cid 38 differs only by the "from" extra.
						if (categorySearchItem.getCid().equals("38")) {
							intent.putExtra("from", "church");
							intent.setClass(CategorySearchActivity.this, YPDetailActivity.class);
							startActivity(intent);
						} else {
							intent.setClass(CategorySearchActivity.this, YPDetailActivity.class);
							startActivity(intent);
						}
						break;
					case 8:
					case 9:
						intent.setClass(CategorySearchActivity.this, CateringDetailActivity.class);
						startActivity(intent);
						break;
					case 126:
					case 130:
					case 131:
					case 132:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						intent.setClass(CategorySearchActivity.this, YPDetailActivity.class);
						startActivity(intent);
						break;
					}
				}
			}
		});
		lvCache.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Offline taps do nothing, and the tapped keyword is not saved to history again
				// here.
				if (isNet()) {
					String skey = (String) parent.getItemAtPosition(position);
					Intent intent = new Intent(CategorySearchActivity.this, CategorySearchResultActivity.class);
					intent.putExtra("skey", skey);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.tv_cancle:
			onBackPressed();
			break;
		case R.id.iv_delete:
			etSearch.setText("");
			break;
		case R.id.tv_clear:
			// A result of 1 counts as success. Only then is the list emptied in place and the
			// adapter notified, so no database reload is needed.
			int result = dbAction.deleteAllHistory();
			if (1 == result) {
				if (listCache != null) {
					listCache.clear();
					cacheAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	private void searchCache() {
		// Builds a new adapter on every call. With empty history, the section visibility is left
		// as it was.
		listCache = dbAction.searchAllHistory();
		cacheAdapter = new CategorySearchCacheAdapter(CategorySearchActivity.this, listCache);
		lvCache.setAdapter(cacheAdapter);
		if (listCache.size() > 0) {
			llCache.setVisibility(View.VISIBLE);
			llSearchResult.setVisibility(View.GONE);
		}
	}

	private void cacheSearchHistory(String key) {
		// The creation time is stored as epoch milliseconds in string form, e.g. "1700000000000".
		String createtime = String.valueOf(System.currentTimeMillis());
		dbAction.addOneHistory(key, createtime);
	}

	@Override
	protected void onDestroy() {
		// Closes the history database before the superclass teardown; categoryDBAction is not
		// closed here.
		dbAction.closeDb();
		super.onDestroy();
	}

	/**
	 * Takes the trimmed keyword as its single parameter and yields the raw server response, or
	 * null when the request throws.
	 */
	private class QuickSearchTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			String skey = params[0];
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("skey", skey);
			try {
				// Posts the "info.search.quick" call with the keyword under "skey". Any failure is
				// logged and leaves response null, which onPostExecute skips.
				response = HttpImpl.doCategoryPost("info.search.quick", mp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. A null or empty response changes nothing on screen.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					List<CategorySearchItem> listSearch = new ArrayList<CategorySearchItem>();
					Gson gson = new Gson();
					// Without a "list" key the list stays empty. Because of the size checks below,
					// the previous results and visibility then remain unchanged.
					if (jsonObject.has("list")) {
						listSearch.clear();
						listSearch = gson.fromJson(jsonObject.getString("list"), new TypeToken<List<CategorySearchItem>>() {
						}.getType());
					}
					if (listSearch.size() > 0) {
						// The adapter receives the field's current text at completion time, not
						// necessarily the keyword this task was started with.
						searchAdapter = new CategorySearchAdapter(CategorySearchActivity.this, listSearch, etSearch.getText().toString().trim());
						lvSearch.setAdapter(searchAdapter);
					}
					if (listSearch.size() > 0) {
						llSearchResult.setVisibility(View.VISIBLE);
						llCache.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged; the views keep their previous state.
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
}
