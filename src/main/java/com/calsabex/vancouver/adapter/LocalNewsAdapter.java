/*
 * Same rows and binding as WorldNewsAdapter; the constructor only passes its arguments through.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;

import com.calsabex.vancouver.bean.NewsChild;

import java.util.ArrayList;

/**
 * 本地新闻列表, 同综合新闻列表
 */
public class LocalNewsAdapter extends WorldNewsAdapter {

	public LocalNewsAdapter(Activity activity, ArrayList<NewsChild> list) {
		super(activity, list);
	}
}
