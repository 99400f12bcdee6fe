package com.calsabex.vancouver.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;

import com.calsabex.vancouver.widget.GridViewWithHeaderAndFooter;

/**
 * 可下拉刷新、滚动加载的 GridView（列数取布局里的 android:numColumns，默认2列）
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridViewWithHeaderAndFooter> implements OnScrollListener {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private GridViewWithHeaderAndFooter mGridView;

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		mGridView = new GridViewWithHeaderAndFooter(context);
		mGridView.setNumColumns(attrs == null ? 2 : attrs.getAttributeIntValue(ANDROID_NS, "numColumns", 2));
		mGridView.setOnScrollListener(this);
		return mGridView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mGridView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mGridView.getChildCount() == 0) {
			return true;
		}
		return mGridView.getFirstVisiblePosition() == 0 && mGridView.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mGridView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mGridView.getChildCount() == 0) {
			return true;
		}
		View last = mGridView.getChildAt(mGridView.getChildCount() - 1);
		return mGridView.getLastVisiblePosition() >= adapter.getCount() - 1
				&& last.getBottom() <= mGridView.getHeight();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		onRefreshableScrollStateChanged(scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
