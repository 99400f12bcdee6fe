/*
 * Lists help posts with a title, a person name and the update date. Rows are recycled through a
 * view holder.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.EventListItem;
import com.calsabex.vancouver.widget.FontCategoryTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HelpListAdapter extends BaseAdapter{
	private Activity activity;
	private List<EventListItem> list;
	
	public HelpListAdapter(Activity activity,List<EventListItem> list){
		this.activity=activity;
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
	public View getView(int position, View view, ViewGroup parent) {
		Holder h = null;
        if (null == view) {
            h = new Holder();
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.help_list_item, null);
            h.name = (FontCategoryTextView) view.findViewById(R.id.help_list_tittle);
            h.person = (FontCategoryTextView) view.findViewById(R.id.help_list_name);
            h.addtime = (FontCategoryTextView) view.findViewById(R.id.help_list_time);
            view.setTag(h);
        } else {
            h = (Holder) view.getTag();
        }
        EventListItem item = list.get(position);
        h.name.setText(item.getTitle());
        // Shows the contact name when one is given, and falls back to the poster otherwise.
        if(TextUtils.isEmpty(item.getContacts())){
        	h.person.setText(item.getPoster());
        }else {
        	h.person.setText(item.getContacts());
        }
        // updatetime is in seconds and is multiplied by 1000 for Date. An empty or non-numeric
        // value makes parseLong throw.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String date = sdf.format(new Date(Long.parseLong(item.getUpdatetime())*1000));
		h.addtime.setText(date);
        
        return view;
	}
	
	private class Holder{
        private FontCategoryTextView name;
        private FontCategoryTextView person;
        private FontCategoryTextView addtime;
	}

}
