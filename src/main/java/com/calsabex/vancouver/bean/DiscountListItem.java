/*
 * Read-only record of a discount entry holding itemid, endtime, title and logo. The endtime field
 * is stored as text, not as a number.
 */
package com.calsabex.vancouver.bean;

public class DiscountListItem {
	private String itemid;
	private String endtime;
	private String title;
	private String logo;

	public String getItemid() {
		return itemid;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}
}
