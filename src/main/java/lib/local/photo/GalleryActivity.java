/*
 * Displays a list of ImageItem passed in the Intent extra named pics as full-screen pages in a
 * swipeable pager. A title of the form position/total follows the current page. The back view
 * finishes the activity. Each page is an ImageView created when the pager asks for it and removed
 * when the pager discards it.
 */
package lib.local.photo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.image.UniversalImageLoader;

import java.util.ArrayList;

/**
 * 预览已选的图片（extra "pics"：ArrayList<ImageItem>），左右滑动切换
 */
public class GalleryActivity extends Activity {

	private ArrayList<ImageItem> pics;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);
		// The extra is read as Serializable and cast without a check, so it must be an ArrayList
		// of ImageItem. A missing extra gives an empty list and zero pages.
		pics = (ArrayList<ImageItem>) getIntent().getSerializableExtra("pics");
		if (pics == null) {
			pics = new ArrayList<ImageItem>();
		}
		title = (TextView) findViewById(R.id.gallery_title);
		((TextView) findViewById(R.id.gallery_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The custom pager absorbs the IllegalArgumentException that multi-touch can raise in
		// ViewPager.
		ViewPagerFixed pager = (ViewPagerFixed) findViewById(R.id.gallery_pager);
		pager.setAdapter(new GalleryAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// onPageSelected does not fire for the initial page, so the title is set here for page 0.
		showTitle(0);
	}

	private void showTitle(int position) {
		// The page index is shown one-based. For example, position 2 of 5 pics shows 3/5.
		title.setText((position + 1) + "/" + pics.size());
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the view itself, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GalleryActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			UniversalImageLoader.loadLocationPhoto("file://" + pics.get(position).getImagePath(), imageView);
			// Each page is created on demand with MATCH_PARENT size and is kept only while the
			// pager holds it.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view is required so that pages the pager has discarded leave the
			// container.
			container.removeView((View) object);
		}
	}
}
