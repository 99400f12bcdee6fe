/*
 * Full-width share dialog with six image buttons and six text buttons, one of them cancel, all
 * sending clicks to a single listener chosen by the caller. The views are found in onCreate, so
 * setOnClickListener works only after the dialog has been created, for example after show().
 */
package com.calsabex.vancouver.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.calsabex.vancouver.R;

/**
 * @Description : 分享
 * @Title: ShareDailog.java
 */
public class ShareDailog extends Dialog {

	private Context mContext;
	private View.OnClickListener mOnClick;
	private ImageButton ibFacebook;
	private ImageButton ibWechat;
	private ImageButton ibWeixin;
	private ImageButton ibSinaweibo;
	private ImageButton ibMessage;
	private ImageButton ibEmail;
	private Button shareCopy;
	private Button shareSaveLayout;
	private Button shareReportLayout;
	private Button shareNight;
	private Button shareHome;
	private Button btnCancel;


	public ShareDailog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.widget_share_dialog);
		// Set after setContentView so the inflated dialog's window takes the full screen width and
		// wraps its height.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	/**
	 * Each cast assumes the view with that id in widget_share_dialog is of the stated type,
	 * ImageButton or Button.
	 */
	private void initViews() {
		ibFacebook = (ImageButton) findViewById(R.id.ib_facebook);
		ibWechat = (ImageButton) findViewById(R.id.ib_wechat);
		ibWeixin = (ImageButton) findViewById(R.id.ib_weixin);
		ibSinaweibo = (ImageButton) findViewById(R.id.ib_sinaweibo);
		ibMessage = (ImageButton) findViewById(R.id.ib_message);
		ibEmail = (ImageButton) findViewById(R.id.ib_email);
		shareCopy = (Button) findViewById(R.id.share_copy);
		shareSaveLayout = (Button) findViewById(R.id.share_save_layout);
		shareReportLayout = (Button) findViewById(R.id.share_report_layout);
		shareNight = (Button) findViewById(R.id.share_night);
		shareHome = (Button) findViewById(R.id.share_home);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
	}

	/**
	 * Calling it again replaces the listener on all twelve views; the cancel button gets no
	 * dismiss of its own, so closing the dialog is left to the listener.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mOnClick = l;
		ibFacebook.setOnClickListener(mOnClick);
		ibWechat.setOnClickListener(mOnClick);
		ibWeixin.setOnClickListener(mOnClick);
		ibSinaweibo.setOnClickListener(mOnClick);
		ibMessage.setOnClickListener(mOnClick);
		ibEmail.setOnClickListener(mOnClick);
		shareCopy.setOnClickListener(mOnClick);
		shareSaveLayout.setOnClickListener(mOnClick);
		shareReportLayout.setOnClickListener(mOnClick);
		shareNight.setOnClickListener(mOnClick);
		shareHome.setOnClickListener(mOnClick);
		btnCancel.setOnClickListener(mOnClick);
	}

}
