/*
 * Read-only message row with avatar, uname, score, message, imglist and addtime. The score and
 * imglist fields are single strings, so any number or list must be parsed from them.
 */
package com.calsabex.vancouver.bean;

public class YPMSGItem {
	private String avatar;
	private String uname;
	private String score;
	private String message;
	private String imglist;
	private String addtime;

	public String getAvatar() {
		return avatar;
	}

	public String getUname() {
		return uname;
	}

	public String getScore() {
		return score;
	}

	public String getMessage() {
		return message;
	}

	public String getImglist() {
		return imglist;
	}

	public String getAddtime() {
		return addtime;
	}
}
