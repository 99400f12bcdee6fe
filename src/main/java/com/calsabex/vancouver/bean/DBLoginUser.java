/*
 * Serializable record of an account with account, pwd, uid, username, icon and sessionkey. Every
 * field has both a getter and a setter, so any of them can be replaced after creation.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class DBLoginUser implements Serializable {
	/**
	 * Serialized copies are checked against this value on reading, so changing it makes earlier
	 * stored copies fail to load.
	 */
	private static final long serialVersionUID = 958926437090726047L;
	private String account;
	private String pwd;
	private String uid;
	private String username;
	private String icon;
	private String sessionkey;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSessionkey() {
		return sessionkey;
	}

	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
	}
}
