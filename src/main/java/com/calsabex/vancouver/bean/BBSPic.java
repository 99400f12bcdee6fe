/*
 * Read-only record of a picture entry holding photo, title, tid and urlname, with no setters to
 * change them.
 */
package com.calsabex.vancouver.bean;

public class BBSPic {
	private String photo;
	private String title;
	private String tid;
	private String urlname;

	public String getPhoto() {
		return photo;
	}

	public String getTitle() {
		return title;
	}

	public String getTid() {
		return tid;
	}

	public String getUrlname() {
		return urlname;
	}
}
