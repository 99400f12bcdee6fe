/*
 * Shows one private-message conversation and lets the user reply to it. onCreate reads pmid, name
 * and toid from the launching intent, and initView wires the views and starts LoadTask. LoadTask
 * posts the pm id with the session key, parses the reply's "list" array with Gson, reverses it and
 * hands it to PMDetailAdapter. Pressing send adds a local PMDetail to that same list and then runs
 * SendTask, which posts the text. When the reply contains "success", SendTask also sends the text
 * through JMessageClient and clears the input box.
 */
package com.calsabex.vancouver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.PMDetailAdapter;
import com.calsabex.vancouver.bean.PMDetail;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lib.material.style.ProgressView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信详情
 */
public class PMDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "PMDetailActivity";

	private ImageView back; // 返回
	private TextView name; // 用户名
	private TextView send;
	private LinearLayout user; // 个人信息
	private ListView listView;
	private LinearLayout root; // 根视图
	private RelativeLayout layout;
	private EditText content; // 发送内容

	private PMDetailAdapter adapter;
	private ProgressView progress_pv_circular_inout;

	/**
	 * Null until LoadTask's onPostExecute parses a reply. The adapter is built on this same list
	 * object, so adding to it and calling notifyDataSetChanged shows a new row.
	 */
	private ArrayList<PMDetail> pmDetails;

	/**
	 * The three strings are set once in onCreate from intent extras. toid is both the recipient
	 * for SendTask and JMessageClient and the spaceid passed to UserInfoActivity.
	 */
	private String pmid = "";
	private String nameString = "";
	private String toid = "";

	/** 剪切板 **/
	private ClipboardManager cmb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pm_detail);
		AppGl.getInstance().addActivity(this);
		cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// getExtras() is dereferenced directly, so the activity must be started with these extras,
		// as PMListActivity does.
		pmid = getIntent().getExtras().getString("pmid");
		nameString = getIntent().getExtras().getString("name");
		toid = getIntent().getExtras().getString("toid");
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		root = (LinearLayout) findViewById(R.id.pm_detail_layout);
		back = (ImageView) findViewById(R.id.pm_detail_back);
		back.setOnClickListener(this);
		name = (TextView) findViewById(R.id.pm_detail_name);
		name.setText(nameString.trim());
		send = (TextView) findViewById(R.id.pm_detail_send);
		send.setOnClickListener(this);
		user = (LinearLayout) findViewById(R.id.pm_detail_user);
		user.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.pm_detail_listview);
		content = (EditText) findViewById(R.id.pm_detail_content);
		content.addTextChangedListener(textWatcher);
		progress_pv_circular_inout = (ProgressView) findViewById(R.id.pm_detail_progress);

		initListener();

		new LoadTask().execute("yorkbbs.users.pm.view");
	}

	/**
	 * 监听
	 */
	private void initListener() {
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// When the soft keyboard takes screen space, root shrinks while the
						// window's root view does not. The difference estimates the keyboard
						// height: root view 1920 and root 1100 give 820, which is over 100, so the
						// list jumps to its last row and the newest message stays visible while
						// typing.
						int keyheight = root.getRootView().getHeight()
								- root.getHeight();
						if (keyheight > 100 && pmDetails != null) {
							listView.setSelection(pmDetails.size() - 1);
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pm_detail_back:
			onBackPressed();
			break;
		case R.id.pm_detail_user:
			Intent intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("spaceid", toid);
			startActivity(intent);
			break;
		case R.id.pm_detail_send:
			GoogleAnalyticsUtil.doGoogleActionAnalytics("使用私信");
			// An empty box skips both the local echo and the request.
			if (content.getText().toString().length() > 0) {
				// 增加到本地
				PMDetail pmDetail = new PMDetail();
				pmDetail.setMessage(content.getText().toString());
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				String date = sDateFormat.format(new Date());
				pmDetail.setPdatetime(date);
				pmDetail.setMsgfromid(ShareProUtils.getUid(PMDetailActivity.this));
				// Before the first load succeeds, adapter and pmDetails are null. The message is
				// then still sent but is not echoed in the list.
				if (adapter != null) {
					pmDetails.add(pmDetail);
					adapter.notifyDataSetChanged();
				}
				listView.setSelection(listView.getCount() - 1);

				// SendTask reads the message from the EditText rather than from pmDetail. For that
				// reason the box is cleared only in its onPostExecute, after the server accepts
				// the message.
				new SendTask().execute("yorkbbs.users.pm.send");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 发送数据
	 * 
	 */
	public class SendTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey",
					ShareProUtils.getLoginSession(PMDetailActivity.this));
			mp.put("message", content.getText().toString());
			mp.put("msgto", toid);
			try {
				result = HttpImpl.doPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Success is a substring match on the raw reply, not parsed JSON. A null result from
			// an encoding exception, or any other text, shows the error toast and leaves the text
			// in the box so it can be resent.
			if (result != null && result.contains("success")) {
				JMessageClient.sendMessage(JMessageClient.createSingleTextMessage(toid,
						content.getText().toString()));

				content.setText("");
			} else {
				TipsToast.show(PMDetailActivity.this, "服务器或网络异常");
			}
		}
	}

	/**
	 * 第一次加载
	 * 
	 */
	public class LoadTask extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			progress_pv_circular_inout.start();
			progress_pv_circular_inout.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... params) {
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey",
					ShareProUtils.getLoginSession(PMDetailActivity.this));
			// Asks for page 0 with up to 15 messages. This screen loads no later pages.
			mp.put("count", "15");
			mp.put("page", "0");
			mp.put("pmid", pmid);
			try {
				result = HttpImpl.doPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress_pv_circular_inout.stop();
			progress_pv_circular_inout.setVisibility(View.GONE);
			// A null or empty result shows the error toast, and adapter stays null.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject object = new JSONObject(result);
					String listJson = object.getString("list");
					pmDetails = new Gson().fromJson(listJson,
							new TypeToken<ArrayList<PMDetail>>() {
							}.getType());
					// Reversing puts the server's first entry last, and that is the row the
					// setSelection below scrolls to.
					Collections.reverse(pmDetails);
					adapter = new PMDetailAdapter(PMDetailActivity.this,
							pmDetails, root, cmb);
					listView.setAdapter(adapter);
					listView.setSelection(listView.getCount() - 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				TipsToast.show(PMDetailActivity.this, "服务器或网络异常");
			}
		}
	}

	/**
	 * 字数监听
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

			// Any edit turns the send label red, and afterTextChanged turns it gray only when the
			// box becomes empty. The colour therefore tracks whether there is text to send.
			send.setTextColor(getResources().getColor(R.color.red));

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		public void afterTextChanged(Editable s) {
			if (content.getText().toString().length() == 0) {
				send.setTextColor(getResources().getColor(R.color.gray));
			}
		}
	};

	/**
	 * 点击空白收回键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev); // 必不可少，否则所有的组件都不会有TouchEvent了
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * on-window rectangle. The comparisons are strict, so a touch exactly on an edge counts as
	 * outside. Example: an EditText at top 1700 with height 120 spans y 1700 to 1820, so a touch
	 * at y 1650 hides the keyboard.
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void HideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onBackPressed() {
		// Always ends with RESULT_OK. Because of this, PMListActivity's onActivityResult reloads
		// page 1 for request code 2.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

}
