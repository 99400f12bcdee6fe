/*
 * Lays out children as equal fixed-size cells, filling each row left to right and wrapping to the
 * next. Each cell-size setter requests a new layout; onMeasure and onLayout both get the column
 * count from columns() and skip GONE children, so hidden ones leave no gap.
 */
package com.calsabex.vancouver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定格子大小的自动换行布局（上传图片的缩略图格子）
 */
public class FixGridLayout extends ViewGroup {

	private int mCellWidth;
	private int mCellHeight;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmCellWidth(int w) {
		mCellWidth = w;
		requestLayout();
	}

	public void setmCellHeight(int h) {
		mCellHeight = h;
		requestLayout();
	}

	private int columns(int width) {
		if (mCellWidth <= 0) {
			return 1;
		}
		// Counts the whole cells that fit, at least one: width 500 with 120-wide cells gives 4
		// columns.
		return Math.max(1, width / mCellWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		int visible = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(cellWidthSpec, cellHeightSpec);
				visible++;
			}
		}
		int cols = columns(width);
		// Ceiling division: 10 visible children in 4 columns need (10 + 3) / 4 = 3 rows.
		int rows = (visible + cols - 1) / cols;
		setMeasuredDimension(width, resolveSize(rows * mCellHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cols = columns(r - l);
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// With 4 columns the fifth visible child goes to column 0 of row 1.
			int left = (index % cols) * mCellWidth;
			int top = (index / cols) * mCellHeight;
			child.layout(left, top, left + mCellWidth, top + mCellHeight);
			index++;
		}
	}
}
