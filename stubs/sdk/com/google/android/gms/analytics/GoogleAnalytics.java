/*
 * Stand-in for Google Analytics in Google Play services (com.google.android.gms.analytics), which is not on a public registry:
 * hands out Trackers; nothing is sent anywhere. Written from the app's callers only.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * 统计入口
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** configResId: 跟踪器配置 (res/xml), 本地实现不读取 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
