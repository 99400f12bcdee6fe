/*
 * Lists visitor comments on a category entry. Each row shows the poster's name, the posting date
 * and the message, which is rendered from HTML. Row views are inflated once and their TextViews
 * are held in a Holder tag.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.YPMSGItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 分类信息网友留言列表
 */
public class CategoryCommentListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<YPMSGItem> list;

	public CategoryCommentListAdapter(Activity activity, ArrayList<YPMSGItem> list) {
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
			convertView = activity.getLayoutInflater().inflate(R.layout.yp_msg_item, null);
			h.name = (TextView) convertView.findViewById(R.id.yp_msg_item_name);
			h.time = (TextView) convertView.findViewById(R.id.yp_msg_item_time);
			h.content = (TextView) convertView.findViewById(R.id.yp_msg_item_content);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		YPMSGItem item = list.get(position);
		h.name.setText(item.getUname());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// addtime is a string of seconds since the epoch. It is parsed to a long and multiplied by
		// 1000 to get the milliseconds Date expects, then printed as yyyy-MM-dd in the device's
		// default time zone. A non-numeric value makes parseLong throw NumberFormatException.
		h.time.setText(sdf.format(new Date(Long.parseLong(item.getAddtime()) * 1000)));
		// Html.fromHtml turns tags in the message into styled text instead of showing them
		// literally.
		h.content.setText(Html.fromHtml(item.getMessage()));
		return convertView;
	}

	private class Holder {
		TextView name;
		TextView time;
		TextView content;
	}
}
