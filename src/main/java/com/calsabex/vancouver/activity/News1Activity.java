/*
 * Builds a swipeable news screen. onCreate inflates the layout, registers the activity with AppGl,
 * records a Google Analytics view for the news section and then calls initView. initView turns the
 * title resource ids from tabs() into four fragment pages and binds them to the pager and its tab
 * strip. onResume runs after that setup each time the screen returns and repaints the pager and
 * tabs for the light or dark theme read from ShareProUtils.
 */
package com.calsabex.vancouver.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.fragment.InformationNewsFragment;
import com.calsabex.vancouver.fragment.LocalNewsFragment;
import com.calsabex.vancouver.fragment.PictureNewsFragment;
import com.calsabex.vancouver.fragment.WorldNewsFragment;
import com.calsabex.vancouver.gallery.lib.ZoomOutPageTransformer;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;

import lib.ogaclejapan.smarttablayout.FragmentPagerItem;
import lib.ogaclejapan.smarttablayout.FragmentPagerItemAdapter;
import lib.ogaclejapan.smarttablayout.FragmentPagerItems;
import lib.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * 新闻界面
 * <ul>
 * <li>Name：News1Activity</li>
 * </ul>
 */
public class News1Activity extends FragmentActivity {

	/**
	 * Pager holding the news fragments; assigned in initView and recolored in onResume, so it must
	 * be set before the first resume.
	 */
	private ViewPager mViewPager;
	/**
	 * Tab strip bound to the pager that shows one title per page.
	 */
	private SmartTabLayout viewPagerTab;

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news1);
		AppGl.getInstance().addActivity(this);
		GoogleAnalyticsUtil.doGoogleAnalytics("新闻");//Google统计
		initView();
	}

	/**
	 * 页面中各部件的初始化
	 */
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
		FragmentPagerItems pages = new FragmentPagerItems(this);
		int tab[]=tabs();
		// Pages are added in the order tabs() returns, so that array fixes the tab order; an id
		// matching none of the four branches is skipped and gets no page.
		for (int id : tab) {
			if (id == R.string.world) {
				pages.add(FragmentPagerItem.of(getString(id),
						WorldNewsFragment.class));
			} else if (id == R.string.local) {
				pages.add(FragmentPagerItem.of(getString(id),
						LocalNewsFragment.class));
			} else if (id == R.string.information) {
				pages.add(FragmentPagerItem.of(getString(id),
						InformationNewsFragment.class));
			} else if (id == R.string.pic) {
				pages.add(FragmentPagerItem.of(getString(id),
						PictureNewsFragment.class));
			}
		}
		FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
				getSupportFragmentManager(), pages);
		mViewPager.setAdapter(adapter);
		viewPagerTab.setViewPager(mViewPager);
		// With four pages, a limit of 4 keeps every fragment alive while swiping instead of
		// destroying pages that leave the neighbour range.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
	}

	/**
	 * tab
	 * @return 各标签标题的字符串资源id
	 */
	private int[] tabs() {
		// Each id returned here must also be handled in initView's loop, or its tab is silently
		// dropped.
		return new int[] {R.string.world, R.string.local, R.string.information,
				R.string.pic};
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so this activity consumes no key and the default
		// Activity key handling is skipped.
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
    	// Checked on every resume, so a theme changed elsewhere takes effect when the user comes
    	// back to this screen.
    	if (ShareProUtils.isLightTheme(this)) {
			mViewPager.setBackgroundColor(UItools.getColorById(R.color.white));
			viewPagerTab.setBackgroundColor(UItools.getColorById(R.color.white));
			viewPagerTab.setDefaultTabTextColor(UItools.getColorById(R.color.black));
			// setViewPager is called again after the colors change so the tab strip rebuilds its
			// tab views with the new default text color.
			viewPagerTab.setViewPager(mViewPager);
		}else {
			mViewPager.setBackgroundColor(UItools.getColorById(R.color.dark_theme_bg));
			viewPagerTab.setBackgroundColor(UItools.getColorById(R.color.dark_theme_bg));
			viewPagerTab.setDefaultTabTextColor(UItools.getColorById(R.color.dark_theme_word));
			viewPagerTab.setViewPager(mViewPager);
		}
	}
}
