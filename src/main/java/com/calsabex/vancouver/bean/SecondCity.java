/*
 * Settable pair of a city id and its cname, both strings.
 */
package com.calsabex.vancouver.bean;

public class SecondCity {
	private String id;
	private String cname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}
}
