/*
 * Binds DiscountListItem entries to flyer grid cells that show only a logo and an HTML-formatted
 * title. It uses the same item type as DiscountGridViewAdapter but a different cell layout, and it
 * has no end-time field. Views are held in a Holder tag and rebound on each call.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.DiscountListItem;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.widget.FontCategoryTextView;

import java.util.ArrayList;

/**
 * Flyer 列表 (GridView)
 */
public class FlyerGridViewAdapter extends BaseAdapter {
	private ArrayList<DiscountListItem> list;
	private Activity activity;

	public FlyerGridViewAdapter(ArrayList<DiscountListItem> list, Activity activity) {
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
			convertView = activity.getLayoutInflater().inflate(R.layout.flyer_grid_item, null);
			h.logo = (ImageView) convertView.findViewById(R.id.flyer_grid_item_img);
			h.title = (FontCategoryTextView) convertView.findViewById(R.id.flyer_grid_item_title);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		DiscountListItem item = list.get(position);
		// Every bind requests this item's logo again, with pic_news_placeholder as the placeholder
		// drawable.
		UniversalImageLoader.loadNetPic(item.getLogo(), h.logo, R.drawable.pic_news_placeholder);
		// Html.fromHtml is skipped when the title is null.
		if (item.getTitle() != null) {
			h.title.setText(Html.fromHtml(item.getTitle()));
		}
		return convertView;
	}

	private class Holder {
		ImageView logo;
		FontCategoryTextView title;
	}
}
