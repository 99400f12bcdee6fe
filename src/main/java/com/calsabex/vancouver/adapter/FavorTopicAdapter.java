/*
 * Lists favourite forum topics in the swipe-list row layout. Each row shows an optional picture,
 * at most one badge, the title, the poster, the reply and view counts, and the post time. Rows are
 * recycled through a view holder, so every bind sets each optional view's visibility again.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.Topic;
import com.calsabex.vancouver.image.UniversalImageLoader;

import java.util.ArrayList;

public class FavorTopicAdapter extends BaseAdapter{
	
	private Activity activity;
	private ArrayList<Topic> list;
	
	public FavorTopicAdapter(Activity activity,ArrayList<Topic> list){
		this.activity=activity;
		this.list = list;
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
		final Topic t = (Topic) getItem(position);
		// An empty image URL hides the picture; otherwise it is shown and loaded with a loading
		// placeholder.
		if(TextUtils.isEmpty(t.getImageurl())){
			h.iv_pic.setVisibility(View.GONE);
		}else {
			h.iv_pic.setVisibility(View.VISIBLE);
			UniversalImageLoader.loadNetPic(t.getImageurl(),h.iv_pic,R.drawable.img_loading);
		}
		// Only the first matching badge is shown, in this order: highlight, then a positive
		// display order (top), then a positive digest (major). For example, highlight 0,
		// displayorder "2" and digest "1" show the top icon. Null strings count as no badge, and
		// non-numeric ones make parseInt throw.
		if(t.getHighlight()>0){
			h.iv_top.setVisibility(View.VISIBLE);
			h.iv_top.setImageResource(R.drawable.ic_recommend);
		}else if(t.getDisplayorder()!=null&&Integer.parseInt(t.getDisplayorder())>0){
			h.iv_top.setVisibility(View.VISIBLE);
			h.iv_top.setImageResource(R.drawable.ic_top);
		}else if(t.getDigest()!=null&&Integer.parseInt(t.getDigest())>0){
			h.iv_top.setVisibility(View.VISIBLE);
			h.iv_top.setImageResource(R.drawable.ic_major);
		}else {
			h.iv_top.setVisibility(View.GONE);
		}
		h.tv_title.setText(t.getTitle());
		h.tv_author.setText(t.getPoster());
		// Shows replies over views; for example 3 replies and 120 views read "3/120".
		h.tv_num.setText(t.getReplies()+"/"+t.getViews());
		h.tv_time.setText(t.getPostdatetime());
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
