/*
 * Collects a listing's title, description, price, type, phone and address for a category passed in
 * by the caller, lets the user pick images in SecondImgActivity, and posts everything through
 * HttpImpl.doSecondPost with the method "forsale.item.post". The picker runs under request code 0
 * and returns the image paths, the ImageItem list and a map whose values become the posted
 * piclist. Those three fields are replaced in onActivityResult and read by the next SendInfoTask.
 * Submitting shows a loading dialog, builds the request on a worker thread and reports the outcome
 * with a toast, closing the screen on success.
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
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.local.photo.ImageItem;

public class SecondEditActivity extends Activity implements View.OnClickListener {
    private ImageView imgLayout;
    ImageView secondeditback;
    TextView secondedittittle;
    TextView secondeditsubmit;
    EditText secondeditname;
    EditText secondeditcontent;
    EditText secondeditpirce;
    EditText secondeditkind;
    EditText secondedittel;
    EditText secondeditsupport;
    EditText secondeditaddress;


    /**
     * Local image paths returned by the picker. The first one is shown as the preview, and a
     * non-empty list is handed back when the picker is reopened so it starts from the current
     * selection.
     */
    private ArrayList<String> imgs;
    private ParentCategory category;
    private List<ImageItem> list;
    private int picNum;

    /**
     * Replaced as a whole by the picker's "map" extra. Only its values are read: the non-empty
     * ones are joined into piclist.
     */
    private Map<String, String> valueMap = new HashMap<>();

    /**
     * Rebuilt from scratch on each submit, so values from an earlier attempt are not carried over.
     */
    private String piclist = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_edit);

        // The caller must supply a "category" extra: initView reads its name for the title and
        // SendInfoTask reads its cid.
        category = (ParentCategory) getIntent().getSerializableExtra("category");

        initView();
    }


    private void initView() {
        imgLayout = (ImageView) findViewById(R.id.second_edit_img_layout);
        imgLayout.setOnClickListener(this);
        secondeditback = (ImageView) findViewById(R.id.second_edit_back);
        secondeditback.setOnClickListener(this);
        secondedittittle = (TextView) findViewById(R.id.second_edit_tittle);
        secondedittittle.setText(category.getName());
        secondeditsubmit = (TextView) findViewById(R.id.second_edit_submit);
        secondeditsubmit.setOnClickListener(this);
        secondeditname = (EditText) findViewById(R.id.second_edit_name);
        secondeditcontent = (EditText) findViewById(R.id.second_edit_content);
        secondeditpirce = (EditText) findViewById(R.id.second_edit_pirce);
        secondeditkind = (EditText) findViewById(R.id.second_edit_kind);
        secondeditsupport = (EditText) findViewById(R.id.second_edit_support);
        secondedittel = (EditText) findViewById(R.id.second_edit_tel);
        secondeditaddress = (EditText) findViewById(R.id.second_edit_address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.second_edit_back:
                finish();
                break;
            case R.id.second_edit_img_layout:
                Intent intent = new Intent(this, SecondImgActivity.class);
                intent.putExtra("category", category);
                if (imgs != null && imgs.size() > 0) {
                    intent.putStringArrayListExtra("imgs", imgs);
                    intent.putExtra("list",(Serializable)list);
                }
                // Request code 0 is the only case onActivityResult handles.
                startActivityForResult(intent, 0);
                break;
            case R.id.second_edit_submit:
                new SendInfoTask().execute();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED is 0, so any other result code, including RESULT_OK, is accepted.
        if (resultCode != 0) {
            switch (requestCode) {
                case 0:
                    // imgs is overwritten even when the extra is null or empty. The preview, list
                    // and valueMap only change when at least one image came back.
                    imgs = data.getStringArrayListExtra("imgs");
                    if (imgs != null && imgs.size() > 0) {
                        UniversalImageLoader.loadLocationPhoto(imgs.get(0), imgLayout);
                        picNum = imgs.size();
                        list = (List<ImageItem>) data.getSerializableExtra("list");
                        valueMap = (Map<String, String>) data.getSerializableExtra("map");
                    }
                    break;
            }
        }
    }


    public class SendInfoTask extends AsyncTask<Void, Void, String> {

        private LoadDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogUtil.getInstance().showLoadDialog(SecondEditActivity.this, "正在发布...");
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null if encoding throws, and onPostExecute then shows the network-error toast.
            String result = null;
            Map<String, String> mp = new HashMap<>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(SecondEditActivity.this));
            mp.put("cid", category.getCid());
            mp.put("title", secondeditname.getText().toString());
            mp.put("address", secondeditaddress.getText().toString());
            mp.put("price", secondeditpirce.getText().toString());
            mp.put("description", secondeditcontent.getText().toString());
            mp.put("phone", secondedittel.getText().toString());
            mp.put("type", secondeditkind.getText().toString());

            // Example: values "a.jpg", "" and "b.jpg" build "a.jpg|b.jpg|", and the trailing bar
            // is cut, giving "a.jpg|b.jpg". HashMap iteration order decides the order of the
            // names.
            if (valueMap.size() > 0) {
                piclist = "";
                for(String v:valueMap.values()){
                    if (!TextUtils.isEmpty(v)) {
                        piclist += v + "|";
                    }
                }
                // When every value is empty, the piclist key is left out of the request entirely.
                if (piclist.length() > 0) {
                    mp.put("piclist", piclist.substring(0, piclist.length()-1));
                }
            }

            try {
                result = HttpImpl.doSecondPost("forsale.item.post", mp);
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
                // Success is a plain substring test on the raw response text, not a parsed field.
                if (result.contains("success")) {
                    TipsToast.show(SecondEditActivity.this, "发布成功");
                    finish();
                } else {
                    TipsToast.show(SecondEditActivity.this, "发布失败");
                }

            } else {
                TipsToast.show(SecondEditActivity.this, "服务器或网络异常");
            }
        }
    }

}
