/*
 * Date picker with year, month and day wheels. The pending date in year, month and day is applied
 * to the wheels in onCreate, or right away by setDate once the views exist. Changing the year or
 * month rebuilds the day wheel so it has that month's length. The sure button returns the three
 * labels as strings.
 */
package com.calsabex.vancouver.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.widget.wheel.view.OnWheelChangedListener;
import com.calsabex.vancouver.widget.wheel.view.WheelAdapter;
import com.calsabex.vancouver.widget.wheel.view.WheelView;

import java.util.Calendar;

/**
 * @Description : 日期选择（年/月/日 三个滚轮），确定后回调 年、月(1-12)、日
 * @Title: ChangeBirthDialog.java
 */
public class ChangeBirthDialog extends Dialog implements View.OnClickListener {

	/**
	 * First year on the year wheel; wheel index = year - 1900.
	 */
	private static final int MIN_YEAR = 1900;

	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private OnBirthListener onBirthListener;

	/**
	 * Pending date with month 1-12; defaults to today and is written to the wheels only by
	 * showDate.
	 */
	private int year;
	private int month;
	private int day;

	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}

	public ChangeBirthDialog(Activity context) {
		super(context, R.style.popup_dialog_style);
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added to store 1-12.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_birth);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		wvYear = (WheelView) findViewById(R.id.wv_birth_year);
		wvMonth = (WheelView) findViewById(R.id.wv_birth_month);
		wvDay = (WheelView) findViewById(R.id.wv_birth_day);
		((Button) findViewById(R.id.btn_birth_sure)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_birth_cancel)).setOnClickListener(this);

		// Years from 1900 through ten years past the current one.
		wvYear.setAdapter(numbers(MIN_YEAR, Calendar.getInstance().get(Calendar.YEAR) + 10));
		wvMonth.setAdapter(numbers(1, 12));
		// One listener is shared by both wheels; it ignores the passed values and recomputes from
		// the wheels' current items.
		OnWheelChangedListener daysChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(daysChanged);
		wvMonth.addChangingListener(daysChanged);
		// Applies the pending date only after the adapters and listeners are in place.
		showDate();
	}

	/**
	 * 设置初始日期，month 为 1-12
	 */
	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		// Before onCreate the wheels are null, so the values are only stored, and onCreate applies
		// them later.
		if (wvYear != null) {
			showDate();
		}
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	private void showDate() {
		wvYear.setCurrentItem(year - MIN_YEAR);
		wvMonth.setCurrentItem(month - 1);
		// Rebuilds the day wheel for the chosen year and month before selecting the day, so day -
		// 1 indexes a wheel of the right length.
		updateDays();
		wvDay.setCurrentItem(day - 1);
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time fields so only the year, month and day set below count.
		calendar.clear();
		// The month wheel index runs 0-11, which matches Calendar's 0-based months directly.
		calendar.set(MIN_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		// Day count comes from the calendar: a leap-year February gives 29, otherwise 28.
		wvDay.setAdapter(numbers(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_birth_sure && onBirthListener != null) {
			// The month label comes from the 1..12 adapter, so it is already 1-based.
			onBirthListener.onClick(wvYear.getAdapter().getItem(wvYear.getCurrentItem()),
					wvMonth.getAdapter().getItem(wvMonth.getCurrentItem()),
					wvDay.getAdapter().getItem(wvDay.getCurrentItem()));
		}
		// Any button closes the dialog.
		dismiss();
	}

	/** min..max 的数字滚轮数据 */
	private static WheelAdapter numbers(final int min, final int max) {
		// Inclusive range: numbers(1, 12) has 12 items, and index 0 shows 1.
		return new WheelAdapter() {
			@Override
			public String getItem(int index) {
				return String.valueOf(min + index);
			}

			@Override
			public int getItemsCount() {
				return max - min + 1;
			}

			@Override
			public int getMaximumLength() {
				return String.valueOf(max).length();
			}
		};
	}

}
