/*
 * Lets the user pick photos from the camera or an album, shows them as thumbnails in a grid, gives
 * each a category label and uploads them one at a time to the category endpoint. valueMap, keyed
 * by local file path with the label as value, is the shared state: addView rebuilds the grid from
 * it, delete buttons remove entries, and a thumbnail tap passes it through AppGl to
 * CategoryCatringLocalGalleryActivity, which returns under request 1000 for setViewValue. Each
 * grid cell is tagged with its path so UploadPicTask can find that cell's progress view. The
 * screen finishes when no upload reported a failure.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.TopicPicRes;
import com.calsabex.vancouver.constant.CategoryCateringType;
import com.calsabex.vancouver.constant.HttpURL;
import com.calsabex.vancouver.http.HttpException;
import com.calsabex.vancouver.http.HttpUtility;
import com.calsabex.vancouver.http.file.FileUploaderHttpHelper;
import com.calsabex.vancouver.http.impl.ParamUtils;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.log.L;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ImageUtils;
import com.calsabex.vancouver.util.PhotoUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.FixGridLayout;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.ProcessImageView;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lib.local.photo.AlbumActivity;
import lib.local.photo.ImageItem;

/**
 * 类名:CategoryCatringUploadImgActivity
 */
public class CategoryCatringUploadImgActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CategoryCatringUploadImgActivity";
    private ImageView ivBack;
    private TextView tvSubmit;

    private FixGridLayout gridView;
    private View addview;
    private ProcessImageView imageView;
    private UploadPicTask uploadPicTask;
    /**
     * Holds newly picked paths only until addView merges them into valueMap, after which it is
     * cleared.
     */
    private List<String> path = new ArrayList<>();

    private String cid;
    private String itemid;


    /**
     * Insertion order keeps the thumbnails in the order they were picked; a new path starts with
     * the DEFAULT category name as its label.
     */
    private LinkedHashMap<String, String> valueMap = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_upload_img);
        AppGl.getInstance().addActivity(this);

        cid = getIntent().getStringExtra("cid");
        itemid = getIntent().getStringExtra("itemid");

        initView();
        initEvent();
        openType();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);

        gridView = (FixGridLayout) findViewById(R.id.gl_img);
        // Cells are 85dp square, converted to pixels for the current screen density.
        gridView.setmCellHeight(UItools.dip2px(this, 85));
        gridView.setmCellWidth(UItools.dip2px(this, 85));

        // The add tile is kept as the last child of the grid; addView removes it and appends it
        // again after the thumbnails.
        addview = getLayoutInflater().inflate(R.layout.category_edit_add_pic, null);
        gridView.addView(addview);
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        addview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number of photos already chosen is passed to the picker dialog.
                PhotoUtil.initCategoryDialog(CategoryCatringUploadImgActivity.this, valueMap.size());
            }
        });
    }

    private void openType() {
        // A missing extra defaults to 5001, which opens the camera; 5002 opens the album with a
        // limit of 10, and any other value opens neither.
        int type = getIntent().getIntExtra("opentype", 5001);
        if (type == 5001) {
            ImageUtils.openCameraImage(this);
        } else if (type == 5002) {
            Intent intent = new Intent(CategoryCatringUploadImgActivity.this, AlbumActivity.class);
            intent.putExtra("max", 10);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                // A still-running upload is cancelled before a new one starts; its loop checks
                // isCancelled before each file and stops there.
                if (uploadPicTask != null && uploadPicTask.getStatus() == AsyncTask.Status.RUNNING) {
                    uploadPicTask.cancel(true);
                }
                uploadPicTask = new UploadPicTask();
                uploadPicTask.execute(valueMap);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            List<ImageItem> list;
            switch (requestCode) {
                case 5001://拍摄图片
                    if (ImageUtils.imageUriFromCamera != null) {
                        // The camera result is read from the URI that ImageUtils holds statically,
                        // converted to a file path.
                        String realFilePath = PhotoUtil.getRealFilePath(this, ImageUtils.imageUriFromCamera);
                        addView(null, realFilePath);
                    }
                    break;
                case 2://相册
                    list = (List<ImageItem>) data.getSerializableExtra("pics");
                    addView(list, null);
                    break;
                case 1000:
                    // The gallery screen hands the edited map back through the AppGl singleton
                    // rather than the Intent, replacing the map held here.
                    valueMap = AppGl.getInstance().getValueMap();
                    setViewValue(valueMap);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addView(List<ImageItem> list, String realPath) {
        // Every call rebuilds the whole grid from valueMap, so thumbnails added earlier are
        // inflated again.
        gridView.removeAllViews();

        if (list != null && list.size() > 0) {//有相册数据（多选）
            for (ImageItem i : list) {
                path.add(i.getImagePath());
            }
        } else {
            // With no album list, the single camera path is added instead.
            path.add(realPath);
        }

        if (path.size() > 0) {
            for (final String url : path) {
                // Paths already in the map keep their label, so picking the same photo twice still
                // gives one tile.
                if (!valueMap.containsKey(url)) {
                    valueMap.put(url, CategoryCateringType.DEFAULT.getName());
                }
            }
            path.clear();
        }

        for (final Map.Entry<String, String> entry : valueMap.entrySet()) {
            final String delPath = entry.getKey();
            final View view = getLayoutInflater().inflate(R.layout.category_catring_local_upload_item, null);
            final ImageView img = (ImageView) view.findViewById(R.id.category_edit_img_item_img);
            UniversalImageLoader.loadLocationPhoto("file://" + entry.getKey(), img);

            final ImageView del = (ImageView) view.findViewById(R.id.category_edit_img_item_del);

            // The path tag lets setViewValue and the upload task find this cell with
            // findViewWithTag.
            view.setTag(entry.getKey());
            gridView.addView(view);

            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gridView.removeView(view);
                    // Removing the entry from the map as well keeps the photo out of the upload.
                    valueMap.remove(delPath);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current map is shared through AppGl before the gallery opens; it is read
                    // back under request code 1000.
                    AppGl.getInstance().setValueMap(valueMap);

                    Intent intent = new Intent(CategoryCatringUploadImgActivity.this, CategoryCatringLocalGalleryActivity.class);
                    intent.putExtra("positionpath", delPath);
                    startActivityForResult(intent, 1000);
                }
            });

        }
        gridView.addView(addview);
    }

    /**
     * Writes each returned label into the tv_des text of the cell tagged with the same path.
     */
    private void setViewValue(HashMap<String, String> backValue) {
        if (backValue.size() > 0) {
            for (Map.Entry<String, String> entry : backValue.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                View v = gridView.findViewWithTag(key);
                TextView tvDes = (TextView) v.findViewById(R.id.tv_des);
                tvDes.setText(value);
            }
        }
    }


    /**
     * 上传网络数据
     */

    private class UploadPicTask extends AsyncTask<HashMap<String, String>, String, Void> {

        private LoadDialog dialog = null;
        /**
         * Starts false and is set true at the beginning of doInBackground; any upload that fails
         * sets it back to false.
         */
        private boolean allUploaded = false;

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogUtil.getInstance().showLoadDialog(CategoryCatringUploadImgActivity.this, "正在上传...");
        }

        @Override
        protected Void doInBackground(HashMap<String, String>... param) {
            // One upload request is sent for each entry of the map, in its iteration order.
            HashMap<String, String> picMap = param[0];
            allUploaded = true;
            for (Map.Entry<String, String> entry : picMap.entrySet()) {
                String result = null;
                Map<String, String> params = new HashMap<>();
                params.put("cid", cid);
                params.put("sessionkey", ShareProUtils.getLoginSession(CategoryCatringUploadImgActivity.this));
                params.put("itemid", itemid);
                params.put("appkey", "YOUR_APP_KEY");
                params.put("method", "info.img.upload");
                params.put("sig", ParamUtils.getSig("info.img.upload"));

                // The model sent is the type of the category whose name matches the label: DISH,
                // ENVI, PRICE and DEFAULT each map to their own type, and any other label falls
                // back to the DISH type. For example, a label equal to PRICE's name sends
                // PRICE.getType() as a string.
                if (entry.getValue().equals(CategoryCateringType.DISH.getName())) {
                    params.put("model", CategoryCateringType.DISH.getType() + "");
                } else if (entry.getValue().equals(CategoryCateringType.ENVI.getName()) ||
                        entry.getValue().equals(CategoryCateringType.PRICE.getName()) ||
                        entry.getValue().equals(CategoryCateringType.DEFAULT.getName())) {
                    if (entry.getValue().equals(CategoryCateringType.ENVI.getName())) {
                        params.put("model", CategoryCateringType.ENVI.getType() + "");
                    } else if (entry.getValue().equals(CategoryCateringType.PRICE.getName())) {
                        params.put("model", CategoryCateringType.PRICE.getType() + "");
                    } else {
                        params.put("model", CategoryCateringType.DEFAULT.getType() + "");
                    }
                } else {
                    params.put("model", CategoryCateringType.DISH.getType() + "");
                }


                // The request parameters are turned into JSON, compressed by ParamUtils.gZip and
                // sent as the single rd form field next to the file.
                String json = ParamUtils.toJson(params);
                String zipBase64 = ParamUtils.gZip(json);

                Map<String, String> paraMapBase64 = new HashMap<>();
                paraMapBase64.put("rd", zipBase64);


                L.e(TAG, "URL=>" + HttpURL.CATEGORY_URL);
                // the session key is kept out of the log
                Map<String, String> logParams = new HashMap<>(params);
                logParams.remove("sessionkey");
                L.e(TAG, "JSON参数=>" + ParamUtils.toJson(logParams));
                // Checked before each file, so after a cancel the remaining files are skipped.
                if (isCancelled()) {
                    break;
                }
                final View view = gridView.findViewWithTag(entry.getKey());
                // The field is pointed at the current file's progress view, which the transferred
                // callback below updates.
                imageView = (ProcessImageView) view.findViewById(R.id.category_edit_img_item_customView);

                final File file = new File(entry.getKey());
                try {
                    result = HttpUtility.getInstance().executeUploadTask1(HttpURL.CATEGORY_URL, paraMapBase64,
                            entry.getKey(), "image", new FileUploaderHttpHelper.ProgressListener() {
                                @Override
                                public void waitServerResponse() {

                                }

                                @Override
                                public void transferred(long data) {
                                    // The percentage comes from bytes sent divided by file length;
                                    // for 250000 of 1000000 bytes that is 0.25 * 100 = 25.
                                    // Dividing as double avoids integer division, which would give
                                    // 0 until the end.
                                    imageView.setProgress((int) ((double) data / file.length() * 100));
                                }

                                @Override
                                public void completed() {

                                }
                            });

                    // The raw response is unpacked by ParamUtils.ConvertData before it is parsed
                    // as JSON.
                    result = ParamUtils.ConvertData(result);
                    L.e(TAG, "rd拆箱数据=>" + result);
                } catch (HttpException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(result)) {
                    final TopicPicRes pic = new Gson().fromJson(result, TopicPicRes.class);
                    // A success result pins the bar at 100; an error result shows the server's
                    // error_msg, and any other result counts as a failure with no message.
                    if (pic != null && "success".equals(pic.getResult())) {
                        imageView.setProgress(100);
                    } else if (pic != null && "error".equals(pic.getResult())) {
                        allUploaded = false;
                        // Toasts are posted to the UI thread because doInBackground runs on a
                        // worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipsToast.show(CategoryCatringUploadImgActivity.this, pic.getError_msg());
                            }
                        });
                    } else {
                        allUploaded = false;
                    }
                } else {
                    allUploaded = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipsToast.show(CategoryCatringUploadImgActivity.this, "服务器或网络异常");
                        }
                    });
                }
            }
            return null;
        }

        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (isCancelled()) {
                return;
            }
        }

        protected void onPostExecute(Void info) {
            // The dialog is dismissed in every case. With an empty map the loop never runs,
            // allUploaded stays true, and the screen shows success and finishes.
            DialogUtil.getInstance().dissMissDialog(dialog);
            if (allUploaded) {
                TipsToast.show(CategoryCatringUploadImgActivity.this,"上传成功");
                finish();
            }
            super.onPostExecute(info);
        }

    }
}
