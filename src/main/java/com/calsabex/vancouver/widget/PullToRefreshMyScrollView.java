/*
 * Wraps a MyScrollView as the refreshable view of PullToRefreshBase and reports when it sits at
 * its top or bottom edge.
 */
package com.calsabex.vancouver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;

/**
 * 可下拉刷新、上拉加载的 MyScrollView
 */
public class PullToRefreshMyScrollView extends PullToRefreshBase<MyScrollView> {

	private MyScrollView mScrollView;

	public PullToRefreshMyScrollView(Context context) {
		super(context);
	}

	public PullToRefreshMyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		mScrollView = new MyScrollView(context);
		return mScrollView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return mScrollView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		View child = mScrollView.getChildAt(0);
		if (child == null) {
			return true;
		}
		// At the bottom once the scroll offset reaches the first child's height minus the viewport
		// height; with no child it counts as at the bottom.
		return mScrollView.getScrollY() >= child.getHeight() - mScrollView.getHeight();
	}
}
