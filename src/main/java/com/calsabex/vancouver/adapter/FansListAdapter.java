/*
 * Fills a list of fans, each row showing an avatar loaded over the network, a username, and a line
 * built from gender, age and relation. Rows are recycled through a view holder.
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
import com.calsabex.vancouver.bean.Fans;
import com.calsabex.vancouver.image.UniversalImageLoader;

import java.util.List;

public class FansListAdapter extends BaseAdapter {

	private Activity activity;
	private List<Fans> list;

	public FansListAdapter(Activity activity, List<Fans> list) {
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
	public View getView(int position, View view, ViewGroup parent) {
		Holder h = null;
		if (null == view) {
			h = new Holder();
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(R.layout.fans_list_item, null);
			h.head = (ImageView) view.findViewById(R.id.fans_list_head);
			h.name = (TextView) view.findViewById(R.id.fans_list_name);
			h.content = (TextView) view.findViewById(R.id.fans_list_content);
			view.setTag(h);
		} else {
			h = (Holder) view.getTag();
		}
		Fans fans = list.get(position);
		UniversalImageLoader.loadNetPic(fans.getAvatar(), h.head, R.drawable.head_default);
		h.name.setText(fans.getUsername());
		// Gender codes 0, 1 and 2 map to the undisclosed, male and female labels, each followed by
		// spaces. Other codes set no text, and a non-numeric value makes parseInt throw.
		switch (Integer.parseInt(fans.getGender())) {
		case 0:
			h.content.setText("保密  ");
			break;
		case 1:
			h.content.setText("男  ");
			break;
		case 2:
			h.content.setText("女  ");
			break;
		default:
			break;
		}
		// Age is appended with its suffix only when present; the relation is always appended after
		// it.
		if (!TextUtils.isEmpty(fans.getBday()))
			h.content.append(fans.getBday() + "岁   ");
		h.content.append(fans.getRelation());
		return view;
	}

	private class Holder {
		private ImageView head;
		private TextView name;
		private TextView content;
	}

}
