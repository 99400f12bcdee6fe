package com.calsabex.vancouver.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.widget.wheel.view.WheelAdapter;
import com.calsabex.vancouver.widget.wheel.view.WheelView;

/**
 * @Description : 身高选择(cm)，确定后回调选中的数字
 * @Title: ChangeTallDialog.java
 */
public class ChangeTallDialog extends Dialog implements View.OnClickListener {

	private static final int MIN = 140;
	private static final int MAX = 220;
	private static final int DEFAULT = 170;

	private WheelView wvTall;
	private OnBirthListener onBirthListener;

	public interface OnBirthListener {
		void onClick(String value);
	}

	public ChangeTallDialog(Activity context) {
		super(context, R.style.popup_dialog_style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_tall);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		wvTall = (WheelView) findViewById(R.id.wv_tall);
		((Button) findViewById(R.id.btn_tall_sure)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_tall_cancel)).setOnClickListener(this);
		wvTall.setAdapter(new WheelAdapter() {
			@Override
			public String getItem(int index) {
				return String.valueOf(MIN + index);
			}

			@Override
			public int getItemsCount() {
				return MAX - MIN + 1;
			}

			@Override
			public int getMaximumLength() {
				return String.valueOf(MAX).length();
			}
		});
		wvTall.setCurrentItem(DEFAULT - MIN);
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_tall_sure && onBirthListener != null) {
			onBirthListener.onClick(wvTall.getAdapter().getItem(wvTall.getCurrentItem()));
		}
		dismiss();
	}

}
