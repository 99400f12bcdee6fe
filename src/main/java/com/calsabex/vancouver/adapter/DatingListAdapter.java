/*
 * Binds dating profile rows: a rounded avatar, title, age badge, weight, height, dating type, last
 * update date and declaration text. The age badge background depends on the item's types field,
 * and the update time is converted from seconds to a dotted year.month.day string. Rows are
 * recycled through the Holder tag, and each bind rewrites every view.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.DatingListItem;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.widget.FontCategoryTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DatingListAdapter extends BaseAdapter {
	private List<DatingListItem> list;
	private Activity activity;

	public DatingListAdapter(Activity activity, List<DatingListItem> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, though getItem and getView still read from the list
		// directly.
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
					R.layout.dating_list_item, null);
			h.head = (ImageView) convertView.findViewById(R.id.dating_list_item_img);
			h.name = (FontCategoryTextView) convertView.findViewById(R.id.dating_list_item_name);
			h.age = (FontCategoryTextView) convertView.findViewById(R.id.dating_list_item_age);
			h.weight = (FontCategoryTextView) convertView.findViewById(R.id.dating_list_item_weight);
			h.tall = (FontCategoryTextView) convertView.findViewById(R.id.dating_list_item_tall);
			h.type = (FontCategoryTextView) convertView.findViewById(R.id.dating_list_item_type);
			h.time = (FontCategoryTextView) convertView.findViewById(R.id.dating_list_item_time);
			h.intro = (FontCategoryTextView) convertView.findViewById(R.id.dating_list_item_intro);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		DatingListItem item=list.get(position);
		
		UniversalImageLoader.loadNetRoundPic(item.getLogo(),h.head,R.drawable.pic_news_placeholder);
		h.name.setText(item.getTitle());
		// Only the exact value "boy" selects boy_bg; any other value, including a differently
		// cased one, gets girl_bg.
		if(item.getTypes().equals("boy")){
			h.age.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.boy_bg));
		}else{
			h.age.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.girl_bg));
		}
		h.age.setText(item.getAge());
		// Weight and height are shown as given with unit suffixes, so 60 and 170 read "60kg" and
		// "170cm".
		h.weight.setText(item.getWeight()+"kg");
		h.tall.setText(item.getHeight()+"cm");
		h.type.setText(item.getDatingtype());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		// The seconds string is parsed and multiplied by 1000 because Date expects milliseconds.
		String date = sdf.format(new Date(Long.parseLong(item.getUpdatetime()) * 1000));
		h.time.setText(date);
		h.intro.setText(item.getDeclaration());

		return convertView;
	}

	/**
	 * Views looked up once per inflated row and reused through the row tag.
	 */
	private class Holder {
		ImageView head;
		FontCategoryTextView name;
		FontCategoryTextView age;
		FontCategoryTextView weight;
		FontCategoryTextView tall;
		FontCategoryTextView type;
		FontCategoryTextView time;
		FontCategoryTextView intro;
	}
}
