/*
 * Runs a form for publishing a discount post. The form collects a title, content, contact, phone,
 * start date and discount kind, plus photos that are uploaded in the background before the post is
 * sent. On creation it reads the category from the intent, fills the date with today, and starts
 * tasks that prefill contact details and fill the kind spinner from the server. Picked or captured
 * photos go into a grid; two seconds later UploadPicTask sends them in order and stores each
 * returned image value in valueMap, keyed by local path. Submitting runs LoadTask, which sends
 * only the image values that have already come back.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.calsabex.vancouver.bean.TopicPicRes;
import com.calsabex.vancouver.constant.HttpURL;
import com.calsabex.vancouver.http.HttpException;
import com.calsabex.vancouver.http.HttpUtility;
import com.calsabex.vancouver.http.file.FileUploaderHttpHelper;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.http.impl.ParamUtils;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.log.L;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ImageUtils;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.PhotoUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.ChangeBirthDialog;
import com.calsabex.vancouver.widget.FixGridLayout;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.ProcessImageView;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lib.local.photo.ImageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountEditActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "DiscountEditActivity";
    /**
     * Today's date from Calendar; month keeps Calendar's zero-based value. The date dialog's
     * callback only rewrites the time text, so these fields always stay at today.
     */
    private int year;
    private int month;
    private int day;

    private EditText contact;
    private EditText content;
    private EditText tel;
    private EditText tittle;
    private TableRow timeRow;
    private TextView time;
    private Spinner kind;
    private LoadDialog dialog;

    private ImageView back;
    private TextView submit;
    private FixGridLayout fixGridLayout;

    private View addview;
    private ProcessImageView imageView;

    private List<String> imgStrings = new ArrayList<>();
    private List<String> path = new ArrayList<>();
    private List<String> imgList = new ArrayList<>();
    /**
     * sum is the list size seen by the latest upload run; upload is the index the next run resumes
     * from, so photos already sent are not sent again.
     */
    private int sum;
    private int upload;
    /**
     * Discount kind sent as discounttype: the spinner position plus one, defaulting to 1.
     */
    private int type = 1;
    /**
     * Maps each local path to the image value the server returned, or "" until its upload
     * succeeds; deleting a photo removes its key, which keeps it out of piclist.
     */
    private Map<String, String> valueMap = new HashMap<String, String>();
    private String piclist = "";

    private ParentCategory category;
    /**
     * Index of the first photo whose grid cell uploadIMG still has to build; it is only updated
     * when photos already exist.
     */
    private int add;
    private ArrayList<DiscountType> types;
    private ArrayAdapter<String> adapter;

    private UploadPicTask uploadPicTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_edit);
        // Both the upload and the post read getCid from this, so the intent has to carry it.
        category = (ParentCategory) getIntent().getSerializableExtra("category");
        //获取系统的日期
        //年
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        //月
        month = calendar.get(Calendar.MONTH);
        //日
        day = calendar.get(Calendar.DAY_OF_MONTH);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.discount_edit_back);
        back.setOnClickListener(this);
        submit = (TextView) findViewById(R.id.discount_edit_submit);
        submit.setOnClickListener(this);
        time = (TextView) findViewById(R.id.discount_edit_time_text);
        // Adds one because Calendar.MONTH is zero-based: January is 0 and shows as 1. Parts are
        // not zero-padded.
        time.setText(year + "-" + (month + 1) + "-" + day);
        kind = (Spinner) findViewById(R.id.discount_edit_kind_text);
        timeRow = (TableRow) findViewById(R.id.discount_edit_time_row);
        timeRow.setOnClickListener(this);
        tittle = (EditText) findViewById(R.id.discount_edit_name);
        contact = (EditText) findViewById(R.id.discount_edit_contact);
        content = (EditText) findViewById(R.id.discount_edit_content);
        tel = (EditText) findViewById(R.id.discount_edit_tel);

        fixGridLayout = (FixGridLayout) findViewById(R.id.discount_edit_gridview);

        fixGridLayout.setmCellHeight(UItools.dip2px(this, 85));
        fixGridLayout.setmCellWidth(UItools.dip2px(this, 85));

        // "Add picture" tile; uploadIMG removes it and appends it again so it always sits after
        // the photos.
        addview = getLayoutInflater().inflate(R.layout.category_edit_add_pic, null);
        fixGridLayout.addView(addview);

        initListener();
        new LoadTelTask().execute();
        new LoadKindTask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.discount_edit_back:
            this.finish();
            break;
        case R.id.discount_edit_submit:
            // Only title and content are required; contact, phone and photos may be empty.
            if (TextUtils.isEmpty(tittle.getText().toString())) {
                TipsToast.show(this, "请输入标题");
                break;
            }
            if (TextUtils.isEmpty(content.getText().toString())) {
                TipsToast.show(this, "请输入描述内容");
                break;
            }
             // The post does not wait for UploadPicTask, so photos still uploading are not
             // included.
             new LoadTask().execute();
            break;
        case R.id.discount_edit_time_row:
            ChangeBirthDialog changeBirthDialog = new ChangeBirthDialog(this);
            // The dialog takes a 1-based month. Its callback writes the chosen strings straight
            // into time, and that text is what LoadTask sends as starttime.
            changeBirthDialog.setDate(year, month + 1, day);
            changeBirthDialog.show();
            changeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {

                @Override
                public void onClick(String year, String month, String day) {
                    time.setText(year + "-" + month + "-" + day);
                }
            });
            break;

        default:
            break;
        }

    }

    private void initListener() {
        addview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes how many photos are already chosen; the result comes back through
                // onActivityResult.
                PhotoUtil.initCategoryDialog(DiscountEditActivity.this, imgStrings.size());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // Code 2 returns a list of ImageItem under "pics". Code 5001 is a camera capture whose
            // URI is held in the static ImageUtils.imageUriFromCamera.
            case 2:
                List<ImageItem> list = (List<ImageItem>) data.getSerializableExtra("pics");
                uploadIMG(list, null);
                break;
            case 5001:
                // 取得原始图片文件的path
                if (ImageUtils.imageUriFromCamera != null) {
                    uploadIMG(null, PhotoUtil.getRealFilePath(this, ImageUtils.imageUriFromCamera));
                }
                break;
            }
        }
    }

    private void uploadIMG(List<ImageItem> list, String path1) {

        // With photos already present, only the add tile is removed and add becomes the old count,
        // so the loop builds cells just for the new ones. Example: 3 existing plus 2 picked gives
        // add = 3 and cells for indexes 3 and 4. With none present the grid holds only the tile,
        // so it is cleared.
        if (imgStrings.size() > 0) {
            fixGridLayout.removeView(addview);
            add = imgStrings.size();
        } else {
            fixGridLayout.removeAllViews();
        }
        // A non-empty list wins; otherwise the single camera path1 is appended.
        if (list != null && list.size() > 0) {
            for (ImageItem i : list) {
                String url = "file://" + i.getImagePath();
                imgStrings.add(url);
                path.add(i.getImagePath());
            }
        } else {
            path.add(path1);
            imgStrings.add("file://" + path1);
        }

        // Each new path gets a "" entry in valueMap, marking it as waiting for upload.
        for (int i = add; i < imgStrings.size(); i++) {
            final int delete = i;
            valueMap.put(path.get(i), "");
            View view = getLayoutInflater().inflate(R.layout.category_edit_img_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.category_edit_img_item_img);

            UniversalImageLoader.loadNetPic(imgStrings.get(i), img, R.drawable.img_loading);

            ImageView del = (ImageView) view.findViewById(R.id.category_edit_img_item_del);
            del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The cell and map entry go, but path still holds the entry. The upload loop
                    // then finds no view with that tag and skips the index.
                    fixGridLayout.removeView(view);
                    valueMap.remove(path.get(delete));
                }
            });
            // The tag is the index into path; UploadPicTask uses findViewWithTag to find this
            // cell's progress view.
            view.setTag(i);
            fixGridLayout.addView(view);
        }
        fixGridLayout.addView(addview);

        // After a 2 s delay, any running upload is cancelled and a new task gets the whole path
        // list. Because upload resumes at the saved index, earlier photos are not resent; the
        // photo that was in flight is sent again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (uploadPicTask != null && uploadPicTask.getStatus() == AsyncTask.Status.RUNNING) {
                    uploadPicTask.cancel(true);
                }
                uploadPicTask = new UploadPicTask();
                uploadPicTask.execute(path);
            }
        }, 2000);

    }

    /**
     * Uploads photos one at a time from path and records each server result in valueMap. Progress
     * is drawn on each photo's own cell.
     */
    private class UploadPicTask extends AsyncTask<List<String>, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(List<String>... param) {
            List<String> list = param[0];
            // Set to the full list length. It is used below to detect that the last photo
            // succeeded.
            sum = list.size();
            // The request parameters are built once as JSON, compressed by ParamUtils.gZip, and
            // sent under "rd" with every file.
            Map<String, String> params1 = new HashMap<>();
            params1.put("model", "0");
            params1.put("cid", category.getCid());
            params1.put("sessionkey", ShareProUtils.getLoginSession(DiscountEditActivity.this));
            params1.put("tittle", tittle.getText().toString());
            params1.put("appkey", "YOUR_APP_KEY");
            params1.put("method", "info.img.upload");
            params1.put("sig", ParamUtils.getSig("info.img.upload"));
            L.e(TAG, "URL=>" + HttpURL.CATEGORY_URL);
            L.e(TAG, "JSON参数=>" + ParamUtils.toJson(params1));
            String zipBase64 = ParamUtils.gZip(ParamUtils.toJson(params1));
            Map<String, String> paraMapBase64 = new HashMap<>();
            paraMapBase64.put("rd", zipBase64);

            String result = null;
            // upload is set before each attempt. Only a successful last item pushes it to sum.
            // Example: with 3 photos, if index 2 fails upload stays 2, so the next run retries it.
            // If index 1 fails, the loop moves on and it is not retried.
            for (int i = upload; i < list.size(); i++) {
                upload = i;
                if (isCancelled()) {
                    break;
                } else {
                    // A null view means the photo was deleted, so it is not uploaded.
                    View view = fixGridLayout.findViewWithTag(i);
                    if (view == null) {
                        continue;
                    }
                    // imageView is a shared field, replaced for each item; the progress callbacks
                    // draw on whichever cell is current.
                    imageView = (ProcessImageView) view.findViewById(R.id.category_edit_img_item_customView);
                    final int pos = i;
                    final String path = list.get(i);
                    final File file = new File(path);
                    result = null;
                    try {
                        result = ParamUtils.ConvertData(HttpUtility.getInstance().executeUploadTask1(
                                HttpURL.CATEGORY_URL, paraMapBase64, path, "image",
                                new FileUploaderHttpHelper.ProgressListener() {

                                    @Override
                                    public void waitServerResponse() {
                                        // Reports "item of total", such as "2" and "3";
                                        // onProgressUpdate does not use the values.
                                        publishProgress(pos + 1 + "", list.size() + "");
                                    }

                                    @Override
                                    public void transferred(long data) {
                                        // Percent of bytes sent over file size: 50000 of 200000
                                        // bytes gives 25.
                                        imageView.setProgress((int) (((double) data / (double) file.length()) * 100));
                                    }

                                    @Override
                                    public void completed() {

                                    }
                                }));

                        L.e(TAG, "rd拆箱数据=>" + result);

                    } catch (HttpException e) {
                        e.printStackTrace();
                    }
                    // An HttpException or an empty response leaves result empty. The tips run
                    // through runOnUiThread because this code is on a background thread.
                    if (!TextUtils.isEmpty(result)) {
                        TopicPicRes pic = new Gson().fromJson(result, TopicPicRes.class);
                        if (pic != null && "success".equals(pic.getResult())) {
                            if (upload == sum - 1) {
                                upload = sum;
                            }
                            imageView.setProgress(100);
                            // The key check stops a photo deleted mid-upload from being added back
                            // to valueMap.
                            if (valueMap.containsKey(path)) {
                                valueMap.put(path, pic.getImg());
                            }
                        } else if (pic != null && "error".equals(pic.getResult())) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    TipsToast.show(DiscountEditActivity.this, pic.getError_msg());
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                TipsToast.show(DiscountEditActivity.this, "服务器或网络异常");
                            }
                        });
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (isCancelled()) {
            }

        }

    }

    /**
     * Returns true when NetUtil reports a connection; otherwise shows the network-error tip and
     * returns false.
     */
    protected boolean isNet() {
        boolean flag = false;
        if (!(NetUtil.cheackNet(this))) {
            TipsToast.show(this, UItools.getStringById(R.string.neterror));
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Posts the form fields and the uploaded image list, then closes the screen on success.
     */
    public class LoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog is dismissed in onPostExecute on every outcome.
            dialog = DialogUtil.getInstance().showLoadDialog(DiscountEditActivity.this, "正在发布...");
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(DiscountEditActivity.this));
            mp.put("cid", category.getCid());
            mp.put("title", tittle.getText().toString());
            mp.put("discounttype", type + "");
            mp.put("starttime", time.getText().toString());
            mp.put("tel", tel.getText().toString());
            mp.put("content", content.getText().toString());
            mp.put("contacts", contact.getText().toString());
            // Joins the non-empty values with "|" and drops the trailing bar: "a", "", "b" gives
            // "a|b". Order follows HashMap iteration, not pick order. If no value is set yet,
            // piclist is not sent.
            if (valueMap.size() > 0) {
                piclist = "";
                Collection<String> col = valueMap.values();
                Iterator<String> it = col.iterator();
                while (it.hasNext()) {
                    String v = it.next();
                    if (!TextUtils.isEmpty(v)) {
                        piclist = piclist + v + "|";
                    }
                }
                if (piclist.length() > 0) {
                    mp.put("piclist", piclist.substring(0, piclist.length() - 1));
                }
            }
            String result = null;
            try {
                // An encoding exception leaves result null, which shows the network-error tip.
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
                // Any response containing "success" anywhere counts as published.
                if (result.contains("success")) {
                    TipsToast.show(DiscountEditActivity.this, "发布成功");
                    DiscountEditActivity.this.finish();
                } else {
                    TipsToast.show(DiscountEditActivity.this, "发布失败");
                }
            } else {
                TipsToast.show(DiscountEditActivity.this, "服务器或网络异常");
            }
        }

    }

    /**
     * Loads the discount kinds and binds their labels to the kind spinner.
     */
    public class LoadKindTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> mp = new HashMap<String, String>();
            String result = null;
            try {
                result = HttpImpl.doCategoryPost("info.discounttype", mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String sv = jsonObject.getString("result");
                    if ("success".equals(sv)) {
                        JSONObject json = new JSONObject(result);
                        String listJson = json.getString("list");
                        types = new Gson().fromJson(listJson, new TypeToken<ArrayList<DiscountType>>() {
                        }.getType());
                        List<String> kindList = new ArrayList<>();
                        // Labels keep server order, so position p maps to kind p + 1 in the
                        // listener below.
                        for (int i = 0; i < types.size(); i++) {
                            kindList.add(types.get(i).getValue());
                        }
                        adapter = new ArrayAdapter<>(DiscountEditActivity.this,
                                android.R.layout.simple_spinner_item, kindList);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        kind.setAdapter(adapter);
                        kind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Until the list loads, or if it fails to load, no listener is set
                                // and type stays 1.
                                type = position + 1;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                type = 1;
                            }
                        });
                    } else {
                        String msg = jsonObject.getString("error_msg");
                        TipsToast.show(DiscountEditActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                TipsToast.show(DiscountEditActivity.this, "服务器或网络异常");
            }
        }
    }

    /**
     * Prefills contact and phone from the logged-in user's saved details.
     */
    public class LoadTelTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(DiscountEditActivity.this));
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
                // Text the user typed before the response arrives is overwritten. A response
                // without "success" is ignored silently.
                if (result.contains("success")) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String data = json.getString("data");
                        Gson gson = new Gson();
                        ContactInfo info = gson.fromJson(data, ContactInfo.class);
                        contact.setText(info.getContacts());
                        tel.setText(info.getTel());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                TipsToast.show(DiscountEditActivity.this, "服务器或网络异常");
            }
        }
    }
}
