/*
 * Lists private-message conversations with avatar, sender, time, last message and an unread count,
 * reusing rows through a tag-stored Holder. A null list counts as empty.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.PMList;
import com.calsabex.vancouver.image.UniversalImageLoader;

import java.util.List;

public class PMListAdapter extends BaseAdapter {

	private Activity activity;
	private List<PMList> list;

	public PMListAdapter(Activity activity, List<PMList> list) {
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
			convertView=activity.getLayoutInflater().inflate(R.layout.pm_list_item,null);
			h.head=(ImageView) convertView.findViewById(R.id.pm_list_head);
			h.name=(TextView) convertView.findViewById(R.id.pm_list_name);
			h.time=(TextView) convertView.findViewById(R.id.pm_list_time);
			h.content=(TextView) convertView.findViewById(R.id.pm_list_content);
			h.isnew=(TextView) convertView.findViewById(R.id.pm_list_new);
			convertView.setTag(h);
		}else{
			h=(Holder) convertView.getTag();
		}
		PMList pmList=list.get(position);
		UniversalImageLoader.loadNetPic(pmList.getAvafrom(),h.head,R.drawable.head_default);
		h.name.setText(pmList.getMsgfrom());
		h.time.setText(pmList.getPostdatetime());
		h.content.setText(pmList.getMessage());
		// The badge shows the unread count itself, such as "3", only when pmunreadnum parses to a
		// value above zero. A null or zero count hides the badge, and the value must be a decimal
		// integer string.
		if(pmList.getPmunreadnum()!=null&&Integer.parseInt(pmList.getPmunreadnum())>0){
			h.isnew.setVisibility(View.VISIBLE);
			h.isnew.setText(pmList.getPmunreadnum());
		}else{
			h.isnew.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private class Holder{
		ImageView head;
		TextView name;
		TextView time;
		TextView content;
		TextView isnew;
	}

}
