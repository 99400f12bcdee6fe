/*
 * A full-width error-report dialog with four buttons, bound to the info, price, comment and cancel
 * ids, all sharing one click listener. onCreate inflates the layout and looks the buttons up.
 * setOnClickListener must be called only after creation, since the fields are null before
 * initViews runs.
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
 * @Description : 优惠-报错
 * @Title: DiscountErrorDailog.java
 */
public class DiscountErrorDailog extends Dialog {

	private Context mContext;
	private View.OnClickListener mOnClick;
	private Button btnCancel;
	private Button tel;
	private Button name;
	private Button other;
	
	
	public DiscountErrorDailog(Context context) {
		super(context);
		mContext = context;
	}

	public DiscountErrorDailog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_discount_error_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	/**
	 * Field names differ from the ids: tel holds the info button, name holds the price button, and
	 * other holds the comment button.
	 */
	private void initViews() {
		tel = (Button) findViewById(R.id.dialog_discount_error_info);
		name = (Button) findViewById(R.id.dialog_discount_error_price);
		other = (Button) findViewById(R.id.dialog_discount_error_comment);
		btnCancel = (Button) findViewById(R.id.dialog_discount_error_cancel);
	}

	/**
	 * Attaches one listener to all four buttons. The caller tells them apart by view id, and
	 * calling this before onCreate dereferences null fields.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mOnClick = l;
		btnCancel.setOnClickListener(mOnClick);
		tel.setOnClickListener(mOnClick);
		name.setOnClickListener(mOnClick);
		other.setOnClickListener(mOnClick);
	}



}
