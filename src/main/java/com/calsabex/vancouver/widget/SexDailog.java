/*
 * Full-width dialog with two choice buttons and a cancel button, all reporting clicks to one
 * listener the caller supplies.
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
 * @Description : 性别
 * @Title: SexDailog.java
 */
public class SexDailog extends Dialog {

	private Context mContext;
	private View.OnClickListener mOnClick;
	private Button dialogSexMan;
	private Button dialogSexWoman;
	private Button dialogSexCancel;


	public SexDailog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_sex_dialog);
		// Applied after setContentView: the window spans the screen width and wraps its content's
		// height.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		dialogSexMan = (Button) findViewById(R.id.dialog_sex_man);
		dialogSexWoman = (Button) findViewById(R.id.dialog_sex_woman);
		dialogSexCancel = (Button) findViewById(R.id.dialog_sex_cancel);
	}

	/**
	 * The buttons are found in onCreate, so call this only after the dialog has been created, such
	 * as after show(); the shared listener can tell buttons apart by the clicked view's id.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mOnClick = l;
		dialogSexMan.setOnClickListener(mOnClick);
		dialogSexWoman.setOnClickListener(mOnClick);
		dialogSexCancel.setOnClickListener(mOnClick);
	}

}
