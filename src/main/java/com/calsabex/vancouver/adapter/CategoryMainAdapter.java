package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ParentCategory;

import java.util.ArrayList;

/**
 * 其余的一级分类 (NoScrollGridView)
 */
public class CategoryMainAdapter extends BaseAdapter {

	private ArrayList<ParentCategory> list;

	private Activity activity;

	public CategoryMainAdapter(ArrayList<ParentCategory> list, Activity activity) {
		this.list = list;
		this.activity = activity;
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
			convertView = activity.getLayoutInflater().inflate(R.layout.category_main_grid_item, null);
			h.name = (TextView) convertView.findViewById(R.id.category_main_grid_item_name);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		h.name.setText(list.get(position).getName());
		return convertView;
	}

	private class Holder {
		TextView name;
	}
}
