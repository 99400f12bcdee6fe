/*
 * Reads the app's version name from the package manager, and returns an empty string if the app's
 * own package cannot be found.
 */
package com.calsabex.vancouver.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class Util {

	/**
	 * 版本名称
	 */
	public static String getAppVersionName(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
