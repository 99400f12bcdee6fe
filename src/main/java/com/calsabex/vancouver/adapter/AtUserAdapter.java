/*
 * Backs a multi-select list of users to mention; each row shows a name and a checkbox. Check
 * states are kept in the chosen map, keyed by row position, not in the recycled views. getView
 * writes the row's position into the holder before restoring the checkbox from chosen, and the
 * checkbox listener depends on that order.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.AtUserList;

import java.util.ArrayList;

/**
 * @的好友列表 (可多选)
 */
public class AtUserAdapter extends BaseAdapter {

	private Activity activity;

	private ArrayList<AtUserList> list;

	/**
	 * Maps a row position to its checked flag. A position never written reads as false, so every
	 * row starts unchecked.
	 */
	private SparseBooleanArray chosen = new SparseBooleanArray();

	public AtUserAdapter(Activity activity, ArrayList<AtUserList> list) {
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
	public View getView(int position, View contentView, ViewGroup parent) {
		Holder h;
		if (contentView == null) {
			h = new Holder();
			contentView = activity.getLayoutInflater().inflate(R.layout.at_user_item, null);
			h.name = (TextView) contentView.findViewById(R.id.at_user_name);
			h.checkBox = (CheckBox) contentView.findViewById(R.id.at_user_check);
			// 由列表的点击事件切换选中状态
			h.checkBox.setClickable(false);
			h.checkBox.setFocusable(false);
			// 记下各行的选中状态，复用的行按它显示
			final Holder holder = h;
			h.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					chosen.put(holder.position, isChecked);
				}
			});
			contentView.setTag(h);
		} else {
			h = (Holder) contentView.getTag();
		}
		AtUserList user = list.get(position);
		h.name.setText(user.getUname());
		// This must come before setChecked. setChecked fires the listener whenever the state
		// changes, and the listener stores under holder.position. With the new position already
		// set, it writes back the value it just read. In the reverse order, a recycled row would
		// copy its new row's state into the entry of the row it showed before.
		h.position = position;
		h.checkBox.setChecked(chosen.get(position));
		return contentView;
	}

	private class Holder {
		TextView name;
		CheckBox checkBox;
		int position;
	}

}
