/*
 * Serializable bean for a detail record with url, sharelink, a list of NewsInfo entries, pubtime,
 * an int click value and several String fields, all reached through plain accessors.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsDetail implements Serializable {

	
	/**
	 * The fixed serialVersionUID keeps earlier serialized instances loadable; changing it makes
	 * them fail to deserialize.
	 */
	private static final long serialVersionUID = -8652453488445056476L;

	
	private String supportagainst;
	private String url;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	private String sharelink;
	/**
	 * Serialization also writes this list, so every NewsInfo element must itself be Serializable,
	 * or writeObject throws NotSerializableException.
	 */
	private ArrayList<NewsInfo> newinfo;
	private String pubtime;
	private int click;
	private String adpath;
	private String recom;
	private String result;
	private String hotnews;
	
	public String getSharelink() {
		return sharelink;
	}
	public void setSharelink(String sharelink) {
		this.sharelink = sharelink;
	}
	/**
	 * getNewinfo returns the stored list itself, not a copy, so changes a caller makes show up in
	 * this object; setNewinfo likewise keeps the caller's own list.
	 */
	public ArrayList<NewsInfo> getNewinfo() {
		return newinfo;
	}
	public void setNewinfo(ArrayList<NewsInfo> newinfo) {
		this.newinfo = newinfo;
	}
	public String getPubtime() {
		return pubtime;
	}
	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}
	public int getClick() {
		return click;
	}
	public void setClick(int click) {
		this.click = click;
	}
	public String getAdpath() {
		return adpath;
	}
	public void setAdpath(String adpath) {
		this.adpath = adpath;
	}
	public String getRecom() {
		return recom;
	}
	public void setRecom(String recom) {
		this.recom = recom;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getHotnews() {
		return hotnews;
	}
	public void setHotnews(String hotnews) {
		this.hotnews = hotnews;
	}
	public String getSupportagainst() {
		return supportagainst;
	}
	public void setSupportagainst(String supportagainst) {
		this.supportagainst = supportagainst;
	}
}
