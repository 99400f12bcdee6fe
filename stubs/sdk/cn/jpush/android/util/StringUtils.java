/*
 * Stand-in for the JPush SDK (cn.jpush.android), which is not on a public registry:
 * its string helper. Written from the callers in cn.jpush only.
 */
package cn.jpush.android.util;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
