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
 * @Description : 体重选择(kg)，确定后回调选中的数字
 * @Title: ChangeWeightDialog.java
 */
public class ChangeWeightDialog extends Dialog implements View.OnClickListener {

	private static final int MIN = 35;
	private static final int MAX = 150;
	private static final int DEFAULT = 60;

	private WheelView wvWeight;
	private OnBirthListener onBirthListener;

	public interface OnBirthListener {
		void onClick(String value);
	}

	public ChangeWeightDialog(Activity context) {
		super(context, R.style.popup_dialog_style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_weight);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		wvWeight = (WheelView) findViewById(R.id.wv_weight);
		((Button) findViewById(R.id.btn_weight_sure)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_weight_cancel)).setOnClickListener(this);
		wvWeight.setAdapter(new WheelAdapter() {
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
		wvWeight.setCurrentItem(DEFAULT - MIN);
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_weight_sure && onBirthListener != null) {
			onBirthListener.onClick(wvWeight.getAdapter().getItem(wvWeight.getCurrentItem()));
		}
		dismiss();
	}

}
