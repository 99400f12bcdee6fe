/*
 * Mutable record of favorite-entry fields with paired getters and setters and no logic; unlike
 * most beans here it does not implement Serializable.
 */
package com.calsabex.vancouver.bean;

public class CategoryFavor{
    private static final String TAG = "CategoryFavor";

	/**
	 * id is a String while itemid, cid and favoriteid are ints, so callers convert between them;
	 * unset ints read 0 and unset Strings read null.
	 */
	private String id;
	
	private int itemid;
	private String type;
	private int addtime;
	private String tel;
	private String title;
	private int cid;
	private String categoryname;
	
	/**
	 * favoriteid is stored apart from id; setting one never changes the other, so nothing keeps
	 * them in step.
	 */
	private int favoriteid;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setItemid(int itemid) {
		this.itemid = itemid;
	}
	public int getItemid() {
		return itemid;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}
	public void setAddtime(int addtime) {
		this.addtime = addtime;
	}
	public int getAddtime() {
		return addtime;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getTel() {
		return tel;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public int getCid() {
		return cid;
	}
	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}
	public String getCategoryname() {
		return categoryname;
	}
	public void setFavoriteid(int favoriteid) {
		this.favoriteid = favoriteid;
	}
	public int getFavoriteid() {
		return favoriteid;
	}

}
