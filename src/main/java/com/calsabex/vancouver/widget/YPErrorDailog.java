/*
 * A dialog that fills the screen width and shows six buttons from its layout, all sharing a single
 * click listener that the caller supplies. onCreate inflates the layout, widens the window and
 * looks up the buttons. setOnClickListener then attaches the same listener to each button, so the
 * caller tells the buttons apart by view id. The listener can only be attached after onCreate has
 * run.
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
 * @Description : 黄页-报错
 * @Title: YPErrorDailog.java
 */
public class YPErrorDailog extends Dialog {

	private Context mContext;
	private View.OnClickListener mOnClick;
	private Button dialogYpErrorTel;
	private Button dialogYpErrorClose;
	private Button dialogYpErrorAddress;
	private Button dialogYpErrorName;
	private Button dialogYpErrorOther;
	private Button dialogYpErrorCancel;


	/**
	 * The theme resource is passed straight to Dialog. The context is kept in mContext.
	 */
	public YPErrorDailog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window size must be set after setContentView. Without it the dialog falls back to
		// the theme's default width instead of matching the parent.
		this.setContentView(R.layout.widget_yp_error_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		dialogYpErrorTel = (Button) findViewById(R.id.dialog_yp_error_tel);
		dialogYpErrorClose = (Button) findViewById(R.id.dialog_yp_error_close);
		dialogYpErrorAddress = (Button) findViewById(R.id.dialog_yp_error_address);
		dialogYpErrorName = (Button) findViewById(R.id.dialog_yp_error_name);
		dialogYpErrorOther = (Button) findViewById(R.id.dialog_yp_error_other);
		dialogYpErrorCancel = (Button) findViewById(R.id.dialog_yp_error_cancel);
	}

	/**
	 * The button fields stay null until onCreate has called initViews. Calling this before the
	 * dialog has been shown or created throws NullPointerException. Passing the same listener to
	 * every button means one handler switches on v.getId().
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mOnClick = l;
		dialogYpErrorTel.setOnClickListener(mOnClick);
		dialogYpErrorClose.setOnClickListener(mOnClick);
		dialogYpErrorAddress.setOnClickListener(mOnClick);
		dialogYpErrorName.setOnClickListener(mOnClick);
		dialogYpErrorOther.setOnClickListener(mOnClick);
		dialogYpErrorCancel.setOnClickListener(mOnClick);
	}

}
