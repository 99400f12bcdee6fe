/*
 * Read-only trio of result, icon and error_msg strings, with getters only.
 */
package com.calsabex.vancouver.bean;

public class UserHead {
	private String result;
	private String icon;
	private String error_msg;

	public String getResult() {
		return result;
	}

	public String getIcon() {
		return icon;
	}

	public String getError_msg() {
		return error_msg;
	}
}
