/*
 * Formats millisecond timestamps as a relative phrase for recent times, as a raw count of seconds,
 * or as a pattern-based string in the default locale.
 */
package com.calsabex.vancouver.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {

	/**
	 * 距现在的时间描述：刚刚 / N分钟前 / N小时前 / N天前 / yyyy-MM-dd
	 */
	public static String calculateFromNowStr(long time) {
		// Elapsed whole seconds; a time in the future gives a negative value and falls into the
		// first branch.
		long seconds = (System.currentTimeMillis() - time) / 1000;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 60 * 60) {
			return seconds / 60 + "分钟前";
		} else if (seconds < 24 * 60 * 60) {
			// Integer division truncates, so 7199 seconds gives 1 hour.
			return seconds / (60 * 60) + "小时前";
		} else if (seconds < 30 * 24 * 60 * 60) {
			return seconds / (24 * 60 * 60) + "天前";
		}
		// From 30 days (2592000 seconds) on, the absolute date is shown instead.
		return getStringByFormat(time, "yyyy-MM-dd");
	}

	/**
	 * 距现在的秒数
	 */
	public static String calculateFromNowInt(long time) {
		return String.valueOf((System.currentTimeMillis() - time) / 1000);
	}

	/**
	 * 按格式输出时间
	 */
	public static String getStringByFormat(long time, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
	}
}
