/*
 * Loading dialog whose message text can be replaced through setLoadText.
 */
package com.calsabex.vancouver.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.calsabex.vancouver.R;

/**
 * @Description : 加载中
 * @Title: LoadDialog.java
 */
public class LoadDialog extends Dialog {

	private TextView tvLoad;

	public LoadDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_load_dialog);
		tvLoad = (TextView) findViewById(R.id.tv_load_text);
	}

	/**
	 * The text view is found in onCreate, so this works only after the dialog has been created,
	 * for example after show().
	 */
	public void setLoadText(String text) {
		tvLoad.setText(text);
	}

}
