/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not on a public registry:
 * one location fix. Written from the app's callers only.
 */
package com.baidu.location;

/**
 * 定位结果
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
