/*
 * Shows picture news as rows of an image and a title from a list of NewsChild items, reusing rows
 * through a tag-stored Holder. The title color follows the light or dark theme setting on each
 * bind. The list must not be null.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.NewsChild;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;

import java.util.ArrayList;

public class PictureNewsAdapter extends BaseAdapter{

	private Activity activity;
	private ArrayList<NewsChild> list;

	public PictureNewsAdapter(Activity activity,ArrayList<NewsChild> list) {
		super();
		this.activity=activity;
		this.list=list;
	}

	
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder h;
		if(convertView==null){
			h = new Holder();
			convertView=activity.getLayoutInflater().inflate(R.layout.item_picnews, null);
			h.iv_pic=(ImageView) convertView.findViewById(R.id.iv_pic);
			h.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(h);
		}else{
			h=(Holder) convertView.getTag();
		}
		
		NewsChild nc=(NewsChild) getItem(position);
		
		// Every item loads its photo and shows the loading drawable until the image arrives. No
		// empty-photo case is handled here.
		UniversalImageLoader.loadNetPic(nc.getPhoto(),h.iv_pic,R.drawable.img_loading);
		
		// The theme is checked per row, so rows drawn after a theme change pick up the new color.
		if(ShareProUtils.isLightTheme(activity)){
			h.tv_title.setTextColor(UItools.getColorById(R.color.black));
		}else{
			h.tv_title.setTextColor(UItools.getColorById(R.color.dark_theme_word));
		}
		
		h.tv_title.setText(nc.getName());
		
		return convertView;
	}

	private class Holder{
		ImageView iv_pic;
		TextView tv_title;
	}
	
}
