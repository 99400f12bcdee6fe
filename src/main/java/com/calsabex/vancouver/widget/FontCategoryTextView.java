/*
 * A TextView subclass that adds nothing beyond the two standard constructors, so it behaves
 * exactly like its parent.
 */
package com.calsabex.vancouver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 类别信息里使用的文字控件
 */
public class FontCategoryTextView extends TextView {

	public FontCategoryTextView(Context context) {
		super(context);
	}

	public FontCategoryTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
