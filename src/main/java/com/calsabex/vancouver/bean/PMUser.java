/*
 * Read-only pair of a user's uname and uid.
 */
package com.calsabex.vancouver.bean;

public class PMUser {
	private String uname;
	private String uid;

	public String getUname() {
		return uname;
	}

	public String getUid() {
		return uid;
	}
}
