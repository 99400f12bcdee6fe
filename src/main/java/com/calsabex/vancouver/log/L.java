package com.calsabex.vancouver.log;

import android.util.Log;

/**
 * 日志工具类
 */
public class L {
	private static final String TAG = "vancouver";
	/**
	 * 是否输出日志
	 */
	public static boolean isDebug = true;

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, msg);
	}
}
