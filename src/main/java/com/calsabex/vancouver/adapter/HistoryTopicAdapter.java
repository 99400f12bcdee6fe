/*
 * Lists previously viewed topics in the shared swipe-list row layout, but shows only the title and
 * name. The picture, badge, count and time views are hidden on every bind.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.HistoryTopic;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryTopicAdapter extends BaseAdapter{

	
	private Activity activity;
	private ArrayList<HistoryTopic> list;
	private HashMap<String, String> nameMap;
	
	public HistoryTopicAdapter(Activity activity,ArrayList<HistoryTopic> list,HashMap<String, String> nameMap){
		this.activity=activity;
		this.list = list;
		this.nameMap = nameMap;
	}

	@Override
	public int getCount() {
		// The list must not be null, since size is called directly.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder h = null;
		if(null==view){
			h=new Holder();
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(R.layout.item_swipelist_row, null);
			h.delete = (ImageView) view.findViewById(R.id.ib_phone);
			h.iv_pic = (ImageView) view.findViewById(R.id.swipelist_pic);
			h.iv_top = (ImageView) view.findViewById(R.id.swipelist_top);
			h.tv_title = (TextView) view.findViewById(R.id.swipelist_title);
			h.tv_time =(TextView) view.findViewById(R.id.swipelist_time);
			h.tv_author =(TextView) view.findViewById(R.id.swipelist_author);
			h.tv_num =(TextView) view.findViewById(R.id.swipelist_num);
			view.setTag(h);
		}else {
			h = (Holder) view.getTag();
		}
		final HistoryTopic t = (HistoryTopic) getItem(position);
		// These views are hidden on every bind, not only on inflation, so a recycled row never
		// shows them.
		h.iv_pic.setVisibility(View.GONE);
		h.iv_top.setVisibility(View.GONE);
		h.tv_title.setText(t.getTi());
		h.tv_author.setText(t.getName());
		h.tv_num.setVisibility(View.GONE);
		h.tv_time.setVisibility(View.GONE);
		return view;
	}
	
	private class Holder{
		private ImageView delete;
		private ImageView iv_pic;
		private ImageView iv_top;
		private TextView tv_title;
		private TextView tv_time;
		private TextView tv_author;
		private TextView tv_num;
	}
}
