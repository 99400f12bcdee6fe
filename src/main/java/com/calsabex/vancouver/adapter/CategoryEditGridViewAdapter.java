/*
 * Lays out a grid of picked images plus one trailing "add picture" cell, so the count is the path
 * count plus one. Local-path images load into their cells, and the last cell swaps in the
 * add-button layout. A delete tap broadcasts the cell position so that the component handling the
 * broadcast can act on that image.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.widget.ProcessImageView;

import java.util.List;

public class CategoryEditGridViewAdapter extends BaseAdapter {

	private List<String> mList;

	private Activity activity;

	// 初始化
	public CategoryEditGridViewAdapter(List<String> list, Activity activity) {
		this.mList = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {

		// One extra cell holds the add button. With 3 paths there are 4 cells: positions 0 to 2
		// for images and 3 for the button. A null list gives 0 cells, and an empty one gives 1.
		return mList == null ? 0 : mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {

		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.category_edit_img_item, null, false);
		ImageView img = (ImageView) view
				.findViewById(R.id.category_edit_img_item_img);
		ImageView del = (ImageView) view
				.findViewById(R.id.category_edit_img_item_del);
		ProcessImageView view1 = (ProcessImageView) view
				.findViewById(R.id.category_edit_img_item_customView);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.category_edit_img_item_layout);
		// With no paths left, the single cell becomes just the add button.
		if (mList == null || mList.size() == 0) { // 当图片被删除完之后,只显示一个添加图片的按钮
			view = LayoutInflater.from(activity).inflate(
					R.layout.category_edit_add_pic, null, false);
			ImageView view2 = (ImageView) view
					.findViewById(R.id.category_edit_add_pic_btn);

		} else {
			String url = "";
			if (position < mList.size()) {
				url = mList.get(position);
			}

			// Only paths containing "storage/", "sdcard/" or "mnt/" are loaded; other strings
			// leave the cell's image unset.
			if (!TextUtils.isEmpty(url)
					&& (url.contains("storage/") || url.contains("sdcard/") || (url.contains("mnt/")))) {
				UniversalImageLoader.loadNetPic(url, img,
						R.drawable.img_loading);
			}

			// 最后一个位置(现有图片数)显示添加图片的按钮
			if (position == mList.size()) {
				view = LayoutInflater.from(activity).inflate(
						R.layout.category_edit_add_pic, null, false);
				ImageView view2 = (ImageView) view
						.findViewById(R.id.category_edit_add_pic_btn);

			}
		}
		// 点击删除按钮(x),删除一张图片
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The cell position goes out in the "position" extra. This adapter never changes
				// mList itself, so any removal and refresh depend on whoever handles the
				// broadcast.
				Intent intent = new Intent();
				intent.setAction("com.calsabex.yorkbbs.info.removeimg");
				intent.putExtra("position", position); // position即为删除的第几个图片
				activity.sendBroadcast(intent);

			}
		});

		return view;
	}

}
