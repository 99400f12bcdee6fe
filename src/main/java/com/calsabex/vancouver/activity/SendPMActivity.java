/*
 * A private-message composer. Recipients come either from the "uid"/"uname" extras or from
 * PMUserActivity, started with request code 1, which replaces both the displayed names and the
 * toids list. Sending joins the comma-terminated ids into one "msgto" value and posts it with the
 * message and the stored login session to "yorkbbs.users.pm.send". If the response contains
 * "success", the screen sets an OK result, sends a JMessageClient text message to each id, and
 * finishes.
 */
package com.calsabex.vancouver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SendPMActivity extends BaseActivity implements OnClickListener {

	private final static String TAG = SendPMActivity.class.getSimpleName();

	private EditText to, content;
	private ImageView back, add;
	private TextView send;
	/**
	 * Each entry ends with a comma, which send and onPostExecute rely on when joining ids or
	 * stripping separators.
	 */
	private ArrayList<String> toids = new ArrayList<String>();
	private String uid;
	private String name;
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_pm);
		AppGl.getInstance().addActivity(this);


		name = getIntent().getStringExtra("uname");
		// A comma is always appended, so an absent extra becomes "null," and an empty one becomes
		// ",".
		uid = getIntent().getStringExtra("uid") + ",";
		text = getIntent().getStringExtra("content");
		initView();
	}

	private void initView() {


		back = (ImageView) findViewById(R.id.send_pm_back);
		back.setOnClickListener(this);

		add = (ImageView) findViewById(R.id.send_pm_add_user);
		add.setOnClickListener(this);

		send = (TextView) findViewById(R.id.send_pm_send);
		send.setOnClickListener(this);

		to = (EditText) findViewById(R.id.send_pm_to);

		if (!TextUtils.isEmpty(name)) {
			to.setText(name);
		}

		// Example: extra "42" gives "42,", which passes both checks and is added. "," strips to
		// empty and "null," is matched directly, so neither is added.
		if (!TextUtils.isEmpty(uid.replaceAll(",", "")) && !uid.equals("null,")) {
			toids.add(uid);
		}

		content = (EditText) findViewById(R.id.send_pm_content);
		content.requestFocus();
		if (!TextUtils.isEmpty(text)) {
			content.setText(text);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.send_pm_back:
				finish();
				break;
			case R.id.send_pm_send:
				GoogleAnalyticsUtil.doGoogleActionAnalytics("使用私信");
				// With known ids the joined id string is sent. Otherwise the raw text of the "to"
				// field is sent as the recipient, and nothing is sent if the message is empty.
				if (toids != null && toids.size() > 0) {
					if (content.getText().toString().length() > 0) {
						String id = "";
						for (int i = 0; i < toids.size(); i++) {
							// Example: entries "42," and "7," join to "42,7,", and the substring
							// below yields "42,7".
							id = id + toids.get(i);
						}
						// each id ends with a comma; drop the trailing one
						id = id.substring(0, id.length() - 1);
						new SendTask().execute(id);
					}
				} else {
					if (content.getText().length() > 0) {
						new SendTask().execute(to.getText().toString());
					}
				}
				break;
			case R.id.send_pm_add_user:
				Intent intent = new Intent(SendPMActivity.this,
						PMUserActivity.class);
				startActivityForResult(intent, 1);
				break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than cancelled is processed, including custom result codes.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
				case 1:
					String str = "";

					ArrayList<String> str1 = data
							.getStringArrayListExtra("atname");
					// Picker ids replace the whole list, including any id that came from the
					// launching intent.
					toids = data.getStringArrayListExtra("toid");
					for (int i = 0; i < str1.size(); i++) {
						str = str + str1.get(i);
					}
					// The last character of the concatenated names is dropped, in the same way the
					// trailing comma is dropped from joined ids.
					to.setText(str.substring(0, str.length() - 1));
					break;

			}

		}
	}

	public class SendTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			Map<String, String> map = new HashMap<>();
			// The session key comes from the stored login, read on the background thread when the
			// task runs.
			map.put("sessionkey", ShareProUtils.getLoginSession(SendPMActivity.this));
			map.put("message", content.getText().toString());
			map.put("msgto", params[0]);
			try {
				result = HttpImpl.doPost("yorkbbs.users.pm.send", map);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				// Success is decided by a substring match on the raw response text. A null or
				// empty response shows nothing at all.
				if (result.contains("success")) {
					Intent intent = new Intent();
					// -1 equals Activity.RESULT_OK.
					setResult(-1, intent);

					for (int i = 0; i < toids.size(); i++) {
						// Each id has its commas removed before it is used as the JMessageClient
						// user name. The message text is reread from the field at this point.
						JMessageClient.sendMessage(JMessageClient.createSingleTextMessage(toids.get(i).replace(",", ""), content.getText().toString()));
					}
					finish();
				} else {
					TipsToast.show(SendPMActivity.this, "发送失败");
				}
			}
		}

	}
}
