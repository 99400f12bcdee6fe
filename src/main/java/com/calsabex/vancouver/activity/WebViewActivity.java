/*
 * Opens the URL from the "url" extra in an in-app WebView. setWebView applies the settings and
 * installs MyWebViewClient before loadUrl runs, so the client also sees the first page load. The
 * client then starts and stops the progress view and sets the header to the page title once a page
 * finishes. It also keeps links that are followed inside this same WebView.
 */
package com.calsabex.vancouver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;

import lib.material.style.ProgressView;

/**
 * 网页浏览, 打开传入的 url
 */
public class WebViewActivity extends Activity {
	private static final String TAG = "WebViewActivity";

	private TextView tittle;
	private ImageView back;

	private WebView mWebView;
	private ProgressView progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		AppGl.getInstance().addActivity(this);

		back = (ImageView) findViewById(R.id.webview_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		tittle = (TextView) findViewById(R.id.webview_tittle_text);

		mWebView = (WebView) findViewById(R.id.webview_webview);
		progress = (ProgressView) findViewById(R.id.webview_progress);
		// This has to run before loadUrl; otherwise the first page could start before the client
		// that shows progress is attached.
		setWebView();
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		// With LOAD_NO_CACHE, every page is fetched from the network rather than served from the
		// WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * Progress starts in onPageStarted and is stopped and hidden in both onPageFinished and
	 * onReceivedError, so a failed load does not leave it running.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progress.start();
			progress.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progress.stop();
			progress.setVisibility(View.GONE);
			// onCreate never sets the header, so it stays empty until the first page finishes.
			tittle.setText(view.getTitle());
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			progress.stop();
			progress.setVisibility(View.GONE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * The URL is loaded here and true is returned, which keeps navigation inside this activity
		 * instead of passing the link to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
