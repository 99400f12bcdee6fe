/*
 * A custom-drawn horizontal bar that shows progress from 0 to 100 as a red line, then the
 * percentage text, then a grey line for the rest. setProgress stores the value and requests a
 * redraw. onDraw splits the width so the text always sits between the two line segments.
 */
package com.calsabex.vancouver.widget.numprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的横向进度条（0-100）
 */
public class NumberProgressBar extends View {

	/**
	 * This is the upper bound of the range, and the divisor that turns progress into a fraction of
	 * the usable width.
	 */
	private static final int MAX = 100;

	private int progress = 0;
	private Paint reachedPaint;
	private Paint unreachedPaint;
	private Paint textPaint;

	public NumberProgressBar(Context context) {
		super(context);
		init(context);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		reachedPaint.setColor(Color.parseColor("#d8261d"));
		reachedPaint.setStrokeWidth(2 * density);
		unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unreachedPaint.setColor(Color.parseColor("#cccccc"));
		unreachedPaint.setStrokeWidth(density);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.parseColor("#d8261d"));
		textPaint.setTextSize(10 * density);
	}

	public void setProgress(int progress) {
		// A value outside 0..100 is ignored silently. The bar keeps its previous value and does
		// not redraw.
		if (progress >= 0 && progress <= MAX) {
			this.progress = progress;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = progress + "%";
		float textWidth = textPaint.measureText(text);
		float centerY = getHeight() / 2f;
		// The text width is taken from the width first, so the label never runs past the right
		// edge. Example: width 300, text 30, progress 50 gives (300 - 30) * 50 / 100 = 135. The
		// text then spans 135..165 and grey fills 165..300. At 100, the text ends exactly at 300.
		float reachedEnd = (getWidth() - textWidth) * progress / MAX;
		canvas.drawLine(0, centerY, reachedEnd, centerY, reachedPaint);
		// Subtracting half of (descent + ascent) moves the baseline so the glyphs are centred
		// vertically on the line.
		canvas.drawText(text, reachedEnd, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		// The grey segment starts after the label, so the two lines never overlap the text.
		canvas.drawLine(reachedEnd + textWidth, centerY, getWidth(), centerY, unreachedPaint);
	}
}
