/*
 * Fills a ride-share list from RideListItem objects with the ride row layout. getView recycles
 * rows through a Holder in the view tag. It then sets status, title, ride type, a "start-end"
 * route, a departure date, a contact with a poster fallback, and the update date. Each optional
 * field is cleared or given a fallback on every bind, so recycled rows carry no text from their
 * previous item.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.RideListItem;
import com.calsabex.vancouver.widget.FontCategoryTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RideListAdapter extends BaseAdapter {

	private Activity activity;

	private List<RideListItem> list;

	public RideListAdapter(Activity activity, List<RideListItem> list) {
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
					R.layout.ride_list_item, null);
			holder.name = (FontCategoryTextView) convertView
					.findViewById(R.id.ride_list_name);
			holder.type = (FontCategoryTextView) convertView
					.findViewById(R.id.ride_list_type);
			holder.kind = (FontCategoryTextView) convertView
					.findViewById(R.id.ride_list_kind);
			holder.address = (FontCategoryTextView) convertView
					.findViewById(R.id.ride_list_address);
			holder.time = (FontCategoryTextView) convertView
					.findViewById(R.id.ride_list_time);
			holder.person = (FontCategoryTextView) convertView
					.findViewById(R.id.ride_list_person);
			holder.addtime = (FontCategoryTextView) convertView
					.findViewById(R.id.ride_list_addtime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		RideListItem item = list.get(position);

		holder.type.setText(item.getRidestatus());

		holder.name.setText(item.getTitle());

		holder.kind.setText(item.getRidetypes());

		// The route is shown only when start is non-empty; for example, start "A" and end "B" give
		// "A-B".
		holder.address.setText("");
		if(!TextUtils.isEmpty(item.getStart())){
			holder.address.setText(item.getStart()+"-"+item.getEnd());
		}

		holder.time.setText("");
		// starttime is read as yyyy-MM-dd and shown as MM.dd with a fixed suffix, and because
		// parse(String) stops after the pattern, trailing time text is ignored. A parse failure is
		// logged and leaves the cleared text.
		if(!TextUtils.isEmpty(item.getStarttime())){
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = df.parse(item.getStarttime());
				DateFormat dateFormat = new SimpleDateFormat("MM.dd");
				String time = dateFormat.format(date);
				holder.time.setText(time + "出发");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// contacts is used when it is non-empty; otherwise the poster name is shown, even if it is
		// empty too.
		if(!TextUtils.isEmpty(item.getContacts())){
			holder.person.setText(item.getContacts());
		}else{
			holder.person.setText(item.getPoster());
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		// updatetime holds epoch seconds, and multiplying by 1000 gives the milliseconds Date
		// expects; for example "86400" becomes 86400000. A non-numeric value makes parseLong
		// throw.
		String time = sdf.format(new Date(Long.parseLong(item.getUpdatetime())*1000));
		holder.addtime.setText(time);

		return convertView;
	}

	private class Holder {
		FontCategoryTextView type;
		FontCategoryTextView name;
		FontCategoryTextView kind;
		FontCategoryTextView address;
		FontCategoryTextView time;
		FontCategoryTextView person;
		FontCategoryTextView addtime;
	}
}
