package com.calsabex.vancouver.gallery.lib;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 翻页效果: 立方体外翻
 */
public class CubeOutTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
		view.setPivotX(position < 0f ? view.getWidth() : 0f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setRotationY(90f * position);
	}
}
