/*
 * TextView that starts limited to three lines; each toggle() call flips between that limit and no
 * limit, then fires the matching optional listener, which therefore sees the new line limit
 * already applied. The listener setters return the view so calls can be chained.
 */
package com.calsabex.vancouver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可展开/收起的文字：收起时只显示几行，toggle() 切换
 */
public class ExpandableTextView extends TextView {

	private static final int COLLAPSED_LINES = 3;

	public interface OnExpandListener {
		void onExpand(ExpandableTextView parent);
	}

	public interface OnCollapseListener {
		void onCollapse(ExpandableTextView parent);
	}

	/**
	 * Starts false to match the collapsed limit set by both constructors; toggle() relies on the
	 * two staying in step.
	 */
	private boolean expanded = false;
	private OnExpandListener onExpandListener;
	private OnCollapseListener onCollapseListener;

	public ExpandableTextView(Context context) {
		super(context);
		setMaxLines(COLLAPSED_LINES);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(COLLAPSED_LINES);
	}

	public ExpandableTextView setOnExpandListener(OnExpandListener onExpandListener) {
		this.onExpandListener = onExpandListener;
		return this;
	}

	public ExpandableTextView setOnCollapseListener(OnCollapseListener onCollapseListener) {
		this.onCollapseListener = onCollapseListener;
		return this;
	}

	/** 展开/收起 */
	public void toggle() {
		expanded = !expanded;
		if (expanded) {
			setMaxLines(Integer.MAX_VALUE);
			if (onExpandListener != null) {
				onExpandListener.onExpand(this);
			}
		} else {
			setMaxLines(COLLAPSED_LINES);
			if (onCollapseListener != null) {
				onCollapseListener.onCollapse(this);
			}
		}
	}
}
