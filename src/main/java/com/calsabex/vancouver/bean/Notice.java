/*
 * Serializable bean of a RowNumber and 14 other String fields, each with a paired getter and
 * setter and no checks; nisclose and nisview are text as well, so callers compare strings rather
 * than booleans.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class Notice implements Serializable {
    private static final String TAG = "Notice";

	
	private static final long serialVersionUID = -8210445389683329273L;
	/**
	 * As in Fans, the capitalized RowNumber field is exposed as the bean property rowNumber, and
	 * the setter assigns it without this. because the parameter name differs by case.
	 */
	private String RowNumber;
	public String getRowNumber() {
		return RowNumber;
	}

	public void setRowNumber(String rowNumber) {
		RowNumber = rowNumber;
	}

	/**
	 * format_ncreatetime and ncreatetime are independent fields; neither is computed from the
	 * other, so they can differ.
	 */
	private String format_ncreatetime;
	private String md;
	private String ncreatetime;
	
	/**
	 * nfromname with nfromuid, and ntoname with ntouid, are stored as separate fields; setting an
	 * id leaves its matching name unchanged.
	 */
	private String nfromname;
	private String nfromuid;
	private String nid;
	/**
	 * nisclose and nisview read null when unset, so calling equals on the getter's result throws
	 * NullPointerException, while "1".equals(getNisview()) returns false.
	 */
	private String nisclose;
	private String nisview;
	private String ntid;
	private String ntitle;
	private String ntoname;
	private String ntouid;
	private String ntype;
	private String fid;

	public String getFormat_ncreatetime() {
		return format_ncreatetime;
	}

	public void setFormat_ncreatetime(String format_ncreatetime) {
		this.format_ncreatetime = format_ncreatetime;
	}

	public String getMd() {
		return md;
	}

	public void setMd(String md) {
		this.md = md;
	}

	public String getNcreatetime() {
		return ncreatetime;
	}

	public void setNcreatetime(String ncreatetime) {
		this.ncreatetime = ncreatetime;
	}

	public String getNfromname() {
		return nfromname;
	}

	public void setNfromname(String nfromname) {
		this.nfromname = nfromname;
	}

	public String getNfromuid() {
		return nfromuid;
	}

	public void setNfromuid(String nfromuid) {
		this.nfromuid = nfromuid;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getNisclose() {
		return nisclose;
	}

	public void setNisclose(String nisclose) {
		this.nisclose = nisclose;
	}

	public String getNisview() {
		return nisview;
	}

	public void setNisview(String nisview) {
		this.nisview = nisview;
	}

	public String getNtid() {
		return ntid;
	}

	public void setNtid(String ntid) {
		this.ntid = ntid;
	}

	public String getNtitle() {
		return ntitle;
	}

	public void setNtitle(String ntitle) {
		this.ntitle = ntitle;
	}

	public String getNtoname() {
		return ntoname;
	}

	public void setNtoname(String ntoname) {
		this.ntoname = ntoname;
	}

	public String getNtouid() {
		return ntouid;
	}

	public void setNtouid(String ntouid) {
		this.ntouid = ntouid;
	}

	public String getNtype() {
		return ntype;
	}

	public void setNtype(String ntype) {
		this.ntype = ntype;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}
}
