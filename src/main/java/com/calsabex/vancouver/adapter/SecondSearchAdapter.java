/*
 * Suggestion list for a search. Each row shows an item title with the first occurrence of the
 * search key coloured red. The key is fixed at construction, so highlighting a different key needs
 * a new adapter.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.SecondSearchItem;

import java.util.List;

/**
 * 二手搜索联想列表,关键字标红
 */
public class SecondSearchAdapter extends BaseAdapter {
	private Activity activity;
	private List<SecondSearchItem> list;
	private String key;

	public SecondSearchAdapter(Activity activity, List<SecondSearchItem> list, String key) {
		this.activity = activity;
		this.list = list;
		this.key = key;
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
			convertView = activity.getLayoutInflater().inflate(R.layout.item_second_search, null);
			h.tvName = (TextView) convertView.findViewById(R.id.item_second_search_name);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		String title = list.get(position).getTitle();
		// A null title becomes empty so that SpannableStringBuilder and contains both receive a
		// string.
		if (title == null) {
			title = "";
		}
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
		// Only the first match is coloured, and matching is case-sensitive. For example, with
		// title "bike and bike" and key "bike", only indices 0 to 4 turn red. A null or empty key
		// skips highlighting entirely.
		if (!TextUtils.isEmpty(key) && title.contains(key)) {
			int start = title.indexOf(key);
			spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),
					start, start + key.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		h.tvName.setText(spannableStringBuilder);
		return convertView;
	}

	private class Holder {
		TextView tvName;
	}
}
