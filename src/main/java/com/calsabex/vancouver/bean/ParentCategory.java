/*
 * Serializable and fully settable category record with cid, parentId, name, type, thumb and
 * itemshowcount. Every field is a string, including the count, which must be parsed before any
 * arithmetic.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class ParentCategory implements Serializable {
	/**
	 * Serialized copies are checked against this value, so altering it makes earlier stored copies
	 * unreadable.
	 */
	private static final long serialVersionUID = 3719445370681010982L;
	private String cid;
	private String parentId;
	private String name;
	private String type;
	private String thumb;
	private String itemshowcount;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getItemshowcount() {
		return itemshowcount;
	}

	public void setItemshowcount(String itemshowcount) {
		this.itemshowcount = itemshowcount;
	}
}
