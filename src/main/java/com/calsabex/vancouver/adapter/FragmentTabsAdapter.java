/*
 * Keeps a TabHost and a ViewPager in step, with one fragment page per tab. The constructor
 * registers this object as the pager's adapter and as the listener of both widgets. addTab then
 * adds a tab whose own content is an empty view, records which Fragment class and arguments back
 * it, and tells the pager that its count changed. Choosing a tab moves the pager through
 * onTabChanged, and swiping the pager selects the matching tab through onPageSelected.
 * instantiateItem records each page's fragment so that getFragment can return it later.
 */
package com.calsabex.vancouver.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * TabHost + ViewPager 的页面适配器: 切换标签时翻页,翻页时切换标签
 */
public class FragmentTabsAdapter extends FragmentPagerAdapter implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
	private final Context mContext;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	/**
	 * Index i holds the Fragment class and arguments for tab i and for pager page i; addTab grows
	 * both in the same order.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	/**
	 * Maps a position to the fragment last returned by instantiateItem; positions that have not
	 * been instantiated are absent.
	 */
	private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(Class<?> clss, Bundle args) {
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * The TabHost needs content for each tab, so this returns a zero-size empty View, because the
	 * real pages live in the ViewPager.
	 */
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public FragmentTabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new DummyTabFactory(mContext));
		mTabs.add(new TabInfo(clss, args));
		mTabHost.addTab(tabSpec);
		// Without this call the pager would not see the new count, and the new page would not
		// appear.
		notifyDataSetChanged();
	}

	/**
	 * 取得某一页已创建的Fragment
	 */
	public Fragment getFragment(int position) {
		// Returns null for any page the pager has not instantiated yet.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position.
		// Fragment.instantiate creates the class by name through its public no-argument
		// constructor and attaches args as its arguments.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super returns either a new fragment from getItem or one the FragmentManager already
		// holds, for example after the activity is recreated. Recording it here covers both cases,
		// whereas getItem alone would miss the second.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Tab index and page index are equal because addTab adds tabs and pages together, in the
		// same order.
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		TabWidget widget = mTabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		// Blocks focus from moving into the tab widget's children while the tab changes, then
		// restores the old setting, so a swipe does not pull focus onto a tab.
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mTabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
