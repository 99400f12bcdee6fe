/*
 * Fills a list of event rows, each with a rounded logo, an HTML-formatted title, a time line and
 * an optional price row. Rows are recycled through a view holder stored in the view tag.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.EventListItem;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.widget.FontCategoryTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventListAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<EventListItem> list;
	
	public EventListAdapter(Activity activity,List<EventListItem> list){
		this.activity=activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does not guard against a null list.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder h = null;
		if(null==view){
			h=new Holder();
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(R.layout.event_list_item, null);
			h.logo = (ImageView) view.findViewById(R.id.event_list_item_img);
			h.name = (FontCategoryTextView) view.findViewById(R.id.event_list_item_name);
			h.content = (FontCategoryTextView) view.findViewById(R.id.event_list_item_content);
			h.price = (FontCategoryTextView) view.findViewById(R.id.event_list_item_tel);
			h.priceRow = (TableRow) view.findViewById(R.id.event_list_item_price);
			view.setTag(h);
		}else {
			h = (Holder) view.getTag();
		}
		EventListItem item=list.get(position);
		UniversalImageLoader.loadNetRoundPic(item.getLogo(), h.logo, R.drawable.pic_news_placeholder);
		h.name.setText(Html.fromHtml(item.getTitle()));
		// When no expiry text is given, start and end times in yyyy-MM-dd are reformatted to MM.dd
		// and joined with a hyphen.
		if(TextUtils.isEmpty(item.getExptime())){
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date start;
			try {
				start = df.parse(item.getStarttime());
				Date end=df.parse(item.getEndtime());
				df = new SimpleDateFormat("MM.dd");
				String startString=df.format(start);
				String endString=df.format(end);
				h.content.setText(startString+"-"+endString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else {
			h.content.setText(item.getExptime());
		}
		// An empty price hides the whole price row, and the value "0" shows the free label instead
		// of a number.
		if(TextUtils.isEmpty(item.getPrice())){
			h.priceRow.setVisibility(View.GONE);
		}else{
			h.priceRow.setVisibility(View.VISIBLE);
			if(item.getPrice().equals("0")){
				h.price.setText("免费");
			}else {
				h.price.setText(item.getPrice());
			}
		}
		return view;
	}
	
	private class Holder{
		private ImageView logo;
		private FontCategoryTextView name;
		private FontCategoryTextView content;
		private FontCategoryTextView price;
		private TableRow priceRow;
	}

}
