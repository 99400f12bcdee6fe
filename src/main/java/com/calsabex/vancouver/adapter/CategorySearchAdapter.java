/*
 * Lists category search results, showing each item's sukey with the first occurrence of the search
 * key in red. When the item has results, the row also shows a category label and a count such as
 * "5条". Rows are recycled through a Holder kept in the tag.
 */
package com.calsabex.vancouver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.CategorySearchItem;

import java.util.List;

public class CategorySearchAdapter extends BaseAdapter {

	private Context context;
	private List<CategorySearchItem> list;
	private String key;

	public CategorySearchAdapter(Context context,
			List<CategorySearchItem> list, String key) {
		super();
		this.context = context;
		this.list = list;
		this.key = key;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			h = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_category_search_parent, null);

			h.tvCategory = (TextView) convertView.findViewById(R.id.tv_category);
			h.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			h.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		CategorySearchItem item = list.get(position);
		String itemkey = item.getSukey();
		// add style
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				itemkey);
		// 设置不同的内容使用不同的颜色显示
		if (itemkey.contains(key)) {
			// indexOf finds only the first match; for example, sukey "二手手机" with key "手机" gives
			// start 2 and a red span over characters 2 to 4. key must not be null.
			int start = itemkey.indexOf(key);
			spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),
					start, start + key.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		// Both branches set visibility and the name because a recycled row may carry the other
		// state. A count of 0 or less hides the label and the count.
		if (item.getCount() > 0) {
			h.tvCategory.setVisibility(View.VISIBLE);
			h.tvCount.setVisibility(View.VISIBLE);
			h.tvName.setText(spannableStringBuilder);
			h.tvCount.setText(item.getCount() + "条");
		} else {
			h.tvCategory.setVisibility(View.GONE);
			h.tvCount.setVisibility(View.GONE);
			h.tvName.setText(spannableStringBuilder);
		}

		return convertView;
	}

	private class Holder {
		TextView tvCategory;
		TextView tvName;
		TextView tvCount;
	}

}
