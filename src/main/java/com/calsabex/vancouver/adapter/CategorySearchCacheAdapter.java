/*
 * Shows a list of strings, one per row, each in a single TextView; the row view and its TextView
 * are reused through the Holder tag.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsabex.vancouver.R;

import java.util.List;

/**
 * 搜索历史记录
 */
public class CategorySearchCacheAdapter extends BaseAdapter {
	private Activity activity;
	private List<String> list;

	public CategorySearchCacheAdapter(Activity activity, List<String> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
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
			convertView = activity.getLayoutInflater().inflate(R.layout.item_search_cache, null);
			h.name = (TextView) convertView.findViewById(R.id.item_search_cache_name);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		// The string is shown exactly as stored, and getItem returns that same String, so a click
		// handler can read the text back from the adapter.
		h.name.setText(list.get(position));
		return convertView;
	}

	private class Holder {
		TextView name;
	}
}
