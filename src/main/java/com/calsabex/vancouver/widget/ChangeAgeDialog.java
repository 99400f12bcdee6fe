/*
 * A bottom dialog with one number wheel covering min to max. The wheel starts on def, and the sure
 * button reports the chosen number as a string through OnBirthListener. Layout and view ids are
 * constructor parameters, so the height and weight dialogs reuse the same logic with their own
 * layouts and ranges. Any button press closes the dialog.
 */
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

	/**
	 * Resource ids resolved in onCreate; they must exist in the given layout.
	 */
	private final int layout, wheelId, sureId, cancelId;
	/**
	 * Inclusive wheel range and starting value; def is expected to lie within min..max.
	 */
	private final int min, max, def;

	private WheelView wvAge;
	private OnBirthListener onBirthListener;

	public interface OnBirthListener {
		void onClick(String value);
	}

	public ChangeAgeDialog(Activity context) {
		// Ages 18 to 80 give 63 items, and the default 25 sits at index 7.
		this(context, R.layout.dialog_change_age, R.id.wv_age, R.id.btn_age_sure, R.id.btn_age_cancel, 18, 80, 25);
	}

	/** 同样的数字滚轮: 身高、体重对话框 */
	protected ChangeAgeDialog(Activity context, int layout, int wheelId, int sureId, int cancelId, int min, int max, int def) {
		super(context, R.style.popup_dialog_style);
		this.layout = layout;
		this.wheelId = wheelId;
		this.sureId = sureId;
		this.cancelId = cancelId;
		this.min = min;
		this.max = max;
		this.def = def;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		wvAge = (WheelView) findViewById(wheelId);
		((Button) findViewById(sureId)).setOnClickListener(this);
		((Button) findViewById(cancelId)).setOnClickListener(this);
		wvAge.setAdapter(new WheelAdapter() {
			@Override
			public String getItem(int index) {
				// Index maps to a value by offset: with min 18, index 7 shows 25.
				return String.valueOf(min + index);
			}

			@Override
			public int getItemsCount() {
				return max - min + 1;
			}

			@Override
			public int getMaximumLength() {
				// The widest label length comes from max; 80 is 2 characters.
				return String.valueOf(max).length();
			}
		});
		// Converts the default value to a wheel index.
		wvAge.setCurrentItem(def - min);
	}

	/**
	 * Can be set before or after show, since it is read only at click time.
	 */
	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == sureId && onBirthListener != null) {
			// Reports the adapter's label at the current index, which is the number as text.
			onBirthListener.onClick(wvAge.getAdapter().getItem(wvAge.getCurrentItem()));
		}
		// Runs for both buttons, so cancel just closes the dialog.
		dismiss();
	}

}
