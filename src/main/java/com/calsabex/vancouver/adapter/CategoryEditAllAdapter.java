/*
 * Shows the home-page category list. Each row takes its name from the ParentCategory at that
 * position, and its icon and three-topic subtitle from two fixed arrays indexed by the same
 * position. Rows are recycled through a Holder kept in the tag.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ParentCategory;

import java.util.ArrayList;

/**
 *	首页分类类型
 */

public class CategoryEditAllAdapter extends BaseAdapter {

	private ArrayList<ParentCategory> list;
	private Activity activity;
	/**
	 * Entries are matched to list items by position alone, so the list order must follow this
	 * array's order. It holds 14 entries, the same count as contentStrings.
	 */
	private int[] drawable = { R.drawable.delicious_food,
			R.drawable.entirment_life, R.drawable.fashion,
			R.drawable.travling, R.drawable.car_service, R.drawable.medical,
			R.drawable.training, R.drawable.life_servce, R.drawable.house,
			R.drawable.bussiness_service, R.drawable.account_law,
			R.drawable.shopping, R.drawable.free_ad, R.drawable.second_icon };

	/**
	 * Subtitles shown beneath each name, indexed by row position alongside drawable.
	 */
	private String[] contentStrings = { "家庭厨房/川菜湘菜/自助餐厅",
			"酒吧/KTV/电影院", "健美瘦身/美容护肤/美发美甲", "接送服务/搬家公司/机票旅游",
			"教车师傅/汽车维修/交通告票", "中医诊所/牙医诊所/家庭医生", "少儿学习/艺术培训/英语培训",
			"家政服务/婚礼服务/电脑服务", "贷款按揭/建筑装修/水管电工", "生意服务/生意转让/招租招商",
			"留学移民/法律公正/索赔告票", "华人超市/综合商场/品牌购物", "回国带物/征婚交友/结伴出游",
			"手机/电脑/服饰" };

	public CategoryEditAllAdapter(Activity activity,
			ArrayList<ParentCategory> list) {
		super();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			h = new Holder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.category_edit_all_item, null);
			h.icon = (ImageView) convertView
					.findViewById(R.id.category_edit_all_item_img);
			h.name = (TextView) convertView
					.findViewById(R.id.category_edit_all_item_name);
			h.content = (TextView) convertView
					.findViewById(R.id.category_edit_all_item_content);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		ParentCategory category = list.get(position);

		// The position indexes both fixed arrays, so the list may hold at most 14 entries; for
		// example, position 0 takes the first icon and the first subtitle.
		h.icon.setImageDrawable(activity.getResources().getDrawable(
				drawable[position]));

		h.name.setText(category.getName()); 	
		h.content.setText(contentStrings[position]);

		return convertView;
	}

	private class Holder {
		ImageView icon;
		TextView name;
		TextView content;
	}
}
