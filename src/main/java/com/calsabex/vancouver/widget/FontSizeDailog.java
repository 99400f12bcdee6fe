/*
 * Full-width dialog with three choice buttons and a cancel button, each handing its clicks to one
 * caller-supplied listener. The buttons are looked up in onCreate, so setOnClickListener must be
 * called after the dialog has been created, for example after show().
 */
package com.calsabex.vancouver.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calsabex.vancouver.R;

/**
 * @Description : 字体大小
 * @Title: FontSizeDailog.java
 */
public class FontSizeDailog extends Dialog {

	private Context mContext;
	private View.OnClickListener mOnClick;
	private Button btnBig;
	private Button btnNormal;
	private Button btnSmall;
	private Button btnCancel;


	public FontSizeDailog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_font_size_dialog);
		// Must come after setContentView; the window spans the screen width while its height wraps
		// the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		btnBig = (Button) findViewById(R.id.btn_big);
		btnNormal = (Button) findViewById(R.id.btn_normal);
		btnSmall = (Button) findViewById(R.id.btn_small);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
	}

	public void setOnClickListener(View.OnClickListener l) {
		mOnClick = l;
		btnBig.setOnClickListener(mOnClick);
		btnNormal.setOnClickListener(mOnClick);
		btnSmall.setOnClickListener(mOnClick);
		btnCancel.setOnClickListener(mOnClick);
	}

}
