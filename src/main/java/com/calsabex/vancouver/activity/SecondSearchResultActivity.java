/*
 * Shows the full result list for one keyword. The keyword arrives as the "key" extra, is placed in
 * the search box, and is sent once from onCreate. QuickSearchTask shows a loading dialog before
 * the request, posts to the same "forsale.item.search" service, and dismisses the dialog before
 * parsing. Parsed SecondSearchItem objects fill the list, and tapping one opens
 * SecondDetailActivity with its item id and a category looked up from its cid.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.SecondSearchResultAdapter;
import com.calsabex.vancouver.bean.SecondSearchItem;
import com.calsabex.vancouver.db.SecondDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondSearchResultActivity extends Activity {

	private ListView list;
	private EditText etsearch;
	private String key;
	private ImageView ivback;
	private SecondSearchResultAdapter adapter;
	private SecondDBAction dbAction;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_second_search_result);

		key = getIntent().getStringExtra("key");
		dbAction = SecondDBAction.getInstance(this);

		list=(ListView) findViewById(R.id.list);
		etsearch = (EditText) findViewById(R.id.et_search);
		// The box only displays the keyword; no listener is attached to it here, so editing it
		// does not start a new search.
		etsearch.setText(key);

		ivback=(ImageView) findViewById(R.id.iv_back);
		ivback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SecondSearchItem secondList = (SecondSearchItem) parent.getItemAtPosition(position);
				Intent intent = new Intent(SecondSearchResultActivity.this, SecondDetailActivity.class);
				intent.putExtra("itemid", secondList.getItemid());
				intent.putExtra("category", dbAction.searchCategoryItemById(secondList.getCid()));
				startActivity(intent);
			}
		});
		// The search runs once per onCreate; there is no other trigger on this screen.
		QuickSearchTask task = new QuickSearchTask();
		task.execute(key);
	}

	private class QuickSearchTask extends AsyncTask<String, Void, String> {

		/**
		 * Created in onPreExecute on the UI thread and dismissed at the top of onPostExecute, so
		 * it closes on the success, empty and error paths alike.
		 */
		private LoadDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=DialogUtil.getInstance().showLoadDialog(SecondSearchResultActivity.this, "正在加载...");
		}
		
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
			dialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject=new JSONObject(result);
					// Starts empty so that a response with no "list" key reaches the no-results
					// toast instead of the adapter.
					List<SecondSearchItem> listSearch = new ArrayList<>();
					Gson gson = new Gson();
					if(jsonObject.has("list")){
						listSearch.clear();
						listSearch=gson.fromJson(jsonObject.getString("list"), new TypeToken<List<SecondSearchItem>>(){}.getType());
					}
					if(listSearch.size()>0){
						adapter=new SecondSearchResultAdapter(listSearch,SecondSearchResultActivity.this);
						list.setAdapter(adapter);
					}else{
						TipsToast.show(SecondSearchResultActivity.this, "暂无搜索结果");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				TipsToast.show(SecondSearchResultActivity.this, "服务器或网络异常");
			}
			super.onPostExecute(result);
		}

	}
}
