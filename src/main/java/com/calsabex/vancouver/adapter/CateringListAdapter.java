/*
 * Fills restaurant list rows with a rounded logo, HTML title, star rating, category and tags,
 * review count and distance. Numeric fields arrive as strings and are parsed at bind time, so each
 * must hold a valid number. Rows are recycled through the Holder tag, and each branch sets
 * visibility explicitly so a reused row never keeps the previous item's state.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.CateringListItem;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.widget.FontCategoryTextView;

import java.text.DecimalFormat;
import java.util.List;

public class CateringListAdapter extends BaseAdapter {
	private List<CateringListItem> list;
	private Activity activity;

	public CateringListAdapter(Activity activity, List<CateringListItem> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		Holder h = null;
		if (convertView == null) {
			h = new Holder();

			convertView = activity.getLayoutInflater().inflate(
					R.layout.catering_list_item, null);
			h.logo = (ImageView) convertView.findViewById(R.id.catering_list_item_img);
			h.name = (FontCategoryTextView) convertView.findViewById(R.id.catering_list_item_name);
			h.ratingBar = (RatingBar) convertView.findViewById(R.id.catering_list_item_ratingbar);
			h.tag = (FontCategoryTextView) convertView.findViewById(R.id.catering_list_item_tag);
			h.comment = (FontCategoryTextView) convertView.findViewById(R.id.catering_list_item_comment);
			h.distance = (FontCategoryTextView) convertView.findViewById(R.id.catering_list_item_distance);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		CateringListItem item=list.get(position);
		
		UniversalImageLoader.loadNetRoundPic(item.getLogo(),h.logo,R.drawable.pic_news_placeholder);
		h.name.setText(Html.fromHtml(item.getTitle().toString()));
		h.ratingBar.setRating(Float.parseFloat(item.getIndexvalue()));
		// Commas in the tag list become spaces, so tags "spicy,noodles" show after the category as
		// "spicy noodles".
		h.tag.setText(item.getCategoryname()+" "+item.getTags().replaceAll(",", " "));
		if(Integer.parseInt(item.getComments()) > 0){
			h.comment.setVisibility(View.VISIBLE);
			h.comment.setText(item.getComments()+"人评价");
		}else{
			// INVISIBLE rather than GONE keeps the review count's space in the layout.
			h.comment.setVisibility(View.INVISIBLE);
		}
		if(!TextUtils.isEmpty(item.getDis())){
			// Distances of 20000 or more are hidden; below 1000 the value is floored and shown in
			// metres, so 850.9 becomes "850m".
			if(Double.parseDouble(item.getDis()) < 20000){
				h.distance.setVisibility(View.VISIBLE);
				if(Double.parseDouble(item.getDis()) < 1000){
					h.distance.setText((int)Math.floor(Double.parseDouble(item.getDis()))+"m");
				}else{
					// Larger values are divided by 1000 and given one decimal, so 1534.7 becomes
					// "1.5km".
					DecimalFormat df = new DecimalFormat("###.0");
					h.distance.setText(df.format(Double.parseDouble(item.getDis())/1000)+"km");
				}
			}else{
				h.distance.setVisibility(View.GONE);
			}
		}else{
			h.distance.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class Holder {
		ImageView logo;
		FontCategoryTextView name;
		RatingBar ratingBar;
		FontCategoryTextView tag;
		FontCategoryTextView comment;
		FontCategoryTextView distance;
	}
}
