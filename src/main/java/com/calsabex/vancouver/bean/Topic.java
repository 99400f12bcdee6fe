/*
 * Serializable record of one forum topic, with a setter for every field except highlight. Counts
 * such as replies and views, and the postdatetime, are strings. The highlight field is the only
 * int and defaults to 0.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class Topic implements Serializable {
	/**
	 * Serialized Topic objects are matched against this value on reading, so it must stay the same
	 * for earlier copies to load.
	 */
	private static final long serialVersionUID = 5993983098766001341L;
	private String tid;
	private String fid;
	private String imageurl;
	/**
	 * The highlight field has a getter but no setter, so none of these methods changes it after
	 * the object is built.
	 */
	private int highlight;
	private String displayorder;
	private String digest;
	private String title;
	private String poster;
	/**
	 * The replies and views fields are text, so compare them numerically only after parsing.
	 */
	private String replies;
	private String views;
	private String postdatetime;
	/**
	 * The attachment field is a plain string, and this class does not interpret its format.
	 */
	private String attachment;
	private String posterid;
	private String fname;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public int getHighlight() {
		return highlight;
	}

	public String getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(String displayorder) {
		this.displayorder = displayorder;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getPostdatetime() {
		return postdatetime;
	}

	public void setPostdatetime(String postdatetime) {
		this.postdatetime = postdatetime;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getPosterid() {
		return posterid;
	}

	public void setPosterid(String posterid) {
		this.posterid = posterid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}
}
