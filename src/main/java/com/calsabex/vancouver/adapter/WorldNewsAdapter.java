/*
 * Binds news rows that show an optional picture, a pinned marker, a title, a category and a
 * publish time. Every bind sets each view, including visibility and title colour, because rows are
 * recycled and would otherwise keep the previous item's state. LocalNewsAdapter uses this class
 * without changes.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.NewsChild;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;

import java.util.ArrayList;

/**
 * 综合新闻列表
 */
public class WorldNewsAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<NewsChild> list;

	public WorldNewsAdapter(Activity activity, ArrayList<NewsChild> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			h = new Holder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_worldnews, null);
			h.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			h.iv_top = (ImageView) convertView.findViewById(R.id.iv_top);
			h.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			h.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			h.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}

		NewsChild nc = list.get(position);
		// topweight is a numeric string, and any nonzero value shows the pinned marker, while "0"
		// or empty hides it. The isEmpty test short-circuits, so parseInt never sees an empty
		// string. A non-numeric value still throws NumberFormatException.
		if (!TextUtils.isEmpty(nc.getTopweight()) && Integer.parseInt(nc.getTopweight()) != 0) {
			h.iv_top.setVisibility(View.VISIBLE);
		} else {
			h.iv_top.setVisibility(View.GONE);
		}
		// GONE removes the picture from layout entirely when there is no photo URL, instead of
		// leaving an empty box.
		if (TextUtils.isEmpty(nc.getPhoto())) {
			h.iv_pic.setVisibility(View.GONE);
		} else {
			h.iv_pic.setVisibility(View.VISIBLE);
			UniversalImageLoader.loadNetPic(nc.getPhoto(), h.iv_pic, R.drawable.img_loading);
		}

		// The theme is read on every bind, so rows bound after a theme change pick up the new
		// title colour.
		if (ShareProUtils.isLightTheme(activity)) {
			h.tv_title.setTextColor(UItools.getColorById(R.color.black));
		} else {
			h.tv_title.setTextColor(UItools.getColorById(R.color.dark_theme_word));
		}

		h.tv_title.setText(nc.getName());
		h.tv_type.setText(nc.getCategoryname());
		h.tv_time.setText(nc.getPubtime());

		return convertView;
	}

	private class Holder {
		ImageView iv_pic;
		ImageView iv_top;
		TextView tv_title, tv_type, tv_time;
	}

}
