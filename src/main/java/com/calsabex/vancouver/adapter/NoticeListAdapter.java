/*
 * Lists user notifications in rows that show sender, action, time, text and an unread badge,
 * reusing rows through a tag-stored Holder. Tapping the sender name opens that sender's profile. A
 * null list counts as empty. The ntype field must parse as an integer.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.activity.UserInfoActivity;
import com.calsabex.vancouver.bean.Notice;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter{

	private Activity activity;
	
	private List<Notice> list;
	
	public NoticeListAdapter(Activity activity,List<Notice> list){
		this.activity=activity;
		this.list=list;
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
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
			convertView=activity.getLayoutInflater().inflate(R.layout.notice_item, null);
			h.name=(TextView) convertView.findViewById(R.id.notice_list_name);
			h.tittle=(TextView) convertView.findViewById(R.id.notice_list_tittle);
			h.time=(TextView) convertView.findViewById(R.id.notice_list_time);
			h.content=(TextView) convertView.findViewById(R.id.notice_list_content);
			h.isnew=(TextView) convertView.findViewById(R.id.notice_list_new);
			convertView.setTag(h);
		}else{
			h=(Holder) convertView.getTag();
		}
		// final lets the click listener capture this row's notice. The listener is replaced on
		// every bind, so a recycled row always opens the current sender.
		final Notice notice=list.get(position);
		h.name.setText(notice.getNfromname());
		h.name.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(activity, UserInfoActivity.class);
				// UserInfoActivity receives the sender's uid under the "spaceid" key.
				intent.putExtra("spaceid",notice.getNfromuid());
				activity.startActivity(intent);
			}
			
		});
		// Types 3, 4 and 5 share one label. Codes other than 1–5 and 7 leave the action text as it
		// was.
		switch(Integer.parseInt(notice.getNtype())){
			case 1:h.tittle.setText("关注了我");break;
			case 2:h.tittle.setText("@了我");break;
			case 3:h.tittle.setText("回复了我");break;
			case 4:h.tittle.setText("回复了我");break;
			case 5:h.tittle.setText("回复了我");break;
			case 7:h.tittle.setText("赞了我");break;
		}
		h.time.setText(notice.getMd());
		h.content.setText(notice.getNtitle());
		// An nisview of 0 marks the notice unseen and shows the badge with a fixed "1". A null or
		// nonzero value hides the badge.
		if(notice.getNisview()!=null&&Integer.parseInt(notice.getNisview())==0){
			h.isnew.setVisibility(View.VISIBLE);
			h.isnew.setText("1");
		}else{
			h.isnew.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	private class Holder{
		
		TextView name;
		TextView tittle;
		TextView time;
		TextView content;
		TextView isnew;
	}

}
