/*
 * Shows the given text in a short-duration toast through one static call.
 */
package com.calsabex.vancouver.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class TipsToast {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
