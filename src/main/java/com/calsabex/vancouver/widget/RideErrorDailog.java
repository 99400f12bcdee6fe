/*
 * Full-width dialog with four choice buttons and a cancel button, all handing clicks to a single
 * listener the caller provides, which can branch on the clicked view's id. The buttons are looked
 * up in onCreate, so setOnClickListener must wait until the dialog has been created, for example
 * by show().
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
 * @Description : 拼车/租房/交友-报错
 * @Title: RideErrorDailog.java
 */
public class RideErrorDailog extends Dialog {

	private Context mContext;
	private View.OnClickListener mOnClick;
	private Button dialogRideErrorInfo;
	private Button dialogRideErrorPrice;
	private Button dialogRideErrorComment;
	private Button dialogRideErrorOther;
	private Button dialogRideErrorCancel;


	public RideErrorDailog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_ride_error_dialog);
		// Applied after setContentView: full screen width, height wrapping the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		dialogRideErrorInfo = (Button) findViewById(R.id.dialog_ride_error_info);
		dialogRideErrorPrice = (Button) findViewById(R.id.dialog_ride_error_price);
		dialogRideErrorComment = (Button) findViewById(R.id.dialog_ride_error_comment);
		dialogRideErrorOther = (Button) findViewById(R.id.dialog_ride_error_other);
		dialogRideErrorCancel = (Button) findViewById(R.id.dialog_ride_error_cancel);
	}

	/**
	 * Calling it again swaps the listener on all five buttons; the cancel button has no dismiss of
	 * its own, so closing is left to the listener.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mOnClick = l;
		dialogRideErrorInfo.setOnClickListener(mOnClick);
		dialogRideErrorPrice.setOnClickListener(mOnClick);
		dialogRideErrorComment.setOnClickListener(mOnClick);
		dialogRideErrorOther.setOnClickListener(mOnClick);
		dialogRideErrorCancel.setOnClickListener(mOnClick);
	}

}
