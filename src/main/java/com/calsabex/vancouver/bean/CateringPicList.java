/*
 * Wraps a single image URL string, which is read through its only getter.
 */
package com.calsabex.vancouver.bean;

public class CateringPicList {
	private String imageurl;

	public String getImageurl() {
		return imageurl;
	}
}
