/*
 * One page of news: a list of NewsChild rows with pageindex and pagecount. The int page fields
 * default to 0 when they are unset.
 */
package com.calsabex.vancouver.bean;

import java.util.ArrayList;

public class News {
	private ArrayList<NewsChild> list;
	private int pageindex;
	private int pagecount;

	public ArrayList<NewsChild> getList() {
		return list;
	}

	public int getPageindex() {
		return pageindex;
	}

	public int getPagecount() {
		return pagecount;
	}
}
