/*
 * Serializable holder of a user's uid, username and avatar; TopicDetail keeps a list of these. The
 * avatar field has a getter but no setter.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class ApprList implements Serializable {
	/**
	 * Serialized copies are matched against this value, so it must stay unchanged for earlier
	 * copies to load.
	 */
	private static final long serialVersionUID = 5350685381687602422L;
	private String uid;
	private String username;
	private String avatar;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}
}
