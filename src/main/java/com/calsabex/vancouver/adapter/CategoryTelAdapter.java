/*
 * Shows saved favourite entries in a list with title, category and the date they were added, plus
 * a phone icon. Tapping the icon opens a TelDialog for that entry when it has a phone number. Rows
 * are recycled through the Holder tag, so every bind rewrites all four views.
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
import com.calsabex.vancouver.bean.CategoryFavor;
import com.calsabex.vancouver.db.CategoryTelDBAction;
import com.calsabex.vancouver.widget.TelDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CategoryTelAdapter extends BaseAdapter {
	private ArrayList<CategoryFavor> list;
	private Activity activity;
	private CategoryTelDBAction dbAction;
	
	public CategoryTelAdapter(Activity activity, ArrayList<CategoryFavor> list) {
		this.activity = activity;
		this.list = list;
		
		dbAction = CategoryTelDBAction.getInstance(activity);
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
		Holder h = null;
		if (convertView == null) {
			h = new Holder();

			convertView = activity.getLayoutInflater().inflate(
					R.layout.category_tel_item, null);
			h.tel = (ImageView) convertView.findViewById(R.id.category_tel_tel);
			h.tittle = (TextView) convertView.findViewById(R.id.category_tel_tittle);
			h.kind = (TextView) convertView.findViewById(R.id.category_tel_kind);
			h.time = (TextView) convertView.findViewById(R.id.category_tel_time);

			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		final CategoryFavor categoryFavor=(CategoryFavor)getItem(position);
		h.tittle.setText(categoryFavor.getTitle());
		h.kind.setText(categoryFavor.getCategoryname());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		// Appending "" turns the add time into a string whatever its declared type, and the
		// seconds value is multiplied by 1000 to get the milliseconds Date expects.
		String date = sdf.format(new Date(Long.parseLong(categoryFavor.getAddtime()+"") * 1000));
		h.time.setText(date);
		// The listener is replaced on each bind so that a recycled row acts on the entry now at
		// this position, not the one it first showed.
		h.tel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With an empty or missing phone number the tap does nothing.
				if(!TextUtils.isEmpty(categoryFavor.getTel())){
					new TelDialog(activity, categoryFavor.getTel(), categoryFavor, categoryFavor.getItemid()+"", "");
				}
			}
		});
		return convertView;
	}

	private class Holder {
		ImageView tel;
		TextView tittle;
		TextView kind;
		TextView time;
	}

}
