/*
 * Read-only group of telephone, address and contact strings, with getters only.
 */
package com.calsabex.vancouver.bean;

public class ContactInfo {
	private String tel;
	private String address;
	private String contacts;

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public String getContacts() {
		return contacts;
	}
}
