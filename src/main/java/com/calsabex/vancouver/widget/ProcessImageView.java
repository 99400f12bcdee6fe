/*
 * ImageView that, while progress is below 100, darkens the top part of the image with a
 * translucent layer and prints the percentage at its center.
 */
package com.calsabex.vancouver.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 上传图片时显示进度的 ImageView：未完成部分蒙上半透明层并显示百分比
 */
public class ProcessImageView extends ImageView {

	private int progress = 0;
	private Paint maskPaint;
	private Paint textPaint;

	public ProcessImageView(Context context) {
		super(context);
		init(context);
	}

	public ProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		maskPaint = new Paint();
		maskPaint.setColor(Color.parseColor("#70000000"));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate lets progress be set from a background thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// At 100 or more only the image is drawn.
		if (progress >= 100) {
			return;
		}
		// The layer covers the unfinished share: progress 30 on a 200-pixel-tall view darkens the
		// top 140 pixels.
		canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, maskPaint);
		canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, textPaint);
	}
}
