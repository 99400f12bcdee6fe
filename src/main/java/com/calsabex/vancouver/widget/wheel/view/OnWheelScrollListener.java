/*
 * Callbacks for when a wheel's scrolling starts and finishes.
 */
package com.calsabex.vancouver.widget.wheel.view;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
}
