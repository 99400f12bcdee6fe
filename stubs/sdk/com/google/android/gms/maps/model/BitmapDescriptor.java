/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), which is not on a public registry:
 * a marker icon, made by BitmapDescriptorFactory. Written from the app's callers only.
 */
package com.google.android.gms.maps.model;

/**
 * 标注图标
 */
public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
