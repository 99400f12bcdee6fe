/*
 * Serializable bean of five Strings, mccount, mclasttime, format_mclasttime, mctype and mcuid,
 * exposed through plain accessors with no logic.
 */
package com.calsabex.vancouver.bean;

import java.io.Serializable;

public class MsgCount implements Serializable {
    private static final String TAG = "MsgCount";

	
	/**
	 * The fixed serialVersionUID keeps earlier serialized instances loadable across builds.
	 */
	private static final long serialVersionUID = 8966283260587471817L;
	private String mccount;
	private String mclasttime;
	
	/**
	 * format_mclasttime is not derived from mclasttime; each is set on its own, so the two may
	 * disagree.
	 */
	private String format_mclasttime;
	private String mctype;
	private String mcuid;
	public String getFormat_mclasttime() {
		return format_mclasttime;
	}
	public void setFormat_mclasttime(String format_mclasttime) {
		this.format_mclasttime = format_mclasttime;
	}
	public String getMccount() {
		return mccount;
	}
	public void setMccount(String mccount) {
		this.mccount = mccount;
	}
	public String getMclasttime() {
		return mclasttime;
	}
	public void setMclasttime(String mclasttime) {
		this.mclasttime = mclasttime;
	}
	public String getMctype() {
		return mctype;
	}
	public void setMctype(String mctype) {
		this.mctype = mctype;
	}
	public String getMcuid() {
		return mcuid;
	}
	public void setMcuid(String mcuid) {
		this.mcuid = mcuid;
	}
	
	
}
