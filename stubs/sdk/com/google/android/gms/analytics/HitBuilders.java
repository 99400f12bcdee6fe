/*
 * Stand-in for Google Analytics in Google Play services (com.google.android.gms.analytics), which is not on a public registry:
 * builds hits as plain maps for Tracker.send. Written for util.GoogleAnalyticsUtil.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计数据构造
 */
public class HitBuilders {

	/** 页面浏览 */
	public static class ScreenViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			// Key names here are this stub's own, not the library's.
			hit.put("type", "screenview");
			return hit;
		}
	}

	/** 事件 */
	public static class EventBuilder {

		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder() {
			hit.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("action", action);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}
}
