/*
 * Mutable bean of 18 fields mixing Strings, ints and doubles, with all setters listed before all
 * getters and no logic or validation; it is not Serializable.
 */
package com.calsabex.vancouver.bean;

public class NearMerchant {

	private String tags;
	private String logo;
	/**
	 * areaname is stored alongside areaid but never looked up from it; the two can disagree if
	 * only one is set.
	 */
	private String areaname;
	/**
	 * updatetime, areaid, itemid, cid and posterid are ints, so an unset one reads 0 and no value
	 * above 2147483647 can be stored.
	 */
	private int updatetime;
	private String tel;
	private int areaid;
	/**
	 * lng, lat and dis are doubles that read 0.0 when never set, which is also a valid coordinate,
	 * so an unset position looks the same as one at 0,0.
	 */
	private double lng;
	private int itemid;
	/**
	 * postcode and tel stay Strings, so leading zeros and formatting survive; as an int, "0123"
	 * would become 123.
	 */
	private String postcode;
	private int cid;
	private String apptitle;
	private String title;
	private String address;
	private double dis;
	private String poster;
	private String categoryname;
	private int posterid;
	private double lat;
	public void setTags(String tags) {
		this.tags = tags;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public void setItemid(int itemid) {
		this.itemid = itemid;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public void setApptitle(String apptitle) {
		this.apptitle = apptitle;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setDis(double dis) {
		this.dis = dis;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}
	public void setPosterid(int posterid) {
		this.posterid = posterid;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public String getTags() {
		return tags;
	}
	public String getLogo() {
		return logo;
	}
	public String getAreaname() {
		return areaname;
	}
	public int getUpdatetime() {
		return updatetime;
	}
	public String getTel() {
		return tel;
	}
	public int getAreaid() {
		return areaid;
	}
	public double getLng() {
		return lng;
	}
	public int getItemid() {
		return itemid;
	}
	public String getPostcode() {
		return postcode;
	}
	public int getCid() {
		return cid;
	}
	public String getApptitle() {
		return apptitle;
	}
	public String getTitle() {
		return title;
	}
	public String getAddress() {
		return address;
	}
	public double getDis() {
		return dis;
	}
	public String getPoster() {
		return poster;
	}
	public String getCategoryname() {
		return categoryname;
	}
	public int getPosterid() {
		return posterid;
	}
	public double getLat() {
		return lat;
	}
	

}
