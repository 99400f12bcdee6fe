/*
 * Serializable, read-only pair of weekname and time strings.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class WeekTime implements Serializable {
	/**
	 * Keep this value fixed so that stored copies stay readable.
	 */
	private static final long serialVersionUID = 1935961173513247884L;
	private String weekname;
	private String time;

	public String getWeekname() {
		return weekname;
	}

	public String getTime() {
		return time;
	}
}
