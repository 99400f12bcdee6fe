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
 * @Description : 年龄选择，确定后回调选中的数字
 * @Title: ChangeAgeDialog.java
 */
public class ChangeAgeDialog extends Dialog implements View.OnClickListener {

	private static final int MIN = 18;
	private static final int MAX = 80;
	private static final int DEFAULT = 25;

	private WheelView wvAge;
	private OnBirthListener onBirthListener;

	public interface OnBirthListener {
		void onClick(String value);
	}

	public ChangeAgeDialog(Activity context) {
		super(context, R.style.popup_dialog_style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_age);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		wvAge = (WheelView) findViewById(R.id.wv_age);
		((Button) findViewById(R.id.btn_age_sure)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_age_cancel)).setOnClickListener(this);
		wvAge.setAdapter(new WheelAdapter() {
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
		wvAge.setCurrentItem(DEFAULT - MIN);
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_age_sure && onBirthListener != null) {
			onBirthListener.onClick(wvAge.getAdapter().getItem(wvAge.getCurrentItem()));
		}
		dismiss();
	}

}
