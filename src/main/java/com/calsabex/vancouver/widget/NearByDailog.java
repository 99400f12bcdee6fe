/*
 * Full-width dialog with five choice buttons and a cancel button, all reporting clicks to one
 * listener set by the caller, which can tell them apart by the clicked view's id. The buttons are
 * looked up in onCreate, so setOnClickListener must be called after the dialog has been created,
 * for instance after show().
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
 * @Description : 附近的人-筛选
 * @Title: NearByDailog.java
 */
public class NearByDailog extends Dialog {

	private Context mContext;
	private View.OnClickListener mOnClick;
	private Button nearDialogAll;
	private Button nearDialogBoy;
	private Button nearDialogGirl;
	private Button nearDialogClear;
	private Button nearDialogHome;
	private Button nearDialogCancel;


	public NearByDailog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_nearby_dialog);
		// Called after setContentView so the width applies to the inflated dialog's window; the
		// height stays at its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		nearDialogAll = (Button) findViewById(R.id.near_dialog_all);
		nearDialogBoy = (Button) findViewById(R.id.near_dialog_boy);
		nearDialogGirl = (Button) findViewById(R.id.near_dialog_girl);
		nearDialogClear = (Button) findViewById(R.id.near_dialog_clear);
		nearDialogHome = (Button) findViewById(R.id.near_dialog_home);
		nearDialogCancel = (Button) findViewById(R.id.near_dialog_cancel);
	}

	/**
	 * Calling it again replaces the listener on all six buttons.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mOnClick = l;
		nearDialogAll.setOnClickListener(mOnClick);
		nearDialogBoy.setOnClickListener(mOnClick);
		nearDialogGirl.setOnClickListener(mOnClick);
		nearDialogClear.setOnClickListener(mOnClick);
		nearDialogHome.setOnClickListener(mOnClick);
		nearDialogCancel.setOnClickListener(mOnClick);
	}

}
