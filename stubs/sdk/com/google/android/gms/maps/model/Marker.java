/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), which is not on a public registry:
 * a marker kept by GoogleMap; equals is identity. Written from the app's callers only.
 */
package com.google.android.gms.maps.model;

/**
 * 地图标注
 */
public final class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f;
	private float anchorV = 1.0f;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setAnchor(float anchorU, float anchorV) {
		this.anchorU = anchorU;
		this.anchorV = anchorV;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}
}
