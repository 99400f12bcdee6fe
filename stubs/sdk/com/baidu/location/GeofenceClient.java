/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not on a public registry:
 * the geofence client; the app creates it and never uses it. Written from the app's callers only.
 */
package com.baidu.location;

import android.content.Context;

/**
 * 地理围栏 (未使用)
 */
public class GeofenceClient {

	public GeofenceClient(Context context) {
	}
}
