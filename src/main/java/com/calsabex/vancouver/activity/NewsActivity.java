/*
 * Shows the same four news categories as fragment pages in a ViewPager, kept in step with a
 * TabHost, a row of radio buttons and a ScrollerControl indicator. initView creates the tabs
 * through FragmentTabsAdapter in a fixed order (world, local, information, picture), and initEvent
 * then registers this activity as listener for the buttons, the pager and the tab host. A button
 * click moves the tab host and the pager, while a page change moves the tab host and checks the
 * matching button. Scrolling slides the indicator by a quarter of its width per page. The
 * positions 0 to 3 used in onPageSelected and onClick depend on that insertion order.
 */
package com.calsabex.vancouver.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.FragmentTabsAdapter;
import com.calsabex.vancouver.fragment.InformationNewsFragment;
import com.calsabex.vancouver.fragment.LocalNewsFragment;
import com.calsabex.vancouver.fragment.PictureNewsFragment;
import com.calsabex.vancouver.fragment.WorldNewsFragment;
import com.calsabex.vancouver.widget.ScrollerControl;

/**
 * 新闻界面
 * <ul>
 * <li>Name：NewsActivity</li>
 * </ul>
 */
public class NewsActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
	private TabHost mTabHost;
	private ViewPager mViewPager;
	private ScrollerControl mControl;
	private FragmentTabsAdapter mTabsAdapter;
	// 常量
	private static final String TAB_WORLD = "world";
	private static final String TAB_LOCAL = "local";
	private static final String TAB_INFORMATION = "information";
	private static final String TAB_PIC = "pic";
	// 单选按钮(世界头条，本地新闻，资讯新闻，图片新闻)
	private RadioButton mWorldRb;
	private RadioButton mLocalRb;
	private RadioButton mInformationRb;
	private RadioButton mPicRb;
	private RadioGroup mRadioGroup;

	/**
	 * 生命周期方法
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		AppGl.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	/**
	 * 页面控件初始化
	 */
	private void initView() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mControl = (ScrollerControl) findViewById(R.id.skin_selector_scrollercontrol);
		// Four slots, one per tab added below; onPageScrolled also divides by 4 to fit this count.
		mControl.setNumPages(4);
		mTabsAdapter = new FragmentTabsAdapter(this, mTabHost, mViewPager);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_WORLD).setIndicator(
						getResources().getString(R.string.world)),
				// 世界头条
				WorldNewsFragment.class, null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_LOCAL).setIndicator(
						getResources().getString(R.string.local)), // 本地新闻
				LocalNewsFragment.class, null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_INFORMATION).setIndicator(
						getResources().getString(R.string.information)), // 资讯新闻
				InformationNewsFragment.class, null);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_PIC).setIndicator(
						getResources().getString(R.string.pic)), // 图片新闻
				PictureNewsFragment.class, null);
		mViewPager.setOffscreenPageLimit(4);
		mWorldRb = (RadioButton) findViewById(R.id.rb_world);
		mLocalRb = (RadioButton) findViewById(R.id.rb_local);
		mInformationRb = (RadioButton) findViewById(R.id.rb_information);
		mPicRb = (RadioButton) findViewById(R.id.rb_pic);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_top);
		// World is checked first to match the pager's initial item 0.
		mRadioGroup.check(R.id.rb_world);
	}

	/**
	 * 给控件添加点击事件
	 */
	private void initEvent() {
		mWorldRb.setOnClickListener(this);
		mLocalRb.setOnClickListener(this);
		mInformationRb.setOnClickListener(this);
		mPicRb.setOnClickListener(this);
		// Listeners are attached only after initView has built the adapter and looked up every
		// view, since the callbacks use them.
		mViewPager.setOnPageChangeListener(this);
		mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * 标题切换
	 */
	@Override
	public void onTabChanged(String tabId) {
		// Every branch is empty, so a tab change does nothing here; syncing happens in
		// onPageSelected and onClick.
		if (tabId.equals(TAB_LOCAL)) {

		} else if (tabId.equals(TAB_LOCAL)) {

		} else if (tabId.equals(TAB_INFORMATION)) {

		} else if (tabId.equals(TAB_PIC)) {

		}
	}

	/**
	 * 页面滑动改变
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The slot start is a quarter of the control's width per page, and the in-progress offset
		// is the pager's pixel offset divided by 4, clamped to between 0 and one quarter width.
		// Example: width 400, position 1, offset 200 px gives 100 + 50 = 150.
		int ControlX = positionOffsetPixels / 4;
		int ControlWi = mControl.getWidth();
		int ControlXWp = mControl.getWidth() * position / 4;
		if (ControlX > ControlWi / 4) {
			ControlX = ControlWi / 4;
		} else if (ControlX < 0) {
			ControlX = 0;
		}
		mControl.setPosition(ControlXWp + ControlX);
	}

	/**
	 * 页面改变
	 */
	@Override
	public void onPageSelected(int position) {
		TabWidget widget = mTabHost.getTabWidget();
		// Tab widget children are blocked from taking focus while the tab is switched, so a swipe
		// does not move focus onto the tab bar; the previous setting is restored right after.
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mTabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
		// The casts assume page i holds the fragment class added at index i in initView;
		// reordering the addTab calls without updating these cases throws ClassCastException.
		switch (position) {
		case 0: {
			WorldNewsFragment wnf = (WorldNewsFragment) mTabsAdapter
					.getFragment(position);
			mTabHost.setCurrentTabByTag(TAB_WORLD);
			mRadioGroup.check(R.id.rb_world);
		}
			break;
		case 1: {
			LocalNewsFragment lnf = (LocalNewsFragment) mTabsAdapter
					.getFragment(position);
			mTabHost.setCurrentTabByTag(TAB_LOCAL);
			mRadioGroup.check(R.id.rb_local);
		}
			break;
		case 2: {
			InformationNewsFragment inf = (InformationNewsFragment) mTabsAdapter
					.getFragment(position);
			mTabHost.setCurrentTabByTag(TAB_INFORMATION);
			mRadioGroup.check(R.id.rb_information);
		}
			break;
		case 3: {
			PictureNewsFragment pnf = (PictureNewsFragment) mTabsAdapter
					.getFragment(position);
			mTabHost.setCurrentTabByTag(TAB_PIC);
			mRadioGroup.check(R.id.rb_pic);
		}
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 单击监听
	 */
	@Override
	public void onClick(View v) {
		// When the page actually changes, setCurrentItem fires onPageSelected, which checks the
		// matching radio button and tab again, so all three widgets end up aligned.
		switch (v.getId()) {
		case R.id.rb_world:
			mTabHost.setCurrentTabByTag(TAB_WORLD);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.rb_local:
			mTabHost.setCurrentTabByTag(TAB_LOCAL);
			mViewPager.setCurrentItem(1);
			break;
		case R.id.rb_information:
			mTabHost.setCurrentTabByTag(TAB_INFORMATION);
			mViewPager.setCurrentItem(2);
			break;
		case R.id.rb_pic:
			mTabHost.setCurrentTabByTag(TAB_PIC);
			mViewPager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so no key is consumed here and the default Activity
		// key handling is skipped.
		return false;
	}

}
