package com.calsabex.vancouver.gallery;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.gallery.lib.AnimationRect;
import com.calsabex.vancouver.gallery.lib.AnimationUtility;
import com.calsabex.vancouver.gallery.lib.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 大图浏览: 左右翻页,打开时背景渐变为黑色
 */
public class GalleryAnimationActivity extends FragmentActivity {

	private ArrayList<String> urls = new ArrayList<String>();
	private ArrayList<AnimationRect> rectList;
	private HashMap<Integer, ContainerFragment> fragmentMap = new HashMap<Integer, ContainerFragment>();

	private int initPosition;
	private ColorDrawable backgroundColor;
	private View background;
	private boolean alreadyAnimateIn = false;
	private TextView position;

	public static Intent newIntent(ArrayList<AnimationRect> rectList, ArrayList<String> urls, int initPosition) {
		Intent intent = new Intent(AppGl.Ct(), GalleryAnimationActivity.class);
		intent.putExtra("rect", rectList);
		intent.putExtra("urls", urls);
		intent.putExtra("position", initPosition);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galleryactivity_animation_layout);
		AppGl.getInstance().addActivity(this);

		rectList = getIntent().getParcelableArrayListExtra("rect");
		urls = getIntent().getStringArrayListExtra("urls");
		initPosition = getIntent().getIntExtra("position", 0);

		position = (TextView) findViewById(R.id.position);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				super.onPageSelected(index);
				position.setText(String.valueOf(index + 1));
			}
		});
		pager.setCurrentItem(initPosition);
		pager.setOffscreenPageLimit(1);
		pager.setPageTransformer(true, new ZoomOutPageTransformer());
		position.setText(String.valueOf(initPosition + 1));
		TextView sum = (TextView) findViewById(R.id.sum);
		sum.setText(String.valueOf(urls.size()));

		background = AnimationUtility.getAppContentView(this);
	}

	private class ImagePagerAdapter extends FragmentPagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ContainerFragment fragment = fragmentMap.get(position);
			if (fragment == null) {
				boolean shouldForceLoadImage = (initPosition == position && !alreadyAnimateIn);
				fragment = ContainerFragment.newInstance(urls.get(position), rectList.get(position),
						shouldForceLoadImage, initPosition == position);
				alreadyAnimateIn = true;
				fragmentMap.put(position, fragment);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return urls.size();
		}
	}

	/**
	 * 直接显示黑色背景
	 */
	public void showBackgroundImmediately() {
		if (background.getBackground() == null) {
			backgroundColor = new ColorDrawable(Color.BLACK);
			background.setBackgroundDrawable(backgroundColor);
		}
	}

	/**
	 * 背景由透明渐变为黑色的动画 (由 ContainerFragment 启动)
	 */
	@TargetApi(11)
	public ObjectAnimator showBackgroundAnimate() {
		backgroundColor = new ColorDrawable(Color.BLACK);
		background.setBackgroundDrawable(backgroundColor);
		ObjectAnimator bgAnim = ObjectAnimator.ofInt(backgroundColor, "alpha", 0, 255);
		bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				background.setBackgroundDrawable(backgroundColor);
			}
		});
		return bgAnim;
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
