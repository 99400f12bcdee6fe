/*
 * Mutable bean of ten fields mixing Strings and ints, with setters grouped before getters and no
 * logic; it is not Serializable and relies on the implicit no-argument constructor.
 */
package com.calsabex.vancouver.bean;

public class MyCategory{
	private String logo;
	private String apptitle;
	private String title;
	private int addtime;
	/**
	 * checkstatus and paytype are plain ints with no range enforced; an object never given a value
	 * reports 0, which cannot be told apart from an explicit 0.
	 */
	private int checkstatus;
	private int paytype;
	private String categoryname;
	/**
	 * itemid and cid are ints here, matching CategoryFavor but not CategorySearchItem, where both
	 * are Strings.
	 */
	private int itemid;
	private String type;
	private int cid;
	
	
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setApptitle(String apptitle) {
		this.apptitle = apptitle;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setAddtime(int addtime) {
		this.addtime = addtime;
	}
	public void setCheckstatus(int checkstatus) {
		this.checkstatus = checkstatus;
	}
	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}
	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}
	public void setItemid(int itemid) {
		this.itemid = itemid;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public String getLogo() {
		return logo;
	}
	public String getApptitle() {
		return apptitle;
	}
	public String getTitle() {
		return title;
	}
	public int getAddtime() {
		return addtime;
	}
	public int getCheckstatus() {
		return checkstatus;
	}
	public int getPaytype() {
		return paytype;
	}
	public String getCategoryname() {
		return categoryname;
	}
	public int getItemid() {
		return itemid;
	}
	public String getType() {
		return type;
	}
	public int getCid() {
		return cid;
	}

}
