/*
 * Hosts four fuel-price tabs in a ViewPager, with SmartTabLayout as the tab strip. tabs() gives
 * the title string ids in display order, and initView maps each id to its fragment class. An id
 * with no matching branch adds no page. The offscreen limit keeps all four pages alive.
 */
package com.calsabex.vancouver.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.fragment.DieselOilFragment;
import com.calsabex.vancouver.fragment.HighOilFragment;
import com.calsabex.vancouver.fragment.MiddleOilFragment;
import com.calsabex.vancouver.fragment.NormalOilFragment;

import lib.ogaclejapan.smarttablayout.FragmentPagerItem;
import lib.ogaclejapan.smarttablayout.FragmentPagerItemAdapter;
import lib.ogaclejapan.smarttablayout.FragmentPagerItems;
import lib.ogaclejapan.smarttablayout.SmartTabLayout;

public class OilActivity extends FragmentActivity{

	private static final String TAG = "OilActivity";
	private ImageView back;
	private ViewPager mViewPager ;
	private SmartTabLayout viewPagerTab;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oil);
		AppGl.getInstance().addActivity(this);
		initView();
	}

	private void initView(){
		back = (ImageView) findViewById(R.id.oil_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow closes the screen.
				finish();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.oil_pager);
		viewPagerTab = (SmartTabLayout)findViewById(R.id.oil_viewpagertab);
		FragmentPagerItems pages = new FragmentPagerItems(this);
		// The order of tabs() sets the order of the tabs and pages.
		for (int titleResId : tabs()) {
			if (titleResId == R.string.oil_normal){
				pages.add(FragmentPagerItem.of(getString(titleResId), NormalOilFragment.class));
			}
			else if (titleResId == R.string.oil_middle){
				pages.add(FragmentPagerItem.of(getString(titleResId), MiddleOilFragment.class));
			}
			else if (titleResId == R.string.oil_high){
				pages.add(FragmentPagerItem.of(getString(titleResId), HighOilFragment.class));
			}
			else if (titleResId == R.string.diesel){
				pages.add(FragmentPagerItem.of(getString(titleResId), DieselOilFragment.class));
			}
		}
		FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
				getSupportFragmentManager(), pages);
		mViewPager.setAdapter(adapter);
		// The tab strip is bound after the adapter is set, so it can read the page titles.
		viewPagerTab.setViewPager(mViewPager);
		// A limit of 4 covers all three neighbours of any page, so no page is destroyed when
		// switching tabs.
		mViewPager.setOffscreenPageLimit(4);
	}

	private int[] tabs() {
		return new int[] {
				R.string.oil_normal,
				R.string.oil_middle,
				R.string.oil_high,
				R.string.diesel
		};
	}
}
