/*
 * Serializable value object carrying a listing's identifiers, titles, poster, age, height and
 * weight, location and timestamps, all as Strings, with one setter and getter per field and no
 * validation or conversion.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class DatingListItem implements Serializable {
    private static final String TAG = "DatingListItem";

	/**
	 * serialVersionUID pins the serialized form; adding fields stays compatible, but altering this
	 * number makes older serialized copies fail to load.
	 */
	private static final long serialVersionUID = -1343946146798360146L;
	private String itemid;
	private String apptitle;
	private String title;
	private String cid;
	private String categoryname;
	private String logo;
	private String poster;
	private String posterid;
	/**
	 * age, height and weight are Strings, so numeric comparison or sorting needs parsing by the
	 * caller; as text, "9" sorts after "10".
	 */
	private String age;
	private String height;
	private String  weight;
	private String  datingtype;
	/**
	 * lat, lng and dis are Strings here, unlike the doubles in NearMerchant; callers parse them,
	 * and a null or non-numeric value makes Double.parseDouble throw.
	 */
	private String lat;
	private String lng;
	private String dis;
	/**
	 * updatetime is a String here but an int in NearMerchant, so a value cannot be copied between
	 * the two beans without conversion.
	 */
	private String 	updatetime;
	private String 	types;
	private String 	declaration;
	
	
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
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setTypes(String types) {
		this.types = types;
	}
	public String getTypes() {
		return types;
	}
	public void setDatingtype(String datingtype) {
		this.datingtype = datingtype;
	}
	public String getDatingtype() {
		return datingtype;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getHeight() {
		return height;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getWeight() {
		return weight;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getAge() {
		return age;
	}
	
	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}
	public String getDeclaration() {
		return declaration;
	}

}
