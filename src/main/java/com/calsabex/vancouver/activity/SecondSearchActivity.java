/*
 * A search screen for items from the "forsale.item.search" service. While the user types, each
 * non-blank edit with network available starts a QuickSearchTask whose matches replace the
 * lvSearch adapter and swap the result panel in for the history panel. Blanking the text swaps
 * back and reloads the saved keywords from SecondSearchDBAction. Pressing the keyboard's search
 * action stores the keyword with a timestamp and opens SecondSearchResultActivity with it as the
 * "key" extra, and tapping a history entry opens the same screen with that entry. Tapping a match
 * opens SecondDetailActivity.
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
import com.calsabex.vancouver.adapter.CategorySearchCacheAdapter;
import com.calsabex.vancouver.adapter.SecondSearchAdapter;
import com.calsabex.vancouver.bean.SecondSearchItem;
import com.calsabex.vancouver.db.SecondDBAction;
import com.calsabex.vancouver.db.SecondSearchDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.widget.ListViewForScrollView;
import com.calsabex.vancouver.widget.TipsToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondSearchActivity extends BaseActivity implements OnClickListener {
	private ImageView ivBack, ivClear;
	private EditText etSearch;
	private TextView tvCancle, tvClear;
	private LinearLayout llSearchResult, llCache;
	private ListViewForScrollView lvCache, lvSearch;
	private SecondSearchAdapter searchAdapter;
	private CategorySearchCacheAdapter cacheAdapter;
	/**
	 * The list the history adapter wraps; searchCache replaces it, while the clear button empties
	 * it in place so notifyDataSetChanged on the same adapter reflects the change.
	 */
	private List<String> listCache;
	private SecondSearchDBAction dbAction;
	private SecondDBAction secondDBAction;
	/**
	 * Holds only the most recently started task; earlier tasks are not cancelled, and each one
	 * that finishes rebuilds the result adapter.
	 */
	private QuickSearchTask quickSearchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_search);
		AppGl.getInstance().addActivity(this);

		// Both database helpers must exist before initData, because searchCache reads the history
		// immediately.
		dbAction = SecondSearchDBAction.getInstance(this);
		secondDBAction = SecondDBAction.getInstance(this);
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
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Blank text is left to afterTextChanged, so a search only starts for non-empty
				// trimmed text and only when isNet reports a connection.
				if (isNet() && !TextUtils.isEmpty(s.toString().trim())) {
					quickSearchTask = new QuickSearchTask();
					quickSearchTask.execute(s.toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reloading the history here, rather than reusing listCache, picks up keywords
				// saved by searches made since the screen opened.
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
				// the delete key clears the whole search text
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					etSearch.setText("");
				}
				return false;
			}
		});
		etSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed (returns true); other editor actions return
				// false and fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = etSearch.getText().toString().trim();
					if (TextUtils.isEmpty(keyword)) {
						TipsToast.show(SecondSearchActivity.this, "请输入搜索内容");
					} else {
						// The keyword is saved before the result screen opens, so it is in the
						// history the next time the text is blanked.
						cacheSearchHistory(keyword);
						Intent intent = new Intent(SecondSearchActivity.this, SecondSearchResultActivity.class);
						intent.putExtra("key", keyword);
						startActivity(intent);
					}
					handled = true;
				}
				return handled;
			}
		});
		lvSearch.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SecondSearchItem secondList = (SecondSearchItem) parent.getItemAtPosition(position);
				Intent intent = new Intent(SecondSearchActivity.this, SecondDetailActivity.class);
				intent.putExtra("itemid", secondList.getItemid());
				// The category is looked up locally from the item's cid through SecondDBAction and
				// passed alongside the item id.
				intent.putExtra("category", secondDBAction.searchCategoryItemById(secondList.getCid()));
				startActivity(intent);
			}
		});
		lvCache.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Without a network connection a history tap does nothing.
				if (isNet()) {
					String skey = (String) parent.getItemAtPosition(position);
					Intent intent = new Intent(SecondSearchActivity.this,
							SecondSearchResultActivity.class);
					intent.putExtra("key", skey);
					// With FLAG_ACTIVITY_CLEAR_TOP, if a SecondSearchResultActivity is already in
					// the task, the activities above it are closed rather than stacking another
					// copy on top.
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
			case R.id.tv_clear:
				// Only a return value of 1 counts as success; otherwise the on-screen list is left
				// untouched.
				int result = dbAction.deleteAllHistory();
				if (1 == result) {
					// listCache is null only if searchCache has not run, in which case there is
					// nothing on screen to clear.
					if (listCache != null) {
						listCache.clear();
						cacheAdapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.iv_delete:
				etSearch.setText("");
				break;
		}
	}

	/**
	 * Each call builds a fresh adapter from the database. Visibility changes only when there is at
	 * least one entry, so with empty history both panels keep their current state.
	 */
	private void searchCache() {
		listCache = dbAction.searchAllHistory();
		cacheAdapter = new CategorySearchCacheAdapter(this, listCache);
		lvCache.setAdapter(cacheAdapter);
		if (listCache.size() > 0) {
			llCache.setVisibility(View.VISIBLE);
			llSearchResult.setVisibility(View.GONE);
		}
	}

	private void cacheSearchHistory(String key) {
		// The creation time is stored as epoch milliseconds in string form.
		String createtime = String.valueOf(System.currentTimeMillis());
		dbAction.addOneHistory(key, createtime);
	}

	/**
	 * The background step posts the keyword under "keywords" and returns the raw response, or null
	 * if the call throws. The UI step parses it and updates the lists.
	 */
	private class QuickSearchTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String skey = params[0];
			String s = null;
			Map<String, String> mp = new HashMap<>();
			mp.put("keywords", skey);
			try {
				s = HttpImpl.doSecondPost("forsale.item.search", mp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty response shows the server/network error toast. A response without a
			// "list" key leaves listSearch empty and shows the no-results toast.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					List<SecondSearchItem> listSearch = new ArrayList<>();
					Gson gson = new Gson();
					if (jsonObject.has("list")) {
						listSearch.clear();
						listSearch = gson.fromJson(jsonObject.getString("list"),
								new TypeToken<List<SecondSearchItem>>() {
								}.getType());
					}
					if (listSearch != null && listSearch.size() > 0) {
						// The highlight text is read from the box when the response arrives, so it
						// can differ from the keyword this task sent if the user kept typing.
						searchAdapter = new SecondSearchAdapter(
								SecondSearchActivity.this, listSearch,
								etSearch.getText().toString().trim());
						lvSearch.setAdapter(searchAdapter);
						llSearchResult.setVisibility(View.VISIBLE);
						llCache.setVisibility(View.GONE);
					} else {
						TipsToast.show(SecondSearchActivity.this, "暂无搜索结果");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				TipsToast.show(SecondSearchActivity.this, "服务器或网络异常");
			}
			super.onPostExecute(result);
		}

	}


	@Override
	protected void onDestroy() {
		// The history database is closed before the superclass teardown.
		dbAction.closeDb();
		super.onDestroy();
	}
}
