/*
 * A ViewPager that catches IllegalArgumentException from its touch handling. It prints the
 * exception and reports the event as not handled, instead of letting it crash.
 */
package lib.local.photo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 修正多点触控时 ViewPager 抛出 IllegalArgumentException (pointerIndex out of range) 的问题
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context) {
		super(context);
	}

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			// Only IllegalArgumentException is caught, and any other exception still propagates.
			ex.printStackTrace();
		}
		// Returning false drops the event without consuming it or intercepting it.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
