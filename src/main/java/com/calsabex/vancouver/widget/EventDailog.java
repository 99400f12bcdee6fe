/*
 * Category chooser dialog with five choice buttons and a cancel button, all sharing one click
 * listener from the caller. The buttons are looked up in onCreate, so setOnClickListener works
 * only after the dialog has been shown. The dialog spans the full width and wraps its content's
 * height.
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
 * @Description : 活动-选择类别
 * @Title: EventDailog.java
 */
public class EventDailog extends Dialog {

	private Context mContext;
	/**
	 * The same listener is attached to all six buttons.
	 */
	private View.OnClickListener mOnClick;
	private Button dialogEventYule;
	private Button dialogEventShetuan;
	private Button dialogEventJiaoyu;
	private Button dialogEventTongcheng;
	private Button dialogEventZhoumo;
	private Button dialogEventCancel;


	public EventDailog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_event_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	/**
	 * Runs from onCreate; every id must exist in the category dialog layout.
	 */
	private void initViews() {
		dialogEventYule = (Button) findViewById(R.id.dialog_event_yule);
		dialogEventShetuan = (Button) findViewById(R.id.dialog_event_shetuan);
		dialogEventJiaoyu = (Button) findViewById(R.id.dialog_event_jiaoyu);
		dialogEventTongcheng = (Button) findViewById(R.id.dialog_event_tongcheng);
		dialogEventZhoumo = (Button) findViewById(R.id.dialog_event_zhoumo);
		dialogEventCancel = (Button) findViewById(R.id.dialog_event_cancel);
	}

	/**
	 * Call only after show; before onCreate the button fields are null and this throws.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mOnClick = l;
		dialogEventYule.setOnClickListener(mOnClick);
		dialogEventShetuan.setOnClickListener(mOnClick);
		dialogEventJiaoyu.setOnClickListener(mOnClick);
		dialogEventTongcheng.setOnClickListener(mOnClick);
		dialogEventZhoumo.setOnClickListener(mOnClick);
		dialogEventCancel.setOnClickListener(mOnClick);
	}

}
