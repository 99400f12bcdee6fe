/*
 * Five page choices, each paired with an int code from 0 to 4 that is read through getType.
 */
package com.calsabex.vancouver.constant;

/**
 * 默认首页
 */
public enum DefaultPageType {
	NEWS(0), BBS(1), CATEGORY(2), DISCOVER(3), MINE(4);

	private int type;

	DefaultPageType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
