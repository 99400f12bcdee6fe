/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), which is not on a public registry:
 * receives the map from SupportMapFragment.getMapAsync. Written from the app's callers only.
 */
package com.google.android.gms.maps;

/**
 * 地图就绪回调
 */
public interface OnMapReadyCallback {

	void onMapReady(GoogleMap map);
}
