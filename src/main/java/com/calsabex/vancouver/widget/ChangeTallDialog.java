/*
 * Height picker that reuses the number-wheel dialog: 140 to 220 cm (81 items), starting at 170,
 * which is index 30.
 */
package com.calsabex.vancouver.widget;

import android.app.Activity;

import com.calsabex.vancouver.R;

/**
 * @Description : 身高选择(cm)，确定后回调选中的数字
 * @Title: ChangeTallDialog.java
 */
public class ChangeTallDialog extends ChangeAgeDialog {

	public ChangeTallDialog(Activity context) {
		super(context, R.layout.dialog_change_tall, R.id.wv_tall, R.id.btn_tall_sure, R.id.btn_tall_cancel, 140, 220, 170);
	}
}
