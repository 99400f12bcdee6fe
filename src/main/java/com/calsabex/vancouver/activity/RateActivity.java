/*
 * Shows one fixed web page in a WebView, with a spinner while it loads, a back button that
 * finishes the screen and a refresh button that loads the same address again. setWebView turns on
 * JavaScript, turns off caching and zoom, uses a single-column layout, blocks drag-scrolling and
 * hides the scrollbars. It then installs MyWebViewClient, which shows the spinner when a page
 * starts, hides it when the page finishes or fails, and stops every navigation the page itself
 * tries to start, so only this class's loadUrl calls change the page.
 */
package com.calsabex.vancouver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;

import lib.material.style.ProgressView;

public class RateActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "RateActivity";

    private ImageView back, refresh;
    private WebView webView;
    private ProgressView progress_pv_circular_inout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        AppGl.getInstance().addActivity(this);

        back = (ImageView) findViewById(R.id.rate_back);
        back.setOnClickListener(this);

        refresh = (ImageView) findViewById(R.id.rate_refresh);
        refresh.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.rate_webview);
        progress_pv_circular_inout = (ProgressView) findViewById(R.id.rate_progress);

        setWebView();

        // The initial load; the refresh button calls loadUrl with the same address rather than
        // reload, so the page is always fetched again.
        webView.loadUrl("http://rates.example/www/link/apprate.html");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_back:
                finish();
                break;
            case R.id.rate_refresh:
                webView.loadUrl("http://rates.example/www/link/apprate.html");
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // With no cache, every load and refresh asks the server instead of reusing a stored copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setDrawingCacheEnabled(true);
        // Consume move events so the page cannot be scrolled
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only move events are consumed; down and up events still reach the page, so taps
                // on its elements keep working.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new MyWebViewClient());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress_pv_circular_inout.start();
            progress_pv_circular_inout.setVisibility(View.VISIBLE);
            // Turns JavaScript on again for each page start and finish, keeping the setting from
            // setWebView in place.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progress_pv_circular_inout.stop();
            progress_pv_circular_inout.setVisibility(View.GONE);
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Hides the spinner on a load error, so a failed page does not leave it running.
            progress_pv_circular_inout.stop();
            progress_pv_circular_inout.setVisibility(View.GONE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView that this client handled the URL, so links opened
            // from inside the page only get logged and never load.
            Log.i(TAG, "shouldOverrideUrlLoading=====url=====>" + url);
            return true;
        }
    }

}
