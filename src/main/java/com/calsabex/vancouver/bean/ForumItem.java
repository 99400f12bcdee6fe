/*
 * Read-only record of one forum entry holding fid, name, nameshort, parentid and urlname. All of
 * them are strings with getters only.
 */
package com.calsabex.vancouver.bean;

public class ForumItem {
	private String fid;
	private String name;
	private String nameshort;
	private String parentid;
	private String urlname;

	public String getFid() {
		return fid;
	}

	public String getName() {
		return name;
	}

	public String getNameshort() {
		return nameshort;
	}

	public String getParentid() {
		return parentid;
	}

	public String getUrlname() {
		return urlname;
	}
}
