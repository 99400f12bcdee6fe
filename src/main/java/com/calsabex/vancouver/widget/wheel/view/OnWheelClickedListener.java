/*
 * Callback with a wheel and the index of a clicked item.
 */
package com.calsabex.vancouver.widget.wheel.view;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
