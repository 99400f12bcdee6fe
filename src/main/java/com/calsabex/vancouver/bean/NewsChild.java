/*
 * Read-only row of a news list. The topweight, pubtime and contentid fields are kept as strings,
 * so ordering by weight or time needs parsing by the caller.
 */
package com.calsabex.vancouver.bean;

public class NewsChild {
	private String topweight;
	private String photo;
	private String name;
	private String categoryname;
	private String pubtime;
	private String contentid;

	public String getTopweight() {
		return topweight;
	}

	public String getPhoto() {
		return photo;
	}

	public String getName() {
		return name;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public String getPubtime() {
		return pubtime;
	}

	public String getContentid() {
		return contentid;
	}
}
