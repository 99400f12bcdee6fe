/*
 * Stand-in for the JPush SDK (cn.jpush.android), which is not on a public registry:
 * its logger, writing to android.util.Log. Written from the callers in cn.jpush only.
 */
package cn.jpush.android.util;

import android.util.Log;

public class Logger {

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	/** 记录调用位置 */
	public static void debugTrace() {
		Log.d("JPush", "trace " + caller());
	}

	public static void warnTrace() {
		Log.w("JPush", "trace " + caller());
	}

	private static String caller() {
		StackTraceElement[] st = new Throwable().getStackTrace();
		return st.length > 2 ? st[2].toString() : "";
	}
}
