/*
 * Searches forum topics by keyword and lists the matches, with a panel of past search terms kept
 * in a local database. A search starts from the keyboard's search action or from tapping a history
 * entry; both trigger the list's pull-down refresh, whose listener runs LoadTask when the network
 * is available. LoadTask posts the keyword to the server, parses the JSON "list" array into Topic
 * objects with Gson, and replaces the list adapter on the UI thread. Tapping a result opens
 * TopicDetailActivity with that topic's tid and fid.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.CategorySearchCacheAdapter;
import com.calsabex.vancouver.adapter.TopicSearchAdapter;
import com.calsabex.vancouver.bean.Topic;
import com.calsabex.vancouver.db.TopicSearchDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.ListViewForScrollView;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicSearchActivity extends Activity implements View.OnClickListener,ListViewScrollStateChanged {
	private static final String TAG="TopicSearchActivity";
	private EditText editText;
	private ImageView back,delete;
	private TextView cancel,deleteHistory;
	private PullToRefreshListView pullToRefreshListView;
	
	/**
	 * True for a pull-down refresh and false for a pull-up; LoadTask reads it only to decide
	 * whether to send "page"="1".
	 */
	private boolean isUpdate = true ;
	private boolean hasMoreData = true ;
	/**
	 * Replaced wholesale by each non-empty result, so a pull-up load shows a new list rather than
	 * appending to the old one.
	 */
	private ArrayList<Topic> list = new ArrayList<Topic>();
	private ListView listView;
	private TopicSearchAdapter adapter ;
	private LinearLayout history;
	private ListViewForScrollView historyListViewForScrollView;
	private TopicSearchDBAction dbAction;
	private CategorySearchCacheAdapter categorySearchCacheAdapter;
	private List<String> historyList = new ArrayList<String>();  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_search);  
		// Must be set before initView, which reads the saved history through it.
		dbAction=TopicSearchDBAction.getInstance(this);
		AppGl.getInstance().addActivity(this);
		initView();
	}
	
	
	private void initView() {
		history = (LinearLayout) findViewById(R.id.topic_search_cache);
		historyListViewForScrollView = (ListViewForScrollView) findViewById(R.id.topic_search_cache_list);
		deleteHistory = (TextView) findViewById(R.id.topic_search_cache_delete);
		deleteHistory.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.topic_search_back);
		back.setOnClickListener(this);
		delete = (ImageView) findViewById(R.id.topic_search_text_del);
		delete.setOnClickListener(this);
		cancel = (TextView) findViewById(R.id.topic_search_cancel);
		cancel.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.topic_search_text);
		editText.requestFocus();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_search_list);
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setListViewScrollStateCallBack(this);
		listView = pullToRefreshListView.getRefreshableView();
		// The stored terms are reversed before display; if there are none, the history panel is
		// hidden instead of showing an empty list.
		historyList=dbAction.searchAllHistory();
		if(historyList.size()>0){
			Collections.reverse(historyList);
			categorySearchCacheAdapter=new CategorySearchCacheAdapter(this, historyList);
			historyListViewForScrollView.setAdapter(categorySearchCacheAdapter);
		}else{
			history.setVisibility(View.GONE);
		}
		initListener();
	}
	/**
	 * 设置监听器
	 */
	private void initListener() {
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
	    {   
	                @Override  
	          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	  // The analytics event fires on every editor action, including ones rejected
	        	  // below for empty text.
	        	  GoogleAnalyticsUtil.doGoogleActionAnalytics("论坛搜索");
	        	      if(editText.getText().length()>0){
	        	    	  // Non-empty text starts a search only for the search action; other
	        	    	  // actions do nothing here.
	        	    	  if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	        	    		   if (history.getVisibility() == View.VISIBLE) {
	        	    			   history.setVisibility(View.GONE);
							   } 
	        	    		   // The search goes through the refresh view so the pull-down
	        	    		   // listener handles network checks and the loading state.
	        	    		   pullToRefreshListView.doPullRefreshing(true, 500);
	        	    		      // The term is saved with an empty second argument, and is saved
	        	    		      // even if the request later fails.
	        	    		      dbAction.addOneHistory(editText.getText().toString(), "");
	        	          }  
	        	      }else{
	        	    	  TipsToast.show(TopicSearchActivity.this, "请输入搜索内容");
	        	      }
	        	              
	                  // Returning false leaves the editor action to default handling as well.
	                  return false;  
	          }
	    });  
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate = true;
				hasMoreData = true;
				// When offline, isNet shows a toast and both refresh indicators are completed so
				// the spinner does not stay visible.
				if(isNet()){
					new LoadTask().execute("yorkbbs.topic.search");
					listView.invalidate();
				}else{
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}
					
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isUpdate = false;
				if(isNet()){
					new LoadTask().execute("yorkbbs.topic.search");
				}else{
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}	
				
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reading the item through the parent adapter keeps the position aligned even if
				// the list has header views.
				Topic t= (Topic) parent.getItemAtPosition(position);
				// The tid is stored app-wide before the detail screen is opened.
				AppGl.getInstance().setDraftid(t.getTid());
				Intent intent = new Intent(TopicSearchActivity.this,TopicDetailActivity.class);
				intent.putExtra("tid", t.getTid());
				intent.putExtra("fid", t.getFid());
				TopicSearchActivity.this.startActivity(intent);
			}
		});
		historyListViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				history.setVisibility(View.GONE);
				// historyList is the same reversed list the adapter was built from, so the tapped
				// position maps to the right term.
				editText.setText(historyList.get(position));
				InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				// Hides the soft keyboard before the search starts so the results are not covered.
				imm.hideSoftInputFromWindow(view.getWindowToken(),0);
				pullToRefreshListView.doPullRefreshing(true, 500);
			}
		});
	}

	@Override
	public void onClick(View v) {
	
		switch(v.getId()) {
		case R.id.topic_search_back : finish();break;
		case R.id.topic_search_text_del:editText.setText("");break;
		case R.id.topic_search_cancel:finish();break;
		case R.id.topic_search_cache_delete:
			// Clears the stored history and hides the panel; the in-memory historyList is left as
			// it was.
			dbAction.deleteAllHistory();
			history.setVisibility(View.GONE);
			break;
		default: break;
		}
	}
	/**
	 * Required by ListViewScrollStateChanged; scroll state changes are ignored here.
	 */
	@Override
	public void nowState(int scrollState) {
		
	}
	/**
	 * Fetches one page of results off the UI thread and returns null on any failure, which
	 * onPostExecute reports with a toast.
	 */
	public class LoadTask extends AsyncTask<String, Void, ArrayList<Topic>>{   

		@Override
		protected ArrayList<Topic> doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			String result = null;
			mp.put("keyword", editText.getText().toString());
			// Each request asks the server for up to 30 topics.
			mp.put("count", "30");
			if(isUpdate) {
				mp.put("page","1");
			}
			try {
				result = HttpImpl.doPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}finally{
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject json = new JSONObject(result);
						// A response without a "list" field throws JSONException, which is logged
						// and falls through to return null.
						String listJson = json.getString("list");
						ArrayList<Topic> list = new Gson().fromJson(listJson, new TypeToken<ArrayList<Topic>>() {}.getType());					
						return list;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Topic> result) {
			super.onPostExecute(result);
			// A null result and an empty result both show the server-or-network error toast, so a
			// search with no matches gets the same message as a failed request.
			if(null != result && result.size() > 0) {
				list = result;
				adapter = new TopicSearchAdapter(TopicSearchActivity.this, list, editText.getText().toString().trim());
				listView.setAdapter(adapter);
			} else {
				TipsToast.show(TopicSearchActivity.this, "服务器或网络异常");
			}
			// Both refresh states are completed whichever direction started the load.
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			// Set after every load, so the scroll-load footer always reports that no more data is
			// available.
			pullToRefreshListView.setHasMoreData(false);
			// The label and the stored update time both come from the moment the load finished.
			pullToRefreshListView.setLastUpdatedLabel(TimeUtils.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
		}
		
	}
	/**
	 * Returns NetUtil's connectivity check and shows the network-error toast whenever it reports
	 * no connection.
	 */
	protected boolean isNet() {
		boolean flag = false;
		if (NetUtil.cheackNet(this)) {
			flag = true;
		} else {
			TipsToast.show(this, UItools.getStringById(R.string.neterror));
		}
		return flag;
	}
}
