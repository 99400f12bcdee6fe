/*
 * Keeps one shared list of WebView settings objects and pushes the static textSize onto all of
 * them when update is called; set textSize first, then call update.
 */
package com.calsabex.vancouver.util;

import android.webkit.WebSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView字体设置：登记的 WebSettings 在 update() 时统一改为 textSize
 */
public class BrowserSettings {
	public static WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;

	/**
	 * Created on the first getInstance call.
	 */
	private static BrowserSettings instance;
	/**
	 * Entries are never removed, so each added settings object gets every later update.
	 */
	private List<WebSettings> observers = new ArrayList<WebSettings>();

	public static BrowserSettings getInstance() {
		if (instance == null) {
			instance = new BrowserSettings();
		}
		return instance;
	}

	public void addObserver(WebSettings settings) {
		observers.add(settings);
	}

	public void update() {
		for (WebSettings settings : observers) {
			settings.setTextSize(textSize);
		}
	}
}
