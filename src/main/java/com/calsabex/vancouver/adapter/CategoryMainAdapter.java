/*
 * Takes CategoryGridViewAdapter's cell layout and binding as they are; the only change is that the
 * constructor asks for an ArrayList.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;

import com.calsabex.vancouver.bean.ParentCategory;

import java.util.ArrayList;

/**
 * 其余的一级分类 (NoScrollGridView), 同文件夹里的子分类
 */
public class CategoryMainAdapter extends CategoryGridViewAdapter {

	public CategoryMainAdapter(ArrayList<ParentCategory> list, Activity activity) {
		super(list, activity);
	}
}
