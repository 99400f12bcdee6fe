/*
 * One gallery page that loads an image from a URL, closes the gallery on tap and, on the first
 * page opened, runs the entry animation. newInstance packs url, rect and two flags into the
 * arguments bundle, and onCreateView reads them back. When firstOpenPage is set, the host activity
 * must be a GalleryAnimationActivity, because it is cast to that type to drive the background.
 */
package com.calsabex.vancouver.gallery;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.gallery.lib.AnimationRect;
import com.calsabex.vancouver.image.UniversalImageLoader;

/**
 * 大图浏览的一页: 显示一张网络图片,点击关闭
 */
public class ContainerFragment extends Fragment {

	private static final int ANIMATION_DURATION = 300;

	/**
	 * Passing values through arguments instead of constructor fields lets them survive when the
	 * system recreates the fragment.
	 */
	public static ContainerFragment newInstance(String url, AnimationRect rect,
			boolean animationIn, boolean firstOpenPage) {
		ContainerFragment fragment = new ContainerFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putParcelable("rect", rect);
		bundle.putBoolean("animationIn", animationIn);
		bundle.putBoolean("firstOpenPage", firstOpenPage);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gallery_container_layout, container, false);
		final ImageView image = (ImageView) view.findViewById(R.id.gallery_container_img);

		String url = getArguments().getString("url");
		final AnimationRect rect = getArguments().getParcelable("rect");
		boolean animationIn = getArguments().getBoolean("animationIn");
		boolean firstOpenPage = getArguments().getBoolean("firstOpenPage");

		UniversalImageLoader.loadNetPic(url, image, R.drawable.img_loading);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		if (firstOpenPage) {
			final GalleryAnimationActivity activity = (GalleryAnimationActivity) getActivity();
			// savedInstanceState is null only on first creation, so a recreated page shows the
			// background at once instead of replaying the zoom.
			if (animationIn && savedInstanceState == null) {
				if (rect != null && !rect.globalRect.isEmpty()) {
					// 从缩略图的位置放大到全屏
					image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							// The listener is removed at once so the setup runs a single time.
							// Pre-draw is used because width and height are known only after
							// layout.
							image.getViewTreeObserver().removeOnPreDrawListener(this);
							int[] location = new int[2];
							image.getLocationOnScreen(location);
							image.setPivotX(0);
							image.setPivotY(0);
							// The top-left pivot, the scale and the translation together make the
							// image start exactly over the thumbnail. For example, a 200x100
							// thumbnail at (50,400) and a 1000x500 image at (0,300) give a scale
							// of 0.2 on both axes and a translation of (50,100).
							image.setScaleX((float) rect.globalRect.width() / image.getWidth());
							image.setScaleY((float) rect.globalRect.height() / image.getHeight());
							image.setTranslationX(rect.globalRect.left - location[0]);
							image.setTranslationY(rect.globalRect.top - location[1]);
							image.animate().scaleX(1).scaleY(1).translationX(0).translationY(0)
									.setDuration(ANIMATION_DURATION).start();
							ObjectAnimator bgAnim = activity.showBackgroundAnimate();
							bgAnim.setDuration(ANIMATION_DURATION);
							bgAnim.start();
							// Returning true lets this frame draw with the starting transform
							// already applied.
							return true;
						}
					});
				} else {
					// Without a usable thumbnail rectangle, only the background fades in and the
					// image does not move.
					ObjectAnimator bgAnim = activity.showBackgroundAnimate();
					bgAnim.setDuration(ANIMATION_DURATION);
					bgAnim.start();
				}
			} else {
				activity.showBackgroundImmediately();
			}
		}
		return view;
	}
}
