/*
 * Read-only record of a nearby user with uid, avatar, username, dis, gender and bday. All of these
 * are strings, so dis and bday get no numeric or date handling here.
 */
package com.calsabex.vancouver.bean;

public class NearBy {
	private String uid;
	private String avatar;
	private String username;
	private String dis;
	private String gender;
	private String bday;

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUsername() {
		return username;
	}

	public String getDis() {
		return dis;
	}

	public String getGender() {
		return gender;
	}

	public String getBday() {
		return bday;
	}
}
