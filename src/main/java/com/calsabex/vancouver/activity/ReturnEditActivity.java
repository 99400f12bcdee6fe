/*
 * Form for publishing a new listing with a title, start and end points, stops along the way, a
 * start date, a description and contact details. onCreate captures today's date, binds the views
 * and starts LoadTelTask, which prefills the contact name and phone from the info.user.contacts
 * API. Submit requires a title, start, end and stops, then LoadTask posts the form with the
 * session key and category cid to info.item.post and closes the screen on success. The date row
 * opens ChangeBirthDialog, whose choice only rewrites the date label, and that label's text is
 * what is sent as starttime.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ContactInfo;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.ChangeBirthDialog;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnEditActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ReturnEditActivity";
    private ImageView back;
    private TextView submit, time;
    private EditText tittle, from, to, tag, content, contact, tel;
    private ParentCategory category;
    private TableRow timeRow;
    /**
     * Today's date from onCreate; month stays zero-based as Calendar returns it.
     */
    private int year, month, day;
    /**
     * Loading dialog opened in LoadTask.onPreExecute and dismissed in its onPostExecute.
     */
    private LoadDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_return_edit);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        category = (ParentCategory) getIntent().getSerializableExtra("category");
        initView();
        // Started after initView because its onPostExecute writes into the contact and tel fields.
        new LoadTelTask().execute();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.return_edit_back);
        back.setOnClickListener(this);
        submit = (TextView) findViewById(R.id.return_edit_submit);
        submit.setOnClickListener(this);
        timeRow = (TableRow) findViewById(R.id.return_edit_time_row);
        timeRow.setOnClickListener(this);
        time = (TextView) findViewById(R.id.return_edit_time_text);
        // Month is shifted to one-based for display, e.g. Calendar.MONTH 0 shows as 1, and parts
        // are not zero-padded.
        time.setText(year + "-" + (month + 1) + "-" + day);
        tittle = (EditText) findViewById(R.id.return_edit_tittle);
        from = (EditText) findViewById(R.id.return_edit_from);
        to = (EditText) findViewById(R.id.return_edit_to);
        tag = (EditText) findViewById(R.id.return_edit_tag);
        content = (EditText) findViewById(R.id.return_edit_intro);
        contact = (EditText) findViewById(R.id.return_edit_contact);
        tel = (EditText) findViewById(R.id.return_edit_tel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_edit_back:
                this.finish();
                break;
            case R.id.return_edit_submit:
                // Checks run in order and stop at the first empty field; description, contact and
                // phone are optional.
                if (TextUtils.isEmpty(tittle.getText().toString())) {
                    TipsToast.show(this, "请输入标题");
                } else if (TextUtils.isEmpty(from.getText().toString())) {
                    TipsToast.show(this, "请输入起点");
                } else if (TextUtils.isEmpty(to.getText().toString())) {
                    TipsToast.show(this, "请输入终点");
                } else if (TextUtils.isEmpty(tag.getText().toString())) {
                    TipsToast.show(this, "请输入途经地");
                } else {
                    new LoadTask().execute();
                }
                break;
            case R.id.return_edit_time_row:
                ChangeBirthDialog changeBirthDialog = new ChangeBirthDialog(this);
                // year, month and day are only assigned in onCreate, so the dialog opens on that
                // date rather than on one picked earlier.
                changeBirthDialog.setDate(year, month + 1, day);
                changeBirthDialog.show();
                changeBirthDialog
                        .setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {

                            @Override
                            public void onClick(String year, String month, String day) {
                                // Only the label changes; LoadTask reads starttime from this text.
                                time.setText(year + "-" + month + "-" + day);
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Posts the form; category must be present, since its cid is read in doInBackground.
     */
    public class LoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogUtil.getInstance().showLoadDialog(
                    ReturnEditActivity.this, "正在发布...");
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(ReturnEditActivity.this));
            mp.put("cid", category.getCid());
            mp.put("title", tittle.getText().toString());
            mp.put("starttime", time.getText().toString());
            mp.put("flystart", from.getText().toString());
            mp.put("flyend", to.getText().toString());
            mp.put("tags", tag.getText().toString());
            mp.put("tel", tel.getText().toString());
            // content is sent only when non-empty, while tel and contacts are sent even when
            // empty.
            if (!TextUtils.isEmpty(content.getText().toString())) {
                mp.put("content", content.getText().toString());
            }
            mp.put("contacts", contact.getText().toString());
            String result = null;
            try {
                // An encoding failure leaves result null, which onPostExecute reports as a server
                // or network error.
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
                // Success is detected by the substring "success" anywhere in the reply, and only
                // then does the screen close.
                if (result.contains("success")) {
                    TipsToast.show(ReturnEditActivity.this, "发布成功");
                    ReturnEditActivity.this.finish();
                } else {
                    TipsToast.show(ReturnEditActivity.this, "发布失败");
                }
            } else {
                TipsToast.show(ReturnEditActivity.this, "服务器或网络异常");
            }
        }
    }

    /**
     * Fetches the user's saved contact details without a loading dialog; apart from an empty
     * reply, failures show no message.
     */
    public class LoadTelTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("sessionkey",
                    ShareProUtils.getLoginSession(ReturnEditActivity.this));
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
                        // The data object is read as ContactInfo, and its values overwrite
                        // whatever is in the two fields.
                        String info = new JSONObject(result).getString("data");
                        Gson gson = new Gson();
                        ContactInfo info1 = gson.fromJson(info, ContactInfo.class);
                        contact.setText(info1.getContacts());
                        tel.setText(info1.getTel());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                TipsToast.show(ReturnEditActivity.this, "服务器或网络异常");
            }
        }
    }

}
