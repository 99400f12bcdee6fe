/*
 * A generic list adapter for drop-down popups. It works like PopupAdapter but holds a List of
 * objects and picks each row's label by the object's runtime type. The row layout must contain a
 * TextView with id tv. The row at pressPosition gets the pressed background.
 */
package com.calsabex.vancouver.widget.popupbtn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.CategoryArea;
import com.calsabex.vancouver.bean.CategoryBusiArea;
import com.calsabex.vancouver.bean.DiscountType;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.bean.SecondCity;

import java.util.List;

/**
 * 下拉按钮弹出列表的对象适配器（地区、商圈、类别、城市等），选中项(pressPosition)使用 pressBg 背景
 */
public class PopupBaseAdapter<T> extends BaseAdapter {

	private Context context;
	private int resource;
	private List<T> items;
	private int normalBg;
	private int pressBg;
	/**
	 * The value -1 means no row is highlighted until setPressPosition is called.
	 */
	private int pressPosition = -1;

	public PopupBaseAdapter(Context context, int resource, List<T> items, int normalBg, int pressBg) {
		this.context = context;
		this.resource = resource;
		this.items = items;
		this.normalBg = normalBg;
		this.pressBg = pressBg;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		// The lookup repeats on each bind, because recycled rows keep no holder.
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		tv.setText(getText(items.get(position)));
		// Both branches are set on every call. Otherwise a recycled row would carry over the
		// highlight of its previous position.
		convertView.setBackgroundResource(position == pressPosition ? pressBg : normalBg);
		return convertView;
	}

	/** 各种数据显示的名称 */
	private String getText(T item) {
		// Each known bean type has its own display getter. For example, a CategoryArea shows
		// getEnname() and a SecondCity shows getCname(). The checks run in order, so the first
		// matching instanceof wins.
		if (item instanceof CategoryArea) {
			return ((CategoryArea) item).getEnname();
		} else if (item instanceof CategoryBusiArea) {
			return ((CategoryBusiArea) item).getName();
		} else if (item instanceof DiscountType) {
			return ((DiscountType) item).getValue();
		} else if (item instanceof ParentCategory) {
			return ((ParentCategory) item).getName();
		} else if (item instanceof SecondCity) {
			return ((SecondCity) item).getCname();
		}
		// Any other type falls back to toString(). A null item becomes the text "null" through
		// String.valueOf.
		return String.valueOf(item);
	}

	public int getPressPosition() {
		return pressPosition;
	}

	/**
	 * Like PopupAdapter, this does not redraw by itself. The caller has to trigger a rebind, for
	 * example with notifyDataSetChanged, for the highlight to move.
	 */
	public void setPressPosition(int pressPosition) {
		this.pressPosition = pressPosition;
	}
}
