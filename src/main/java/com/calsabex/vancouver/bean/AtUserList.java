/*
 * Holds one user name, which is read-only because there is no setter.
 */
package com.calsabex.vancouver.bean;

public class AtUserList {
	private String uname;

	public String getUname() {
		return uname;
	}
}
