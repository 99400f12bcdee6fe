/*
 * ScrollView that, while scrolled to the top, turns a downward drag into a zoom of the header
 * image instead of a scroll, and snaps the header back on release. If the damped pull at release
 * is at least mTurnDistance, the turn listener is called. mDownY keeps the drag start between
 * events and returns to -1 after each release.
 */
package com.calsabex.vancouver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 顶部背景图可下拉放大的 ScrollView，下拉够远松手时回调 onTurn（刷新）
 */
public class PullScrollView extends ScrollView {

	public interface OnTurnListener {
		void onTurn();
	}

	/** 阻尼系数 */
	private static final float SCROLL_RATIO = 0.5f;

	private ImageView mHeader;
	private OnTurnListener mOnTurnListener;
	private float mDownY = -1;
	private int mTurnDistance;

	public PullScrollView(Context context) {
		super(context);
		init(context);
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Converts 80 density-independent pixels to pixels.
		mTurnDistance = Math.round(80 * context.getResources().getDisplayMetrics().density);
	}

	public void setHeader(ImageView header) {
		mHeader = header;
	}

	public void setOnTurnListener(OnTurnListener onTurnListener) {
		mOnTurnListener = onTurnListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY < 0) {
				mDownY = ev.getY();
			}
			float pulled = (ev.getY() - mDownY) * SCROLL_RATIO;
			if (getScrollY() == 0 && pulled > 0 && mHeader != null && mHeader.getHeight() > 0) {
				// Pulling 100 px on a 200 px header gives scale 1.5; the finger must move 200 px
				// for that, since only half the travel counts. The top pivot keeps the header's
				// top edge in place.
				float scale = 1 + pulled / mHeader.getHeight();
				mHeader.setPivotY(0);
				mHeader.setScaleX(scale);
				mHeader.setScaleY(scale);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float distance = (ev.getY() - mDownY) * SCROLL_RATIO;
			mDownY = -1;
			if (mHeader != null && mHeader.getScaleY() > 1) {
				mHeader.setScaleX(1);
				mHeader.setScaleY(1);
				if (distance >= mTurnDistance && mOnTurnListener != null) {
					mOnTurnListener.onTurn();
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
