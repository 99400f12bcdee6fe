/*
 * Lets a logged-in user send an error report about one item, identified by the "itemid" extra,
 * with free text typed into content. A submit click checks the stored uid and redirects to
 * LoginActivity when it is empty; otherwise it starts ErrorTask. ErrorTask posts the report in the
 * background. Back on the UI thread it either shows the server's message and closes the screen, or
 * shows a failure toast.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryErrorActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "CategoryErrorActivity";
	private ImageView back;
	private TextView submit;
	private EditText content;
	private String itemid;

	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_category_error);
			AppGl.getInstance().addActivity(this);
			itemid = getIntent().getStringExtra("itemid");
			back = (ImageView) findViewById(R.id.category_error_back);
			back.setOnClickListener(this);
			submit = (TextView) findViewById(R.id.category_error_submit);
			submit.setOnClickListener(this);
			content = (EditText) findViewById(R.id.category_error_content);
		}
    
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.category_error_back:
				finish();
				break;
			case R.id.category_error_submit:
				if(TextUtils.isEmpty(ShareProUtils.getUid(this)))
				{
					if(v.getId() != R.id.mine_about )//该页面登陆后才能显示
					{
						Intent intent = new Intent(CategoryErrorActivity.this,LoginActivity.class);
						startActivity(intent);
						// This break leaves the whole switch, so a logged-out submit never reaches
						// ErrorTask.
						break;
					}
				}
				// The itemid argument is not read; doInBackground uses the itemid field instead.
				new ErrorTask().execute(itemid);
				break;
				default:
					break;
		}
		
	}
	public class ErrorTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> mp = new HashMap<>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(CategoryErrorActivity.this));
			mp.put("itemid", itemid);
			// The report type is always the fixed "other" label; only reason carries the user's
			// text.
			mp.put("type", "其他");
			mp.put("reason", content.getText().toString());
			String result = null;
			try {
				// If encoding fails, the exception is printed and null is returned, which
				// onPostExecute reports as a server or network error.
				result = HttpImpl.doCategoryPost("info.item.finderror", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!TextUtils.isEmpty(result))
			{
				// Success is detected by the substring "success" anywhere in the response. The
				// toast text then comes from its msg field. A JSON parse error leaves the screen
				// open with no toast.
				if(result.contains("success"))
				{
					try {
						JSONObject json = new JSONObject(result);
						String info = json.getString("msg");
						TipsToast.show(CategoryErrorActivity.this, info);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					TipsToast.show(CategoryErrorActivity.this, "操作失败");
				}
			}
			else
			{
				TipsToast.show(CategoryErrorActivity.this, "服务器或网络异常");
			}
		}
	}

}
