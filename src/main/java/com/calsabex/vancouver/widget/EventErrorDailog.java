/*
 * Error-report dialog with three reason buttons and a cancel button, all sharing one listener from
 * the caller. The buttons are found in onCreate, so the listener can be attached only after the
 * dialog is shown. The dialog spans the full width and wraps its content's height.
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
 * @Description : 活动-报错
 * @Title: EventErrorDailog.java
 */
public class EventErrorDailog extends Dialog {

	private Context mContext;
	private View.OnClickListener mOnClick;
	private Button dialogEventErrorPrice;
	private Button dialogEventErrorInfo;
	private Button dialogEventErrorOther;
	private Button dialogEventErrorCancel;


	public EventErrorDailog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_event_error_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	/**
	 * Runs from onCreate; every id must exist in the error dialog layout.
	 */
	private void initViews() {
		dialogEventErrorPrice = (Button) findViewById(R.id.dialog_event_error_price);
		dialogEventErrorInfo = (Button) findViewById(R.id.dialog_event_error_info);
		dialogEventErrorOther = (Button) findViewById(R.id.dialog_event_error_other);
		dialogEventErrorCancel = (Button) findViewById(R.id.dialog_event_error_cancel);
	}

	/**
	 * Must follow show, since the button fields are filled in onCreate; before that this throws.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mOnClick = l;
		dialogEventErrorPrice.setOnClickListener(mOnClick);
		dialogEventErrorInfo.setOnClickListener(mOnClick);
		dialogEventErrorOther.setOnClickListener(mOnClick);
		dialogEventErrorCancel.setOnClickListener(mOnClick);
	}

}
