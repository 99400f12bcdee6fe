/*
 * Read-only row of a list entry. The lat and lng fields are primitive doubles, so a missing
 * coordinate reads as 0.0 rather than null, while dis stays a string.
 */
package com.calsabex.vancouver.bean;

public class YPListItem {
	private String itemid;
	private double lat;
	private double lng;
	private String title;
	private String tel;
	private String logo;
	private String apptitle;
	private String tags;
	private String dis;

	public String getItemid() {
		return itemid;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getTitle() {
		return title;
	}

	public String getTel() {
		return tel;
	}

	public String getLogo() {
		return logo;
	}

	public String getApptitle() {
		return apptitle;
	}

	public String getTags() {
		return tags;
	}

	public String getDis() {
		return dis;
	}
}
