/*
 * Full-width dialog with two choice buttons and a cancel button whose clicks all go to one
 * caller-supplied listener. Because the buttons are found in onCreate, setOnClickListener must
 * follow the dialog's creation, such as a call to show().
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
 * @Description : 情感状态
 * @Title: RelationDailog.java
 */
public class RelationDailog extends Dialog {

	private Context mContext;
	private View.OnClickListener mOnClick;
	private Button dialogRelationYes;
	private Button dialogRelationNo;
	private Button dialogRelationCancel;


	public RelationDailog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_relation_dialog);
		// Set after setContentView: the window spans the screen width and its height wraps the
		// content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		dialogRelationYes = (Button) findViewById(R.id.dialog_relation_yes);
		dialogRelationNo = (Button) findViewById(R.id.dialog_relation_no);
		dialogRelationCancel = (Button) findViewById(R.id.dialog_relation_cancel);
	}

	/**
	 * The same listener is shared, so it must tell the buttons apart by the clicked view's id.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mOnClick = l;
		dialogRelationYes.setOnClickListener(mOnClick);
		dialogRelationNo.setOnClickListener(mOnClick);
		dialogRelationCancel.setOnClickListener(mOnClick);
	}

}
