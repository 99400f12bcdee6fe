/*
 * A full-width report dialog whose six buttons (shut, location error, info error, repeat, other,
 * cancel) all share one click listener. onCreate inflates the layout and looks the buttons up.
 * setOnClickListener therefore only works once the dialog has been created, for example after
 * show(), because the button fields are null before that. The listener must tell the buttons apart
 * itself, such as by view id.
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
 * @Description : 类别-举报
 * @Title: CategoryReportDailog.java
 */
public class CategoryReportDailog extends Dialog {

	private Context mContext;
	private View.OnClickListener mOnClick;
	private Button btnCancel;
	private Button btnShut;
	private Button btnLocationError;
	private Button btnInfoError;
	private Button btnRepeat;
	private Button btnOther;
	
	
	public CategoryReportDailog(Context context) {
		super(context);
		mContext = context;
	}

	public CategoryReportDailog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.category_report_dialog);
		// Must come after setContentView. It stretches the window to the screen width, with height
		// fitting the buttons.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		btnShut = (Button) findViewById(R.id.btn_shut);
		btnLocationError = (Button) findViewById(R.id.btn_location_error);
		btnInfoError = (Button) findViewById(R.id.btn_info_error);
		btnRepeat = (Button) findViewById(R.id.btn_repeat);
		btnOther = (Button) findViewById(R.id.btn_other);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
	}

	/**
	 * Stores the listener and attaches the same instance to all six buttons. Calling this before
	 * onCreate dereferences the still-null fields.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mOnClick = l;
		btnShut.setOnClickListener(mOnClick);
		btnLocationError.setOnClickListener(mOnClick);
		btnInfoError.setOnClickListener(mOnClick);
		btnRepeat.setOnClickListener(mOnClick);
		btnOther.setOnClickListener(mOnClick);
		btnCancel.setOnClickListener(mOnClick);
	}

}
