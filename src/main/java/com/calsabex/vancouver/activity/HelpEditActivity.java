/*
 * Posts a new item, using the current session, into the category passed in the launching intent.
 * On open, LoadTelTask fetches the saved contact name and phone through info.user.contacts and
 * prefills those two fields. Submit checks that title, content and contact name are filled (the
 * phone may be empty) and then sends all four through info.item.post. The posting dialog lives in
 * a field that LoadTask sets before the request and dismisses after it, and the screen closes only
 * when the response contains "success".
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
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

public class HelpEditActivity extends Activity implements OnClickListener {
	
	private TextView tittle;
	private ImageView back;
	private TextView submit;
	private EditText name,content,contact,tel;
	private LoadDialog dialog;
    private final static String TAG = "HelpEditActivity";
	/**
	 * Supplies the title text and the cid sent with the post; read from the launching intent in
	 * onCreate.
	 */
	private ParentCategory category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_edit);
		category = (ParentCategory) getIntent().getSerializableExtra("category");
		initView();
	}
	
	
	private void initView(){
		back = (ImageView) findViewById(R.id.help_edit_back);
		back.setOnClickListener(this);
		tittle = (TextView) findViewById(R.id.help_edit_tittle);
		tittle.setText(category.getName());
	    submit = (TextView) findViewById(R.id.help_edit_submit); 
	    submit.setOnClickListener(this); 
	    name = (EditText) findViewById(R.id.help_edit_name);
	    content = (EditText) findViewById(R.id.help_edit_content);
	    contact = (EditText) findViewById(R.id.help_edit_contact);
	    tel = (EditText) findViewById(R.id.help_edit_tel);
	    
	    // Runs without a loading dialog; when it succeeds, it sets the contact and tel fields to
	    // the saved values, replacing any text already there.
	    new LoadTelTask().execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_edit_back:
			finish();
			break;
		case R.id.help_edit_submit:
			// Checks run in the order title, content, contact, so only the first empty field is
			// reported; tel is not required.
			if(TextUtils.isEmpty(name.getText().toString())){
				TipsToast.show(this, "请输入标题");
			} else if(TextUtils.isEmpty(content.getText().toString())){
				TipsToast.show(this, "请输入描述内容");
			} else if(TextUtils.isEmpty(contact.getText().toString())){
				TipsToast.show(this, "请输入联系人");
			} else {
				new LoadTask().execute();
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Fetches the session's saved contact details; the response's data object is parsed into
	 * ContactInfo.
	 */
	public class LoadTelTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
		    Map<String, String> mp = new HashMap<String, String>();
		    mp.put("sessionkey", ShareProUtils.getLoginSession(HelpEditActivity.this));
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
		    // An empty response reports a network error; a response without "success", or with
		    // unreadable JSON, leaves the fields as they are.
		    if(TextUtils.isEmpty(result)) {
		    	TipsToast.show(HelpEditActivity.this, "服务器或网络异常");
		    } else {
		    	if(result.contains("success")) {
		    		try {
		    			Gson g2 = new Gson();
		    			String data = new JSONObject(result).getString("data");
		            	ContactInfo info = g2.fromJson(data, ContactInfo.class);
		            	contact.setText(info.getContacts());
		            	tel.setText(info.getTel());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
		    	}
		    }
		}
	}
	
	/**
	 * Submits the form; the shared dialog field is shown in onPreExecute and dismissed in
	 * onPostExecute before the outcome is reported.
	 */
	public class LoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogUtil.getInstance().showLoadDialog(HelpEditActivity.this, "正在发布...");
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(HelpEditActivity.this)); // 传递参数
            mp.put("cid", category.getCid()); // 传递参数
            // The form values are read from the EditTexts at the moment the background step runs;
            // tel may be sent as an empty string.
            mp.put("title", name.getText().toString()); // 传递参数
            mp.put("tel", tel.getText().toString()); // 传递参数
            mp.put("content", content.getText().toString()); // 传递参数
            mp.put("contacts", contact.getText().toString()); // 传递参数
            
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
            if(TextUtils.isEmpty(result)) {
            	TipsToast.show(HelpEditActivity.this, "服务器或网络异常");
            } else {
            	// A substring match on the raw response decides success; on success the screen
            	// closes, otherwise it stays open with the form intact so the user can resubmit.
            	if(result.contains("success")) {
            		TipsToast.show(HelpEditActivity.this, "发布成功");
    	            finish();
            	} else {
            	    TipsToast.show(HelpEditActivity.this, "发布失败");
            	}
            }
        }
    }
}
