/*
 * One post inside a topic, with ids pid, id and tid as ints, poster data, message text and
 * apprlist of ApprList users. The pid field is the only one with a setter.
 */
package com.calsabex.vancouver.bean;

import java.util.List;

public class TopicDetail {
	private int pid;
	private int id;
	private int tid;
	private String posterid;
	private String use_m_message;
	private String fid;
	private String avatar;
	private String username;
	/**
	 * The list is returned as stored, so callers share it and may see null when it is unset.
	 */
	private List<ApprList> apprlist;
	private String postdatetime;
	private String message;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getId() {
		return id;
	}

	public int getTid() {
		return tid;
	}

	public String getPosterid() {
		return posterid;
	}

	public String getUse_m_message() {
		return use_m_message;
	}

	public String getFid() {
		return fid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUsername() {
		return username;
	}

	public List<ApprList> getApprlist() {
		return apprlist;
	}

	public String getPostdatetime() {
		return postdatetime;
	}

	public String getMessage() {
		return message;
	}
}
