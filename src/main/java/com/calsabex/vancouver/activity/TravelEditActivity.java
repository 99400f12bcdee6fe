/*
 * Composes and publishes a travel listing under a category passed in the launching intent. On
 * creation it fills the start and return date labels with today and tomorrow. It then starts two
 * background requests: one prefills the contact name and phone from the user's saved contacts, and
 * the other loads travel types into the spinner. Submit checks the title and destination, then
 * LoadTask posts every field with the session key and category id, and closes the screen when the
 * reply contains "success". These pieces share the spinner's selected position, the date label
 * texts and the loading dialog.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ContactInfo;
import com.calsabex.vancouver.bean.DiscountType;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.ChangeBirthDialog;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旅游编辑界面
 */

public class TravelEditActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "TravelEditActivity";
    private ImageView back;
    private TextView submit, from, back_to;
    private TableRow kindRow, fromRow, backRow;
    /**
     * Category read from the intent under the "category" key; its cid is sent with the post, so
     * the intent must carry it.
     */
    private ParentCategory category;
    private EditText tittle,to,intro,contact,tel;
    /**
     * Travel types from the server, in the same order as the spinner labels; stays null until
     * LoadKindTask succeeds.
     */
    private ArrayList<DiscountType> types;
    private Spinner kind;
    /**
     * Selected spinner position, sent as traveltype; it is zero until the user picks one,
     * including when the type list never loads.
     */
    private int type;
    private ArrayAdapter<String> adapter;
    /**
     * Today's date captured in onCreate, with month in Calendar's zero-based form; the date
     * pickers never update these fields.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Loading dialog shown while publishing, kept in a field so LoadTask.onPostExecute can dismiss
     * it.
     */
    private LoadDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_edit);
        category = (ParentCategory) getIntent().getSerializableExtra("category");
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.travel_edit_back);
        back.setOnClickListener(this);
        submit = (TextView) findViewById(R.id.travel_edit_submit);
        submit.setOnClickListener(this);
        kindRow = (TableRow) findViewById(R.id.travel_edit_kind_row);
        kindRow.setOnClickListener(this);
        fromRow = (TableRow) findViewById(R.id.travel_edit_from_row);
        fromRow.setOnClickListener(this);
        backRow = (TableRow) findViewById(R.id.travel_edit_back_row);
        backRow.setOnClickListener(this);
        kind = (Spinner) findViewById(R.id.travel_edit_kind_text);
        from = (TextView) findViewById(R.id.travel_edit_from_text);
        // Adds one to the zero-based month, so month index 0 is shown as 1.
        from.setText(year+"-"+(month+1)+"-"+day);
        back_to = (TextView) findViewById(R.id.travel_edit_back_to_text);
        Calendar tomorrow = Calendar.getInstance();
        // Calendar is lenient by default, so day + 1 rolls over: month index 0 with day 32 becomes
        // February 1st, and the label then shows month 2, day 1.
        tomorrow.set(year, month, day + 1);
        back_to.setText(tomorrow.get(Calendar.YEAR)+"-"+(tomorrow.get(Calendar.MONTH)+1)+"-"+tomorrow.get(Calendar.DAY_OF_MONTH));
        tittle = (EditText) findViewById(R.id.travel_edit_tittle);
        to = (EditText) findViewById(R.id.travel_edit_to);
        intro = (EditText) findViewById(R.id.travel_edit_intro);
        contact = (EditText) findViewById(R.id.travel_edit_contact);
        tel = (EditText) findViewById(R.id.travel_edit_tel);
        // Both requests start here, and each fills only its own views in onPostExecute, so the
        // order in which they finish does not matter.
        new LoadTelTask().execute();
        new LoadKindTask().execute();
    }

    @Override
    public void onClick(View v) {
        // A new picker is built on every click, including back and submit, but only the two date
        // rows use it.
        ChangeBirthDialog dialog = new ChangeBirthDialog(this);
        switch (v.getId()){
            case R.id.travel_edit_back:
                finish();
                break;
            case R.id.travel_edit_submit:
                // Only title and destination are required; an empty one shows a toast and stops
                // before any request is sent.
                if(TextUtils.isEmpty(tittle.getText().toString())){
                    TipsToast.show(this,"请输入标题");
                    break;
                }
                if(TextUtils.isEmpty(to.getText().toString())){
                    TipsToast.show(this,"请输入目的地");
                    break;
                }
                new LoadTask().execute();
                break;
            case R.id.travel_edit_from_row:
                // Presets the picker to today with a one-based month, matching the label format;
                // the picked year, month and day strings go straight into the label, which is
                // posted as starttime.
                dialog.setDate(year,month+1,day);
                dialog.show();
                dialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        from.setText(year+"-"+month+"-"+day);
                    }
                });
                break;
            case R.id.travel_edit_back_row:
                // Presets the picker to the day after today; the picked value replaces the return
                // label text, which is later posted as endtime.
                dialog.setDate(year,month+1,day+1);
                dialog.show();
                dialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        back_to.setText(year+"-"+month+"-"+day);
                    }
                });
                break;
        }
    }
    /**
     * Publishes the listing and judges the reply only by whether its text contains "success"
     * anywhere.
     */
    public class LoadTask extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogUtil.getInstance().showLoadDialog(TravelEditActivity.this,"正在发布...");
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            Map<String,String> map = new HashMap<String,String>();
            // Values are read from the views when the request is sent, so the post carries
            // whatever the form shows at that moment.
            map.put("sessionkey", ShareProUtils.getLoginSession(TravelEditActivity.this));
            map.put("cid",category.getCid());
            map.put("title",tittle.getText().toString());
            // Sends the spinner position, not any field of the chosen DiscountType.
            map.put("traveltype",type+"");
            map.put("starttime",from.getText().toString());
            map.put("endtime",back_to.getText().toString());
            // The destination field is sent under the "tags" key.
            map.put("tags",to.getText().toString());
            map.put("tel",tel.getText().toString());
            // An empty intro leaves out the content key entirely instead of sending an empty
            // string.
            if(!TextUtils.isEmpty(intro.getText().toString())){
                map.put("content",intro.getText().toString());
            }
            map.put("contacts",contact.getText().toString());
            try {
                // An encoding failure leaves result null, which onPostExecute reports as a server
                // or network error.
                result = HttpImpl.doCategoryPost("info.item.post",map);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before the result is checked, so it closes on success,
            // failure and null alike.
            DialogUtil.getInstance().dissMissDialog(dialog);
            if(!TextUtils.isEmpty(s)){
                if(s.contains("success")){
                    TipsToast.show(TravelEditActivity.this,"发布成功");
                    finish();
                }else{
                    TipsToast.show(TravelEditActivity.this,"发布失败");
                }
            }else{
                TipsToast.show(TravelEditActivity.this,"服务器或网络异常");
            }
        }
    }
    /**
     * Loads the list of travel types with an empty parameter map and no session key.
     */
    public class LoadKindTask extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            Map<String,String> map = new HashMap<>();
            try {
                result = HttpImpl.doCategoryPost("info.traveltype",map);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(!TextUtils.isEmpty(s)){
                JSONObject object;
                try {
                    object = new JSONObject(s);
                    String result = object.getString("result");
                    // The reply must contain a string "result"; a missing key throws
                    // JSONException, which is only logged and leaves the spinner empty.
                    if("success".equals(result)){
                        JSONObject object1 = new JSONObject(s);
                        String list = object1.getString("list");
                        Gson gson = new Gson();
                        // Gson parses the "list" value into DiscountType objects, and each
                        // object's value becomes the spinner label at the same index.
                        types = gson.fromJson(list, new TypeToken<ArrayList<DiscountType>>(){}.getType());
                        List<String> kinds = new ArrayList<>();
                        for(int i=0; i<types.size(); i++){
                            kinds.add(types.get(i).getValue());
                        }
                        adapter = new ArrayAdapter<String>(TravelEditActivity.this,android.R.layout.simple_spinner_item,kinds);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        kind.setAdapter(adapter);
                        kind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The adapter position equals the index into types, because the
                                // labels were added in list order.
                                type = position;
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                type = 0;
                            }
                        });
                    }else{
                        // On a non-success result the server's error_msg is shown; if that key is
                        // missing, the exception is only logged and nothing is shown.
                        String error = object.getString("error_msg");
                        TipsToast.show(TravelEditActivity.this,error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                TipsToast.show(TravelEditActivity.this,"服务器或网络异常");
            }
        }
    }
    /**
     * Prefills the contact name and phone from the user's saved contact details, using the session
     * key.
     */
    public class LoadTelTask extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            Map<String,String> map = new HashMap<String,String>();
            map.put("sessionkey",ShareProUtils.getLoginSession(TravelEditActivity.this));
            try {
                result = HttpImpl.doCategoryPost("info.user.contacts",map);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(!TextUtils.isEmpty(s)){
                JSONObject object;
                // Replies without "success" are ignored silently, and the fields stay empty for
                // the user to fill in.
                if(s.contains("success")){
                    try {
                        object = new JSONObject(s);
                        String data = object.getString("data");
                        Gson gson = new Gson();
                        // The "data" value is parsed into ContactInfo, and its contacts and tel
                        // values replace whatever the user may already have typed.
                        ContactInfo info = gson.fromJson(data, ContactInfo.class);
                        contact.setText(info.getContacts());
                        tel.setText(info.getTel());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                TipsToast.show(TravelEditActivity.this,"服务器或网络异常");
            }
        }
    }
}
