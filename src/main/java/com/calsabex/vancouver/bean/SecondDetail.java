/*
 * Read-only detail record of one listing. It holds a single pic alongside piclist, which is a list
 * of strings, and keeps price and addtime as text rather than numbers.
 */
package com.calsabex.vancouver.bean;

import java.util.ArrayList;

public class SecondDetail {
	private String title;
	private ArrayList<String> piclist;
	private String pic;
	private String detail;
	private String username;
	private String userid;
	private String phone;
	private String url;
	private String price;
	private String addtime;
	private String address;
	private String tag;
	private String desc;

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this object. The result is
	 * null when the list was never filled.
	 */
	public ArrayList<String> getPiclist() {
		return piclist;
	}

	public String getPic() {
		return pic;
	}

	public String getDetail() {
		return detail;
	}

	public String getUsername() {
		return username;
	}

	public String getUserid() {
		return userid;
	}

	public String getPhone() {
		return phone;
	}

	public String getUrl() {
		return url;
	}

	public String getPrice() {
		return price;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getAddress() {
		return address;
	}

	public String getTag() {
		return tag;
	}

	public String getDesc() {
		return desc;
	}
}
