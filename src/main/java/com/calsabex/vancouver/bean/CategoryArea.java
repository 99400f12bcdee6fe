/*
 * Holds an areaid and enname pair as a plain serializable bean; each getter returns the last value
 * set, or null before any set.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class CategoryArea implements Serializable{

	private static final long serialVersionUID = 9134395994409887191L;
	private String areaid;
	private String enname;
	
	public String getAreaid() {
		return areaid;
	}
	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}
	public String getEnname() {
		return enname;
	}
	public void setEnname(String enname) {
		this.enname = enname;
	}
	
	
}
