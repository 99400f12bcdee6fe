/*
 * Wraps a single fid string, which is read through its only getter.
 */
package com.calsabex.vancouver.bean;

public class UserForumItem {
	private String fid;

	public String getFid() {
		return fid;
	}
}
