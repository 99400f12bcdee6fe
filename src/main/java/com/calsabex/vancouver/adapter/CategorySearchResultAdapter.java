/*
 * Binds search results into list rows, handling two kinds of item: a category entry shown in one
 * text view, or a catering listing shown with name, category and update date. In both cases the
 * first occurrence of the search key in the title is coloured red before display. The layout
 * resource passed in must contain the view ids that the items' branch looks up.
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
import com.calsabex.vancouver.bean.CateringListItem;
import com.calsabex.vancouver.util.TimeUtils;

import java.util.List;

/**
 * Every item in one adapter is expected to be the same class, because a recycled row's tag is cast
 * to the holder type chosen by the current item. Items of any other class skip both branches and
 * the incoming convertView is returned unchanged.
 */
public class CategorySearchResultAdapter<T> extends BaseAdapter {
	private List<T> list;
	private Context context;
	private int resId;
	private String key;

	public CategorySearchResultAdapter(Context context, List<T> list,
									   int resId, String key) {
		this.list = list;
		this.context = context;
		this.resId = resId;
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
		Object itemObj = getItem(position);
		if (itemObj instanceof CategorySearchItem) {
			ViewHolderGv holdergv = null;
			if (convertView == null) {
				holdergv = new ViewHolderGv();
				convertView = LayoutInflater.from(context).inflate(resId, null);
				holdergv.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holdergv);
			} else {
				holdergv = (ViewHolderGv) convertView.getTag();
			}
			String title=((CategorySearchItem) itemObj).getCategoryname();
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
					title);
			// Only the first match is highlighted: for title "Sushi Bar" and key "Bar", indexOf
			// gives 6 and the red span covers characters 6 up to 9.
			if(title.contains(key)){
				int start=title.indexOf(key);
				spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), start, start+key.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			holdergv.tv.setText(spannableStringBuilder);
		} else if (itemObj instanceof CateringListItem) {
			CateringListItem listitem=(CateringListItem)itemObj;
			ViewHolderLv holderlv = null;
			if (convertView == null) {
				holderlv = new ViewHolderLv();
				convertView = LayoutInflater.from(context).inflate(resId, null);
				holderlv.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holderlv.tvCategory = (TextView) convertView
						.findViewById(R.id.tv_category);
				holderlv.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holderlv);
			} else {
				holderlv = (ViewHolderLv) convertView.getTag();
			}
			String title=listitem.getTitle();
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
					title);
			// Same first-match highlighting as the category branch, applied to the listing title
			// shown in tvName.
			if(title.contains(key)){
				int start=title.indexOf(key);
				spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), start, start+key.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			holderlv.tvName.setText(spannableStringBuilder);
			holderlv.tvCategory.setText(listitem.getCategoryname());
			// The update time is stored in seconds, so it is scaled to milliseconds before being
			// formatted as a year-month-day date.
			holderlv.tvTime.setText(TimeUtils.getStringByFormat(
					listitem.getUpdatetime() * 1000L, "yyyy-MM-dd"));
		}
		return convertView;
	}

	private class ViewHolderGv {
		TextView tv;
	}

	private class ViewHolderLv {
		TextView tvName, tvCategory, tvTime;
	}
}
