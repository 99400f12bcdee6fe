/*
 * Stand-in for the Gson shaded into the JMessage SDK (com.google.gson.jpush), which is not on a public registry:
 * the real Gson underneath, writing only the fields marked with the shaded @Expose.
 */
package com.google.gson.jpush;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.jpush.annotations.Expose;

public final class Gson {

	private final com.google.gson.Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			return f.getAnnotation(Expose.class) == null;
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}
	}).create();

	/** toJsonTree */
	public Object a(Object src) {
		return gson.toJsonTree(src);
	}

	public <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}
}
