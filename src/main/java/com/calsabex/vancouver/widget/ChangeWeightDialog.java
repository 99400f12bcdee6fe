/*
 * Weight picker that reuses the number-wheel dialog with its own layout: 35 to 150 kg (116 items),
 * starting at 60, which is index 25.
 */
package com.calsabex.vancouver.widget;

import android.app.Activity;

import com.calsabex.vancouver.R;

/**
 * @Description : 体重选择(kg)，确定后回调选中的数字
 * @Title: ChangeWeightDialog.java
 */
public class ChangeWeightDialog extends ChangeAgeDialog {

	public ChangeWeightDialog(Activity context) {
		super(context, R.layout.dialog_change_weight, R.id.wv_weight, R.id.btn_weight_sure, R.id.btn_weight_cancel, 35, 150, 60);
	}
}
