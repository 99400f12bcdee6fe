/*
 * Settable key and value pair of strings. Key and value are independent, and neither setter checks
 * for null.
 */
package com.calsabex.vancouver.bean;

public class DiscountType {
	private String value;
	private String key;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
