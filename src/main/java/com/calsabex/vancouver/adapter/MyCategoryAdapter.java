/*
 * Lists category entries with a logo, an HTML-formatted title, a category name and a date. Each
 * row's views are held in a Holder tag, and all of them are rebound for the current item on every
 * call.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.MyCategory;
import com.calsabex.vancouver.image.UniversalImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 我发布的/我评论的分类信息列表
 */
public class MyCategoryAdapter extends BaseAdapter {

	private Activity activity;
	private List<MyCategory> list;

	public MyCategoryAdapter(Activity activity, List<MyCategory> list) {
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
	public View getView(int position, View view, ViewGroup parent) {
		Holder h;
		if (view == null) {
			h = new Holder();
			view = activity.getLayoutInflater().inflate(R.layout.my_category_item, null);
			h.logo = (ImageView) view.findViewById(R.id.my_category_item_logo);
			h.title = (TextView) view.findViewById(R.id.my_category_item_title);
			h.kind = (TextView) view.findViewById(R.id.my_category_item_kind);
			h.time = (TextView) view.findViewById(R.id.my_category_item_time);
			view.setTag(h);
		} else {
			h = (Holder) view.getTag();
		}
		MyCategory item = list.get(position);
		// The logo is requested on every bind, with pic_news_placeholder shown as the placeholder.
		UniversalImageLoader.loadNetPic(item.getLogo(), h.logo, R.drawable.pic_news_placeholder);
		if (item.getTitle() != null) {
			h.title.setText(Html.fromHtml(item.getTitle()));
		}
		h.kind.setText(item.getCategoryname());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		// Multiplying by 1000L forces long arithmetic while converting seconds to the milliseconds
		// Date needs. For example, 2,000,000,000 seconds × 1000 is 2,000,000,000,000, far above
		// the int limit of 2,147,483,647. The result is printed as yyyy.MM.dd in the device time
		// zone.
		h.time.setText(sdf.format(new Date(item.getAddtime() * 1000L)));
		return view;
	}

	private class Holder {
		ImageView logo;
		TextView title;
		TextView kind;
		TextView time;
	}

}
