/*
 * Read-only record for one row of a catering list. Most fields are strings, including lat and lng,
 * which are kept as text. The type field is the only one with a setter, so it is the one field
 * callers can change.
 */
package com.calsabex.vancouver.bean;

public class CateringListItem {
	private String itemid;
	private String lat;
	private String lng;
	private String title;
	private String tel;
	private String cid;
	private String type;
	private String categoryname;
	/**
	 * Unlike the other fields, updatetime is a primitive long, so it reads as 0 rather than null
	 * when it is never filled.
	 */
	private long updatetime;
	private String logo;
	private String indexvalue;
	private String tags;
	private String comments;
	private String dis;

	public String getItemid() {
		return itemid;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getTitle() {
		return title;
	}

	public String getTel() {
		return tel;
	}

	public String getCid() {
		return cid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public String getLogo() {
		return logo;
	}

	public String getIndexvalue() {
		return indexvalue;
	}

	public String getTags() {
		return tags;
	}

	public String getComments() {
		return comments;
	}

	public String getDis() {
		return dis;
	}
}
