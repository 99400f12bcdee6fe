/*
 * Form for posting a rental listing. initView binds the fields and starts LoadTelTask, which
 * fetches the user's stored contact name and phone through "info.user.contacts" and pre-fills
 * those two fields. On submit, title, price, address and content are checked in that order and a
 * toast names the first empty one. Otherwise LoadTask posts every field with the session key and
 * category id as "info.item.post" and closes the screen on success.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ContactInfo;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RentalEditActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "RentalEditActivity";
	private ImageView back;

	private TextView submit;
	private ParentCategory category;
	private EditText tittle, price, address, content, contact, tel;
	private RadioButton supply, need;
	/**
	 * Shared between LoadTask's onPreExecute, which shows it, and onPostExecute, which dismisses
	 * it.
	 */
	private LoadDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rental_edit);
		category = (ParentCategory) getIntent().getSerializableExtra(
				"category");
		initView();

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.rental_edit_back);
		back.setOnClickListener(this);
		submit = (TextView) findViewById(R.id.rental_edit_submit);
		submit.setOnClickListener(this);
		supply = (RadioButton) findViewById(R.id.rental_edit_kind_supply);
		need = (RadioButton) findViewById(R.id.rental_edit_kind_need);
		tittle = (EditText) findViewById(R.id.rental_edit_tittle);
		price = (EditText) findViewById(R.id.rental_edit_price);
		address = (EditText) findViewById(R.id.rental_edit_address);
		content = (EditText) findViewById(R.id.rental_edit_content);
		contact = (EditText) findViewById(R.id.rental_edit_contact);
		tel = (EditText) findViewById(R.id.rental_edit_tel);
		// The prefetch result arrives later and replaces whatever the user has typed into the
		// contact and tel fields by then.
		new LoadTelTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rental_edit_back:
			this.finish();
			break;
		case R.id.rental_edit_submit:
			// Contact name and phone are not checked, so a listing can be posted with both empty.
			if (TextUtils.isEmpty(tittle.getText().toString())) {
				TipsToast.show(RentalEditActivity.this, "请输入标题");
			} else {
				if (TextUtils.isEmpty(price.getText().toString())) {
					TipsToast.show(RentalEditActivity.this, "请输入费用");
				} else if (TextUtils.isEmpty(address.getText().toString())) {
					TipsToast.show(RentalEditActivity.this, "请输入地点");
				} else if (TextUtils.isEmpty(content.getText().toString())) {
					TipsToast.show(RentalEditActivity.this, "请输入描述内容");
				} else {
					new LoadTask().execute();
				}
			}
			break;
		}

	}

	/**
	 * Sends the form off the main thread under a "posting" dialog and closes the screen on
	 * success.
	 */
	public class LoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogUtil.getInstance().showLoadDialog(
					RentalEditActivity.this, "正在发布...");
		}


		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey",
					ShareProUtils.getLoginSession(RentalEditActivity.this));
			// category comes from the launching Intent and must be present, or getCid() throws.
			mp.put("cid", category.getCid());
			mp.put("title", tittle.getText().toString());
			mp.put("address", address.getText().toString());
			mp.put("tel", tel.getText().toString());
			mp.put("content", content.getText().toString());
			mp.put("contacts", contact.getText().toString());
			mp.put("price", price.getText().toString());
			// Any state other than supply checked, including neither button checked, posts "need".
			if (supply.isChecked()) {
				mp.put("types", "supply");// 出租
			} else {
				mp.put("types", "need");// 求租
			}
			String result = null;
			try {
				result = HttpImpl.doCategoryPost("info.item.post", mp);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			DialogUtil.getInstance().dissMissDialog(dialog);
			if (!TextUtils.isEmpty(result)) {
				// Success is a substring match on the raw response; anything else non-empty counts
				// as a failed post and the form stays open.
				if (result.contains("success")) {
					TipsToast.show(RentalEditActivity.this, "发布成功");
					RentalEditActivity.this.finish();
				} else {
					TipsToast.show(RentalEditActivity.this, "发布失败");
				}
			} else {
				TipsToast.show(RentalEditActivity.this, "服务器或网络异常");
			}
		}
	}

	/**
	 * Pre-fills contact details without a dialog; a response without "success" leaves the fields
	 * unchanged.
	 */
	public class LoadTelTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey",
					ShareProUtils.getLoginSession(RentalEditActivity.this));
			String result = null;
			try {
				result = HttpImpl.doCategoryPost("info.user.contacts", mp);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				if (result.contains("success")) {
					try {
						// The "data" object is mapped by Gson onto ContactInfo, whose contacts and
						// tel values fill the two fields.
						String data = new JSONObject(result)
								.getString("data");
						Gson gson = new Gson();
						ContactInfo conInfo = gson.fromJson(data, ContactInfo.class);
						contact.setText(conInfo.getContacts());
						tel.setText(conInfo.getTel());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				TipsToast.show(RentalEditActivity.this, "服务器或网络异常");
			}
		}
	}
}
