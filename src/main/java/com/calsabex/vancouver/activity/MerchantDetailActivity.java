/*
 * Shows an HTML fragment, passed in the "content" extra, inside a WebView. onCreate sets up the
 * header and the WebView settings. getContentToCss then wraps the fragment in a full XHTML page
 * with its own styles, and that page is loaded from a string rather than a URL. For that reason
 * the progress view is hidden from the start and never shown.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;

import lib.material.style.ProgressView;

/**
 * 详情介绍: 显示传入的 HTML 内容 (extra "content")
 */
public class MerchantDetailActivity extends Activity {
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

		back = (ImageView) findViewById(R.id.merchant_detail_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		tittle = (TextView) this.findViewById(R.id.merchant_detail_tittle_text);
		tittle.setText("详情介绍");

		mWebView = (WebView) findViewById(R.id.merchant_detail_webview);
		progress = (ProgressView) findViewById(R.id.merchant_detail_progress);
		progress.setVisibility(View.GONE);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		String content = getIntent().getStringExtra("content");
		// A missing extra becomes an empty string, so replace in getContentToCss still works and
		// an empty styled page is shown instead of failing.
		if (content == null) {
			content = "";
		}
		mWebView.loadDataWithBaseURL(null, getContentToCss(content), "text/html", "utf-8", null);
	}

	/**
	 * Builds the whole page around the fragment. Body margins are zeroed, and the fragment sits in
	 * a div with id pic that has a 10px margin and breaks long words. The #pic img rule caps each
	 * image at 100% width, so wide images scale down instead of forcing sideways scrolling. Empty
	 * paragraphs written exactly as <p>&nbsp;</p> are removed first; for example
	 * "<p>a</p><p>&nbsp;</p>" becomes "<p>a</p>".
	 */
	private String getContentToCss(String content) {
		String str = "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>"
				+ " <html xmlns='http://www.w3.org/1999/xhtml'> <head> <meta http-equiv='Content-Type' content='text/html; charset=utf-8' /> <title></title>"
				+ " <style type='text/css'>  <!-- body {text-align:left; margin:0px; padding: 0px; } #pic img{ max-width:100%; border:0px dashed #000; margin-top:13px;}-->"
				+ " </style></head><body> <div id='pic' "
				+ "style='vertical-align:top;margin:10px 10px 10px 10px;word-break:break-all;word-wrap:break-word;'>" + content.replace("<p>&nbsp;</p>", "") + "</div></body></html>";
		return str;
	}
}
