/*
 * Serializable, read-only news body with title, fromsite and content.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class NewsInfo implements Serializable {
	/**
	 * Keep this value fixed so that earlier serialized copies still deserialize.
	 */
	private static final long serialVersionUID = 5418978421988972263L;
	private String title;
	private String fromsite;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getFromsite() {
		return fromsite;
	}

	public String getContent() {
		return content;
	}
}
