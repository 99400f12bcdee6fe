/*
 * Answers connectivity questions through ConnectivityManager: whether any network is usable, and
 * whether Wi-Fi or mobile data is connected. It also holds static proxy fields that setProxyInfo
 * fills from the preferred-APN row.
 */
package com.calsabex.vancouver.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class NetUtil {
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Stay "" and 0 until setProxyInfo reads a preferred-APN row; being static, they are shared by
	 * every caller.
	 */
	public static String PROXY_IP = "";
	public static int PROXY_PORT = 0;

	/**
	 * 检测网络是否可用
	 */
	public static  boolean cheackNet(Context context) {
		// A TYPE_CT_WAP result from CheckApnUtil counts as available before the active network is
		// checked; otherwise a null active network gives false, and any other gives its
		// isAvailable value.
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (CheckApnUtil.checkNetworkType(context) ==  CheckApnUtil.TYPE_CT_WAP) {
			return true;
		}
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	private static void setProxyInfo(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		Cursor query = contentResolver.query(PREFERRED_APN_URI, null, null, null, null);
		// Only the first row is read; a null cursor or an empty result leaves the previous values
		// unchanged.
		if (query != null && query.moveToNext()) {
			PROXY_IP = query.getString(query.getColumnIndex("proxy"));
			PROXY_PORT = query.getInt(query.getColumnIndex("port"));
		}
	}
	
	public static boolean isWIFIConnected(final Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Looks up the Wi-Fi network by type rather than the active one; a missing entry counts as
		// not connected.
		NetworkInfo wifiNetworkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo != null) {
			return wifiNetworkInfo.isConnected();
		}
		return false;
	}

	private static boolean isMobileConnected(final Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same check for the mobile network type; a null NetworkInfo yields false.
		NetworkInfo mobileNetworkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetworkInfo != null) {
			return mobileNetworkInfo.isConnected();
		}
		return false;
	}
}
