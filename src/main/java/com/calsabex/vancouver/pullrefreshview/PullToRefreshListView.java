/*
 * Adapts a plain ListView to the pull-to-refresh base class. The base asks isReadyForPullDown and
 * isReadyForPullUp whether the list sits at its top or bottom edge. Scroll-state changes reach the
 * base through this view's own scroll listener. Both checks read the list built in
 * createRefreshableView.
 */
package com.calsabex.vancouver.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 可下拉刷新、滚动加载的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	/**
	 * Set by createRefreshableView; the readiness checks and the scroll listener all act on this
	 * instance.
	 */
	private ListView mListView;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		mListView = new ListView(context) {
			@Override
			public void addFooterView(View v) {
				// Only when the list has no footers yet, a blank unselectable view goes in first,
				// so every later footer follows it.
				if (getFooterViewsCount() == 0) {
					// 加载尾部：页面自己的尾部（添加…）排在它之后
					super.addFooterView(new View(getContext()), null, false);
				}
				super.addFooterView(v);
			}
		};
		// This view is the scroll listener, so scroll-state changes reach the base class;
		// replacing the listener on the list would cut that path.
		mListView.setOnScrollListener(this);
		return mListView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mListView.getAdapter();
		// With no adapter, no items, or nothing laid out yet, the list counts as being at the
		// edge, so pulling is allowed.
		if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
			return true;
		}
		// At the top only when row 0 is the first visible row and its top is not scrolled above
		// the list; a top of -5 means it is partly hidden, so the result is false.
		return mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mListView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
			return true;
		}
		View last = mListView.getChildAt(mListView.getChildCount() - 1);
		// Once footers exist, getAdapter returns the header/footer wrapper, so this count includes
		// them; the last position must be visible and its bottom inside the list.
		return mListView.getLastVisiblePosition() >= adapter.getCount() - 1
				&& last.getBottom() <= mListView.getHeight();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Hands the idle, fling or touch-scroll state to the base class.
		onRefreshableScrollStateChanged(scrollState);
	}

	/**
	 * Required by the listener interface; per-frame scroll positions are not used.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
