/*
 * Sends analytics hits through the app-wide default tracker: either a screen view for a named
 * screen, or an event in the fixed category Action.
 */
package com.calsabex.vancouver.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calsabex.vancouver.AppGl;

/**
 * Google Analytics 统计
 */
public class GoogleAnalyticsUtil {

	/**
	 * 页面统计
	 */
	public static void doGoogleAnalytics(String screenName) {
		Tracker tracker = AppGl.getInstance().getDefaultTracker();
		// The screen name stays set on the shared tracker, so later hits from it also carry this
		// name.
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * 事件统计
	 */
	public static void doGoogleActionAnalytics(String action) {
		Tracker tracker = AppGl.getInstance().getDefaultTracker();
		// Only category and action are filled; no label or value is sent.
		tracker.send(new HitBuilders.EventBuilder().setCategory("Action")
				.setAction(action).build());
	}
}
