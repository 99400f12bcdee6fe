/*
 * Holds a name with busid and areaid. The name and areaid fields can be set, while busid has only
 * a getter.
 */
package com.calsabex.vancouver.bean;

public class CategoryBusiArea {
	private String name;
	private String busid;
	private String areaid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBusid() {
		return busid;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}
}
