/*
 * Lets a logged-in user write and publish a ride listing. On creation it reads the category from
 * the launching intent, binds the form widgets and starts LoadTelTask, which prefills the contact
 * name and phone. The submit button checks the required fields, then starts LoadTask, which posts
 * the form with the stored session key to "info.item.post" and closes the screen on success. Both
 * tasks read the activity's widget fields, and LoadTask keeps the progress dialog in the shared
 * dialog field between its start and end callbacks.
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

public class RideEditActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "RideEditActivity";
	private ParentCategory category;
	private ImageView back;
	private TextView submit;
	private RadioButton driver, passenger, sxb, ct, other;
	private EditText tittle, from, to, price, content, contact, tel;
	private LoadDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_edit);
		// The category extra supplies the cid sent when publishing, so the launching intent must
		// carry it under the key "category".
		category = (ParentCategory) getIntent().getSerializableExtra("category");
		initView();
	}
	
	/**
	 * Binds every widget before starting the prefetch, because LoadTelTask.onPostExecute writes
	 * into the contact and tel fields.
	 */
	private void initView(){
		back = (ImageView) findViewById(R.id.ride_edit_back);
		back.setOnClickListener(this);
		submit = (TextView) findViewById(R.id.ride_edit_submit);
		submit.setOnClickListener(this); 
		driver = (RadioButton) findViewById(R.id.ride_edit_driver);
		passenger = (RadioButton) findViewById(R.id.ride_edit_passenger);
		sxb = (RadioButton) findViewById(R.id.ride_edit_sxb);
		ct = (RadioButton) findViewById(R.id.ride_edit_ct);
		other = (RadioButton) findViewById(R.id.ride_edit_other);
		
		tittle = (EditText) findViewById(R.id.ride_edit_tittle);
		from = (EditText) findViewById(R.id.ride_edit_from);
		to = (EditText) findViewById(R.id.ride_edit_to);
		price = (EditText) findViewById(R.id.ride_edit_price);
		content = (EditText) findViewById(R.id.ride_edit_intro);
		contact = (EditText) findViewById(R.id.ride_edit_contact);
		tel = (EditText) findViewById(R.id.ride_edit_tel);
		
		new LoadTelTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ride_edit_back:
			finish();
			break;
		case R.id.ride_edit_submit:
			// Checks title, start, route and price in that order; the first empty one shows a
			// toast and returns, so only one message appears per tap. Contact, tel and intro are
			// not required.
			if(TextUtils.isEmpty(tittle.getText().toString())){
				TipsToast.show(this, "请输入标题");
				return;
			}
			if(TextUtils.isEmpty(from.getText().toString())){
				TipsToast.show(this, "请输入起始地");
				return;
			}
			if(TextUtils.isEmpty(to.getText().toString())){
				TipsToast.show(this, "请输入途经地");
				return;
			}
			if(TextUtils.isEmpty(price.getText().toString())){
				TipsToast.show(this, "请输入费用");
				return;
			}
			// A new task is built on each tap because an AsyncTask instance can run only once.
			new LoadTask().execute();
			break;
		}
	}
	
	/**
	 * Publishes the listing in the background and reports the outcome on the UI thread.
	 */
	public class LoadTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in the activity field so onPostExecute can dismiss it.
			dialog = DialogUtil.getInstance().showLoadDialog(RideEditActivity.this, "正在发布...");
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(RideEditActivity.this));
			mp.put("cid", category.getCid());
			mp.put("title", tittle.getText().toString());
			mp.put("price", price.getText().toString());
			mp.put("start", from.getText().toString());
			// The route field is sent under the key "tags", not a destination key.
			mp.put("tags", to.getText().toString());
			mp.put("tel", tel.getText().toString());
			// An empty intro leaves the "content" key out of the request entirely.
			if(!TextUtils.isEmpty(content.getText().toString())){
				mp.put("content", content.getText().toString());
			}
			mp.put("contacts", contact.getText().toString());
			// ridestatus 载客类型：司机为1，否则为0
			if(driver.isChecked()){
				// Passenger and no selection both send "0".
				mp.put("ridestatus", "1");
			}else{
				mp.put("ridestatus", "0");
			}
			// ridetypes 路线性质
			if(sxb.isChecked()){
				// Route type maps sxb to "1", ct to "0", and anything else, including no choice,
				// to "2".
				mp.put("ridetypes", "1");
			}else if(ct.isChecked()){
				mp.put("ridetypes", "0");
			}else{
				mp.put("ridetypes", "2");
			}
			
			// On an encoding error the result stays null, which onPostExecute reports as a server
			// or network failure.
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
			if(!TextUtils.isEmpty(result)){
				// Success is any response text containing "success", so the body is matched as
				// text, not parsed.
				if(result.contains("success")){
					TipsToast.show(RideEditActivity.this, "发布成功");
					finish();
				}else{
					TipsToast.show(RideEditActivity.this, "发布失败");
				}
			}else{
				TipsToast.show(RideEditActivity.this, "服务器或网络异常");
			}
		}
	}
	
	/**
	 * Fetches the user's saved contact details and fills the contact and tel fields.
	 */
	public class LoadTelTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(RideEditActivity.this));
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
			if(!TextUtils.isEmpty(result)){
				// A non-empty reply without "success" leaves both fields as typed, with no toast.
				if(result.contains("success")){
					try {
						JSONObject dataStr = new JSONObject(result);
						// getString returns the "data" member as JSON text, even when it is a
						// nested object, and Gson then maps that text onto ContactInfo.
						String data = dataStr.getString("data");
						Gson gson = new Gson();
						ContactInfo contactInfo = gson.fromJson(data, ContactInfo.class);
						contact.setText(contactInfo.getContacts());
						tel.setText(contactInfo.getTel());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				TipsToast.show(RideEditActivity.this, "服务器或网络异常");
			}
		}
	}
}
