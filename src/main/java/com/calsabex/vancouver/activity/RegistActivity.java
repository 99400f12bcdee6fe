/*
 * Checks a registration form on the UI thread and then posts it to "yorkbbs.users.register" with
 * an AsyncTask. onClick runs the field checks in order and stops at the first one that fails with
 * a toast, and only a form that passes them all starts RegistTask. The task shows a loading
 * dialog, sends the trimmed username, password and email, and turns the JSON reply into a success
 * or error toast.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册
 */
public class RegistActivity extends Activity implements View.OnClickListener{
    
    private static final String TAG = RegistActivity.class.getSimpleName();
    
    private EditText username;
    private EditText pwd;
    private EditText pwdcfm;
    private EditText mail;
    private TextView agreement;
    private Button submit;
    private ImageView back;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        AppGl.getInstance().addActivity(this);
        initView();
    }
    
    private void initView() {
        back = (ImageView) findViewById(R.id.regist_back);
        back.setOnClickListener(this);
        username = (EditText) findViewById(R.id.regist_username);
        pwd = (EditText) findViewById(R.id.regist_pwd);
        pwdcfm = (EditText) findViewById(R.id.regist_pwdcfm);
        mail = (EditText) findViewById(R.id.regist_mail);
        agreement = (TextView) findViewById(R.id.regist_agree);
        agreement.setOnClickListener(this);
        submit = (Button) findViewById(R.id.regist_submit);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.regist_back:
            finish();
            break;
        case R.id.regist_submit:
        	GoogleAnalyticsUtil.doGoogleActionAnalytics("注册");
        	// The username is checked as typed, without trimming, so a value of only spaces passes
        	// here but goes out as an empty string.
        	if (TextUtils.isEmpty(username.getText().toString())) {
				TipsToast.show(this, "用户名不能为空");
				return;
			}
			// The length is counted after trimming. For example, "  abcdefg " trims to 7
			// characters and is rejected.
			if (TextUtils.isEmpty(pwd.getText().toString())||
					pwd.getText().toString().trim().length()<8) {
				TipsToast.show(this, "密码长度不能低于8个字符");
				return;
			}
			// The confirmation is compared with the raw password, so trailing spaces in only one
			// of the fields make the check fail.
			if (!pwdcfm.getText().toString().equals(pwd.getText().toString())) {
				TipsToast.show(this, "两次密码输入不一致");
				return;
			}
			if (TextUtils.isEmpty(mail.getText().toString())) {
				TipsToast.show(this, "邮箱地址不能为空");
				return;
			}
			new RegistTask().execute();
            break;
            
        case R.id.regist_agree:
            Intent intent = new Intent(this, AgreementActivity.class);
            RegistActivity.this.startActivity(intent);
            break;
            
            default:
                break;
        }
    }
    
    private class RegistTask extends AsyncTask<Void, Void, String> {

		/**
		 * Created in onPreExecute and closed in onPostExecute, so it stays up for the whole
		 * request.
		 */
		LoadDialog dialog;
    	
    	@Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogUtil.getInstance().showLoadDialog(RegistActivity.this, "正在注册...");
        }
		
		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("username", username.getText().toString().trim());
			mp.put("pwd", pwd.getText().toString().trim());
			mp.put("email", mail.getText().toString().trim());
			String result = null;
			try {
				// Leaves the result null on an encoding failure. onPostExecute then shows the
				// server/network error toast.
				result = HttpImpl.doPost("yorkbbs.users.register", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before the reply is parsed, so it also closes on failures.
			DialogUtil.getInstance().dissMissDialog(dialog);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String sv = jsonObject.getString("result");
					// Any "result" value other than "success" shows the server's error_msg. If a
					// key is missing, the JSONException is only printed and no toast appears.
					if ("success".equals(sv)) {
						TipsToast.show(RegistActivity.this, "注册成功，请登录邮箱激活您的账号");
					} else {
						String msg = jsonObject.getString("error_msg");
						TipsToast.show(RegistActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				TipsToast.show(RegistActivity.this, "服务器或网络异常");
			}
			super.onPostExecute(result);
		}
    	
    }
    
}
