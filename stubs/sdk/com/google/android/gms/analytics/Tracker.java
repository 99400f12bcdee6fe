/*
 * Stand-in for Google Analytics in Google Play services (com.google.android.gms.analytics), which is not on a public registry:
 * keeps the screen name; send does nothing. Written for util.GoogleAnalyticsUtil.
 */
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * 跟踪器
 */
public class Tracker {

	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/** 本地实现不发送 */
	public void send(Map<String, String> hit) {
	}
}
