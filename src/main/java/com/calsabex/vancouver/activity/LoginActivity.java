/*
 * Runs the login screen: it checks the account and password fields, posts them to the server's
 * login method, and on success stores the session in ShareProUtils and the local user database.
 * Control moves in order from onClick to LoginTask, which calls callJpush and cacheDbUser and then
 * starts GetForumTask. GetForumTask refreshes the user's subscribed forums and finishes the screen
 * with RESULT_OK, passing the cached DBLoginUser back to the caller. The two database helpers are
 * opened in onCreate and closed in onDestroy.
 */
package com.calsabex.vancouver.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.DBLoginUser;
import com.calsabex.vancouver.bean.User;
import com.calsabex.vancouver.bean.UserForumItem;
import com.calsabex.vancouver.db.ForumDBAction;
import com.calsabex.vancouver.db.UserDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.log.L;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";

	private ImageView ivDelete;
	private EditText etAccount, etPwd;
	private Button btnLogin, btnReg;
	private ImageView ivBack;

	private Animation shake;
	private ForumDBAction dbAction;
	private UserDBAction userAction;
	/**
	 * Set only by cacheDbUser after a successful login, otherwise null; GetForumTask returns it to
	 * the caller as the "user" extra.
	 */
	private DBLoginUser dbLoginUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		AppGl.getInstance().addActivity(LoginActivity.this);
		dbAction = ForumDBAction.getInstance(this);
		userAction = UserDBAction.getInstance(this);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		etAccount = (EditText) findViewById(R.id.et_account);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnReg = (Button) findViewById(R.id.btn_reg);
		ivDelete = (ImageView) findViewById(R.id.iv_delete);
	}

	private void initData() {
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	private void initEvent() {
		ivBack.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnReg.setOnClickListener(this);
		ivDelete.setOnClickListener(this);

		// Keeps the delete icon shown only while the account field has text; clearing the field
		// through iv_delete fires this again and hides the icon.
		etAccount.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 账号有内容时显示删除按钮
				if (etAccount.getText().toString().length() > 0) {
					ivDelete.setVisibility(View.VISIBLE);
				} else {
					ivDelete.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the btn_reg branch uses this intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_delete:
			etAccount.setText("");
			break;
		case R.id.btn_reg:
			intent.setClass(this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_login:
			GoogleAnalyticsUtil.doGoogleActionAnalytics("登录");
			String account = etAccount.getText().toString().trim();
			String pwd = etPwd.getText().toString().trim();
			// The check runs on trimmed text, so an account of only spaces counts as empty; the
			// shake animation marks which field failed.
			if (TextUtils.isEmpty(account)) {
				TipsToast.show(this, "账号不能为空");
				etAccount.startAnimation(shake);
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				TipsToast.show(this, "密码不能为空");
				etPwd.startAnimation(shake);
				return;
			}
			// The request starts only when isNet() returns true.
			if (isNet()) {
				new LoginTask().execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 基于用户的极光即时通讯注册
	 */
	private void callJpush(final User user) {
		// Login is attempted whatever code register returns, so an account registered on an
		// earlier login can still sign in; the chat name is the uid as text and the password is
		// the uid followed by a fixed suffix, e.g. uid 42 gives "42" and "42" plus the suffix.
		JMessageClient.register("" + user.getUid(), user.getUid() + "yorkbbs",
				new BasicCallback() {
					public void gotResult(int responseCode, String responseMessage) {
						JMessageClient.login("" + user.getUid(), user.getUid()
								+ "yorkbbs", new BasicCallback() {
							public void gotResult(int responseCode, String responseMessage) {
								UserInfo myInfo = JMessageClient.getMyInfo();
								// The nickname is set only after a successful chat login that
								// yields a non-null UserInfo; the result of updateMyInfo is
								// ignored.
								if (responseCode != 0 || myInfo == null) {
									return;
								}
								myInfo.setNickname(user.getUsername());
								JMessageClient.updateMyInfo(
										UserInfo.Field.nickname, myInfo,
										new BasicCallback() {
											public void gotResult(int status,
													String responseMessage) {
											}
										});
							}
						});
					}
				});
	}

	/**
	 * 登录成功后把用户的数据缓存在本地数据库
	 */
	private void cacheDbUser(User u) {
		if (u != null) {
			dbLoginUser = new DBLoginUser();
			dbLoginUser.setUid("" + u.getUid());
			dbLoginUser.setUsername(u.getUsername());
			dbLoginUser.setIcon(u.getIcon());
			dbLoginUser.setSessionkey(u.getSessionkey());
			// Account and password are read from the fields when this runs, after the request has
			// returned, not copied from the values that were sent.
			dbLoginUser.setAccount(etAccount.getText().toString().trim());
			dbLoginUser.setPwd(etPwd.getText().toString().trim());
			userAction.addOneLoginUser(dbLoginUser);
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, String> {

		private LoadDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is dismissed at the start of onPostExecute whatever the result is.
			dialog = DialogUtil.getInstance().showLoadDialog(
					LoginActivity.this, "正在登录...");

		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("username", etAccount.getText().toString().trim());
			// The server expects the key "paswd"; both values are trimmed the same way as in the
			// empty checks in onClick.
			mp.put("paswd", etPwd.getText().toString().trim());
			try {
				// If an UnsupportedEncodingException is thrown, result stays null and
				// onPostExecute shows the server-error toast.
				result = HttpImpl.doPost("yorkbbs.user.login", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			DialogUtil.getInstance().dissMissDialog(dialog);
			// A null or empty response shows the server-error toast; a JSON error is only printed;
			// a "result" other than "success" or "error" shows nothing.
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String sv = jsonObject.getString("result");
					if ("success".equals(sv)) {
						TipsToast.show(LoginActivity.this, "登陆成功");
						User user = new Gson().fromJson(
								jsonObject.getString("user"), User.class);
						// The uid must be saved before GetForumTask starts, because that task
						// reads the uid back from ShareProUtils.
						ShareProUtils.saveLoginSession(LoginActivity.this,
								user.getSessionkey());
						ShareProUtils.saveUid(LoginActivity.this, "" + user.getUid());
						ShareProUtils.saveUname(LoginActivity.this,
								user.getUsername());
						ShareProUtils.savePassword(LoginActivity.this, etPwd
								.getText().toString().trim());

						// 用户登录成功后注册极光即时通讯账号
						callJpush(user);
						// 缓存该用户数据入数据库
						cacheDbUser(user);
						// 获取用户板块数据
						new GetForumTask().execute();
					} else if ("error".equals(sv)) {
						// "error" is taken to mean wrong credentials, so both fields shake.
						TipsToast.show(LoginActivity.this, "账号或密码错误");
						etAccount.startAnimation(shake);
						etPwd.startAnimation(shake);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				TipsToast.show(LoginActivity.this, "登录失败,服务器异常");
			}
			super.onPostExecute(result);
		}

	}

	private class GetForumTask extends
			AsyncTask<Void, Void, List<UserForumItem>> {

		@Override
		protected List<UserForumItem> doInBackground(Void... params) {
			List<UserForumItem> list = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("uid", ShareProUtils.getUid(LoginActivity.this));
			try {
				String result = HttpImpl.doPost("yorkbbs.forum.getforumbyuid",
						mp);
				Type type = new TypeToken<List<UserForumItem>>() {
				}.getType();
				list = new Gson().fromJson(result, type);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<UserForumItem> result) {
			// Old subscriptions are deleted only when a non-empty list arrives, so a failed or
			// empty fetch keeps the rows cached before.
			if (result != null && result.size() > 0) {
				// 清除旧的用户订阅板块数据
				dbAction.deleteUserForumData(ShareProUtils
						.getUid(LoginActivity.this));
				// 保存用户订阅板块到数据库
				if (dbAction.addForumforUser(result, ShareProUtils
						.getUid(LoginActivity.this)) == 1) {
					// A return value of 1 from addForumforUser is treated as success, and only
					// then is the forum-update action broadcast.
					L.e(TAG, "用户版块获取成功");
					sendBroadCast("com.calsabex.yorkbbs.user.getforum");
				} else {
					L.e(TAG, "用户版块获取失败");
				}
			}

			// This runs whether or not the forum data was saved, so a successful login always ends
			// with RESULT_OK; the screen stays open until this task completes.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", dbLoginUser);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			super.onPostExecute(result);
		}

	}

	private void sendBroadCast(String action) {
		Intent updateIntent = new Intent();
		updateIntent.setAction(action);
		sendBroadcast(updateIntent);
	}

	@Override
	public void onDestroy() {
		// Both database helpers opened in onCreate are closed here.
		dbAction.closeDb();
		userAction.closeDb();
		super.onDestroy();
	}

}
