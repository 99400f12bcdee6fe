/*
 * Draws a row of page dots centred in the view, with the current page dark and the rest light;
 * bindScrollIndexView sets the count and the current index and redraws.
 */
package com.calsabex.vancouver.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 表情页的页码圆点
 */
public class EmotionIndexControlView extends View {

	private int count = 0;
	private int current = 0;
	private Paint paint;
	private float radius;

	public EmotionIndexControlView(Context context) {
		super(context);
		init(context);
	}

	public EmotionIndexControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 3 dp converted to pixels.
		radius = 3 * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * @param count 总页数
	 * @param current 当前页
	 */
	public void bindScrollIndexView(int count, int current) {
		this.count = count;
		this.current = current;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centre-to-centre spacing of four radii, which is 12 dp.
		float space = radius * 4;
		// Centres the row: with width 100, spacing 12 and three dots, startX is 38 and the dots
		// sit at 38, 50 and 62.
		float startX = (getWidth() - space * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			// A current index outside 0..count-1 leaves every dot light.
			paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(startX + i * space, getHeight() / 2f, radius, paint);
		}
	}
}
