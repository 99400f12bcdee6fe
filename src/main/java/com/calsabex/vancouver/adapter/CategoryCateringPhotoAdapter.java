/*
 * Supplies a merchant's photo list to an AdapterView, one image per item. Each cell is inflated
 * once and its ImageView is kept in a Holder tag. On every bind, the item's image URL, that
 * ImageView and a placeholder drawable are passed to UniversalImageLoader.loadNetPic.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.CateringPicList;
import com.calsabex.vancouver.image.UniversalImageLoader;

import java.util.List;

/**
 * 商家相册图片
 */
public class CategoryCateringPhotoAdapter extends BaseAdapter {
	private Activity activity;
	private List<CateringPicList> list;

	public CategoryCateringPhotoAdapter(Activity activity, List<CateringPicList> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty view; getItem makes no such check.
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
			convertView = activity.getLayoutInflater().inflate(R.layout.category_catering_photo_item, null);
			h.img = (ImageView) convertView.findViewById(R.id.category_catering_photo_item_img);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		// This runs on every bind, new or recycled, so a reused cell is pointed at the current
		// item's URL.
		UniversalImageLoader.loadNetPic(list.get(position).getImageurl(), h.img, R.drawable.pic_news_placeholder);
		return convertView;
	}

	private class Holder {
		ImageView img;
	}
}
