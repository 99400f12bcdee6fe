/*
 * Serializable bean of 24 String fields, each with a matching getter and setter and no logic; any
 * numeric values arrive and leave as text, so callers parse them before doing arithmetic.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class Fans implements Serializable {
    private static final String TAG = "Fans";

	
	/**
	 * The fixed serialVersionUID keeps earlier serialized instances readable; changing it breaks
	 * loading them.
	 */
	private static final long serialVersionUID = -3984003334306240597L;
	/**
	 * RowNumber starts with a capital letter, unlike every other field, yet its accessors follow
	 * the getRowNumber/setRowNumber pattern, so JavaBeans introspection sees a property named
	 * rowNumber.
	 */
	private String RowNumber;
	public String getRowNumber() {
		return RowNumber;
	}

	/**
	 * The assignment needs no this. because the parameter rowNumber differs from the field
	 * RowNumber by case, so it does not shadow the field.
	 */
	public void setRowNumber(String rowNumber) {
		RowNumber = rowNumber;
	}

	private String aattenstatus;
	private String aattentime;
	private String aid;
	private String auattentionnum;
	private String aufansnun;
	private String auid;
	/**
	 * auid_1 with auid_1_name, and auid_2 with auid_2_name, are stored as separate fields; setting
	 * an id leaves its name unchanged, so nothing keeps each pair matched.
	 */
	private String auid_1;
	private String auid_1_name;
	private String auid_2;
	private String auid_2_name;

	private String aulastattention1;
	private String aulastattention2;
	private String auuid;
	private String auusername;
	private String avatar;
	private String bday;
	/**
	 * format_aattentime is a separate field from aattentime; setting one does not update the
	 * other, so both must be set if both are read.
	 */
	private String format_aattentime;
	
	private String gender;
	private String nickname;
	private String posts;
	private String relation;
	/**
	 * uid and auid are distinct fields with no link in this class; each getter returns only what
	 * its own setter stored, or null.
	 */
	private String uid;
	private String  username;

	public String getAattenstatus() {
		return aattenstatus;
	}

	public void setAattenstatus(String aattenstatus) {
		this.aattenstatus = aattenstatus;
	}

	public String getAattentime() {
		return aattentime;
	}

	public void setAattentime(String aattentime) {
		this.aattentime = aattentime;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAuattentionnum() {
		return auattentionnum;
	}

	public void setAuattentionnum(String auattentionnum) {
		this.auattentionnum = auattentionnum;
	}

	public String getAufansnun() {
		return aufansnun;
	}

	public void setAufansnun(String aufansnun) {
		this.aufansnun = aufansnun;
	}

	public String getAuid() {
		return auid;
	}

	public void setAuid(String auid) {
		this.auid = auid;
	}

	public String getAuid_1() {
		return auid_1;
	}

	public void setAuid_1(String auid_1) {
		this.auid_1 = auid_1;
	}

	public String getAuid_1_name() {
		return auid_1_name;
	}

	public void setAuid_1_name(String auid_1_name) {
		this.auid_1_name = auid_1_name;
	}

	public String getAuid_2() {
		return auid_2;
	}

	public void setAuid_2(String auid_2) {
		this.auid_2 = auid_2;
	}

	public String getAuid_2_name() {
		return auid_2_name;
	}

	public void setAuid_2_name(String auid_2_name) {
		this.auid_2_name = auid_2_name;
	}

	public String getAulastattention1() {
		return aulastattention1;
	}

	public void setAulastattention1(String aulastattention1) {
		this.aulastattention1 = aulastattention1;
	}

	public String getAulastattention2() {
		return aulastattention2;
	}

	public void setAulastattention2(String aulastattention2) {
		this.aulastattention2 = aulastattention2;
	}

	public String getAuuid() {
		return auuid;
	}

	public void setAuuid(String auuid) {
		this.auuid = auuid;
	}

	public String getAuusername() {
		return auusername;
	}

	public void setAuusername(String auusername) {
		this.auusername = auusername;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBday() {
		return bday;
	}

	public void setBday(String bday) {
		this.bday = bday;
	}

	public String getFormat_aattentime() {
		return format_aattentime;
	}

	public void setFormat_aattentime(String format_aattentime) {
		this.format_aattentime = format_aattentime;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPosts() {
		return posts;
	}

	public void setPosts(String posts) {
		this.posts = posts;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
}
