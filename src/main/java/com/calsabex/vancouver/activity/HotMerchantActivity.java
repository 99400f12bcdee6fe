/*
 * Shows one fixed remote page in a WebView under a fixed title, with a back button that closes the
 * screen. MyWebViewClient shows the progress view from page start until the page finishes or
 * fails. Any link the page navigates to is opened in WebViewActivity instead of inside this view.
 */
package com.calsabex.vancouver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;

import java.util.ArrayList;

import lib.material.style.ProgressView;

public class HotMerchantActivity extends Activity {
	private static final String TAG = "MerchantDetailActivity";
	
	private TextView tittle;
    private ImageView back;
    
    private WebView mWebView;
    private ProgressView progress;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_detail);
		AppGl.getInstance().addActivity(this);
		
		back = (ImageView)findViewById(R.id.merchant_detail_back);
		back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
		
		tittle = (TextView)this.findViewById(R.id.merchant_detail_tittle_text);
		tittle.setText("热门饭店");
		
		mWebView = (WebView)findViewById(R.id.merchant_detail_webview);
		progress = (ProgressView)findViewById(R.id.merchant_detail_progress);
		setWebView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is on, zoom is off, text is laid out in one column, and the cache is skipped
		// so each open loads the page from the network.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setDrawingCacheEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The client is set before loadUrl so that the first page's callbacks already drive the
		// progress view.
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.loadUrl("http://cn.portal.example/infoiphone/1521720.html");
	}
	
private String getContentToCss(String content){
		
		// Wraps content in an XHTML page with left-aligned body text and images limited to the
		// container width, after dropping empty "<p>&nbsp;</p>" paragraphs; the %f placeholders
		// are returned as written.
		String str=  "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>"
				+" <html xmlns='http://www.w3.org/1999/xhtml'> <head> <meta http-equiv='Content-Type' content='text/html; charset=utf-8' /> <title></title>"
				+" <style type='text/css'>  <!-- body {text-align:left; margin:0px; padding: 0px; } #pic{width:%fpx; border:0px solid #000; } #pic img{ max-width:100%; border:0px dashed #000; margin-top:13px;}-->"
				+" </style></head><body> <div id='pic' " +
						"style='font-size:%fpx;vertical-align:top;line-height:%fpt;margin:10px 10px 10px 10px;word-break:break-all;word-wrap:break-word;'>"+content.replace("<p>&nbsp;</p>", "") +"</div></body></html>";
		return str;
	}
	@SuppressLint("SetJavaScriptEnabled")
	private class MyWebViewClient extends WebViewClient {
		private ArrayList<String> urls = new ArrayList<String>();
		
		public MyWebViewClient() {
			urls = this.urls;
		}
		
		/**
		 * Starts and shows the progress view at each page start.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progress.start();
			progress.setVisibility(View.VISIBLE);
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}
		
		public void onPageFinished(WebView view, String url) {
			progress.stop();
			progress.setVisibility(View.GONE);
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
		}
		/**
		 * Stops and hides the progress view on a load error, as onPageFinished does on success.
		 */
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			progress.stop();
			progress.setVisibility(View.GONE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		/**
		 * Returning true stops this WebView from loading the link itself; CLEAR_TOP removes the
		 * activities above WebViewActivity if it is already in the task.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "shouldOverrideUrlLoading=====url=====>"+url);
			Intent intent=new Intent(HotMerchantActivity.this,WebViewActivity.class);
			intent.putExtra("url",url);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
	}
}
