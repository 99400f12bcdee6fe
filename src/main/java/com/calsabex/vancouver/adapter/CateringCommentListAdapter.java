/*
 * Renders user comments for a catering listing: name, posting date, HTML message, star score and
 * image thumbnails. The image list arrives as one pipe-separated string of relative paths, each
 * prefixed with imgbaseurl to form a full URL. Tapping a thumbnail, or the image-count label,
 * opens GalleryAnimationActivity with the full URL list and the index to start from.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.YPMSGItem;
import com.calsabex.vancouver.gallery.GalleryAnimationActivity;
import com.calsabex.vancouver.gallery.lib.AnimationRect;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.widget.FontCategoryTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CateringCommentListAdapter extends BaseAdapter {
	private List<YPMSGItem> list;
	private Activity activity;
	/**
	 * Prefix joined to each relative image path from a comment's image list.
	 */
	private String imgbaseurl;

	public CateringCommentListAdapter(Activity activity, List<YPMSGItem> list,
									  String imgbaseurl) {
		this.activity = activity;
		this.list = list;
		this.imgbaseurl = imgbaseurl;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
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

	/**
	 * Every call inflates a fresh row and a new Holder rather than reusing convertView, so
	 * thumbnails added to imgLayout never build up across rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h = null;
		h = new Holder();

		convertView = activity.getLayoutInflater().inflate(
				R.layout.catering_comment_item, null);
		h.name = (FontCategoryTextView) convertView
				.findViewById(R.id.catering_comment_item_name);
		h.time = (FontCategoryTextView) convertView
				.findViewById(R.id.catering_comment_item_time);
		h.content = (FontCategoryTextView) convertView
				.findViewById(R.id.catering_comment_item_content);
		h.ratingBar = (RatingBar) convertView
				.findViewById(R.id.catering_comment_item_ratingbar);
		h.imgLayout = (LinearLayout) convertView
				.findViewById(R.id.catering_comment_item_img_layout);
		h.imgTextView = (FontCategoryTextView) convertView
				.findViewById(R.id.catering_comment_item_img_num);
		YPMSGItem item = list.get(position);

		h.name.setText(item.getUname());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The add time is a string of seconds; it is parsed and multiplied by 1000 for Date.
		String date = sdf.format(new Date(Long.parseLong(item.getAddtime()) * 1000));
		h.time.setTextColor(activity.getResources().getColor(R.color.gray));
		h.time.setText(date);
		h.content.setText(Html.fromHtml(item.getMessage()));
		// The score string is parsed straight into the star rating, so it must hold a number.
		h.ratingBar.setRating(Float.parseFloat(item.getScore()));
		if (!TextUtils.isEmpty(item.getImglist())) {
			final ArrayList<String> urls = new ArrayList<String>();
			// split takes a regex, so the pipe is escaped; "a.jpg|b.jpg" yields two paths, and
			// urls keeps every one of them even when fewer thumbnails are shown.
			String[] imgs = item.getImglist().split("\\|");
			for (int i = 0; i < imgs.length; i++) {
				urls.add(imgbaseurl + imgs[i]);
			}
			if (imgs.length > 0) {
				// Up to four images are all shown with the count label hidden; with five or more,
				// only the first three are shown and the label reports the total.
				if (imgs.length <= 4) {
					for (int i = 0; i < imgs.length; i++) {
						View imgView = activity.getLayoutInflater().inflate(
								R.layout.catering_comment_img, null);
						ImageView imageView = (ImageView) imgView
								.findViewById(R.id.catering_comment_img_img);
						imageView.setTag(imgs[i]);
						if (imageView.getTag() != null
								&& imageView.getTag().equals(imgs[i])) {
							UniversalImageLoader.loadNetPic(imgbaseurl + imgs[i], imageView,
									R.drawable.pic_news_placeholder);
						}
						h.imgLayout.addView(imgView);
						// Copied into a final local so the click listener opens the gallery at the
						// thumbnail that was tapped.
						final int pos = i;
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ArrayList<AnimationRect> animationRectArrayList = new ArrayList<AnimationRect>();
								for (int i = 0; i < urls.size(); i++) {
									ImageView imageView = new ImageView(
											activity);
									if (imageView.getVisibility() == View.VISIBLE) {
										AnimationRect rect = AnimationRect.buildFromImageView(imageView);
										animationRectArrayList.add(rect);
									}
								}
								Intent intent = GalleryAnimationActivity
										.newIntent(animationRectArrayList,
												urls, pos);
								activity.startActivity(intent);
							}
						});
					}
					h.imgTextView.setVisibility(View.GONE);
				} else {
					// Example: seven paths give three thumbnails at positions 0 to 2, while the
					// label and the gallery still cover all seven.
					for (int i = 0; i < 3; i++) {
						View imgView = activity.getLayoutInflater().inflate(
								R.layout.catering_comment_img, null);
						ImageView imageView = (ImageView) imgView
								.findViewById(R.id.catering_comment_img_img);
						imageView.setTag(imgs[i]);
						if (imageView.getTag() != null
								&& imageView.getTag().equals(imgs[i])) {
							UniversalImageLoader.loadNetPic(imgbaseurl + imgs[i], imageView,
									R.drawable.pic_news_placeholder);
						}
						h.imgLayout.addView(imgView);
						final int pos = i;
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ArrayList<AnimationRect> animationRectArrayList = new ArrayList<AnimationRect>();
								for (int i = 0; i < urls.size(); i++) {
									ImageView imageView = new ImageView(
											activity);
									if (imageView.getVisibility() == View.VISIBLE) {
										AnimationRect rect = AnimationRect.buildFromImageView(imageView);
										animationRectArrayList.add(rect);
									}
								}
								Intent intent = GalleryAnimationActivity
										.newIntent(animationRectArrayList,
												urls, pos);
								activity.startActivity(intent);
							}
						});
					}
					h.imgTextView.setVisibility(View.VISIBLE);
					// The label text carries urls.size(), the full number of images in the
					// comment.
					h.imgTextView.setText("共" + urls.size() + "张");
					// Tapping the label opens the gallery at the first image, index 0.
					h.imgTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<AnimationRect> animationRectArrayList = new ArrayList<AnimationRect>();
							for (int i = 0; i < urls.size(); i++) {
								ImageView imageView = new ImageView(activity);
								if (imageView.getVisibility() == View.VISIBLE) {
									AnimationRect rect = AnimationRect.buildFromImageView(imageView);
									animationRectArrayList.add(rect);
								}
							}
							Intent intent5 = GalleryAnimationActivity
									.newIntent(animationRectArrayList, urls, 0);
							activity.startActivity(intent5);
						}
					});
				}
			}
		}

		return convertView;
	}

	/**
	 * Views looked up for each inflated row; imgTextView is the image-count label, visible only
	 * when thumbnails are cut to three.
	 */
	private class Holder {
		FontCategoryTextView name;
		FontCategoryTextView time;
		FontCategoryTextView content;
		RatingBar ratingBar;
		LinearLayout imgLayout;
		FontCategoryTextView imgTextView;
	}
}
