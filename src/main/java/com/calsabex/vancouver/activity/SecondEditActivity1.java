/*
 * Builds and posts a listing in which images are uploaded in the background as soon as they are
 * picked, before the listing itself is sent. Gallery results (request 2) and camera results
 * (request 5001) go through uploadIMG. That method appends to the parallel lists imgStrings and
 * path, inflates one thumbnail per new image tagged with its index, seeds valueMap with an empty
 * value for each path, and restarts UploadPicTask. The task uploads from index upload onward and
 * writes each returned server image value into valueMap. upload and sum together block submit
 * until the pass ends. Submit checks the fields, saves phone and address for the next visit, and
 * runs SendInfoTask, which joins the non-empty valueMap values into piclist.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.bean.TopicPicRes;
import com.calsabex.vancouver.http.HttpException;
import com.calsabex.vancouver.http.HttpUtility;
import com.calsabex.vancouver.http.file.FileUploaderHttpHelper;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.http.impl.ParamUtils;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.log.L;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ImageUtils;
import com.calsabex.vancouver.util.PhotoUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.ProcessImageView;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.local.photo.ImageItem;

public class SecondEditActivity1 extends Activity implements View.OnClickListener {

    private static final String TAG = "SecondEditActivity1";
    Button send;
    ImageView secondeditback;
    TextView secondedittittle;
    TextView secondeditsubmit;
    RelativeLayout secondeditimglayout;
    ImageView secondeditimgscrolladd;
    LinearLayout secondeditimgscrolllayout;
    HorizontalScrollView secondeditimgscroll;
    EditText secondeditname;
    EditText secondeditcontent;
    EditText secondeditpirce;
    /**
     * A clickable row that opens SecondEditItemActivity to change the category; kind shows the
     * chosen name.
     */
    TableRow secondeditkind;
    Spinner secondeditsupport;
    EditText secondedittel;
    EditText secondeditaddress;
    TextView kind;
    private ParentCategory category;

    private List<String> imgStrings = new ArrayList<>();
    private List<String> path = new ArrayList<>();

    /**
     * sum is the size of the path list when the current upload pass started, and upload is the
     * index being uploaded. Submit is refused while upload < sum.
     */
    private int sum;
    private int upload;

    /**
     * Maps each local path to the server's image value, with "" until that upload succeeds.
     * Deleting a thumbnail removes its key, so that image is dropped from piclist.
     */
    private Map<String, String> valueMap = new HashMap<>();

    private String piclist = "";

    private UploadPicTask uploadPicTask;

    /**
     * Index of the first image in the batch being added. It is only updated when images already
     * exist, so it stays 0 for the first batch.
     */
    private int add;

    /**
     * Progress view of the thumbnail currently uploading; the upload listener writes its
     * percentage into it.
     */
    private ProcessImageView imageView;

    private List<String> spStrings = new ArrayList<>();
    /**
     * Position chosen in the spinner (0 to 3), sent as the listing's "type".
     */
    private int type;

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_edit1);

        category = (ParentCategory) getIntent().getSerializableExtra("category");
        // List order defines the type codes: the spinner position of each entry is what
        // SendInfoTask sends.
        spStrings.add("出售");
        spStrings.add("求购");
        spStrings.add("赠送");
        spStrings.add("交换");
        initView();
    }

    private void initView() {
        send = (Button) findViewById(R.id.second_edit_submit_btn);
        send.setOnClickListener(this);
        secondeditback = (ImageView) findViewById(R.id.second_edit_back);
        secondeditback.setOnClickListener(this);
        secondedittittle = (TextView) findViewById(R.id.second_edit_tittle);
        secondeditsubmit = (TextView) findViewById(R.id.second_edit_submit);
        secondeditsubmit.setOnClickListener(this);
        secondeditimglayout = (RelativeLayout) findViewById(R.id.second_edit_img_layout);
        secondeditimglayout.setOnClickListener(this);
        secondeditimgscrolladd = (ImageView) findViewById(R.id.second_edit_img_scroll_add);
        secondeditimgscrolladd.setOnClickListener(this);
        secondeditimgscrolllayout = (LinearLayout) findViewById(R.id.second_edit_img_scroll_layout);
        secondeditimgscroll = (HorizontalScrollView) findViewById(R.id.second_edit_img_scroll);
        secondeditname = (EditText) findViewById(R.id.second_edit_name);
        secondeditcontent = (EditText) findViewById(R.id.second_edit_content);
        secondeditpirce = (EditText) findViewById(R.id.second_edit_pirce);
        secondeditkind = (TableRow) findViewById(R.id.second_edit_kind);
        kind = (TextView) findViewById(R.id.second_edit_kind_txt);
        // Requires the "category" extra; its name labels the kind row, and its cid is used by both
        // tasks.
        kind.setText(category.getName());
        secondeditkind.setOnClickListener(this);

        secondeditsupport = (Spinner) findViewById(R.id.second_edit_support);
        secondedittel = (EditText) findViewById(R.id.second_edit_tel);
        // Phone and address are prefilled with the values saved at the last submit that passed
        // validation.
        secondedittel.setText(ShareProUtils.getSecondTel(this));
        secondeditaddress = (EditText) findViewById(R.id.second_edit_address);
        secondeditaddress.setText(ShareProUtils.getSecondAD(this));
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, spStrings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secondeditsupport.setAdapter(adapter);

        initListener();
    }

    private void initListener() {
        secondeditsupport.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                type = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                type = 0;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.second_edit_back:
                finish();
                break;
            case R.id.second_edit_img_layout:
                // Passes the number of images already added to the photo-source dialog.
                PhotoUtil.initCategoryDialog(SecondEditActivity1.this, imgStrings.size());
                break;
            case R.id.second_edit_img_scroll_add:
                PhotoUtil.initCategoryDialog(SecondEditActivity1.this, imgStrings.size());
                break;
            // Both submit controls share the same validation and posting path.
            case R.id.second_edit_submit_btn:
            case R.id.second_edit_submit:
                // Fields are checked in this order: title, description, price, address, phone. The
                // first empty one shows a toast and stops the submit.
                if (TextUtils.isEmpty(secondeditname.getText().toString())) {
                    TipsToast.show(this, "请输入标题");
                    return;
                }

                if (TextUtils.isEmpty(secondeditcontent.getText().toString())) {
                    TipsToast.show(this, "请输入描述");
                    return;
                }

                if (TextUtils.isEmpty(secondeditpirce.getText().toString())) {
                    TipsToast.show(this, "请输入价格");
                    return;
                }

                if (TextUtils.isEmpty(secondeditaddress.getText().toString())) {
                    TipsToast.show(this, "请输入地址");
                    return;
                }

                if (TextUtils.isEmpty(secondedittel.getText().toString())) {
                    TipsToast.show(this, "请输入电话");
                    return;
                }

                // Example: three images picked gives sum = 3. While the second is uploading,
                // upload = 1, so submit is refused until the pass sets upload to 3.
                if (upload < sum) {
                    TipsToast.show(this, "正在上传图片，请稍后...");
                    return;
                }
                // Saved only after every check passes, and before the post is sent.
                ShareProUtils.saveSecondTel(this,secondedittel.getText().toString());
                ShareProUtils.saveSecondAD(this,secondeditaddress.getText().toString());
                new SendInfoTask().execute();
                break;

            case R.id.second_edit_kind:
                Intent intent = new Intent(this, SecondEditItemActivity.class);
                intent.putExtra("from", "edit");
                startActivityForResult(intent, 1001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick or category choice leaves the state
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // Later uploads and the post both use the new category's cid.
                    category = (ParentCategory) data.getSerializableExtra("category");
                    kind.setText(category.getName());
                    break;
                case 2:
                    // The single placeholder is hidden and the thumbnail strip shown once any
                    // image is added.
                    secondeditimglayout.setVisibility(View.GONE);
                    secondeditimgscroll.setVisibility(View.VISIBLE);
                    List<ImageItem> list = (List<ImageItem>) data.getSerializableExtra("pics");
                    uploadIMG(list, null);
                    break;
                case 5001:
                    secondeditimglayout.setVisibility(View.GONE);
                    secondeditimgscroll.setVisibility(View.VISIBLE);
                    // Nothing is uploaded unless ImageUtils holds a camera URI.
                    if (ImageUtils.imageUriFromCamera != null)
                        uploadIMG(null, PhotoUtil.getRealFilePath(SecondEditActivity1.this, ImageUtils.imageUriFromCamera));
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void uploadIMG(List<ImageItem> list, String realPath) {

        // Example: with 2 images already present, add = 2, and a batch of 3 more inflates
        // thumbnails for indices 2 to 4 only.
        if (imgStrings.size() > 0) {
            add = imgStrings.size();
        }

        // With a null or empty list, the single camera path is added instead.
        if (list != null && list.size() > 0) {
            for (final ImageItem i : list) {
                String url = "file://" + i.getImagePath();
                imgStrings.add(url);
                path.add(i.getImagePath());
            }
        } else {
            path.add(realPath);
            imgStrings.add("file://" + realPath);

        }

        for (int i = add; i < imgStrings.size(); i++) {
            final int delete = i;
            // Seeding the key with "" is what lets UploadPicTask store the result. An image whose
            // key was removed by delete is never re-added.
            valueMap.put(path.get(i), "");
            View view = getLayoutInflater().inflate(R.layout.category_edit_img_item, null);

            ImageView img = (ImageView) view.findViewById(R.id.category_edit_img_item_img);
            UniversalImageLoader.loadLocationPhoto(imgStrings.get(i), img);


            ImageView del = (ImageView) view.findViewById(R.id.category_edit_img_item_del);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the view and the map key but keeps the entries in path and
                    // imgStrings, so later indices and tags stay aligned. UploadPicTask skips an
                    // index whose tagged view is gone.
                    secondeditimgscrolllayout.removeView(view);
                    valueMap.remove(path.get(delete));

                }
            });

            // The index tag is how UploadPicTask finds this thumbnail and its progress view.
            view.setTag(i);
            secondeditimgscrolllayout.addView(view);

        }

        // A running pass is cancelled and a new one started over the whole path list. It resumes
        // from upload, so images finished earlier are not sent again.
        if (uploadPicTask != null && uploadPicTask.getStatus() == AsyncTask.Status.RUNNING) {
            uploadPicTask.cancel(true);
        }
        uploadPicTask = new UploadPicTask();
        uploadPicTask.execute(path);
    }


    private class UploadPicTask extends AsyncTask<List<String>, String, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(List<String>... param) {
            final List<String> list = param[0];
            // sum covers the full list, including images uploaded by earlier passes.
            sum = list.size();
            Map<String, String> params = new HashMap<String, String>();
            // The request parameters are built once per pass, turned into JSON, passed through
            // ParamUtils.gZip and sent as the single "rd" field with every file. The cid is read
            // when the pass starts.
            params.put("cid", category.getCid());
            params.put("sessionkey", ShareProUtils.getLoginSession(SecondEditActivity1.this));
            params.put("appkey", "YOUR_APP_KEY");
            params.put("method", "forsale.item_img.post");
            params.put("sig", ParamUtils.getSig("forsale.item_img.post"));
            L.e(TAG, "URL=>http://mobile.example/forsale/AppServer.ashx");
            // log a copy without the credentials
            Map<String, String> logParams = new HashMap<String, String>(params);
            logParams.put("sessionkey", "***");
            logParams.put("appkey", "***");
            L.e(TAG, "JSON参数=>" + ParamUtils.toJson(logParams));
            String zipBase64 = ParamUtils.gZip(ParamUtils.toJson(params));
            Map<String, String> paraMapBase64 = new HashMap<String, String>();
            paraMapBase64.put("rd", zipBase64);
            String result = null;
            // Starts at upload. After a completed pass that equals the old sum, which is the first
            // new index. After a cancelled pass it is the interrupted index, so that image is sent
            // again.
            for (int i = upload; i < list.size(); i++) {

                // Keeping upload on the current index is what makes the submit check wait for this
                // pass.
                upload = i;

                if (isCancelled()) {
                    break;
                }

                // A null view means the thumbnail was deleted, so that image is skipped.
                View view = secondeditimgscrolllayout.findViewWithTag(i);
                if (view == null) {
                    continue;
                }

                imageView = (ProcessImageView) view.findViewById(R.id.category_edit_img_item_customView);
                final String path = list.get(i);
                final File file = new File(path);
                final int pos = i;
                try {
                    result = ParamUtils.ConvertData(HttpUtility.getInstance().executeUploadTask1("http://mobile.example/forsale/AppServer.ashx", paraMapBase64, path, "image", new FileUploaderHttpHelper.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            // Percentage of bytes sent. Example: 512 KB of a 1024 KB file gives
                            // 50.
                            imageView.setProgress((int) ((num / (double) file.length()) * 100));//图片进度
                        }

                        @Override
                        public void completed() {

                        }

                        @Override
                        public void waitServerResponse() {
                            // Reports the 1-based position and the total, as strings, once a file
                            // has been sent and the server reply is awaited.
                            publishProgress((pos + 1) + "", list.size() + "");
                        }

                    }));
                    L.e(TAG, "rd拆箱数据=>" + result);


                } catch (HttpException e) {
                    e.printStackTrace();
                    result = null;
                }

                // A non-empty reply is parsed as TopicPicRes. "success" stores the returned image
                // value, "error" shows the server message, and an empty reply shows the
                // network-error toast.
                if (!TextUtils.isEmpty(result)) {
                    final TopicPicRes pic = new Gson().fromJson(result, TopicPicRes.class);
                    if (pic != null && "success".equals(pic.getResult())) {
                        // Finishing the last index sets upload to sum so submit is allowed right
                        // away.
                        if (upload == sum - 1) {
                            upload = sum;
                        }
                        imageView.setProgress(100);
                        // The value is stored only if the key still exists, so a thumbnail deleted
                        // during its upload stays out of piclist.
                        if (valueMap.containsKey(path)) {
                            valueMap.put(path, pic.getImg());
                        }
                    } else if (pic != null && "error".equals(pic.getResult())) {
                        // doInBackground runs on a worker thread, so toasts are posted to the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipsToast.show(SecondEditActivity1.this, pic.getError_msg());
                            }
                        });

                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipsToast.show(SecondEditActivity1.this, "服务器或网络异常");
                        }
                    });
                }
            }
            // An uncancelled pass always ends with upload = sum, even if some uploads failed.
            // Failed images keep "" and are left out of piclist.
            if (!isCancelled()) {
                upload = sum;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (isCancelled()) return;
        }
    }

    public class SendInfoTask extends AsyncTask<Void, Void, String> {

        private LoadDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogUtil.getInstance().showLoadDialog(SecondEditActivity1.this, "正在发布...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            Map<String, String> mp = new HashMap<>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(SecondEditActivity1.this));
            mp.put("cid", category.getCid());
            mp.put("title", secondeditname.getText().toString());
            mp.put("description", secondeditcontent.getText().toString());
            mp.put("price", secondeditpirce.getText().toString());
            // Sent as the decimal spinner position, for example "2" for the third entry.
            mp.put("type", type + "");
            mp.put("address", secondeditaddress.getText().toString());
            mp.put("phone", secondedittel.getText().toString());


            // Same joining as in SecondEditActivity. Example: values "x", "" and "y" build "x|y|",
            // which is trimmed to "x|y". Order follows HashMap iteration.
            if (valueMap.size() > 0) {
                piclist = "";
                for (String v : valueMap.values()) {
                    if (!TextUtils.isEmpty(v)) {
                        piclist += v + "|";
                    }
                }
                if (piclist.length() > 0) {
                    mp.put("piclist", piclist.substring(0, piclist.length() - 1));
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
                // Success is a substring test on the raw response; an empty or null result shows
                // the network-error toast.
                if (result.contains("success")) {
                    TipsToast.show(SecondEditActivity1.this, "发布成功");
                    finish();
                } else {
                    TipsToast.show(SecondEditActivity1.this, "发布失败");
                }

            } else {
                TipsToast.show(SecondEditActivity1.this, "服务器或网络异常");
            }
        }
    }

}
