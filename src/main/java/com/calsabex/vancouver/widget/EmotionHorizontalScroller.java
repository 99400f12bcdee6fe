/*
 * Lays children side by side, each one page wide, and pages between them by touch.
 * onInterceptTouchEvent takes over a gesture once horizontal travel passes the touch slop.
 * onTouchEvent then follows the finger and, on lift, snaps by a quarter-width rule. snapToPage
 * animates through a Scroller driven by computeScroll and reports the page to every listener;
 * onScroll reports live offsets during a drag.
 */
package com.calsabex.vancouver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情分页滚动：每个子View占一页，左右滑动翻页
 */
public class EmotionHorizontalScroller extends ViewGroup {

	public interface OnScrollListener {
		/** 翻页结束 */
		void onViewScrollFinished(int currentPage);

		void onScroll(int scrollX);
	}

	private Scroller mScroller;
	private List<OnScrollListener> mListeners = new ArrayList<OnScrollListener>();
	/**
	 * Page shown or being snapped to; onLayout restores the scroll offset from it.
	 */
	private int mCurrentPage = 0;
	/**
	 * Minimum finger travel before a move counts as a horizontal drag.
	 */
	private int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	public EmotionHorizontalScroller(Context context) {
		super(context);
		init(context);
	}

	public EmotionHorizontalScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addOnScrollListener(OnScrollListener listener) {
		mListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// Each child is forced to the container's width, so one child fills one page.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans x from i*width to (i+1)*width; a width of 480 puts page 2 at 960.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Keeps the current page in view after a relayout such as a size change.
		scrollTo(mCurrentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Compares total travel from the down point, so slow drags also cross the slop.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		// Once true, the rest of this gesture goes to onTouchEvent instead of the children.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive dx, which scrolls the content toward later
			// pages.
			int dx = (int) (mLastX - ev.getX());
			mLastX = ev.getX();
			// Offset of the last page; 0 with one child or none.
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			// Clamped so a drag cannot pass the first or last page.
			scrollTo(Math.max(0, Math.min(maxX, getScrollX() + dx)), 0);
			for (OnScrollListener l : mListeners) {
				l.onScroll(getScrollX());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			int page = mCurrentPage;
			float moved = mDownX - ev.getX();
			// More than a quarter width turns the page: with width 400, 120 px to the left goes to
			// the next page, while 80 px snaps back.
			if (moved > getWidth() / 4f) {
				page++;
			} else if (moved < -getWidth() / 4f) {
				page--;
			}
			snapToPage(page);
			return true;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void snapToPage(int page) {
		// Clamps the target page; with no children this yields 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		mCurrentPage = page;
		int dx = page * getWidth() - getScrollX();
		// A 300 ms animation from the current offset to the page start.
		mScroller.startScroll(getScrollX(), 0, dx, 0, 300);
		invalidate();
		// Listeners hear about the page when the animation starts, not when it ends.
		for (OnScrollListener l : mListeners) {
			l.onViewScrollFinished(mCurrentPage);
		}
	}

	@Override
	public void computeScroll() {
		// Advances the animation frame by frame until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
