/*
 * Adapts a String array to list rows for a drop-down popup. Each row's layout must contain a
 * TextView with id tv. The row at pressPosition gets the pressed background and every other row
 * gets the normal one.
 */
package com.calsabex.vancouver.widget.popupbtn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsabex.vancouver.R;

/**
 * 下拉按钮弹出列表的文字适配器，选中项(pressPosition)使用 pressBg 背景
 */
public class PopupAdapter extends BaseAdapter {

	private Context context;
	private int resource;
	private String[] items;
	private int normalBg;
	private int pressBg;
	/**
	 * The value -1 matches no row, so at first no row is highlighted.
	 */
	private int pressPosition = -1;

	public PopupAdapter(Context context, int resource, String[] items, int normalBg, int pressBg) {
		this.context = context;
		this.resource = resource;
		this.items = items;
		this.normalBg = normalBg;
		this.pressBg = pressBg;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is no recycled view. Passing false keeps the
			// parent's layout params without adding the row to the parent yet.
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		tv.setText(items[position]);
		// The background is set on every bind in both cases. A recycled row would otherwise keep
		// the highlight of the position it showed before.
		convertView.setBackgroundResource(position == pressPosition ? pressBg : normalBg);
		return convertView;
	}

	public int getPressPosition() {
		return pressPosition;
	}

	/**
	 * This only stores the index. Rows show the new highlight only after getView runs again, for
	 * example after notifyDataSetChanged.
	 */
	public void setPressPosition(int pressPosition) {
		this.pressPosition = pressPosition;
	}
}
