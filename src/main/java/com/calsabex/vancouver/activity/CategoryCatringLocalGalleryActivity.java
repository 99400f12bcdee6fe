/*
 * Lets the user label each locally chosen photo. The path-to-label map held by AppGl is read, and
 * its keys become the pages of a ViewPager, starting at the page whose path equals the
 * positionpath extra. position tracks the shown page, and doChose syncs the radio buttons and dish
 * text to that page's label. Clicks and text edits write new labels back under urls.get(position).
 * tv_next stores the map in AppGl and finishes with RESULT_OK.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.constant.CategoryCateringType;
import com.calsabex.vancouver.gallery.lib.ZoomOutPageTransformer;
import com.calsabex.vancouver.image.UniversalImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lib.local.photo.ViewPagerFixed;

public class CategoryCatringLocalGalleryActivity extends Activity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_local_gallery);
		AppGl.getInstance().addActivity(this);
		// Fetched before initData, which reads its keys and labels; all edits go into this map
		// directly.
		valueMap = AppGl.getInstance().getValueMap();
		positionpath = getIntent().getStringExtra("positionpath");
		initView();
		initData();
		initEvent();
	}

	private ImageView ivBack;
	private RadioButton rbDish, rbEnvi, rbPrice;
	private EditText etDish;
	private TextView tvNext, tvNum;
	private ViewPagerFixed vp;
	private MyPageAdapter adapter;
	private ArrayList<ImageView> listViews = null;
	private LinkedHashMap<String, String> valueMap = null;
	private List<String> urls = new ArrayList<String>();
	private RadioButton[] rbs;
	private String positionpath = null;
	/**
	 * Index of the shown page in urls; every label write uses urls.get(position).
	 */
	private int position = 0;

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvNum = (TextView) findViewById(R.id.tv_num);
		tvNext = (TextView) findViewById(R.id.tv_next);
		rbDish = (RadioButton) findViewById(R.id.rb_dish);
		rbEnvi = (RadioButton) findViewById(R.id.rb_envi);
		rbPrice = (RadioButton) findViewById(R.id.rb_price);
		rbs = new RadioButton[] { rbDish, rbEnvi, rbPrice };
		vp = (ViewPagerFixed) findViewById(R.id.vp);
		etDish = (EditText) findViewById(R.id.et_dish);
	}

	private void initData() {
		// A LinkedHashMap keeps insertion order, so page i shows the i-th path put into the map.
		if (valueMap != null && valueMap.size() > 0) {
			for (Map.Entry<String, String> m : valueMap.entrySet()) {
				urls.add(m.getKey());
			}
		}
		ImageView iv;
		if (urls.size() > 0) {
			for (int i = 0; i < urls.size(); i++) {
				// If positionpath matches no path, position stays 0 and the first page is shown.
				if (urls.get(i).equals(positionpath)) {
					position = i;
				}
				iv = new ImageView(this);
				initImageViews(iv);
			}
			// The counter is 1-based: position 2 of 5 paths reads "3/5".
			tvNum.setText((position + 1) + "/" + valueMap.size());
			adapter = new MyPageAdapter(listViews);
			vp.setAdapter(adapter);
			vp.setPageMargin(getResources().getDimensionPixelOffset(
					R.dimen.ui_10_dip));
			vp.setPageTransformer(true, new ZoomOutPageTransformer());
			vp.setCurrentItem(position);
		}
		// position must already be set here. doChose's setText fires the text watcher, which
		// writes under urls.get(position).
		doChose(positionpath);
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		rbDish.setOnClickListener(this);
		rbEnvi.setOnClickListener(this);
		rbPrice.setOnClickListener(this);
		vp.setOnPageChangeListener(new MyPageChangeListener());

		etDish.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit stores the trimmed text as the current page's label. A blank field
				// falls back to the DISH name, so the page stays in dish mode.
				if (!TextUtils.isEmpty(etDish.getText().toString().trim())) {
					valueMap.put(urls.get(position), etDish.getText()
							.toString().trim());
				} else {
					valueMap.put(urls.get(position),
							CategoryCateringType.DISH.getName());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rb_dish:
			// Writes no label itself; the map keeps its old value until the dish text is edited.
			setRadioChecked(v);
			etDish.setVisibility(View.VISIBLE);
			break;
		case R.id.rb_envi:
			setRadioChecked(v);
			etDish.setVisibility(View.GONE);
			valueMap.put(urls.get(position), CategoryCateringType.ENVI.getName());
			break;
		case R.id.rb_price:
			setRadioChecked(v);
			etDish.setVisibility(View.GONE);
			valueMap.put(urls.get(position), CategoryCateringType.PRICE.getName());
			break;
		case R.id.tv_next:
			// The result travels through AppGl; the intent passed to setResult carries no extras.
			AppGl.getInstance().setValueMap(valueMap);
			Intent intent = new Intent(this, CategoryCatringUploadImgActivity.class);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void initImageViews(ImageView iv) {
		if (listViews == null) {
			listViews = new ArrayList<ImageView>();
		}
		listViews.add(iv);
	}

	private class MyPageAdapter extends PagerAdapter {

		private ArrayList<ImageView> listViews;

		public MyPageAdapter(ArrayList<ImageView> listViews) {
			this.listViews = listViews;
		}

		public int getCount() {
			return listViews.size();
		}

		/**
		 * POSITION_NONE makes the pager treat every page as changed whenever the data set is
		 * notified.
		 */
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPagerFixed) container).removeView(listViews.get(position));
		}

		public Object instantiateItem(View container, int position) {
			ImageView iv = listViews.get(position);
			UniversalImageLoader.loadLocationPhoto("file://" + urls.get(position), iv);
			// 往container上添加view
			((ViewPager) container).addView(iv);
			return iv;
		}
	}

	private void doChose(String path) {
		// DISH, or any text that is not ENVI, PRICE or DEFAULT, selects dish mode: a label
		// "Noodles" checks dish and puts "Noodles" in the field. ENVI and PRICE check their own
		// button, and DEFAULT unchecks all three.
		String value = valueMap.get(path);

		// Any value other than the fixed types is a dish name
		if (value.equals(CategoryCateringType.DISH.getName())
				|| !(value.equals(CategoryCateringType.ENVI.getName())
						|| value.equals(CategoryCateringType.PRICE.getName())
						|| value.equals(CategoryCateringType.DEFAULT.getName()))) {
			rbDish.setChecked(true);
			rbEnvi.setChecked(false);
			rbPrice.setChecked(false);
			etDish.setVisibility(View.VISIBLE);
			etDish.setText(value);
		} else {
			if (value.equals(CategoryCateringType.ENVI.getName())) {
				rbEnvi.setChecked(true);
				rbDish.setChecked(false);
				rbPrice.setChecked(false);
				etDish.setVisibility(View.GONE);
			} else if (value.equals(CategoryCateringType.PRICE.getName())) {
				rbPrice.setChecked(true);
				rbEnvi.setChecked(false);
				rbDish.setChecked(false);
				etDish.setVisibility(View.GONE);
			} else {
				rbDish.setChecked(false);
				rbEnvi.setChecked(false);
				rbPrice.setChecked(false);
				etDish.setVisibility(View.GONE);
			}
		}
	}

	private void setRadioChecked(View v) {
		// Checks only the clicked button and unchecks the other two, so exactly one stays
		// selected.
		for (RadioButton rb : rbs) {
			if (v == rb) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Updated before doChose for the same reason as in initData, so the watcher fired by
			// setText writes to this page's path and not the previous one.
			CategoryCatringLocalGalleryActivity.this.position = position;
			tvNum.setText((position + 1) + "/" + valueMap.size());
			String path = urls.get(CategoryCatringLocalGalleryActivity.this.position);
			doChose(path);
		}

	}
}
