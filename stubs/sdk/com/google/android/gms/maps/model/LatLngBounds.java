/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), which is not on a public registry:
 * the smallest box holding some points. Written from the app's callers only.
 */
package com.google.android.gms.maps.model;

/**
 * 经纬度范围
 */
public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/** 逐点加入, build 得到包含所有点的范围 */
	public static final class Builder {

		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			// With no points this gives infinite bounds; the Maps builder throws instead.
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
