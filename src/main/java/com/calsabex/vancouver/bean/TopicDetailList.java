/*
 * One page of a topic's posts. It holds the ArrayList of TopicDetail plus pageindex, pagecount and
 * topicreplies as ints, and result, isFavorites, title, url and weburl as strings. All fields are
 * read-only, and the ints default to 0.
 */
package com.calsabex.vancouver.bean;

import java.util.ArrayList;

public class TopicDetailList {
	private String result;
	private int pageindex;
	private String isFavorites;
	private int pagecount;
	private int topicreplies;
	private String title;
	private String url;
	private String weburl;
	private ArrayList<TopicDetail> list;

	public String getResult() {
		return result;
	}

	public int getPageindex() {
		return pageindex;
	}

	public String getIsFavorites() {
		return isFavorites;
	}

	public int getPagecount() {
		return pagecount;
	}

	public int getTopicreplies() {
		return topicreplies;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getWeburl() {
		return weburl;
	}

	public ArrayList<TopicDetail> getList() {
		return list;
	}
}
