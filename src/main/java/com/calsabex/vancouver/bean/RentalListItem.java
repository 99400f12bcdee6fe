/*
 * Read-only record of one rental listing with types, title, areaaddress, address, tel, contacts,
 * poster and updatetime. None of the fields has a setter, and updatetime is a string here, unlike
 * the long used in CateringListItem.
 */
package com.calsabex.vancouver.bean;

public class RentalListItem {
	private String itemid;
	private String types;
	private String title;
	private String areaaddress;
	private String address;
	private String tel;
	private String contacts;
	private String poster;
	private String updatetime;

	public String getItemid() {
		return itemid;
	}

	public String getTypes() {
		return types;
	}

	public String getTitle() {
		return title;
	}

	public String getAreaaddress() {
		return areaaddress;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getContacts() {
		return contacts;
	}

	public String getPoster() {
		return poster;
	}

	public String getUpdatetime() {
		return updatetime;
	}
}
