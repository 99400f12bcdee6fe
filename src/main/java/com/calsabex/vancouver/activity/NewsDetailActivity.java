/*
 * Shows one news article whose id comes from the launching intent. LoadDataTask posts that id with
 * a device token off the UI thread, parses the JSON reply with Gson, fills the header views and
 * loads the article HTML, wrapped in a styled page, into a WebView. Java calls the page's
 * load_day/load_night scripts to recolour its text. The page calls back into webViewResize so the
 * WebView grows to its full content height inside the surrounding scroll view. Image taps open a
 * gallery built from the img sources Jsoup pulls out of the content, and the praise and trample
 * buttons send one vote per screen through PraiseTask.
 */
package com.calsabex.vancouver.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseFragmentActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.NewsDetail;
import com.calsabex.vancouver.bean.NewsInfo;
import com.calsabex.vancouver.constant.FontSizeType;
import com.calsabex.vancouver.gallery.GalleryAnimationActivity;
import com.calsabex.vancouver.gallery.lib.AnimationRect;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.http.impl.ParamUtils;
import com.calsabex.vancouver.sharesdk.ShareSDKManager;
import com.calsabex.vancouver.util.BrowserSettings;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.FontSizeDailog;
import com.calsabex.vancouver.widget.MyScrollView;
import com.calsabex.vancouver.widget.TipsToast;
import com.calsabex.vancouver.widget.numprogress.NumberProgressBar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private static final String TAG = "NewsDetailActivity";

	private TextView mTitle, mDate, mFrom, mTvFont;
	private ImageView ivBack, ivShare;
	private WebView mWebView;
	/**
	 * Article id taken from the "id" extra; sent by both LoadDataTask and PraiseTask.
	 */
	private String newsId = null;
	private MyScrollView myScrollview;
	private NumberProgressBar numberProgressBar;
	// 分享链接
	private String shareLink = null;
	/**
	 * Value of the "image" extra, passed only to the share call as its last argument.
	 */
	private String url = null;

	private Animation myAnimation_Scale;
	
	private ImageView praiseImageView;
	private TextView praiseTextView;
	private LinearLayout praiseLayout;
	
	private ImageView trampleImageView;
	private TextView trampleTextView;
	private LinearLayout trampleLayout;
	private String doType; //1赞，2踩
	/**
	 * Holds two strings split from the reply's "supportagainst" field: index 0 is the praise count
	 * and index 1 the trample count. It stays null until LoadDataTask finishes, so the click
	 * handlers then show a count of 1.
	 */
	private String[] praiseStrings = null;
	
	private LinearLayout rootView;
	
	private RelativeLayout rl_bottom, rl_support;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData and initEvent, because both theme methods and the
		// listeners use the views it looks up.
		setContentView(R.layout.activity_news_detail);
		AppGl.getInstance().addActivity(this);
		newsId = getIntent().getStringExtra("id");
		url = getIntent().getStringExtra("image");
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		mDate = (TextView) findViewById(R.id.tv_date);
		mFrom = (TextView) findViewById(R.id.tv_from);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivShare = (ImageView) findViewById(R.id.iv_share);
		mTvFont = (TextView) findViewById(R.id.tv_font);
		myScrollview = (MyScrollView) findViewById(R.id.myScrollview);
		numberProgressBar = (NumberProgressBar) findViewById(R.id.wv_progress);
		mWebView = (WebView) findViewById(R.id.webview);
		rootView = (LinearLayout) findViewById(R.id.ll_root);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rl_support = (RelativeLayout) findViewById(R.id.rl_support);
		
		praiseLayout = (LinearLayout) findViewById(R.id.news_detail_praise);
		praiseImageView = (ImageView) findViewById(R.id.news_detail_praise_img);
		praiseTextView = (TextView) findViewById(R.id.news_detail_praise_text);
		
		trampleLayout = (LinearLayout) findViewById(R.id.news_detail_trample);
		trampleImageView = (ImageView) findViewById(R.id.news_detail_trample_img);
		trampleTextView = (TextView) findViewById(R.id.news_detail_trample_text);
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		trampleLayout.setOnClickListener(this);
		mTvFont.setOnClickListener(this);
		myScrollview.setGestureDetector(mGestureDetector);
	}

	private void initData() {
		// The article request is only started when isNet() is true; otherwise the header stays
		// empty and the WebView never loads.
		if (isNet()) {
			new LoadDataTask().execute(newsId);
		}
		if (ShareProUtils.isLightTheme(this)) {
			loadLightTheme();
		} else {
			// Colour 0 with alpha 0 makes the WebView background transparent, so the dark root
			// background shows through in night theme.
			mWebView.setBackgroundColor(0);
			mWebView.getBackground().setAlpha(0);
			loadNightTheme();
		}
	}

	/**
	 * In-memory vote flags. Both click branches check both flags, so at most one can become true
	 * per activity instance.
	 */
	private boolean isPraise = false, isTrample = false;
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
			
		case R.id.news_detail_praise:
			// An empty login session sends the user to LoginActivity, and the break skips the
			// vote.
			if(TextUtils.isEmpty(ShareProUtils.getLoginSession(this))) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				break;
			}
			if(!isPraise && !isTrample) {
				myAnimation_Scale = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);
				praiseImageView.startAnimation(myAnimation_Scale);
				praiseImageView.setImageDrawable(getResources().getDrawable(R.drawable.news_praised_press));
				praiseTextView.setTextColor(getResources().getColor(R.color.red));
				// The count is raised locally before the server answers. For example,
				// supportagainst "12|3" makes this label 赞(13).
				if(praiseStrings != null)
					praiseTextView.setText("赞(" + (Integer.parseInt(praiseStrings[0]) + 1) + ")" );
				else 
					praiseTextView.setText("赞(" + 1+ ")" );
				// PraiseTask reads doType in doInBackground, so it must be set before the task is
				// executed.
				doType = "1";
				isPraise = true;
				if (isNet()) {
					new PraiseTask().execute(newsId);
				}
			} else if(isPraise) {
				TipsToast.show(NewsDetailActivity.this, "您已经赞过");
			} else if(isTrample) {
				TipsToast.show(NewsDetailActivity.this, "您已经踩过");
			}
			break;
			
		case R.id.news_detail_trample:
			if(TextUtils.isEmpty(ShareProUtils.getLoginSession(this))) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				break;
			}
			if(!isPraise && !isTrample) {
				myAnimation_Scale = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);
				trampleImageView.startAnimation(myAnimation_Scale);
				trampleImageView.setImageDrawable(getResources().getDrawable(R.drawable.news_trampled_press));
				trampleTextView.setTextColor(getResources().getColor(R.color.red));
				if(praiseStrings != null)
					trampleTextView.setText("踩(" + (Integer.parseInt(praiseStrings[1]) + 1) + ")" );
				else 
					trampleTextView.setText("踩(" + 1+ ")" );
				doType = "2";
				isTrample = true;
				if (isNet()) {
					new PraiseTask().execute(newsId);
				}
			} else if(isPraise) {
				TipsToast.show(NewsDetailActivity.this, "您已经赞过");
			} else if(isTrample) {
				TipsToast.show(NewsDetailActivity.this, "您已经踩过");
			}
			break;
			
		case R.id.iv_share:
			ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// shareLink stays null until LoadDataTask has parsed a reply.
			ShareSDKManager.doShare(this, shareLink, clip, "", 0, mTitle
					.getText().toString(), url);
			break;

		case R.id.tv_font:
			final FontSizeDailog fontDialog = DialogUtil.getInstance()
					.showFontSizeDialog(this);
			fontDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_big:
						// Each button updates the shared BrowserSettings.textSize and saves the
						// choice. update() is then called, and loadValue has registered this
						// WebView's settings with that object as an observer.
						BrowserSettings.textSize = WebSettings.TextSize.LARGER;
						ShareProUtils.saveFontSize(NewsDetailActivity.this,
								FontSizeType.LARGE.getType());
						break;

					case R.id.btn_normal:
						BrowserSettings.textSize = WebSettings.TextSize.NORMAL;
						ShareProUtils.saveFontSize(NewsDetailActivity.this,
								FontSizeType.MIDDLE.getType());
						break;

					case R.id.btn_small:
						BrowserSettings.textSize = WebSettings.TextSize.SMALLER;
						ShareProUtils.saveFontSize(NewsDetailActivity.this,
								FontSizeType.SMALL.getType());
						break;
					}
					DialogUtil.getInstance().dissMissDialog(fontDialog);
					BrowserSettings.getInstance().update();
					// Changing text size reflows the page, so the page is asked to report its new
					// height to webViewResize.
					mWebView.loadUrl("javascript:newsDetailFontSize.webViewResize(document.body.getBoundingClientRect().height)");
				}
			});
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(final ArrayList<String> urls) {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setDefaultTextEncodingName("utf-8");

		// A saved type that matches none of the three values leaves the WebView's default text
		// size.
		int sizeType = ShareProUtils.getFontSize(this);
		if (sizeType == FontSizeType.LARGE.getType()) {
			webSettings.setTextSize(WebSettings.TextSize.LARGER);
		} else if (sizeType == FontSizeType.MIDDLE.getType()) {
			webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		} else if (sizeType == FontSizeType.SMALL.getType()) {
			webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		}

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setDrawingCacheEnabled(false);

		// Returning true for ACTION_MOVE consumes drags before the WebView handles them. Scrolling
		// is left to MyScrollView, which holds the WebView sized to its full content height.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new MyWebViewClient(urls));
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					numberProgressBar.setVisibility(View.GONE);
				} else {
					// Only INVISIBLE is switched back to VISIBLE. Once the bar is GONE after
					// finishing, later progress events keep it hidden.
					if (View.INVISIBLE == numberProgressBar.getVisibility()) {
						numberProgressBar.setVisibility(View.VISIBLE);
					}
					numberProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private class MyWebViewClient extends WebViewClient {
		private ArrayList<String> urls = new ArrayList<String>();

		public MyWebViewClient(ArrayList<String> urls) {
			this.urls = urls;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The theme script is re-run at page start and on every resource load so the colour
			// sticks as content arrives. load_day and load_night return early while the #pic div
			// is not yet present.
			if (ShareProUtils.isLightTheme(NewsDetailActivity.this)) {
				loadLightTheme();
			} else {
				loadNightTheme();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			if (ShareProUtils.isLightTheme(NewsDetailActivity.this)) {
				loadLightTheme();
			} else {
				loadNightTheme();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			numberProgressBar.setVisibility(View.GONE);
			// The vote bar is shown only after a successful load; onReceivedError hides it again.
			rl_support.setVisibility(View.VISIBLE);
			mWebView.loadUrl("javascript:newsDetailFontSize.webViewResize(document.body.getBoundingClientRect().height)");
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// 停止转圈
			numberProgressBar.setVisibility(View.GONE);
			// 隐藏赞踩栏
			rl_support.setVisibility(View.GONE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "shouldOverrideUrlLoading=====url=====>" + url);
			// The suffix test is case-sensitive, so a link ending in ".JPG" falls through to
			// WebViewActivity.
			if (url.endsWith(".jpg") || url.endsWith(".png")
					|| url.endsWith(".gif") || url.endsWith(".jpeg")) {
				int finalIndex = 0;

				ArrayList<AnimationRect> animationRectArrayList = new ArrayList<>();

				// finalIndex becomes the last list position equal to the tapped URL. It stays 0
				// when no entry matches, for example when the tapped URL differs from the cleaned
				// src by "_iphone".
				for (int i = 0; i < urls.size(); i++) {
					if (url.equals(urls.get(i))) {
						finalIndex = i;
					}
				}

				for (int i = 0; i < urls.size(); i++) {
					ImageView imageView = new ImageView(NewsDetailActivity.this);

					if (imageView.getVisibility() == View.VISIBLE) {
						AnimationRect rect = AnimationRect
								.buildFromImageView(imageView);
						animationRectArrayList.add(rect);
					}
				}

				Intent intent = GalleryAnimationActivity.newIntent(
						animationRectArrayList, urls, finalIndex);
				startActivity(intent);
			} else {
				final Intent intent = new Intent(NewsDetailActivity.this,
						WebViewActivity.class);
				intent.putExtra("url", url);
				// Returning true below means the WebView never navigates itself; every link is
				// handled by one of these two intents.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			return true;
		}
	}

	private class LoadDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("newsid", params[0]);
			mp.put("token", ParamUtils.getDeviceID(NewsDetailActivity.this));
			String s = null;
			try {
				s = HttpImpl.doPost("yorkbbs.cms.news.shownew", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				NewsDetail nesDetail = gson.fromJson(result,
						NewsDetail.class);
				if (nesDetail != null) {
					shareLink = nesDetail.getUrl();
					ArrayList<NewsInfo> newsInfos = nesDetail.getNewinfo();
					// Only the first NewsInfo entry is shown; an empty or missing list leaves the
					// screen unfilled.
					if (newsInfos != null && newsInfos.size() > 0) {
						NewsInfo newsInfo = newsInfos.get(0);
						loadValue(nesDetail, newsInfo);
						
						 // split takes a regular expression, so the pipe must be escaped to split
						 // on the literal character.
						 praiseStrings = nesDetail.getSupportagainst().split("\\|"); //赞|踩
						
						// A count of 0 keeps the label from the layout instead of showing "(0)".
						if(Integer.parseInt(praiseStrings[0]) > 0) {
							praiseTextView.setText("赞(" + praiseStrings[0] + ")" );
						}
						
						if(Integer.parseInt(praiseStrings[1]) > 0){
							trampleTextView.setText("踩(" + praiseStrings[1] + ")" );
						}
						
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	private ArrayList<String> takePics(String content) {
		// Collects the src of every img element in document order, cleaned by handleTheUrl. An
		// empty content string gives an empty list, and the gallery and tap index rely on this
		// order.
		ArrayList<String> urls = new ArrayList<String>();
		if (!TextUtils.isEmpty(content)) {
			Document doc = Jsoup.parse(content);
			Elements elements = doc.getElementsByTag("img");
			for (Element element : elements) {
				String url = element.attr("src");
				urls.add(handleTheUrl(url));
			}
		}
		return urls;
	}

	private String handleTheUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			// Removes every space, any "'/>" fragment and every "_iphone" marker. For example,
			// "pic_iphone.jpg '/>" becomes "pic.jpg".
			url = url.replace(" ", "").trim().replace("'/>", "").trim()
					.replace("_iphone", "").trim();
		}
		return url;
	}

	private void loadValue(NewsDetail newsDetail, NewsInfo newsInfo) {
		mTitle.setText(newsInfo.getTitle());
		mDate.setText(newsDetail.getPubtime());
		mFrom.setText(newsInfo.getFromsite());
		// The wrapped HTML is what gets displayed, but the picture list is taken from the raw
		// content. setWebView runs before the load so the client and settings are in place when
		// loading begins.
		String content = getContentToCss(newsInfo.getContent());
		setWebView(takePics(newsInfo.getContent()));
		mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		BrowserSettings.getInstance().addObserver(mWebView.getSettings());
		// 注册 JS 接口
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The interface is registered only on API 17 and above, where exposed methods need
			// @JavascriptInterface. On older devices webViewResize is never called and the WebView
			// keeps its layout height.
			mWebView.addJavascriptInterface(this, "newsDetailFontSize");
		}
	}

	private String getContentToCss(String content) {
		// Both scripts recolour the #pic div that wraps the article. Empty "<p>&nbsp;</p>"
		// paragraphs are removed from the content before it is wrapped.
		String jsNightTheme = "<script language=\"javascript\">function load_night(){var fontColor = document.getElementById(\"pic\");if (!fontColor) {return;}fontColor.style.color=\"#b9b9b9\"}</script>";
		String jsDayTheme = "<script language=\"javascript\">function load_day(){var fontColor = document.getElementById(\"pic\");if (!fontColor) {return;}fontColor.style.color=\"black\";}</script>";
		String str = "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'> <html xmlns='http://www.w3.org/1999/xhtml'> <meta http-equiv='Content-Type' content='text/html; charset=utf-8' />"
				+ jsNightTheme
				+ jsDayTheme
				+ " <head> <title></title> <style type='text/css'>  <!-- body {text-align:left; margin:0px; padding: 0px; } #pic{width:%fpx; border:0px solid #000; } #pic img{ max-width:100%; border:0px dashed #000; margin-top:13px;}--> </style></head><body> <div id='pic' style='font-size:%fpx;vertical-align:top;line-height:%fpt;margin:10px 10px 10px 10px;word-break:break-all;word-wrap:break-word;'>"
				+ content.replace("<p>&nbsp;</p>", "") + "</div></body></html>";
		return str;
	}

	/**
	 * 设置webview高度
	 * 
	 * @param height
	 */
	@JavascriptInterface
	public void webViewResize(final float height) {
		// The page calls this method off the UI thread, so the layout change is posted to it. The
		// new height is the reported page height converted with dip2px, plus the
		// dynamic_js_webview_h dimension. The width is the full screen width.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
						UItools.getScreenWidth(), UItools.dip2px(
								NewsDetailActivity.this, height)
								+ (int) UItools.getDeminVal(R.dimen.dynamic_js_webview_h));
				mWebView.setLayoutParams(ll);
			}
		});
	}

	public void loadLightTheme() {
		// The script call is skipped when mWebView is null, but the views below are used without a
		// check, so initView must already have run.
		if (mWebView != null) {
			mWebView.loadUrl("javascript:load_day()");
		}
		rootView.setBackgroundColor(UItools.getColorById(R.color.white));
		rl_bottom.setBackgroundResource(R.drawable.bottom_bg);
		mTitle.setTextColor(UItools.getColorById(R.color.black));
		mDate.setTextColor(UItools.getColorById(R.color.gray));
		mFrom.setTextColor(UItools.getColorById(R.color.gray));
		mTvFont.setTextColor(UItools.getColorById(R.color.black));
		
		praiseTextView.setTextColor(UItools.getColorById(R.color.black));
		trampleTextView.setTextColor(UItools.getColorById(R.color.black));
	}

	public void loadNightTheme() {
		if (mWebView != null) {
			// The transparency is reapplied here because the WebViewClient calls this method on
			// every page start and resource load.
			mWebView.setBackgroundColor(0);
			mWebView.getBackground().setAlpha(0);
			mWebView.loadUrl("javascript:load_night()");
		}
		rootView.setBackgroundColor(UItools.getColorById(R.color.dark_theme_bg));
		rl_bottom.setBackgroundColor(UItools.getColorById(R.color.dark_theme_bg));
		mTitle.setTextColor(UItools.getColorById(R.color.dark_theme_word));
		mDate.setTextColor(UItools.getColorById(R.color.dark_theme_word));
		mFrom.setTextColor(UItools.getColorById(R.color.dark_theme_word));
		mTvFont.setTextColor(UItools.getColorById(R.color.dark_theme_word));
		
		praiseTextView.setTextColor(UItools.getColorById(R.color.dark_theme_word));
		trampleTextView.setTextColor(UItools.getColorById(R.color.dark_theme_word));
	}

	private class PraiseTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("newsid", params[0]);
			// Sends the vote type chosen in onClick and the login session checked there.
			mp.put("dotype", doType);
			mp.put("sessionkey", ShareProUtils.getLoginSession(NewsDetailActivity.this));
			String s = null;
			try {
				s = HttpImpl.doPost("yorkbbs.cms.news.supportagainst", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// The server reply is not read, so the locally raised count and flag stay as they are
			// whatever the server answers.
			super.onPostExecute(result);
		}
	}

}
