/*
 * Serializable holder for cid, itemid, sukey and categoryname plus two int counters, exposed
 * through plain getters and setters with no checks.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class CategorySearchItem implements Serializable {

	/**
	 * The fixed serialVersionUID keeps earlier serialized instances readable; changing this number
	 * makes Java deserialization of older data throw InvalidClassException.
	 */
	private static final long serialVersionUID = 6919024357025297221L;
	private String cid;
	private String itemid;
	private String sukey;
	/**
	 * count and itemcount are set and read independently; nothing ties one to the other, and both
	 * default to 0.
	 */
	private int count;
	private String categoryname;
	private int itemcount;
	
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getItemid() {
		return itemid;
	}
	public void setItemid(String itemid) {
		this.itemid = itemid;
	}
	public String getSukey() {
		return sukey;
	}
	public void setSukey(String sukey) {
		this.sukey = sukey;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getCategoryname() {
		return categoryname;
	}
	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}
	public int getItemcount() {
		return itemcount;
	}
	public void setItemcount(int itemcount) {
		this.itemcount = itemcount;
	}
}
