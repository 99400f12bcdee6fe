/*
 * Fills a list of recommended merchants, one row per CateringListItem. getView builds or recycles
 * a row and caches its child views in a Holder stored as the view tag. It then loads the round
 * logo from the network, sets the title and a fixed label chosen by the item's type, and wires the
 * comment view to open CategoryDetailCommentActivity for that item. The adapter keeps the caller's
 * list reference and reads it on every call, so the caller must call notifyDataSetChanged after
 * changing it.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.activity.CategoryDetailCommentActivity;
import com.calsabex.vancouver.bean.CateringListItem;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.widget.FontCategoryTextView;

import java.util.List;

public class RecommendListAdapter extends BaseAdapter {

	private Activity activity;

	private List<CateringListItem> list;

	public RecommendListAdapter(Activity activity, List<CateringListItem> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getItem or getView
		// never reach the null reference.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// Inflating with a null parent drops the layout_ attributes of the row's root, so the
			// list view gives the row default layout params instead.
			convertView = activity.getLayoutInflater().inflate(
					R.layout.recommend_list_item, null);
			holder.name = (FontCategoryTextView) convertView
					.findViewById(R.id.recommend_list_item_name);
			holder.kind = (FontCategoryTextView) convertView
					.findViewById(R.id.recommend_list_item_kind);
			holder.comment = (FontCategoryTextView) convertView
					.findViewById(R.id.recommend_list_item_comment);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.recommend_list_item_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Declared final so the click listener below can capture it. Each bind sets a new
		// listener, which replaces the one left by the row's previous item.
		final CateringListItem item = list.get(position);

		UniversalImageLoader.loadNetRoundPic(item.getLogo(),holder.logo,R.drawable.pic_news_placeholder);

		holder.name.setText(item.getTitle());
		// Any type other than "his" or "near" falls through to the last label, and getType must
		// not return null here.
		if (item.getType().equals("his")) {
			holder.kind.setText("浏览过");
		} else if (item.getType().equals("near")) {
			holder.kind.setText("附近");
		} else {
			holder.kind.setText("热门商户");
		}
		holder.comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						CategoryDetailCommentActivity.class);
				intent.putExtra("itemid", item.getItemid());
				intent.putExtra("cid", item.getCid());
				intent.putExtra("title", item.getTitle());
				intent.putExtra("hasImg", true);
				// The result comes back to the hosting activity's onActivityResult under request
				// code 1000.
				activity.startActivityForResult(intent, 1000);
			}
		});
		return convertView;
	}

	private class Holder {
		ImageView logo;
		FontCategoryTextView name;
		FontCategoryTextView kind;
		FontCategoryTextView comment;
	}
}
