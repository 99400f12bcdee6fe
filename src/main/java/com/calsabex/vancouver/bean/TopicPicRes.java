/*
 * Serializable, read-only record of result, url, error_msg, img and aid strings. Both draft
 * classes hold it in their aidsMap, so it must remain Serializable.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class TopicPicRes implements Serializable {
	private static final long serialVersionUID = 4192002726607770901L;
	private String result;
	private String url;
	private String error_msg;
	private String img;
	private String aid;

	public String getResult() {
		return result;
	}

	public String getUrl() {
		return url;
	}

	public String getError_msg() {
		return error_msg;
	}

	public String getImg() {
		return img;
	}

	public String getAid() {
		return aid;
	}
}
