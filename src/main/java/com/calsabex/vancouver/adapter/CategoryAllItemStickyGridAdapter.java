/*
 * Backs a sticky-header grid of categories in which each ParentCategory is one cell showing its
 * name. Cells that share a parentId are grouped under one header. getHeaderId turns parentId into
 * the group key, and getHeaderView maps the same id through getRes to a fixed title and icon.
 */
package com.calsabex.vancouver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ParentCategory;

import java.util.List;

import lib.tonicartos.stickygridheaders.StickyGridHeadersSimpleAdapter;

/**
 * 类目 首页 头部右边
 * 
 */
public class CategoryAllItemStickyGridAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {
	private List<ParentCategory> list = null;
	private Context context;
	private LayoutInflater mInflater;
	private String title;
	private int imgRes;

	public CategoryAllItemStickyGridAdapter(Context context,
			List<ParentCategory> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ParentCategory getItem(int position) {
		// Returns null for a null or empty list; otherwise the position must lie inside the list.
		return list == null || list.size() == 0 ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_category_allitems_tv, null);
			mViewHolder.tvName = (TextView) convertView.findViewById(R.id.tv);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		ParentCategory parentCategory = getItem(position);
		mViewHolder.tvName.setText(parentCategory.getName());

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		if (convertView == null) {
			mHeaderHolder = new HeaderViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_category_allitems_header, null);
			mHeaderHolder.mTextView = (TextView) convertView
					.findViewById(R.id.header_name);
			mHeaderHolder.mIv = (ImageView) convertView
					.findViewById(R.id.iv_img);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) convertView.getTag();
		}
		// getRes is called twice with the same parentId, once for the title at index 0 and once
		// for the icon at index 1. parentId must parse as an int.
		mHeaderHolder.mTextView.setText((String) getRes(Integer.parseInt(list
				.get(position).getParentId()))[0]);
		mHeaderHolder.mIv.setImageResource((Integer) getRes(Integer.parseInt(list
				.get(position).getParentId()))[1]);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The sticky-grid library groups neighbouring items with equal header ids, so items
		// sharing a parentId should sit next to each other. parentId must be a numeric string.
		return Long.valueOf(list.get(position).getParentId());
	}

	/**
	 * Maps a parentId to {title, drawable id}; for example, 3 gives "房产家居" and R.drawable.house.
	 * The result is kept in the title and imgRes fields, so an id with no case returns whatever
	 * the previous call stored, or a null title and 0 before any match.
	 */
	private Object[] getRes(int parentId) {
		switch (parentId) {
		case 1:
			title = "免费广告";
			imgRes = R.drawable.free_ad;
			break;
		case 2:
			title = "接送机票";
			imgRes = R.drawable.travling;
			break;
		case 3:
			title = "房产家居";
			imgRes = R.drawable.house;
			break;
		case 4:
			title = "汽车服务";
			imgRes = R.drawable.car_service;
			break;
		case 5:
			title = "时尚美容";
			imgRes = R.drawable.fashion;
			break;
		case 6:
			title = "生活服务";
			imgRes = R.drawable.life_servce;
			break;
		case 7:
			title = "教育培训";
			imgRes = R.drawable.training;
			break;
		case 8:
			title = "餐饮美食";
			imgRes = R.drawable.delicious_food;
			break;
		case 9:
			title = "休闲娱乐";
			imgRes = R.drawable.entirment_life;
			break;
		case 999:
			title = "商城二手";
			imgRes = R.drawable.second_icon;
			break;
		case 126:
			title = "商场购物";
			imgRes = R.drawable.account_law;
			break;
		case 130:
			title = "财会法律";
			imgRes = R.drawable.delicious_food;
			break;
		case 131:
			title = "医疗保健";
			imgRes = R.drawable.medical;
			break;
		case 132:
			title = "生意服务";
			imgRes = R.drawable.bussiness_service;
			break;
		}
		return new Object[] { title, imgRes };
	}

	public static class ViewHolder {
		public TextView tvName;
	}

	public static class HeaderViewHolder {
		public TextView mTextView;
		public ImageView mIv;
	}

}
