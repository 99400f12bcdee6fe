/*
 * A horizontally scrolling tab bar that mirrors a ViewPager. setViewPager builds one TextView per
 * adapter page inside a horizontal LinearLayout and takes over the pager's page-change listener.
 * On each selection, the listener recolours the tabs, centres the selected tab and forwards the
 * event to any listener set through setOnPageChangeListener. onDraw paints a bar under the pager's
 * current tab. Tabs are built once, so a later change to the adapter's pages is not reflected
 * until setViewPager is called again.
 */
package lib.ogaclejapan.smarttablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 跟随 ViewPager 的横向标签栏：标题取 PagerAdapter.getPageTitle，点击标签切换页面，选中标签下方画指示条
 */
public class SmartTabLayout extends HorizontalScrollView {

	private static final int SELECTED_COLOR = Color.parseColor("#d8261d");

	/**
	 * Holds only TextViews, one per page and in page order, so child index equals page position.
	 */
	private LinearLayout tabStrip;
	private ViewPager viewPager;
	/**
	 * The caller's listener; it may be null, and every callback checks for that before forwarding.
	 */
	private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
	private int defaultTabTextColor = Color.BLACK;
	private Paint indicatorPaint;
	private int indicatorHeight;
	private int tabPadding;

	public SmartTabLayout(Context context) {
		super(context);
		init(context);
	}

	public SmartTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// dp values are converted to pixels. At density 2, the indicator is round(2*2)=4 px tall
		// and the side padding is 32 px; at density 1.5, they are 3 px and 24 px.
		float density = context.getResources().getDisplayMetrics().density;
		indicatorHeight = Math.round(2 * density);
		tabPadding = Math.round(16 * density);
		indicatorPaint = new Paint();
		indicatorPaint.setColor(SELECTED_COLOR);
		setHorizontalScrollBarEnabled(false);
		// With fillViewport set, the strip is stretched to the bar's width when the tabs are
		// narrower, and the weight of 1 on each tab shares out that extra width.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and the indicator is drawn in onDraw.
		setWillNotDraw(false);
		tabStrip = new LinearLayout(context);
		tabStrip.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setDefaultTabTextColor(int color) {
		defaultTabTextColor = color;
		updateTabColors();
	}

	/** 页面切换监听（ViewPager 的监听由本控件占用，通过这里转发） */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		viewPagerPageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Old tabs are cleared first, so passing null leaves an empty bar.
		tabStrip.removeAllViews();
		if (viewPager == null) {
			return;
		}
		// Only one listener can be set on the ViewPager through this call, which is why outside
		// listeners are forwarded instead of being set directly.
		viewPager.setOnPageChangeListener(new InternalViewPagerListener());
		PagerAdapter adapter = viewPager.getAdapter();
		// The adapter check sits in the loop condition, so a pager without an adapter simply gets
		// no tabs.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each click listener needs its own final copy of the loop index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setText(adapter.getPageTitle(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click goes through the ViewPager, and the tab update then arrives
					// through onPageSelected.
					SmartTabLayout.this.viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		updateTabColors();
	}

	private void updateTabColors() {
		// Without a pager, tab 0 is treated as current. The cast below relies on every child being
		// a TextView.
		int current = viewPager == null ? 0 : viewPager.getCurrentItem();
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			((TextView) tabStrip.getChildAt(i)).setTextColor(i == current ? SELECTED_COLOR : defaultTabTextColor);
		}
		// Requests a redraw so the indicator moves under the newly selected tab.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null) {
			return;
		}
		// getChildAt returns null when the current item has no tab, for example before any tabs
		// exist, hence the check.
		View tab = tabStrip.getChildAt(viewPager.getCurrentItem());
		if (tab != null) {
			// The bar spans the tab's left and right edges within the strip and occupies the last
			// indicatorHeight pixels of this view's height.
			canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (viewPagerPageChangeListener != null) {
				viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			updateTabColors();
			View tab = tabStrip.getChildAt(position);
			if (tab != null) {
				// Scrolls so the tab is centred. Example: with the tab at left 300 and width 100
				// in a 400-wide bar, the scroll target is 300 - (400 - 100) / 2 = 150, so the
				// tab's centre at 350 sits at the middle of the visible span 150..550.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
			if (viewPagerPageChangeListener != null) {
				viewPagerPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (viewPagerPageChangeListener != null) {
				viewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}
}
