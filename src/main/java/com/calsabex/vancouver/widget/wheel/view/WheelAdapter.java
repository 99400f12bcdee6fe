/*
 * Text wheel data: items by index, a count, and a maximum length.
 */
package com.calsabex.vancouver.widget.wheel.view;

public interface WheelAdapter {
	
	String getItem(int index);

	int getItemsCount();

	int getMaximumLength();
}
