/*
 * Shows a fuel-price web page in a WebView with a progress indicator. onCreateView inflates the
 * layout, configures the WebView through setWebView, then loads the base address with the fuel
 * type appended. Subclasses change only getType: the three shown subclasses return diesel, premium
 * or mid, and this class returns regular.
 */
package com.calsabex.vancouver.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsabex.vancouver.BaseFragment;
import com.calsabex.vancouver.R;

import lib.material.style.ProgressView;

/**
 * 油价: 普通汽油 (网页,同汇率页 RateActivity)
 */
public class NormalOilFragment extends BaseFragment {

	/**
	 * The type value is appended directly to this address, so it must end with type= for the query
	 * to be formed.
	 */
	private static final String URL = "http://rates.example/www/link/appoil.html?type=";

	private WebView webView;
	private ProgressView progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_oil, null);
		webView = (WebView) view.findViewById(R.id.oil_webview);
		progress = (ProgressView) view.findViewById(R.id.oil_progress);
		// Settings and the client must be in place before loadUrl, so that the first page's start
		// and finish events reach the progress view.
		setWebView();
		webView.loadUrl(URL + getType());
		return view;
	}

	/** 油品, 其他三种油价页各自覆盖 */
	protected String getType() {
		return "regular";
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		// LOAD_NO_CACHE makes every load fetch fresh from the network instead of reusing stored
		// copies.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebViewClient() {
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
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The indicator is also stopped and hidden on error, so it does not keep spinning
				// when loading fails.
				progress.stop();
				progress.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}
}
