/*
 * Lists users who gave praise, showing avatar and name. It reuses the at_user_item layout and
 * hides that layout's checkbox. Rows are recycled through a tag-stored Holder, and a null list
 * counts as empty.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ApprList;
import com.calsabex.vancouver.image.UniversalImageLoader;

import java.util.List;

public class PraiseUserAdapter extends BaseAdapter{

	private Activity activity;
	
	private List<ApprList> list;

	public PraiseUserAdapter(Activity activity, List<ApprList> list) {
		super();
		this.activity = activity;
		this.list = list;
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
	public View getView(int position, View contentView, ViewGroup parent) {
		Holder h;
		if(contentView==null){
			h=new Holder();
			contentView=activity.getLayoutInflater().inflate(R.layout.at_user_item, null);
			h.head=(ImageView) contentView.findViewById(R.id.at_user_head);
			h.name=(TextView) contentView.findViewById(R.id.at_user_name);
			h.checkBox=(CheckBox) contentView.findViewById(R.id.at_user_check);
			contentView.setTag(h);
		}else{
			h=(Holder) contentView.getTag();
		}
		ApprList user=list.get(position);
		UniversalImageLoader.loadNetPic(user.getAvatar(),h.head,R.drawable.head_default);
		// The name is set only when the username is non-null. Otherwise the view keeps whatever
		// text it already had.
		if(user.getUsername()!=null){
			h.name.setText(user.getUsername());
		}
		// The checkbox in the shared layout is hidden on every bind, so this list offers no
		// selection.
		h.checkBox.setVisibility(View.GONE);
		return contentView;
	}

	private class Holder{
		ImageView head;
		TextView name;
		CheckBox checkBox;
	}
	
}
