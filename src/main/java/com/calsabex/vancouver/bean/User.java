/*
 * Read-only user record with sessionkey, uid, username and icon. Unlike DBLoginUser, it is not
 * Serializable and has no setters.
 */
package com.calsabex.vancouver.bean;

public class User {
	private String sessionkey;
	private String uid;
	private String username;
	private String icon;

	public String getSessionkey() {
		return sessionkey;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getIcon() {
		return icon;
	}
}
