/*
 * Computes the great-circle distance in kilometres between two longitude/latitude points with the
 * haversine formula.
 */
package com.calsabex.vancouver.util;

/**
 * 两点间距离
 */
public class DistanceUtil {
	private static final double EARTH_RADIUS = 6378.137;// 公里

	/**
	 * 两个经纬度之间的距离（公里）
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		// Longitude comes before latitude in the parameter list.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine central angle; identical points give a = b = 0, so s = 0 and the distance is
		// 0.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
