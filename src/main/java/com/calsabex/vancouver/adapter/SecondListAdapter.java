/*
 * Fills a second-hand goods list from SecondList entries. getView recycles rows through a Holder
 * kept in the view tag and loads the round picture from the network, or falls back to the
 * placeholder. It renders the title as HTML, maps the numeric trade type to a label, and formats
 * the price and the add date. Each view is set on every bind, so recycled rows show nothing from
 * their previous item.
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
import com.calsabex.vancouver.bean.SecondList;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.widget.FontCategoryTextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SecondListAdapter extends BaseAdapter {

	private Activity activity;

	private List<SecondList> list;

	public SecondListAdapter(Activity activity, List<SecondList> list) {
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
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.second_list_item, null);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.second_list_item_img);
			holder.name = (FontCategoryTextView) convertView
					.findViewById(R.id.second_list_item_name);
			holder.tag = (FontCategoryTextView) convertView
					.findViewById(R.id.second_list_item_content);
			holder.support = (FontCategoryTextView) convertView
					.findViewById(R.id.second_list_item_kind);
			holder.price = (FontCategoryTextView) convertView
					.findViewById(R.id.second_list_item_price);
			holder.time = (FontCategoryTextView) convertView
					.findViewById(R.id.second_list_item_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SecondList item = list.get(position);

		// The placeholder is set explicitly when there is no picture, so a recycled row does not
		// keep the previous item's image.
		if(!TextUtils.isEmpty(item.getPic())){
			UniversalImageLoader.loadNetRoundPic(item.getPic(),holder.logo,R.drawable.pic_news_placeholder);
		}else{
			holder.logo.setImageResource(R.drawable.pic_news_placeholder);
		}
		// fromHtml interprets tags and entities in the title, so markup such as <b> or &amp; is
		// rendered instead of shown as text.
		holder.name.setText(Html.fromHtml(item.getTitle()
				.toString()));

		holder.tag.setText(item.getTag());
        DecimalFormat df = new DecimalFormat("###0.0");
		int type = 0;
		type = item.getType();
		// Types 0 to 3 each have their own label, and any other value clears the view.
		if(type==0){
			holder.support.setText("出售");
		}else if(type==1){
			holder.support.setText("求购");
		}else if(type==2){
			holder.support.setText("赠送");
		}else if(type==3){
			holder.support.setText("交换");
		}else{
			holder.support.setText("");
		}

		// price must be a numeric string, or parseDouble throws. Zero shows a fixed no-price
		// label. Any other value is shown with one decimal and no grouping, so "12" becomes
		// "$12.0" and "1234.56" becomes "$1234.6".
		if(Double.parseDouble(item.getPrice())==0.0){
			holder.price.setText("面议");
		}else{
			holder.price.setText("$" + df.format(Double.parseDouble(item.getPrice())));
		}
		DateFormat dateFormat = new SimpleDateFormat("MM.dd");
		if(!TextUtils.isEmpty(item.getAddTime())){
			// addTime is epoch seconds and is turned into milliseconds. Only month and day are
			// shown, in the default time zone, and an empty value clears the view.
			Date date = new Date(Long.parseLong(item.getAddTime())*1000);
			String time = dateFormat.format(date);
			holder.time.setText(time);
		}else{
			holder.time.setText("");
		}

		return convertView;
	}

	private class Holder {
		ImageView logo;
		FontCategoryTextView name;
		FontCategoryTextView tag;
		FontCategoryTextView support;
		FontCategoryTextView price;
		FontCategoryTextView time;
	}
}
