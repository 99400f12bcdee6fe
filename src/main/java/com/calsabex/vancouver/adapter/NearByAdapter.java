/*
 * Shows nearby users as rows of avatar, name, distance and a short profile line, reusing recycled
 * rows through a tag-stored Holder. A null list counts as empty. Each bind parses the distance and
 * gender strings from the NearBy item, so both must be numeric.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.NearBy;
import com.calsabex.vancouver.image.UniversalImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class NearByAdapter extends BaseAdapter {

	private Activity activity;
	private List<NearBy> list;

	public NearByAdapter(Activity activity, List<NearBy> list) {
		super();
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
		Holder h;
		if(convertView==null){
			h=new Holder();
			convertView=activity.getLayoutInflater().inflate(R.layout.near_list_item,null);
			h.head=(ImageView) convertView.findViewById(R.id.near_list_head);
			h.name=(TextView) convertView.findViewById(R.id.near_list_name);
			h.distance=(TextView) convertView.findViewById(R.id.near_list_distance);
			h.content=(TextView) convertView.findViewById(R.id.near_list_content);
			convertView.setTag(h);
		}else{
			h=(Holder) convertView.getTag();
		}
		NearBy nearBy=list.get(position);
		UniversalImageLoader.loadNetPic(nearBy.getAvatar(),h.head,R.drawable.head_default);
		h.name.setText(nearBy.getUsername());
		// dis is read as meters. Below 1000 it is floored to whole meters, so "856.9" shows
		// "(856m)".
		if(Double.parseDouble(nearBy.getDis())<1000){
			h.distance.setText("("+(int)Math.floor(Double.parseDouble(nearBy.getDis()))+"m)");
		}else{
			// At 1000 or more it is converted to kilometers and rounded half-up to two places, so
			// "1234.5" becomes 1.2345 and shows "(1.23km)".
			double distance=Double.parseDouble(nearBy.getDis())/1000;
			BigDecimal bd=new BigDecimal(distance);
			bd=bd.setScale(2,BigDecimal.ROUND_HALF_UP);
			h.distance.setText("("+bd+"km)");
		}
		// Gender codes 0, 1 and 2 each replace the profile text with a fixed label. The age part
		// below is appended after that label.
		switch(Integer.parseInt(nearBy.getGender())){
		case 0:h.content.setText("保密  ");break;
		case 1:h.content.setText("男  ");break;
		case 2:h.content.setText("女  ");break;
		}
		// The bday value is appended with a fixed suffix only when it is non-empty.
		if(!TextUtils.isEmpty(nearBy.getBday())){
			h.content.append(nearBy.getBday()+"岁   ");
		}
		return convertView;
	}	
	
	private class Holder{
		ImageView head;
		TextView name;
		TextView distance;
		TextView content;
	}

}
