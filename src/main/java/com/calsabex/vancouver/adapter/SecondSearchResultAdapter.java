/*
 * Lists search results with a rounded picture, an HTML-formatted title and a price. Each row's
 * views come from a Holder tag. The picture and price branches set their view in every case, so a
 * recycled row is always redrawn for the current item.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.SecondSearchItem;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.widget.FontCategoryTextView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 二手搜索结果列表
 */
public class SecondSearchResultAdapter extends BaseAdapter {
	private List<SecondSearchItem> list;
	private Activity activity;

	public SecondSearchResultAdapter(List<SecondSearchItem> list, Activity activity) {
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
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = activity.getLayoutInflater().inflate(R.layout.second_list_item, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.second_list_item_img);
			holder.name = (FontCategoryTextView) convertView.findViewById(R.id.second_list_item_name);
			holder.price = (FontCategoryTextView) convertView.findViewById(R.id.second_list_item_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SecondSearchItem item = list.get(position);
		// An empty picture URL sets the placeholder directly instead of starting a load, so the
		// row does not keep the previous item's picture.
		if (!TextUtils.isEmpty(item.getPic())) {
			UniversalImageLoader.loadNetRoundPic(item.getPic(), holder.logo, R.drawable.pic_news_placeholder);
		} else {
			holder.logo.setImageResource(R.drawable.pic_news_placeholder);
		}
		if (item.getTitle() != null) {
			holder.name.setText(Html.fromHtml(item.getTitle()));
		}
		// Price is a numeric string: zero shows 面议, and any other value is shown after "$" with
		// one decimal place. For example, "0.00" gives 面议, "1500" gives "$1500.0" and "12.36"
		// gives "$12.4". An empty price clears the text, and a non-numeric one makes parseDouble
		// throw NumberFormatException.
		if (!TextUtils.isEmpty(item.getPrice())) {
			// The pattern has no grouping separator, so large prices are printed without commas.
			DecimalFormat df = new DecimalFormat("###0.0");
			if (Double.parseDouble(item.getPrice()) == 0.0) {
				holder.price.setText("面议");
			} else {
				holder.price.setText("$" + df.format(Double.parseDouble(item.getPrice())));
			}
		} else {
			holder.price.setText("");
		}
		return convertView;
	}

	private class Holder {
		ImageView logo;
		FontCategoryTextView name;
		FontCategoryTextView price;
	}
}
