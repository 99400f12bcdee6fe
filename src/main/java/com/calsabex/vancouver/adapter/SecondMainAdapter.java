/*
 * Fills a grid or list of parent categories, pairing each category's name with a drawable from a
 * fixed icon table. getView recycles rows through a ViewHolder in the view tag. It picks the icon
 * by row position, not by anything in the category, so icons follow list order.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ParentCategory;

import java.util.List;

public class SecondMainAdapter extends BaseAdapter{
	private List<ParentCategory> mList;
	private Activity activity;
    /**
     * Holds 25 drawables indexed by position. The category list must have no more than 25 entries,
     * and reordering it changes which icon each category gets.
     */
    private int[] icon={R.drawable.nv_icon,R.drawable.ns_icon,R.drawable.bb_icon,R.drawable.hz_icon,R.drawable.jmss_icon,
			R.drawable.dn_icon,R.drawable.sj_icon,R.drawable.dz_icon,R.drawable.syqc_icon,R.drawable.yq_icon,
			R.drawable.yx_icon,R.drawable.jh_icon,R.drawable.cwyp_icon,R.drawable.cwzr_icon,R.drawable.yd_icon,
			R.drawable.dy_icon,R.drawable.jj_icon,R.drawable.jydq_icon,R.drawable.my_icon,R.drawable.jk_icon,
			R.drawable.cr_icon,R.drawable.kb_icon,R.drawable.mp_icon,R.drawable.qt_icon,R.drawable.cp_icon};

	public SecondMainAdapter(List<ParentCategory> mList,Activity activity ){
		this.mList = mList;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than throwing when no list was given.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.second_item, null, false);
			// The row is inflated without a parent, which drops its root layout attributes, so
			// full-width and wrap-content params are set here by hand.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(param);
			holder.textView = (TextView) convertView.findViewById(R.id.second_item_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.second_item_icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Skips binding when the list is null, a case in which getCount already reports zero rows.
		if(mList!=null){
			ParentCategory parentCategory = mList.get(position);
			holder.imageView.setImageDrawable(activity.getResources().getDrawable(icon[position]));
			holder.textView.setText(parentCategory.getName());
		}
		return convertView;
	}

	 private class ViewHolder{
		ImageView imageView;
		TextView textView;
	}
}
