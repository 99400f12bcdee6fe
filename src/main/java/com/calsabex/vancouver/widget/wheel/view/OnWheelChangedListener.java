/*
 * Callback with a wheel and its old and new values.
 */
package com.calsabex.vancouver.widget.wheel.view;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
