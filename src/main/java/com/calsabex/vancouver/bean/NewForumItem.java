package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class NewForumItem implements Serializable {

	private static final long serialVersionUID = 557412705832169474L;
	/**
	 * FAV_NO and FAV_YES are the values meant for isfav, but setIsfav accepts any int.
	 */
	public static final int FAV_NO = 0;
	public static final int FAV_YES = 1;
	private String fid;
	/**
	 * The spelling gruopName is used in the field, the constructor parameter and the accessors, so
	 * rename them all together.
	 */
	private String gruopName;
	private String fname;
	private String name;
	private int section;
	private int isfav;

    private String urlname;
	
	
	public String getUrlname() {
		return urlname;
	}

	public void setUrlname(String urlname) {
		this.urlname = urlname;
	}

	/**
	 * 默认选择的版块
	 * @return
	 */
	public NewForumItem getDefaultForum(){
		// Each call builds a new item and never reads this, so any instance can serve to reach it.
		// The item has section 1 and isfav FAV_YES.
		NewForumItem f = new NewForumItem("12", "谈天说地", "欢乐灌水", "灌水",1,FAV_YES);
		
		return f;
	}
	
	/**
	 * This constructor leaves section at 0 and isfav at 0, which equals FAV_NO.
	 */
	public NewForumItem() {
		
	}

	public NewForumItem(String fid, String gruopName, String fname,
			String name, int section,int isfav) {
		this.fid = fid;
		this.gruopName = gruopName;
		this.fname = fname;
		this.name = name;
		this.section = section;
		this.isfav = isfav;
	}

	/**
	 * @return the fid
	 */
	public String getFid() {
		return fid;
	}

	/**
	 * @param fid the fid to set
	 */
	public void setFid(String fid) {
		this.fid = fid;
	}

	/**
	 * @return the gruopName
	 */
	public String getGruopName() {
		return gruopName;
	}

	/**
	 * @param gruopName the gruopName to set
	 */
	public void setGruopName(String gruopName) {
		this.gruopName = gruopName;
	}

	/**
	 * @return the fname
	 */
	public String getFname() {
		return fname;
	}

	/**
	 * @param fname the fname to set
	 */
	public void setFname(String fname) {
		this.fname = fname;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the section
	 */
	public int getSection() {
		return section;
	}

	/**
	 * @param section the section to set
	 */
	public void setSection(int section) {
		this.section = section;
	}

	/**
	 * @return the isfav
	 */
	public int getIsfav() {
		return isfav;
	}

	/**
	 * @param isfav the isfav to set
	 */
	public void setIsfav(int isfav) {
		this.isfav = isfav;
	}
}
