/*
 * Holds two strings, ti and name, which are read through getters only.
 */
package com.calsabex.vancouver.bean;

public class HistoryTopic {
	private String ti;
	private String name;

	public String getTi() {
		return ti;
	}

	public String getName() {
		return name;
	}
}
