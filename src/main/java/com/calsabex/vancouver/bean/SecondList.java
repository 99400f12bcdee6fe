/*
 * Read-only summary row of a listing. The type field is the only int and defaults to 0, while
 * price and addTime stay as strings.
 */
package com.calsabex.vancouver.bean;

public class SecondList {
	private String pic;
	private String title;
	private String tag;
	private int type;
	private String price;
	private String addTime;
	private String itemId;

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public String getTag() {
		return tag;
	}

	public int getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getItemId() {
		return itemId;
	}
}
