/*
 * Serializable bean holding a listing's identifiers, titles, poster, location, three time strings,
 * tags, flystart and flyend, price and contacts, all as Strings set and read through paired
 * accessors with no logic.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class EventListItem implements Serializable{
    private static final String TAG = "EventListItem";

	
	/**
	 * The fixed serialVersionUID keeps earlier serialized copies loadable; changing it makes them
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 8457144611706675965L;
	private String itemid;
	private String apptitle;
	private String title;
	private String cid;
	private String categoryname;
	private String logo;
	private String poster;
	private String posterid;
	private String lat;
	private String lng;
	private String dis;
	
	/**
	 * starttime, endtime and exptime are unrelated Strings; no method checks their order, and
	 * comparing them as text only works if every value shares one fixed-width format.
	 */
	private String 	starttime;		
	private String 	endtime;		
	private String 	exptime;
	
	private String tags;
	private String updatetime;
	
	private String flystart;
	private String flyend;
	/**
	 * price is a String, so a value like "12.50" must be parsed before any arithmetic; an unset
	 * price stays null.
	 */
	private String price;
	
	/**
	 * These accessors appear before the contacts field they use, which Java allows because a
	 * field's position in the class body does not affect method access.
	 */
	public String getContacts() {
		return contacts;
	}
	public void setContacts(String contacts) {
		this.contacts = contacts;
	}
	/**
	 * contacts starts as null like the other fields and is serialized with them, since it is
	 * neither static nor transient.
	 */
	private String contacts;
	public String getPrice() {
		return price;
	}

	public String getFlystart() {
		return flystart;
	}

	public void setFlystart(String flystart) {
		this.flystart = flystart;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getFlyend() {
		return flyend;
	}

	public void setFlyend(String flyend) {
		this.flyend = flyend;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}
	public String getItemid() {
		return itemid;
	}
	public void setApptitle(String apptitle) {
		this.apptitle = apptitle;
	}
	public String getApptitle() {
		return apptitle;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCid() {
		return cid;
	}
	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}
	public String getCategoryname() {
		return categoryname;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getLogo() {
		return logo;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public String getPoster() {
		return poster;
	}
	public void setPosterid(String posterid) {
		this.posterid = posterid;
	}
	public String getPosterid() {
		return posterid;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLat() {
		return lat;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getLng() {
		return lng;
	}
	public void setDis(String dis) {
		this.dis = dis;
	}
	public String getDis() {
		return dis;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setExptime(String exptime) {
		this.exptime = exptime;
	}
	public String getExptime() {
		return exptime;
	}
	
}
