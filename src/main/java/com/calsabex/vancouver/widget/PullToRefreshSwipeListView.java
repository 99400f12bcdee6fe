/*
 * Wraps a SwipeListView as the refreshable view of PullToRefreshBase, reports whether the list
 * shows its first or last row in full, and forwards the list's scroll state changes to
 * onRefreshableScrollStateChanged.
 */
package com.calsabex.vancouver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;

import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;

import lib.fortysevendeg.swipelistview.SwipeListView;

/**
 * 可下拉刷新、滚动加载的 SwipeListView（侧滑删除列表）
 */
public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeListView> implements OnScrollListener {

	private SwipeListView mListView;

	public PullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		mListView = new SwipeListView(context);
		// Registers itself so scroll state changes reach onScrollStateChanged.
		mListView.setOnScrollListener(this);
		return mListView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mListView.getAdapter();
		// An absent or empty adapter, or no laid-out rows, counts as being at the edge.
		if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
			return true;
		}
		// The first row must be position 0 and not scrolled partly above the top.
		return mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mListView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
			return true;
		}
		View last = mListView.getChildAt(mListView.getChildCount() - 1);
		// The last adapter item must be visible and its bottom must fit inside the list's height.
		return mListView.getLastVisiblePosition() >= adapter.getCount() - 1
				&& last.getBottom() <= mListView.getHeight();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		onRefreshableScrollStateChanged(scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
