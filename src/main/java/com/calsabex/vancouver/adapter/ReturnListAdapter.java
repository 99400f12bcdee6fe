/*
 * Fills a trip list from EventListItem objects using the travel row layout. getView recycles rows
 * through a Holder in the view tag. Each row shows the title, a gray "start-end" route, an
 * optional departure day, the poster and the update date, and the kind view is always hidden. The
 * departure text is rebuilt from a yyyy-MM-dd string, while the update date comes from epoch
 * seconds.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.EventListItem;
import com.calsabex.vancouver.widget.FontCategoryTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReturnListAdapter extends BaseAdapter {

	private Activity activity;

	private List<EventListItem> list;

	public ReturnListAdapter(Activity activity, List<EventListItem> list) {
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
					R.layout.travel_list_item, null);
			holder.name = (FontCategoryTextView) convertView
					.findViewById(R.id.travel_list_name);
			holder.kind = (FontCategoryTextView) convertView
					.findViewById(R.id.travel_list_kind);
			holder.address = (FontCategoryTextView) convertView
					.findViewById(R.id.travel_list_address);
			holder.time = (FontCategoryTextView) convertView
					.findViewById(R.id.travel_list_time);
			holder.person = (FontCategoryTextView) convertView
					.findViewById(R.id.travel_list_person);
			holder.addtime = (FontCategoryTextView) convertView
					.findViewById(R.id.travel_list_addtime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		EventListItem item = list.get(position);

		holder.name.setText(item.getTitle());

		holder.kind.setVisibility(View.GONE);

		// Both parts are joined as they are, so a null part shows as the text "null".
		holder.address.setText(item.getFlystart() + "-" + item.getFlyend());
		holder.address.setTextColor(activity.getResources().getColor(R.color.comment_gray));

		// Cleared first so a recycled row shows no departure text from its previous item when
		// starttime is empty or cannot be parsed.
		holder.time.setText("");
		if(!TextUtils.isEmpty(item.getStarttime())){
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// parse(String) reads only the leading yyyy-MM-dd part and ignores any trailing
				// time text. A value it cannot read is logged and leaves the view empty; otherwise
				// the day is reformatted as month and day with a fixed suffix.
				Date date = df.parse(item.getStarttime());
				DateFormat dateFormat = new SimpleDateFormat("MM月dd日");
				String time2 = dateFormat.format(date);
				holder.time.setText(time2 + "出发");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		holder.person.setText(item.getPoster());

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		// updatetime is seconds since the epoch and must be numeric, or parseLong throws. For
		// example "86400" becomes 86400000 ms, which is formatted in the default time zone.
		String time = sdf.format(new Date(Long.parseLong(item.getUpdatetime())*1000));
		holder.addtime.setText(time);

		return convertView;
	}

	private class Holder {
		FontCategoryTextView address;
		FontCategoryTextView name;
		FontCategoryTextView kind;
		FontCategoryTextView time;
		FontCategoryTextView person;
		FontCategoryTextView addtime;
	}
}
