/*
 * Account settings screen that shows the stored user's profile, lets each field be edited, and
 * offers avatar change, cache clearing, default page, font size and logout. onResume starts
 * LoadDataTask, and setTextVaule copies the server profile into the text views. Every edit writes
 * its new value into a TextView first. UpdateDataTask then reads all five views back and posts
 * them together, so the views act as the form's shared state. A failed update reloads from the
 * server, which puts back the values the server holds. Avatar changes arrive in onActivityResult
 * as camera or gallery results, pass through a crop step, and end in UploadPicTask.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.TopicPicRes;
import com.calsabex.vancouver.bean.UserInfo;
import com.calsabex.vancouver.db.ForumDBAction;
import com.calsabex.vancouver.http.file.FileManager;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.ImageUtils;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.PhotoUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.ChangeBirthDialog;
import com.calsabex.vancouver.widget.ClearCacehDialog;
import com.calsabex.vancouver.widget.RelationDailog;
import com.calsabex.vancouver.widget.SexDailog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountManagerActivity extends Activity implements
		OnClickListener {

	private ForumDBAction dbAction;
	/**
	 * Shared by every UpdateDataTask run; each run overwrites the same six keys before posting.
	 */
	private Map<String, String> param = new HashMap<>();

	private static final String TAG = "AccountManagerActivity";

	private RelativeLayout rlAccount, rlExit, head, name, sex, feeling,
			birthday, sign, defaultPage, wordSize, clearCaceh;
	private TextView tvAccount, tvNickName, tvSex, tvFeeling, tvBirthday,
			tvSign, tvCache;
	private ImageView ivPhoto, back;

	private ProgressDialog progressDialog;

	/**
	 * Today's date, taken once in onCreate. month is zero-based because it comes from
	 * Calendar.MONTH.
	 */
	private int year, month, day;

	/**
	 * Binds the row and value views of activity_account_manager. It must run before initData and
	 * initEvent, which use these fields.
	 */
	private void initView() {

		back = (ImageView) findViewById(R.id.iv_back);
		rlAccount = (RelativeLayout) findViewById(R.id.rl_account);
		tvAccount = (TextView) findViewById(R.id.tv_account);
		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvFeeling = (TextView) findViewById(R.id.tv_feeling);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		tvSign = (TextView) findViewById(R.id.tv_sign);
		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		back = (ImageView) findViewById(R.id.iv_back);
		rlExit = (RelativeLayout) findViewById(R.id.rl_exit);
		head = (RelativeLayout) findViewById(R.id.account_head);
		name = (RelativeLayout) findViewById(R.id.account_name);
		sex = (RelativeLayout) findViewById(R.id.account_sex);
		feeling = (RelativeLayout) findViewById(R.id.account_feeling);
		birthday = (RelativeLayout) findViewById(R.id.account_birthday);
		sign = (RelativeLayout) findViewById(R.id.account_sign);
		defaultPage = (RelativeLayout) findViewById(R.id.rl_defalult_page);
		wordSize = (RelativeLayout) findViewById(R.id.rl_word_size);
		clearCaceh = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		tvCache = (TextView) findViewById(R.id.tv_cache_size);
	}

	private void initData() {
		// The cache label is set only here and after a successful clear, so it is not refreshed on
		// resume.
		tvCache.setText("当前缓存:" + FileManager.getCacheSize());
	}

	private void initEvent() {
		rlAccount.setOnClickListener(this);
		rlExit.setOnClickListener(this);
		back.setOnClickListener(this);
		head.setOnClickListener(this);
		name.setOnClickListener(this);
		sex.setOnClickListener(this);
		feeling.setOnClickListener(this);
		birthday.setOnClickListener(this);
		sign.setOnClickListener(this);
		defaultPage.setOnClickListener(this);
		wordSize.setOnClickListener(this);
		clearCaceh.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager);
		AppGl.getInstance().addActivity(this);
		dbAction = ForumDBAction.getInstance(this);
		// Captured so the birthday dialog opens at today's date rather than the stored birthday.
		Calendar ca = Calendar.getInstance();
		year = ca.get(Calendar.YEAR);
		month = ca.get(Calendar.MONTH);
		day = ca.get(Calendar.DAY_OF_MONTH);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The profile is reloaded on every resume, but only when a uid is stored. isNet shows its
		// own toast when there is no connection, so nothing more is needed here.
		if (!TextUtils.isEmpty(ShareProUtils.getUid(AccountManagerActivity.this))
				&& isNet()) {
			new LoadDataTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent per click, used only by the branches that give it a target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rl_account:
			GoogleAnalyticsUtil.doGoogleActionAnalytics("帐号管理");
			// An empty stored uid leads to LoginActivity; any other uid leads to AccountActivity.
			if (TextUtils.isEmpty(ShareProUtils
					.getUid(AccountManagerActivity.this))) {
				intent.setClass(AccountManagerActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(AccountManagerActivity.this,
						AccountActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.account_head:
			PhotoUtil.initDialog(AccountManagerActivity.this);
			break;
		case R.id.account_name:
			intent.setClass(AccountManagerActivity.this,
					UpdateInfoActivity.class);
			// Request code 4 marks a nickname edit. onActivityResult writes the returned "content"
			// extra into tvNickName and posts the update. The extra keys are used as they stand.
			intent.putExtra("tittle", "修改昵称");
			intent.putExtra("content", tvNickName.getText().toString());
			startActivityForResult(intent, 4);
			break;
		case R.id.account_sex:

			final SexDailog sexDailog = DialogUtil.getInstance().showSexDialog(
					AccountManagerActivity.this);
			sexDailog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialog_sex_man:
						GoogleAnalyticsUtil.doGoogleActionAnalytics("个人资料修改");
						// The label is set before the task starts because UpdateDataTask takes sex
						// from tvSex and receives no arguments.
						tvSex.setText("男");
						new UpdateDataTask().execute();
						DialogUtil.getInstance().dissMissDialog(sexDailog);
						break;
					case R.id.dialog_sex_woman:
						GoogleAnalyticsUtil.doGoogleActionAnalytics("个人资料修改");
						tvSex.setText("女");
						new UpdateDataTask().execute();
						DialogUtil.getInstance().dissMissDialog(sexDailog);
						break;
					case R.id.dialog_sex_cancel:
						DialogUtil.getInstance().dissMissDialog(sexDailog);
						break;
					}
				}
			});
			break;
		case R.id.account_feeling:
			final RelationDailog relationDailog = DialogUtil.getInstance()
					.showRelationDialog(AccountManagerActivity.this);
			relationDailog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.dialog_relation_yes:
						GoogleAnalyticsUtil.doGoogleActionAnalytics("个人资料修改");
						tvFeeling.setText("已婚");
						new UpdateDataTask().execute();
						DialogUtil.getInstance().dissMissDialog(relationDailog);
						break;
					case R.id.dialog_relation_no:
						GoogleAnalyticsUtil.doGoogleActionAnalytics("个人资料修改");
						tvFeeling.setText("单身");
						new UpdateDataTask().execute();
						DialogUtil.getInstance().dissMissDialog(relationDailog);
						break;
					case R.id.dialog_relation_cancel:
						DialogUtil.getInstance().dissMissDialog(relationDailog);
						break;
					}
				}
			});
			break;
		case R.id.account_birthday:
			ChangeBirthDialog changeBirthDialog = new ChangeBirthDialog(
					AccountManagerActivity.this);
			// Calendar months run 0 to 11, so one is added. For example, March has Calendar.MONTH
			// 2 and is passed as 3.
			changeBirthDialog.setDate(year, month + 1, day);
			changeBirthDialog.show();
			changeBirthDialog
					.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
						@Override
						public void onClick(String year, String month, String day) {
							GoogleAnalyticsUtil.doGoogleActionAnalytics("个人资料修改");
							// The three strings from the dialog are joined with '-'; for example,
							// "1990", "05", "03" become "1990-05-03", the text UpdateDataTask then
							// sends as birthday.
							tvBirthday.setText(year + "-" + month + "-" + day);
							new UpdateDataTask().execute();
						}
					});
			break;
		case R.id.account_sign:
			intent.setClass(AccountManagerActivity.this,
					UpdateInfoActivity.class);
			intent.putExtra("tittle", "修改个性签名");
			intent.putExtra("content", tvSign.getText().toString());
			// Request code 5 marks a signature edit and is handled like code 4, but writes into
			// tvSign.
			startActivityForResult(intent, 5);
			break;
		case R.id.rl_defalult_page:
			startActivity(new Intent(this, DefaultPageActivity.class));
			break;
		case R.id.rl_word_size:
			startActivity(new Intent(this, FontSizeActivity.class));
			break;
		case R.id.rl_clear_cache:
			final ClearCacehDialog dialog = DialogUtil.getInstance()
					.showClearCacheDialog(AccountManagerActivity.this);

			dialog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_cancel:
						DialogUtil.getInstance().dissMissDialog(dialog);
						break;
					case R.id.btn_clear:
						// The label is refreshed only when deleteCache reports success; the dialog
						// closes either way.
						if (FileManager.deleteCache()) {
							tvCache.setText("当前缓存:" + FileManager.getCacheSize());
						}
						DialogUtil.getInstance().dissMissDialog(dialog);
						break;
					}
				}
			});
			break;
		case R.id.rl_exit:
			GoogleAnalyticsUtil.doGoogleActionAnalytics("注销");
			// Logout acts only when a uid is stored. The uid is read for the forum-data delete
			// before uid and session are cleared, then the broadcast is sent and the screen
			// closes.
			if (!TextUtils
					.isEmpty(ShareProUtils.getUid(AccountManagerActivity.this))) {
				dbAction.deleteUserForumData(ShareProUtils
						.getUid(AccountManagerActivity.this));
				ShareProUtils.saveUid(AccountManagerActivity.this, "");
				ShareProUtils.saveLoginSession(AccountManagerActivity.this, "");
				sendBroadCast("com.calsabex.yorkbbs.user.getforum");
				onBackPressed();
			}
			break;
		}
	}

	/**
	 * Posts the session key with the uid as spaceid and parses the reply into UserInfo. An
	 * UnsupportedEncodingException leaves the result null.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, UserInfo> {
		@Override
		protected UserInfo doInBackground(Void... params) {
			Map<String, String> mp = new HashMap<String, String>();

			mp.put("sessionkey",
					ShareProUtils.getLoginSession(AccountManagerActivity.this));

			mp.put("spaceid", ShareProUtils.getUid(AccountManagerActivity.this));
			UserInfo userInfo = null;
			try {
				String userInfoString = HttpImpl.doPost(
						"yorkbbs.users.info.spaceid", mp);
				userInfo = new Gson().fromJson(userInfoString, UserInfo.class);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfo userInfo) {
			// The views change only on a "success" result; a null or failed reply leaves them as
			// they are.
			if (userInfo != null
					&& "success".equals(userInfo.getResult())) {
				setTextVaule(userInfo);
			}
			super.onPostExecute(userInfo);
		}
	}

	/**
	 * Sends the whole profile form. A null or non-success reply shows a failure toast and starts
	 * LoadDataTask so the views go back to the server's values. A success reloads nothing, because
	 * the edited view already shows the new value.
	 */
	private class UpdateDataTask extends AsyncTask<Void, Void, UserInfo> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user cannot start another edit while this one is in flight.
			progressDialog = new ProgressDialog(AccountManagerActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在加载，请稍后...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		@Override
		protected UserInfo doInBackground(Void... params) {
			// All five fields are sent every time, so a single edit also reposts the unchanged
			// values shown in the other views.
			param.put("birthday", tvBirthday.getText().toString());
			param.put("mood", tvSign.getText().toString());
			param.put("nickname", tvNickName.getText().toString());
			param.put("relation", tvFeeling.getText().toString());
			param.put("sex", tvSex.getText().toString());
			param.put("sessionkey",
					ShareProUtils.getLoginSession(AccountManagerActivity.this));

			UserInfo userInfo = null;
			try {
				String userInfoString = HttpImpl.doPost(
						"yorkbbs.users.update", param);
				userInfo = new Gson().fromJson(userInfoString, UserInfo.class);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return userInfo;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result == null || !"success".equals(result.getResult())) {
				TipsToast.show(AccountManagerActivity.this, "修改失败");
				new LoadDataTask().execute();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Uploads each path in turn with the session key. A result other than "error" loads the
	 * returned URL into ivPhoto. An "error" result shows its error_msg on the UI thread. A null
	 * parse result does nothing.
	 */
	private class UploadPicTask extends AsyncTask<List<String>, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(List<String>... param) {
			// Only the first list passed to execute is read; onActivityResult passes a one-element
			// list.
			List<String> list = param[0];

			for (int i = 0; i < list.size(); i++) {
				String path = list.get(i);
				Map<String, String> params = new HashMap<String, String>();
				params.put("Submit", "YES");
				params.put("sessionkey",
						ShareProUtils.getLoginSession(AccountManagerActivity.this));

				try {
					String result = HttpImpl.doUploadFlie(
							"yorkbbs.users.avatar.upload", params, path,
							AccountManagerActivity.this);
					final TopicPicRes pic = new Gson().fromJson(result,
							TopicPicRes.class);
					if (pic != null && !"error".equals(pic.getResult())) {
						UniversalImageLoader.loadNetPic(pic.getUrl(), ivPhoto,
								R.drawable.head_default);
					} else if (pic != null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								TipsToast.show(AccountManagerActivity.this,
										pic.getError_msg());
							}
						});
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Copies the server's fields into the views that UpdateDataTask later reads, so the next
	 * update starts from server values. The avatar falls back to acount_icon while loading or on
	 * failure.
	 */
	private void setTextVaule(UserInfo u) {
		tvAccount.setText(u.getUsername());
		tvNickName.setText(u.getNickname());
		tvSex.setText(u.getSex());
		tvFeeling.setText(u.getRelation());
		tvBirthday.setText(u.getBirthday());
		tvSign.setText(u.getMood());
		UniversalImageLoader.loadNetPic(u.getIcon(), ivPhoto,
				R.drawable.acount_icon);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result from any request leaves the views and server untouched.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 4:
			tvNickName.setText(data.getStringExtra("content"));
			new UpdateDataTask().execute();
			break;
		case 5:
			tvSign.setText(data.getStringExtra("content"));
			new UpdateDataTask().execute();
			break;
		// The camera's photo URI is taken from ImageUtils.imageUriFromCamera, not from data, and
		// is sent to the crop step.
		case 5001:// 拍照修改头像
			if (ImageUtils.imageUriFromCamera != null) {
				ImageUtils.cropImage(this, ImageUtils.imageUriFromCamera);
			}
			break;
		case 5002:// 本地修改头像
			// Gallery picks are cropped only when both the Intent and its data URI are present.
			if (data != null) {
				if (data.getData() != null) {
					ImageUtils.cropImage(this, data.getData());
				}
			}
			break;
		case 5003:// 裁剪图片时候的返回值
			// The cropped image is read from ImageUtils.cropImageUri. It is shown locally at once,
			// and its real file path is then uploaded, so the preview appears before the upload
			// finishes.
			GoogleAnalyticsUtil.doGoogleActionAnalytics("个人资料修改");
			if (ImageUtils.cropImageUri != null) {
				ivPhoto.setImageURI(ImageUtils.cropImageUri);
				List<String> path = new ArrayList<String>();
				path.add(PhotoUtil.getRealFilePath(this,
						ImageUtils.cropImageUri));
				new UploadPicTask().execute(path);

			}
			break;
		}
	}

	/**
	 * 检查网络
	 */

	protected boolean isNet() {
		// Returns whether NetUtil reports a connection, and shows the neterror string when it does
		// not, so callers need no toast of their own.
		boolean isCheck;
		if (NetUtil.cheackNet(AccountManagerActivity.this)) {
			isCheck = true;
		} else {
			isCheck = false;
			TipsToast.show(AccountManagerActivity.this,
					UItools.getStringById(R.string.neterror));
		}
		return isCheck;
	}

	@Override
	public void onBackPressed() {
		// Every back press returns RESULT_OK with islogin false to the caller before finishing,
		// including after logout.
		Intent intent = new Intent();
		intent.putExtra("islogin", false);
		setResult(RESULT_OK, intent);
		AccountManagerActivity.this.finish();
		super.onBackPressed();
	}

	private void sendBroadCast(String action) {
		// Implicit broadcast that carries only the given action and no extras.
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		// Closes the ForumDBAction obtained in onCreate.
		dbAction.closeDb();
		super.onDestroy();
	}

}
