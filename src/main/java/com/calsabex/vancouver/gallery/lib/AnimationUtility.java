package com.calsabex.vancouver.gallery.lib;

import android.app.Activity;
import android.view.View;

/**
 * 图片浏览动画工具
 */
public final class AnimationUtility {

	private AnimationUtility() {
	}

	/**
	 * 取得 Activity 的内容根视图 (android.R.id.content)
	 */
	public static View getAppContentView(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}
}
