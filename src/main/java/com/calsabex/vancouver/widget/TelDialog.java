/*
 * Dialog that shows a phone number and, on the call button, passes the favor to
 * CategoryTelDBAction.addOneTel when it is not null and then starts a call to that number. The
 * constructor inflates the layout, wires both buttons to this dialog and shows it, so creating the
 * object is enough to display it.
 */
package com.calsabex.vancouver.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.CategoryFavor;
import com.calsabex.vancouver.db.CategoryTelDBAction;

/**
 * @Description : 拨打电话：显示号码，确认后拨号并记入通话历史（favor 为 null 时不记录）
 * @Title: TelDialog.java
 */
public class TelDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private String tel;
	private CategoryFavor favor;

	public TelDialog(Activity activity, String tel, CategoryFavor favor, String itemid, String posterid) {
		super(activity, R.style.popup_dialog_style);
		this.activity = activity;
		this.tel = tel;
		this.favor = favor;
		setContentView(R.layout.widget_tel_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) findViewById(R.id.dialog_tel_number)).setText(tel);
		((Button) findViewById(R.id.dialog_tel_call)).setOnClickListener(this);
		((Button) findViewById(R.id.dialog_tel_cancel)).setOnClickListener(this);
		// Touching outside also closes it, with nothing recorded or dialed.
		setCanceledOnTouchOutside(true);
		show();
	}

	@Override
	public void onClick(View v) {
		// Either button closes the dialog first; only the call button does more.
		dismiss();
		if (v.getId() == R.id.dialog_tel_call) {
			if (favor != null) {
				// Recorded before the call intent is started.
				CategoryTelDBAction.getInstance(activity).addOneTel(favor);
			}
			// 没有拨号权限时只打开拨号盘
			boolean canCall = activity.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE)
					== PackageManager.PERMISSION_GRANTED;
			Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
			activity.startActivity(intent);
		}
	}

}
