/*
 * A full-width dialog with a clear button and a cancel button that report to one shared click
 * listener. onCreate inflates the layout and binds both buttons. setOnClickListener must run after
 * the dialog is created, because the button fields stay null until then.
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
 * @Description : 清除缓存
 * @Title: ClearCacehDialog.java
 */
public class ClearCacehDialog extends Dialog {

	private Context mContext;
	private View.OnClickListener mOnClick;
	private Button btnCancel,btnClear;
	
	
	public ClearCacehDialog(Context context) {
		super(context);
		mContext = context;
	}

	public ClearCacehDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_clear_cache_dialog);
		// Called after setContentView, it sets screen width and a height that wraps the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		btnClear = (Button) findViewById(R.id.btn_clear);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
	}

	/**
	 * Both buttons get the same listener, so it must distinguish clear from cancel by the clicked
	 * view.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mOnClick = l;
		btnCancel.setOnClickListener(mOnClick);
		btnClear.setOnClickListener(mOnClick);
	}

}
