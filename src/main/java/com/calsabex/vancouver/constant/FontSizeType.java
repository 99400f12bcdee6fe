/*
 * Three size levels with int codes 0, 1 and 2, read through getType.
 */
package com.calsabex.vancouver.constant;

/**
 * 正文字体大小
 */
public enum FontSizeType {
	SMALL(0), MIDDLE(1), LARGE(2);

	private int type;

	FontSizeType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
