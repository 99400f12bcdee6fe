/*
 * Full-width dialog with two choice buttons and a cancel button, all routed to one listener that
 * the caller passes in.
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
 * @Description : 拍照/相册
 * @Title: TakePhtoDailog.java
 */
public class TakePhtoDailog extends Dialog {

	private Context mContext;
	private View.OnClickListener mOnClick;
	private Button btnTp;
	private Button btnGallery;
	private Button btnCancel;


	public TakePhtoDailog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_take_photo_dialog);
		// Must follow setContentView; sets full screen width with the height wrapping the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		btnTp = (Button) findViewById(R.id.btn_tp);
		btnGallery = (Button) findViewById(R.id.btn_gallery);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
	}

	/**
	 * The buttons are looked up in onCreate, so this must run after the dialog has been created,
	 * for example after show(); the listener can branch on the clicked view's id.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mOnClick = l;
		btnTp.setOnClickListener(mOnClick);
		btnGallery.setOnClickListener(mOnClick);
		btnCancel.setOnClickListener(mOnClick);
	}

}
