/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), which is not on a public registry:
 * a camera move, made by CameraUpdateFactory. Written from the app's callers only.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * 镜头移动
 */
public final class CameraUpdate {

	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLngBounds bounds, int padding) {
		this.bounds = bounds;
		this.padding = padding;
	}
}
