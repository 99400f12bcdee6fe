/*
 * Read-only search result row holding itemid, cid, title, pic and price, each a string with a
 * getter only.
 */
package com.calsabex.vancouver.bean;

public class SecondSearchItem {
	private String itemid;
	private String cid;
	private String title;
	private String pic;
	private String price;

	public String getItemid() {
		return itemid;
	}

	public String getCid() {
		return cid;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public String getPrice() {
		return price;
	}
}
