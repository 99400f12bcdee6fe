/*
 * Shows the category home screen. It downloads the parent categories, stores each parent's
 * children in a local database, and lays them out as a top row of icon cells plus a grid of the
 * remaining parents. LoadTask fetches the parents. Depending on what dbAction already holds,
 * either LoadTask itself or the LoadItemTask for cid "1" splits listRecods and categories, calls
 * initIcon and fills the grid, after which LoadSecondTask stores a second category list.
 * listRecods, cidList, categories, iconMap, rel and txt are shared fields that the task callbacks,
 * click handlers and TxtClick read and change on the main thread. Two WebViews show embedded pages
 * whose link clicks are turned into Intents for list and detail screens.
 */
package com.calsabex.vancouver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.CategoryGridViewAdapter;
import com.calsabex.vancouver.adapter.CategoryMainAdapter;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.db.SecondDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.NoScrollGridView;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screens started from here are reached by explicit Intents. Many carry a ParentCategory under the
 * "category" extra, sometimes with "from", "to" or "itemid" extras as well.
 */
public class CategoryActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Grid of the parents left over once the top-row entries are taken out. Its item clicks index
	 * the categories field, so that list must stay in step with the adapter given to this grid.
	 */
	private NoScrollGridView noScrollGridView;

	private ImageView all, edit, search;
	/**
	 * Rebuilt over the categories list each time the split runs.
	 */
	private CategoryMainAdapter categoryMainAdapter;
	private LinearLayout commentLayout, nearLayout, shopLayout, pickLayout,
			moveLayout, eventLayout, saleLayout, llRefresh,
			itemLayout;
	/**
	 * Made visible by initIcon once the icon table is attached.
	 */
	private ScrollView scrollView;
	/**
	 * Spacer whose visibility the food, life and folder cases of TxtClick switch on or off.
	 */
	private View margin;
	private CategoryDBAction dbAction;
	private SecondDBAction secondDBAction;
	private LoadDialog loadDialog;
	/**
	 * listRecods first holds every parent from the server, then is cleared and refilled with the
	 * four top-row entries. childList holds the children list most recently parsed by a
	 * LoadItemTask.
	 */
	private ArrayList<ParentCategory> listRecods,childList;
	/**
	 * Parent cids in server order. Once the split has run, index 11 is removed, so every later
	 * index from 11 up points one parent further along than in the server list.
	 */
	private List<String> cidList = new ArrayList<String>();
	/**
	 * Maps a cid to the icon drawn for it. initIcon only adds keys, and each icon resource id also
	 * becomes the tag that TxtClick switches on.
	 */
	private HashMap<String, Integer> iconMap = new HashMap<String, Integer>();
	private LayoutInflater inflate;
	private TableLayout page_view;
	/**
	 * Number of cells per table row in initIcon.
	 */
	private final int COL = 4;
	/**
	 * rel is the folder view currently open under a table row, and txt is the label whose arrow
	 * marks it. Every TxtClick shares both, and initIcon resets rel to null when it rebuilds the
	 * table.
	 */
	private RelativeLayout rel = null;
	private TextView txt = null;
	/**
	 * mWebView shows the first embedded page and webView the second. Each has its own client,
	 * which shows the view when a load finishes and hides it on a load error.
	 */
	private WebView mWebView;
	private WebView webView;
	private static final String TAG = "CategoryActivity";
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		AppGl.getInstance().addActivity(this);
		GoogleAnalyticsUtil.doGoogleAnalytics("分类广告");
		dbAction = CategoryDBAction.getInstance(this);
		secondDBAction = SecondDBAction.getInstance(this);

		// initView must run first, because initEvent attaches listeners to the views it looks up.
		initView();
		initEvent();

	}

	private void initView() {
		noScrollGridView = (NoScrollGridView) findViewById(R.id.category_gridview);
		margin = (View) findViewById(R.id.category_margin);
		all = (ImageView) findViewById(R.id.category_all);
		edit = (ImageView) findViewById(R.id.category_edit);
		search = (ImageView) findViewById(R.id.category_search);
		scrollView = (ScrollView) findViewById(R.id.category_scrollview);
		itemLayout = (LinearLayout) findViewById(R.id.category_item_layout);
		commentLayout = (LinearLayout) findViewById(R.id.category_comment_layout);
		nearLayout = (LinearLayout) findViewById(R.id.category_near_layout);
		shopLayout = (LinearLayout) findViewById(R.id.category_shop_layout);
		pickLayout = (LinearLayout) findViewById(R.id.category_pick_layout);
		moveLayout = (LinearLayout) findViewById(R.id.category_move_layout);
		eventLayout = (LinearLayout) findViewById(R.id.category_event_layout);
		saleLayout = (LinearLayout) findViewById(R.id.category_sale_layout);
		llRefresh = (LinearLayout) findViewById(R.id.ll_refresh);
		mWebView = (WebView)findViewById(R.id.category_webview);
		webView = (WebView)findViewById(R.id.category_webview1);
		// Both WebViews must be found before this call, since setWebView configures and loads them
		// at once.
		setWebView();
	}

	private void initEvent() {
		// Opens the tapped category for editing with "to" set to "list". position indexes the
		// categories field, which after the split holds only the parents left out of the top row.
		noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CategoryActivity.this,
						CategoryEditItemActivity.class);
				intent.putExtra("category", categories.get(position));
				intent.putExtra("to", "list");
				startActivity(intent);
			}
		});
		all.setOnClickListener(this);
		edit.setOnClickListener(this);
		search.setOnClickListener(this);
		// initIcon inflates its cells with this, and it only runs after a load task succeeds, so
		// the inflater is set before any table is built.
		inflate = LayoutInflater.from(this);
		commentLayout.setOnClickListener(this);
		nearLayout.setOnClickListener(this);
		shopLayout.setOnClickListener(this);
		pickLayout.setOnClickListener(this);
		moveLayout.setOnClickListener(this);
		eventLayout.setOnClickListener(this);
		saleLayout.setOnClickListener(this);
		llRefresh.setOnClickListener(this);
		
		
		// With no network nothing is requested here; the refresh case in onClick can start
		// LoadTask later.
		if (isNet()) {
			new LoadTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_all:
			startActivity(new Intent(this, CategoryAllItemsActivity.class));
			break;
		case R.id.category_edit:
			// An empty stored login session sends the user to LoginActivity instead of the edit
			// screen; the comment row uses the same check.
			if (TextUtils.isEmpty(ShareProUtils.getLoginSession(this))) {
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			} else {
				Intent edit = new Intent(this, CategoryEditAllActivity.class);
				startActivity(edit);
			}
			break;
		case R.id.category_search:
			startActivity(new Intent(this, CategorySearchActivity.class));
			break;
		case R.id.category_comment_layout:
			if (TextUtils.isEmpty(ShareProUtils.getLoginSession(this))) {
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			} else {
				Intent recommend = new Intent(this, RecommendListActivity.class);
				// After the split, listRecods.get(0) is the first parent the server returned.
				recommend.putExtra("category", listRecods.get(0));
				startActivity(recommend);
			}
			break;
		case R.id.category_near_layout:
			// When dbAction finds no items for the first cid, a fetch is started and the catering
			// screen is opened at once without waiting for it. Otherwise the screen opens
			// directly. Both paths pass the first top-row entry with "from" set to "near".
			if (dbAction.searchCategoryItem(cidList.get(0)) == null
					|| dbAction.searchCategoryItem(cidList.get(0)).size() <= 0) {
				new LoadItemTask().execute(cidList.get(0));
				Intent intent = new Intent(CategoryActivity.this,
						CategoryCateringActivity.class);
				intent.putExtra("category", listRecods.get(0));
				intent.putExtra("from", "near");
				startActivity(intent);
			} else {
				Intent intent = new Intent(CategoryActivity.this,
						CategoryCateringActivity.class);
				intent.putExtra("category", listRecods.get(0));
				intent.putExtra("from", "near");
				startActivity(intent);
			}
			break;
		case R.id.category_shop_layout:
			// Each shortcut row below builds a ParentCategory by hand from fixed cid, name and
			// parent id values, rather than reading them from the database, then opens the
			// matching list screen.
			ParentCategory shop = new ParentCategory();
			shop.setCid("127");
			shop.setName("华人超市");
			shop.setParentId("126");
			Intent shopintent = new Intent(this, YPListActivity.class);
			shopintent.putExtra("category", shop);
			startActivity(shopintent);

			break;
		case R.id.category_pick_layout:
			ParentCategory category = new ParentCategory();
			category.setCid("34");
			category.setName("接送服务");
			category.setParentId("2");
			Intent intent = new Intent(this, PickListActivity.class);
			intent.putExtra("category", category);
			startActivity(intent);
			break;
		case R.id.category_move_layout:
			ParentCategory move = new ParentCategory();
			move.setCid("35");
			move.setName("搬家公司");
			move.setParentId("2");
			Intent moveintent = new Intent(this, PickListActivity.class);
			moveintent.putExtra("category", move);
			startActivity(moveintent);
			break;
		case R.id.category_event_layout:
			ParentCategory event = new ParentCategory();
			event.setCid("10");
			event.setName("周末好去处");
			event.setParentId("1");
			Intent eventintent = new Intent(this, EventListActivity.class);
			eventintent.putExtra("category", event);
			startActivity(eventintent);

			break;
		case R.id.category_sale_layout:
			ParentCategory sale = new ParentCategory();
			sale.setCid("11");
			sale.setName("优惠打折");
			sale.setParentId("1");
			Intent saleintent = new Intent(this, DiscountListActivity.class);
			saleintent.putExtra("category", sale);
			startActivity(saleintent);

			break;

		case R.id.ll_refresh:
			// The refresh row is hidden first and stays hidden when there is no network. A failed
			// reload shows it again from the error paths of the load tasks.
			llRefresh.setVisibility(View.GONE);
			if (isNet()) {
				new LoadTask().execute();
				// Reloads both embedded pages as well, since a load error may have hidden either
				// one.
				setWebView();
			}
			break;

		default:
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void setWebView(){
		 // Both WebViews get the same settings: JavaScript on, no zoom, UTF-8 text, single-column
		 // layout and no cache, so every call to this method fetches the pages again.
		 WebSettings webSettings = mWebView.getSettings();	
	     webSettings.setJavaScriptEnabled(true);	  
	     webSettings.setSupportZoom(false);
	     webSettings.setDefaultTextEncodingName("utf-8");
	     webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	     webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	     mWebView.setDrawingCacheEnabled(true);
	     mWebView.setHorizontalScrollBarEnabled(false);
	     mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	     // MyWebViewClient changes the visibility of mWebView only, and MyWebViewClient1 that of
	     // webView, whichever view reports the event.
	     mWebView.setWebViewClient(new MyWebViewClient());
	     mWebView.loadUrl("http://api.example/infoiphone/1527862.html");
	     
	     WebSettings webSettings1 = webView.getSettings();   
	     webSettings1.setJavaScriptEnabled(true);
	     webSettings1.setSupportZoom(false);
	     webSettings1.setDefaultTextEncodingName("utf-8");
	     webSettings1.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	     webSettings1.setCacheMode(WebSettings.LOAD_NO_CACHE);
	     webView.setDrawingCacheEnabled(true);
	     webView.setHorizontalScrollBarEnabled(false);
	     webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	     webView.setWebViewClient(new MyWebViewClient1());
	     webView.loadUrl("http://api.example/infoiphone/1596188.html");
	}
	/*设置内嵌webview*/
	@SuppressLint("SetJavaScriptEnabled") 
    private class MyWebViewClient extends WebViewClient {  
    	private ArrayList<String> urls = new ArrayList<String>();
		public MyWebViewClient() {
			this.urls=urls;
		}
        /**
         * JavaScript is switched on again at the start and at the end of every page load, for
         * whichever view this client serves.
         */
        @Override  
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	 view.getSettings().setJavaScriptEnabled(true); 
            super.onPageStarted(view, url, favicon);
        }
        
        @Override  
        public void onPageFinished(WebView view, String url)  {  
        	 view.getSettings().setJavaScriptEnabled(true); 
             // Shows the panel once a load finishes; onReceivedError below hides it.
             mWebView.setVisibility(View.VISIBLE);
        	super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mWebView.setVisibility(View.GONE);
        	super.onReceivedError(view, errorCode, description, failingUrl);
        }  
        
        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {		
        	Log.i(TAG, "shouldOverrideUrlLoading=====url=====>"+url);   	
 	       // replaceAll reads the prefix as a regular expression in which '?' only makes the slash
 	       // before it optional, so the query's own '?' stays on the first part. Only strings[1]
 	       // is read, so that part is ignored. A query "cid=8&itemid=5" gives ["?cid=8",
 	       // "itemid=5"] and the itemid "5".
 	       String[] strings=url.replaceAll("http://www.site.example/?", "").split("&");
 	       // A link with no '&' gives a single part, and returning false lets the WebView load it
 	       // itself.
 	       if (strings.length < 2) {
 	    	   return false;
 	       }
 	       Intent intent = new Intent(CategoryActivity.this, CateringDetailActivity.class);
			intent.putExtra("itemid", strings[1].replaceAll("itemid=", ""));
			ParentCategory category = new ParentCategory();
			// An item link from this page always opens the catering detail screen under a fixed
			// cid "8" category, whatever cid the link itself carried.
			category.setCid("8");
			category.setName("餐饮美食");
			intent.putExtra("category", category);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing CateringDetailActivity in the task to the
			// top and finishes the activities above it, instead of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Returning true marks the link as handled, so the WebView does not navigate to it.
			return true;
		}
    }
    
    /*设置内嵌webview*/
	@SuppressLint("SetJavaScriptEnabled") 
    private class MyWebViewClient1 extends WebViewClient {  
    	private ArrayList<String> urls = new ArrayList<String>();
		public MyWebViewClient1() {
			this.urls=urls;
		}
        
        @Override  
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	 // Same handling as MyWebViewClient, but applied to webView.
        	 view.getSettings().setJavaScriptEnabled(true); 
            super.onPageStarted(view, url, favicon);
        }
        
        @Override  
        public void onPageFinished(WebView view, String url)  {  
        	 view.getSettings().setJavaScriptEnabled(true); 
             webView.setVisibility(View.VISIBLE);
        	super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            webView.setVisibility(View.GONE);
        	super.onReceivedError(view, errorCode, description, failingUrl);
        }  
        
        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {		
        	Log.i(TAG, "shouldOverrideUrlLoading=====url=====>"+url);   	
 	    	// Three link shapes are read: one containing "type" names an action, one containing
 	    	// "itemid" points to a single item, and any other carries only a cid. Each shape opens
 	    	// a screen rather than loading the link. The "type" test runs first, so any link
 	    	// containing that text takes the action branch.
 	    	ParentCategory category=new ParentCategory();
 	    	if (url.contains("type")) {
 	    		// Strips the site prefix, every '?' and "type=", so a query "type=findfood" leaves
 	    		// "findfood". Any other text in the query, such as a second parameter, would
 	    		// remain and match neither value below.
 	    		String type = url.replaceAll("http://www.site.example/?", "").replaceAll("[?]", "").replaceAll("type=", "");
 	    		// "findfood" repeats the near-row handling from onClick, and "comment" repeats the
 	    		// comment-row handling. Any other type value opens nothing but is still reported
 	    		// as handled.
 	    		if (type.equals("findfood")) {
 	    			 if (dbAction.searchCategoryItem(cidList.get(0)) == null
 						|| dbAction.searchCategoryItem(cidList.get(0)).size() <= 0) {
 					new LoadItemTask().execute(cidList.get(0));
 					Intent intent = new Intent(CategoryActivity.this,
 							CategoryCateringActivity.class);
 					intent.putExtra("category", listRecods.get(0));
 					intent.putExtra("from", "near");
 					startActivity(intent);
 				} else {
 					Intent intent = new Intent(CategoryActivity.this,
 							CategoryCateringActivity.class);
 					intent.putExtra("category", listRecods.get(0));
 					intent.putExtra("from", "near");
 					startActivity(intent);
 				}
 	    			
				}else if (type.equals("comment")) {
					if (TextUtils.isEmpty(ShareProUtils.getLoginSession(CategoryActivity.this))) {
						Intent login = new Intent(CategoryActivity.this, LoginActivity.class);
						startActivity(login);
					} else {
						Intent recommend = new Intent(CategoryActivity.this, RecommendListActivity.class);
						recommend.putExtra("category", listRecods.get(0));
						startActivity(recommend);
					}
				}
				
			}else {
				if (url.contains("itemid")) {
		    	       // Here every '?' is also stripped, so a query "cid=24&itemid=7" splits into
		    	       // ["cid=24", "itemid=7"], giving cid "24" and itemid "7".
		    	       String[] strings=url.replaceAll("http://www.site.example/?", "").replaceAll("[?]", "").split("&");
		    	       if (strings.length < 2) {
		    	    	   return false;
		    	       }
		    	       String cid=strings[0].replaceAll("cid=", "");
		    	       String itemid=strings[1].replaceAll("itemid=", "");
		    	       // The category is read from the local store by cid, so the link only routes
		    	       // once a LoadItemTask has saved that cid. Its parent id and cid must be
		    	       // numeric for the parseInt calls below.
		    	       category = dbAction.searchCategoryItemById(cid);
		   	    		Intent intent = new Intent();
		   	    		intent.putExtra("itemid", itemid);
		   	    		intent.putExtra("category", category);
		   	    		// The detail screen is chosen by parent id and, under parent 1, also by
		   	    		// cid. For example, cid "11" under parent "1" opens
		   	    		// DiscountDetailActivity, and parent "8" or "9" opens
		   	    		// CateringDetailActivity. Ids with no case open nothing.
		   	    		switch (Integer.parseInt(category.getParentId())) {
		   	    		case 1:
		   	    			switch (Integer.parseInt(category.getCid())) {
		   	    			case 10:
		   	    			case 14:
		   	    			case 15:
		   	    			case 16:
		   	    			case 17:
		   	    				intent.setClass(CategoryActivity.this,EventDetailActivity.class);
		   	    				startActivity(intent);
		   	    				break;
		   	    			case 11:
		   	    				intent.setClass(CategoryActivity.this,DiscountDetailActivity.class);
		   	    				startActivity(intent);
		   	    				break;
		   	    			case 12:
		   	    			case 13:
		   	    				intent.setClass(CategoryActivity.this,FlyerListActivity.class);
		   	    				startActivity(intent);
		   	    				break;
		   	    			case 18:
		   	    				intent.setClass(CategoryActivity.this,TravelDetailActivity.class);
		   	    				startActivity(intent);
		   	    				break;
		   	    			case 19:
		   	    				intent.setClass(CategoryActivity.this,RideDetailActivity.class);
		   	    				startActivity(intent);
		   	    				break;
		   	    			case 20:
		   	    				intent.setClass(CategoryActivity.this,ReturnDetailActivity.class);
		   	    				startActivity(intent);
		   	    				break;
		   	    			case 21:
		   	    				intent.setClass(CategoryActivity.this,RentalDetailActivity.class);
		   	    				startActivity(intent);
		   	    				break;
		   	    			case 22:
		   	    				intent.setClass(CategoryActivity.this,DatingDetailActivity.class);
		   	    				startActivity(intent);
		   	    				break;
		   	    			case 23:
		   	    			case 31:
		   	    				intent.setClass(CategoryActivity.this,HelpDetailActivity.class);
		   	    				startActivity(intent);
		   	    				break;
		   	    			case 24:
		   	    				intent.setClass(CategoryActivity.this,YPDetailActivity.class);
		   	    				startActivity(intent);
		   	    				break;

		   	    			default:
		   	    				break;
		   	    			}
		   	    			break;
		   	    		case 2:
		   	    			// Cid "38" only adds "from" = "church"; both branches open the same
		   	    			// detail screen.
		   	    			if (category.getCid().equals("38")) {
		   	    				intent.putExtra("from","church");
		   	    				intent.setClass(CategoryActivity.this,YPDetailActivity.class);
		   	    				startActivity(intent);
							}else {
								intent.setClass(CategoryActivity.this,YPDetailActivity.class);
								startActivity(intent);
							}
		   		    		break;
		   	    		case 126:
		   	    		case 3:
		   	    			intent.setClass(CategoryActivity.this,YPDetailActivity.class);
		   		    		startActivity(intent);
		   		    		break;
		   	    		case 5:
		   	    			intent.setClass(CategoryActivity.this,YPDetailActivity.class);
		   		    		startActivity(intent);
		   		    		break;
		   	    		case 4:
		   		    		intent.setClass(CategoryActivity.this,YPDetailActivity.class);
		   		    		startActivity(intent);
		   		    		break;
		   	    		case 6:
		   		    		intent.setClass(CategoryActivity.this,YPDetailActivity.class);
		   		    		startActivity(intent);
		   		    		break;
		   	    		case 7:
		   		    		intent.setClass(CategoryActivity.this,YPDetailActivity.class);
		   		    		startActivity(intent);
		   		    		break;
		   	    		case 130:
		   		    		intent.setClass(CategoryActivity.this,YPDetailActivity.class);
		   		    		startActivity(intent);
		   		    		break;
		   	    		case 131:
		   		    		intent.setClass(CategoryActivity.this,YPDetailActivity.class);
		   		    		startActivity(intent);
		   		    		break;
		   	    		case 132:
		   		    		intent.setClass(CategoryActivity.this,YPDetailActivity.class);
		   		    		startActivity(intent);
		   		    		break;
		   	    		case 8:
		   	    			intent.setClass(CategoryActivity.this,CateringDetailActivity.class);
		   		    		startActivity(intent);
		   		    		break;
		   	    		case 9:
		   	    			intent.setClass(CategoryActivity.this,CateringDetailActivity.class);
		   		    		startActivity(intent);
		   		    		break;
		   	    		default:
		   					break;
		   				}
					
				}else {
					// With neither "type" nor "itemid" in the link, the stripped query is taken
					// whole as the cid, so "cid=12" gives "12". Any extra parameter would stay in
					// the string and break the lookup.
					String cid=url.replaceAll("http://www.site.example/?", "").replaceAll("[?]", "").replaceAll("cid=", "");
		 	    	category=dbAction.searchCategoryItemById(cid);
 	    			Intent intent=new Intent();
    				intent.putExtra("category",category);
    				// Mirrors the item routing above but opens list screens. For example, parent
    				// "2" opens PickListActivity unless the cid is "38", which opens
    				// YPListActivity with "from" = "church"; parents "8" and "9" open
    				// CategoryCateringActivity.
    				switch (Integer.parseInt(category.getParentId())) {
    				case 1:
    					switch (Integer.parseInt(category.getCid())) {
    					case 10:
    					case 14:
    					case 15:
    					case 16:
    					case 17:
    						intent.setClass(CategoryActivity.this,EventListActivity.class);
    						startActivity(intent);
    						break;
    					case 11:
    						intent.setClass(CategoryActivity.this,DiscountListActivity.class);
    						startActivity(intent);
    						break;
    					case 12:
    					case 13:
    						intent.putExtra("category",category);
    						intent.setClass(CategoryActivity.this,FlyerListActivity.class);
    						startActivity(intent);
    						break;
    					case 18:
    						intent.setClass(CategoryActivity.this,TravelListActivity.class);
    						startActivity(intent);
    						break;
    					case 19:
    						intent.setClass(CategoryActivity.this,RideListActivity.class);
    						startActivity(intent);
    						break;
    					case 20:
    						intent.setClass(CategoryActivity.this,ReturnListActivity.class);
    						startActivity(intent);
    						break;
    					case 21:
    						intent.setClass(CategoryActivity.this,RentalListActivity.class);
    						startActivity(intent);
    						break;
    					case 22:
    						intent.setClass(CategoryActivity.this,DatingListActivity.class);
    						startActivity(intent);
    						break;
    					case 23:
    					case 31:
    						intent.setClass(CategoryActivity.this,HelpListActivity.class);
    						startActivity(intent);
    						break;
    					case 24:
    						intent.setClass(CategoryActivity.this,YPListActivity.class);
    						startActivity(intent);
    						break;

    					default:
    						break;
    					}
    					break;
    				case 2:
    					if (category.getCid().equals("38")) {
    						intent.putExtra("from","church");
    						intent.setClass(CategoryActivity.this,YPListActivity.class);
    						startActivity(intent);
						}else {
							intent.setClass(CategoryActivity.this,PickListActivity.class);
    						startActivity(intent);
						}
    		    		
    		    		break;
    				case 126:
    				case 3:
    					intent.setClass(CategoryActivity.this,YPListActivity.class);
    					startActivity(intent);
    		    		break;
    				case 5:
    					intent.setClass(CategoryActivity.this,YPListActivity.class);
    					startActivity(intent);
    		    		break;
    				case 4:
    					intent.setClass(CategoryActivity.this,YPListActivity.class);
    					startActivity(intent);
    		    		break;
    				case 6:
    					intent.setClass(CategoryActivity.this,YPListActivity.class);
    					startActivity(intent);
    		    		break;
    				case 7:
    					intent.setClass(CategoryActivity.this,YPListActivity.class);
    					startActivity(intent);
    		    		break;
    				case 130:
    					intent.setClass(CategoryActivity.this,YPListActivity.class);
    					startActivity(intent);
    		    		break;
    				case 131:
    					intent.setClass(CategoryActivity.this,YPListActivity.class);
    					startActivity(intent);
    		    		break;
    				case 132:
    					intent.setClass(CategoryActivity.this,YPListActivity.class);
    					startActivity(intent);
    		    		break;
    				case 8:
    					intent.setClass(CategoryActivity.this,CategoryCateringActivity.class);
    					startActivity(intent);
    		    		break;
    				case 9:
    					intent.setClass(CategoryActivity.this,CategoryCateringActivity.class);
    					startActivity(intent);
    		    		break;
    				default:
    					break;
    				}
					
				}
 			}
			
			
			// Every link not rejected by the length check above is reported as handled, including
			// links that matched no case, so the WebView does not navigate to any of them itself.
			return true;
		}
    }

	/**
	 * Builds the table of top-row cells and must run after the split, when listRecods holds the
	 * four top-row entries and cidList has lost index 11. The first two cids, the "9999" entry and
	 * cidList[11] are mapped to icons. Every cid read from listRecods in the loop needs an iconMap
	 * key, because the lookup is unboxed to an int.
	 */
	private void initIcon() {
		iconMap.put(cidList.get(0), R.drawable.delicious_food);
		iconMap.put(cidList.get(1), R.drawable.entirment_life);
		iconMap.put("9999", R.drawable.second_icon);
		iconMap.put(cidList.get(11),R.drawable.free_ad);
		// Row count is the ceiling of len / COL. With four icons, row = 4 / 4 = 1 and lens = 0,
		// giving one full row. With five, row = 1 + 1 = 2 and lens = 1, so the last row holds a
		// single cell.
		int m = 0, len = iconMap.size(), row;
		int n = 0;

		boolean bol = false;
		// The previous table is removed and rel cleared, so a reload neither stacks a second table
		// nor leaves TxtClick pointing at a folder from the old one.
		if (page_view != null) {
			itemLayout.removeView(page_view);
			rel = null;
		}
		page_view = new TableLayout(this);
		page_view.setStretchAllColumns(true);
		len = iconMap.size();
		row = len / COL;
		int lens = len % COL;
		if (lens != 0) {
			row = row + 1;
			bol = true;
		}
		// j and n advance together, so n is the row index. m counts cells across all rows and
		// becomes each cell's click position.
		for (int j = 0; j < row; j++, n++) {
			TableRow tableRow = new TableRow(this);
			int length = COL;
			View view;

			if (bol) {
				if (j == row - 1)
					length = lens;
			}
			for (int i = 0; i < length; i++, m++) {
				view = inflate.inflate(R.layout.category_main_item, null);
				final TextView txtOne = (TextView) view
						.findViewById(R.id.category_main_item_title);
				// Cell i of row n shows listRecods[n * COL + i]; for example, row 0 cell 3 shows
				// entry 3.
				txtOne.setText(listRecods.get(n * COL + i).getName());
				final int icon = iconMap.get(listRecods.get(n * COL + i)
						.getCid());
				// Each label gets its own TxtClick carrying its overall position and row index,
				// and its icon id is stored as the tag that TxtClick switches on.
				txtOne.setOnClickListener(new TxtClick(m, n, txtOne, icon));
				txtOne.setTag(icon);

				Drawable drawableOne = getResources().getDrawable(icon);
				// 这一步必须要做,否则不会显示.
				drawableOne.setBounds(0, 0, drawableOne.getMinimumWidth(),
						drawableOne.getMinimumHeight());

				Drawable drawableTwo = getResources().getDrawable(
						R.drawable.show_arrow_null);
				// 这一步必须要做,否则不会显示.
				drawableTwo.setBounds(0, 0, drawableTwo.getMinimumWidth(),
						drawableTwo.getMinimumHeight());

				txtOne.setCompoundDrawables(null, drawableOne, null,
						drawableTwo);
				txtOne.setCompoundDrawablePadding(UItools.dip2px(this, 10));
				txtOne.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0,
						R.drawable.show_arrow_null);
				tableRow.addView(view);
			}

			page_view.addView(tableRow, new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 文件夹布局
			view = inflate.inflate(R.layout.category_folder_view, null);
			// The folder view is tagged with the row index, so TxtClick finds the folder under its
			// own row with findViewWithTag.
			view.setTag(n);
			page_view.addView(view, new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			page_view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		}
		// Only once the table is attached are the scroll area and the "all" icon shown and the
		// refresh row hidden.
		itemLayout.addView(page_view);
		scrollView.setVisibility(View.VISIBLE);
		llRefresh.setVisibility(View.GONE);
		all.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles a click on a top-row label in two steps. For icons other than delicious_food,
	 * entirment_life and second_icon, it first opens or closes the folder under the label's row,
	 * tracking that folder in rel, the label in txt and the cell in clickPosition. It then acts on
	 * the icon tag.
	 */
	class TxtClick implements View.OnClickListener {

		private int mPosition, icon;
		private TextView mTxtView;
		private int mTag;

		public TxtClick(int position, int tag, TextView txtView, int icon) {
			mPosition = position;
			mTag = tag;
			mTxtView = txtView;
			this.icon = icon;
		}

		@Override
		public void onClick(View v) {
			if ((Integer) v.getTag() != R.drawable.delicious_food
					&& (Integer) v.getTag() != R.drawable.entirment_life && (Integer) v.getTag() != R.drawable.second_icon)// 不是美食
			{
				// Trace: a first click on cell 3 opens its row's folder. A second click on cell 3
				// finds it visible and closes it. A third finds it gone with clickPosition 3 and
				// reopens it. A click on cell 5 while the folder is open first closes it, then,
				// since 5 differs from 3, opens cell 5's row folder and moves the arrow to cell 5.
				if (rel == null) {
					rel = (RelativeLayout) page_view.findViewWithTag(mTag);
					rel.setVisibility(View.VISIBLE);
					txt = mTxtView;
					txt.setCompoundDrawablesWithIntrinsicBounds(0,
							(Integer) txt.getTag(), 0, R.drawable.show_arrow);

				} else {
					if (rel.getVisibility() == View.VISIBLE) {
						rel.setVisibility(View.GONE);
						txt.setCompoundDrawablesWithIntrinsicBounds(0,
								(Integer) txt.getTag(), 0,
								R.drawable.show_arrow_null);

					} else if (rel.getVisibility() == View.GONE
							&& clickPosition == mPosition) {
						rel.setVisibility(View.VISIBLE);
						txt.setCompoundDrawablesWithIntrinsicBounds(0,
								(Integer) txt.getTag(), 0, R.drawable.show_arrow);

					}
					if (clickPosition != mPosition) {
						rel = (RelativeLayout) page_view.findViewWithTag(mTag);
						rel.setVisibility(View.VISIBLE);
						txt = mTxtView;
						txt.setCompoundDrawablesWithIntrinsicBounds(0,
								(Integer) txt.getTag(), 0, R.drawable.show_arrow);
					}
				}
				// Recorded after the toggle, so the next click compares against this cell.
				clickPosition = mPosition;
			}

			switch ((Integer) v.getTag()) {
			case R.drawable.delicious_food:
				// Same pattern as the near row in onClick: with no stored items a fetch starts and
				// the catering screen opens at once. The margin is shown only when items were
				// already stored.
				if (dbAction.searchCategoryItem(cidList.get(0)) == null
						|| dbAction.searchCategoryItem(cidList.get(0)).size() <= 0) {
					new LoadItemTask().execute(cidList.get(0));
					Intent intent = new Intent(CategoryActivity.this,
							CategoryCateringActivity.class);
					intent.putExtra("category",
							(Serializable) listRecods.get(0));
					startActivity(intent);
				} else {
					margin.setVisibility(View.VISIBLE);
					Intent intent = new Intent(CategoryActivity.this,
							CategoryCateringActivity.class);
					intent.putExtra("category",
							(Serializable) listRecods.get(0));
					startActivity(intent);
				}
				break;
			case R.drawable.entirment_life:
				if (dbAction.searchCategoryItem(cidList.get(1)) == null
						|| dbAction.searchCategoryItem(cidList.get(1)).size() <= 0) {
					new LoadItemTask().execute(cidList.get(1));
					Intent intent = new Intent(CategoryActivity.this,
							CategoryCateringActivity.class);
					intent.putExtra("category",
							(Serializable) listRecods.get(1));
					startActivity(intent);
				} else {
					margin.setVisibility(View.VISIBLE);
					Intent intent = new Intent(CategoryActivity.this,
							CategoryCateringActivity.class);
					intent.putExtra("category",
							(Serializable) listRecods.get(1));
					startActivity(intent);
				}
				break;
			// This tag belongs to the "9999" entry added during the split; it opens SecondActivity
			// with no extras.
			case R.drawable.second_icon:
				Intent intent = new Intent(CategoryActivity.this,SecondActivity.class);
				startActivity(intent);
				break;
			// Each folder case from here follows one pattern. Only while rel is visible does it
			// fill the open folder with the stored items for the cid at the given cidList index,
			// or start a fetch when none are stored. That fetch saves the children but does not
			// fill the folder, so a later click shows them.
			case R.drawable.car_service:
				if (rel.getVisibility() == View.VISIBLE) {
					if (dbAction.searchCategoryItem(cidList.get(4)) == null
							|| dbAction.searchCategoryItem(cidList.get(4)).size() <= 0) {
						new LoadItemTask().execute(cidList.get(4));
					} else {
						showSeceneTemperature(rel,
								dbAction.searchCategoryItem(cidList.get(4)));
						margin.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.drawable.medical:
				if (rel.getVisibility() == View.VISIBLE) {
					if (dbAction.searchCategoryItem(cidList.get(5)) == null
							|| dbAction.searchCategoryItem(cidList.get(5)).size() <= 0) {
						new LoadItemTask().execute(cidList.get(5));
					} else {
						showSeceneTemperature(rel,
								dbAction.searchCategoryItem(cidList.get(5)));
						margin.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.drawable.house:
				if (rel.getVisibility() == View.VISIBLE) {
					if (dbAction.searchCategoryItem(cidList.get(8)) == null
							|| dbAction.searchCategoryItem(cidList.get(8)).size() <= 0) {
						new LoadItemTask().execute(cidList.get(8));
					} else {
						showSeceneTemperature(rel,
								dbAction.searchCategoryItem(cidList.get(8)));
						// Some cases hide the margin when the folder is filled and show it when
						// the folder is closed; others show it only after filling.
						margin.setVisibility(View.GONE);
					}
				} else {
					margin.setVisibility(View.VISIBLE);
				}
				break;
			case R.drawable.free_ad:
				// After the split, cidList[11] is the cid that initIcon mapped to free_ad, so this
				// fills the folder with that parent's items.
				if (rel.getVisibility() == View.VISIBLE) {
					if (dbAction.searchCategoryItem(cidList.get(11)) == null
							|| dbAction.searchCategoryItem(cidList.get(11)).size() <= 0) {
						new LoadItemTask().execute(cidList.get(11));
					} else {
						showSeceneTemperature(rel,
								dbAction.searchCategoryItem(cidList.get(11)));
						margin.setVisibility(View.GONE);
					}
				} else {
					margin.setVisibility(View.VISIBLE);
				}
				break;
			case R.drawable.training:
				if (rel.getVisibility() == View.VISIBLE) {
					if (dbAction.searchCategoryItem(cidList.get(6)) == null
							|| dbAction.searchCategoryItem(cidList.get(6)).size() <= 0) {
						new LoadItemTask().execute(cidList.get(6));
					} else {
						showSeceneTemperature(rel,
								dbAction.searchCategoryItem(cidList.get(6)));
						margin.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.drawable.account_law:
				if (rel.getVisibility() == View.VISIBLE) {
					if (dbAction.searchCategoryItem(cidList.get(10)) == null
							|| dbAction.searchCategoryItem(cidList.get(10))
									.size() <= 0) {
						new LoadItemTask().execute(cidList.get(10));
					} else {
						showSeceneTemperature(rel,
								dbAction.searchCategoryItem(cidList.get(10)));
						margin.setVisibility(View.GONE);
					}
				} else {
					margin.setVisibility(View.VISIBLE);
				}
				break;
			case R.drawable.life_servce:
				if (rel.getVisibility() == View.VISIBLE) {
					if (dbAction.searchCategoryItem(cidList.get(7)) == null
							|| dbAction.searchCategoryItem(cidList.get(7)).size() <= 0) {
						new LoadItemTask().execute(cidList.get(7));
					} else {
						showSeceneTemperature(rel,
								dbAction.searchCategoryItem(cidList.get(7)));
						margin.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.drawable.bussiness_service:
				if (rel.getVisibility() == View.VISIBLE) {
					if (dbAction.searchCategoryItem(cidList.get(9)) == null
							|| dbAction.searchCategoryItem(cidList.get(9)).size() <= 0) {
						new LoadItemTask().execute(cidList.get(9));// 商务
					} else {
						showSeceneTemperature(rel,
								dbAction.searchCategoryItem(cidList.get(9)));
						margin.setVisibility(View.GONE);
					}
				} else {
					margin.setVisibility(View.VISIBLE);
				}
				break;
			case R.drawable.travling:
				if (rel.getVisibility() == View.VISIBLE) {
					if (dbAction.searchCategoryItem(cidList.get(3)) == null
							|| dbAction.searchCategoryItem(cidList.get(3)).size() <= 0) {
						new LoadItemTask().execute(cidList.get(3));
					} else {
						showSeceneTemperature(rel,
								dbAction.searchCategoryItem(cidList.get(3)));
						margin.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * During the split this is first filled with every parent, then keeps only the parents outside
	 * the top row. The main grid adapter and its click listener both read it.
	 */
	private ArrayList<ParentCategory> categories = new ArrayList<ParentCategory>();
	/**
	 * Cell position of the last label TxtClick handled; it starts at 0.
	 */
	private int clickPosition;

	/**
	 * Fills the grid inside a folder view with the given children and routes a tapped child to a
	 * list screen. The parameter hides the categories field, so clicks index the children shown
	 * here, not the main grid's list.
	 */
	private void showSeceneTemperature(View view,
			final List<ParentCategory> categories) {
		NoScrollGridView gridView = (NoScrollGridView) view
				.findViewById(R.id.category_folder_gridview);
		CategoryGridViewAdapter adapter = new CategoryGridViewAdapter(
				categories, this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ParentCategory category = categories.get(position);
				// Children of parent "1" are routed by numeric cid; cid "24" also adds "from" =
				// "church" and opens YPListActivity. Cids with no case open nothing.
				if (category.getParentId().equals("1")) {
					Intent intent=new Intent();
					intent.putExtra("category", category);
					switch (Integer.parseInt(category.getCid())) {
					case 10:
						intent.setClass(CategoryActivity.this, EventListActivity.class);
						startActivity(intent);
						break;
					case 11:
						intent.setClass(CategoryActivity.this,DiscountListActivity.class);
						startActivity(intent);
						break;
					case 12:
					case 13:
						intent.setClass(CategoryActivity.this,FlyerListActivity.class);
						startActivity(intent);
						break;
					case 14:
						intent.setClass(CategoryActivity.this, EventListActivity.class);
						startActivity(intent);
						break;
					case 15:
						intent.setClass(CategoryActivity.this, EventListActivity.class);
						startActivity(intent);
						break;
					case 16:
						intent.setClass(CategoryActivity.this, EventListActivity.class);
						startActivity(intent);
						break;
					case 17:
						intent.setClass(CategoryActivity.this, EventListActivity.class);
						startActivity(intent);
						break;
					case 18:
						intent.setClass(CategoryActivity.this,TravelListActivity.class);
						startActivity(intent);
						break;
					case 19:
						intent.setClass(CategoryActivity.this,RideListActivity.class);
						startActivity(intent);
						break;
					case 20:
						intent.setClass(CategoryActivity.this,ReturnListActivity.class);
						startActivity(intent);
						break;
					case 21:
						intent.setClass(CategoryActivity.this,RentalListActivity.class);
						startActivity(intent);
						break;
					case 22:
						intent.setClass(CategoryActivity.this,DatingListActivity.class);
						startActivity(intent);
						break;
					case 23:
					case 31:
						intent.setClass(CategoryActivity.this,HelpListActivity.class);
						startActivity(intent);
						break;
					case 24:
						intent.setClass(CategoryActivity.this,YPListActivity.class);
						intent.putExtra("from","church");
						startActivity(intent);
						break;
					default:
						break;
					}
				}else {
					Intent intent = new Intent();
		    		intent.putExtra("category", category);
					// For other parents, cids "34" and "35" open PickListActivity, "38" opens
					// YPListActivity with "from" = "church", and any other cid opens
					// YPListActivity.
					if (category.getCid().equals("34")||category.getCid().equals("35")) {
						intent.setClass(CategoryActivity.this,PickListActivity.class);
			  			startActivity(intent);
			    		
					}else if (category.getCid().equals("38")) {
						intent.setClass(CategoryActivity.this,YPListActivity.class);
						intent.putExtra("from","church");
			  			startActivity(intent);
					}else {
						intent.setClass(CategoryActivity.this,YPListActivity.class);
			  			startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Downloads the parent categories with an empty parameter map while the load dialog is shown.
	 * loadDialog is a shared field, so LoadItemTask or LoadSecondTask may be the task that
	 * dismisses it.
	 */
	private class LoadTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadDialog = DialogUtil.getInstance().showLoadDialog(
					CategoryActivity.this, "正在加载...");
		}

		@Override
		protected String doInBackground(Void... params) {

			Map<String, String> mp = new HashMap<String, String>();
			String result = null;
			try {
				// An UnsupportedEncodingException is only printed and leaves result null, which
				// onPostExecute handles as a server or network failure.
				result = HttpImpl.doCategoryPost("info.category.parent", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws JSONException when "result" is missing; the catch below
					// then dismisses the dialog and shows the refresh row.
					String sv = jsonObject.getString("result");
					if ("success".equals(sv)) {
						String listJson = new JSONObject(result)
								.getString("list");
						listRecods = new Gson().fromJson(listJson,
								new TypeToken<ArrayList<ParentCategory>>() {
								}.getType());
						// cidList and categories are cleared before refilling, so a reload starts
						// from the server's list alone.
						cidList.clear();
						categories.clear();
						for (int i = 0; i < listRecods.size(); i++) {
							cidList.add(listRecods.get(i).getCid());
						}
						
						// Whether dbAction has items for cidList[12] decides the path, so the
						// server must return at least 13 parents. With none stored, one
						// LoadItemTask per parent fetches and saves children, and the task for cid
						// "1" later performs the split.
						if (dbAction.searchCategoryItem(cidList.get(12)) == null
								|| dbAction.searchCategoryItem(cidList.get(12)).size() <= 0) {
							
							for (int i = 0; i < listRecods.size(); i++) {
								new LoadItemTask().execute(listRecods.get(i).getCid());
							}
							
						}else {
							// Split with 13 parents P0..P12: cidList loses P11's cid, categories
							// gets P0..P12, and listRecods becomes P0, P1, a new "9999" entry and
							// P12. removeAll then leaves P2..P11 for the grid. The "9999" entry is
							// not in categories, so removeAll drops nothing extra.
							cidList.remove(11);
							for (int i = 0; i < listRecods.size(); i++) {
								categories.add(listRecods.get(i));
							}
							listRecods.clear();
							listRecods.clear();
							for (int i = 0; i <= 1; i++) {
								listRecods.add(categories.get(i));
							}
							ParentCategory category = new ParentCategory();
							category.setName("二手交易");
							category.setCid("9999");
							listRecods.add(category);
							listRecods.add(categories.get(categories.size()-1));
							initIcon();
							categories.removeAll(listRecods);
							categoryMainAdapter = new CategoryMainAdapter(categories, CategoryActivity.this);
							noScrollGridView.setAdapter(categoryMainAdapter);
							DialogUtil.getInstance().dissMissDialog(loadDialog);
							// LoadSecondTask dismisses the dialog again and stores the second
							// category list.
							new LoadSecondTask().execute();
						}
						
					} else {
						// A non-success reply shows the server's error_msg. If error_msg is
						// missing, getString throws, and the catch below handles it the same way
						// apart from the toast.
						String msg = jsonObject.getString("error_msg");
						TipsToast.show(CategoryActivity.this, msg);
						DialogUtil.getInstance().dissMissDialog(loadDialog);
						llRefresh.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtil.getInstance().dissMissDialog(loadDialog);
					llRefresh.setVisibility(View.VISIBLE);
				}
			} else {
				DialogUtil.getInstance().dissMissDialog(loadDialog);
				TipsToast.show(CategoryActivity.this, "服务器或网络异常");
				llRefresh.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);

		}
	}

	/**
	 * Fetches the children of one parent cid, saves each with its parent id set to that cid, and,
	 * for cid "1", performs the same split as LoadTask. parentIds is written in doInBackground and
	 * read in onPostExecute; AsyncTask makes that write visible to the main thread.
	 */
	private class LoadItemTask extends AsyncTask<String, Void, String> {
		private String  parentIds;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("cid", params[0]);
			parentIds=params[0];
			String result = null;
			try {
				result = HttpImpl.doCategoryPost("info.category.children", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sv = jsonObject.getString("result");
					if ("success".equals(sv)) {
						String listJson = new JSONObject(result)
								.getString("list");
						childList = new Gson().fromJson(listJson,
								new TypeToken<ArrayList<ParentCategory>>() {
								}.getType());
						for (int i = 0; i < childList.size(); i++) {
							ParentCategory category=childList.get(i);
							// The requested cid becomes each child's parent id before saving,
							// which is what later dbAction lookups by that cid depend on.
							category.setParentId(parentIds);
							dbAction.saveCategoryItem(category);
						}
						
						
							// Only the task for cid "1" runs the split. On the first-run path the
							// table and grid appear when that task finishes, whatever order the
							// other tasks finish in.
							if (parentIds.equals("1")) {
								cidList.remove(11);
								for (int i = 0; i < listRecods.size(); i++) {
									categories.add(listRecods.get(i));
								}
								listRecods.clear();
								listRecods.clear();
								for (int i = 0; i <= 1; i++) {
									listRecods.add(categories.get(i));
								}
								ParentCategory category = new ParentCategory();
								category.setName("二手交易");
								category.setCid("9999");
								listRecods.add(category);
								listRecods.add(categories.get(categories.size()-1));
								initIcon();
								categories.removeAll(listRecods);
								categoryMainAdapter = new CategoryMainAdapter(categories, CategoryActivity.this);
								noScrollGridView.setAdapter(categoryMainAdapter);
								DialogUtil.getInstance().dissMissDialog(loadDialog);
							}
						// Runs after every successful child load, so the first-run path starts one
						// LoadSecondTask per parent.
						new LoadSecondTask().execute();
						
					} else {
						String msg = jsonObject.getString("error_msg");
						TipsToast.show(CategoryActivity.this, msg);
						DialogUtil.getInstance().dissMissDialog(loadDialog);
						llRefresh.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtil.getInstance().dissMissDialog(loadDialog);
					llRefresh.setVisibility(View.VISIBLE);
				}
			} else {
				TipsToast.show(CategoryActivity.this, "服务器或网络异常");
				DialogUtil.getInstance().dissMissDialog(loadDialog);
				llRefresh.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);

		}
	}
	
	/**
	 * Sends the stored login session key to fetch a second category list and saves each entry
	 * under parent id "999" through secondDBAction. The load dialog is dismissed before the reply
	 * is checked.
	 */
	private class LoadSecondTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(CategoryActivity.this));
			String result = null;
			try {
				result = HttpImpl.doSecondPost("forsale.category.children", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			DialogUtil.getInstance().dissMissDialog(loadDialog);
			if (!TextUtils.isEmpty(result)) {
				try {
					// Only "list" is read; no result flag is checked. A missing key throws
					// JSONException, which is printed, and nothing is saved.
					String listJson = new JSONObject(result).getString("list");
					// This local listRecods hides the field, so saving this list leaves the
					// top-row entries untouched.
					ArrayList<ParentCategory> listRecods = new Gson().fromJson(listJson,
							new TypeToken<ArrayList<ParentCategory>>() {
							}.getType());
					for (int i = 0; i < listRecods.size(); i++) {
						listRecods.get(i).setParentId("999");
						secondDBAction.saveCategoryItem(listRecods.get(i));
					}
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				TipsToast.show(CategoryActivity.this, "服务器或网络异常");
			}
			super.onPostExecute(result);

		}
	}

	@Override
	protected void onDestroy() {
		// Closes the category database helper before the base class tears down the activity.
		dbAction.closeDb();
		super.onDestroy();
	}
}
