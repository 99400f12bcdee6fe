/*
 * View that draws one filled bar, the view width divided by the page count, starting at the x
 * given to setPosition.
 */
package com.calsabex.vancouver.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标签页下方的滑动指示条
 */
public class ScrollerControl extends View {

	private int numPages = 1;
	private int position = 0;
	private Paint paint;

	public ScrollerControl(Context context) {
		super(context);
		init();
	}

	public ScrollerControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setColor(Color.parseColor("#d8261d"));
	}

	/**
	 * Must be at least 1, since onDraw divides the width by it.
	 */
	public void setNumPages(int numPages) {
		this.numPages = numPages;
		invalidate();
	}

	/** 指示条左边的横坐标 */
	public void setPosition(int position) {
		this.position = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A 360-pixel-wide view with 3 pages and position 120 fills x 120 to 240.
		canvas.drawRect(position, 0, position + getWidth() / numPages, getHeight(), paint);
	}
}
