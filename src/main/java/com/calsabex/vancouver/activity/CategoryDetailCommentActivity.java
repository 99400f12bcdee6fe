/*
 * Provides the screen where a user writes a comment on an item, with an optional star rating and
 * attached pictures, and posts it to the server. The intent supplies itemid, cid, title and
 * hasImg, and hasImg decides whether the rating row and picture grid are shown. Each picked or
 * captured picture is added to the parallel lists path and imgStrings and shown as a grid cell
 * tagged with its index. UploadPicTask then uploads the files one at a time, starting from the
 * shared upload counter, and stores each returned image value in valueMap under its local path. On
 * submit, SendInfoTask posts the text, the score and every non-empty valueMap value, then finishes
 * with RESULT_OK when the reply reports success.
 */
package com.calsabex.vancouver.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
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
import com.calsabex.vancouver.util.PhotoUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.FixGridLayout;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.ProcessImageView;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import lib.local.photo.ImageItem;

/**
 * Handles clicks for the back arrow and the submit button; the add-picture tile and each delete
 * icon have their own listeners.
 */
public class CategoryDetailCommentActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "CategoryDetailCommentActivity";
    private ImageView ivBack;
    private TextView tvSubmit;
    private RatingBar rBar;
    private LinearLayout llRating;//评论打分区域
    /**
     * Whole-star rating taken from the RatingBar; it stays 0 and is posted as "0" if the user
     * never touches the bar.
     */
    private int score;//评分
    private EditText etContent;
    private FixGridLayout gridView;
    private ProcessImageView imageView;
    /**
     * sum is the path count seen by the running UploadPicTask, add is the index of the first
     * picture in the newest batch, and upload is the index the next UploadPicTask starts from, so
     * pictures already sent are not sent again.
     */
    private int sum, add, upload;
    private List<String> imgStrings = new ArrayList<>();
    private List<String> path = new ArrayList<>();
    private View addview;
    private UploadPicTask uploadPicTask;
    /**
     * Maps each local path to the server's image value, or to "" while its upload is pending or
     * has failed; only non-empty values are posted with the comment.
     */
    private Map<String, String> valueMap = new HashMap<>();
    private String itemid, cid, title;
    private boolean hasImg;
    private String piclist = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail_comment);
        AppGl.getInstance().addActivity(this);
        hasImg = getIntent().getBooleanExtra("hasImg", false);
        itemid = getIntent().getStringExtra("itemid");
        cid = getIntent().getStringExtra("cid");
        title = getIntent().getStringExtra("title");

        initView();
        initEvent();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        rBar = (RatingBar) findViewById(R.id.rb_comment);
        llRating = (LinearLayout) findViewById(R.id.ll_ratingbar);
        etContent = (EditText) findViewById(R.id.et_content);
        gridView = (FixGridLayout) findViewById(R.id.gl_img);
        // Both grid cell sides are 85dp, converted to pixels for the current screen density.
        gridView.setmCellHeight(UItools.dip2px(this, 85));
        gridView.setmCellWidth(UItools.dip2px(this, 85));
        // The add-picture tile; uploadIMG removes it and adds it back after the new cells so it
        // always stays last in the grid.
        addview = getLayoutInflater().inflate(R.layout.category_edit_add_pic, null);
        gridView.addView(addview);
        if (hasImg){
            //如果有图片
            llRating.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
        }else {
            llRating.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        addview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the number of pictures already chosen, so the dialog knows how many are
                // attached.
                PhotoUtil.initCategoryDialog(CategoryDetailCommentActivity.this, imgStrings.size());
            }
        });
        rBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast drops the fraction, so a rating of 3.5 becomes a score of 3.
                score = (int) rating;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                onBackPressed();
                break;
            case R.id.tv_submit://提交评论

                // The check trims the text, but the message is later posted untrimmed.
                if (TextUtils.isEmpty(etContent.getText().toString().trim())){
                    TipsToast.show(this, "请留下一点评价吧~");
                }else {
                    if (isNet()){
                        new SendInfoTask().execute();
                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 2 returns a list of ImageItem under "pics". Request 5001 is the camera,
                // whose file is found through ImageUtils.imageUriFromCamera.
                case 2:
                    List<ImageItem> list = (List<ImageItem>) data.getSerializableExtra("pics");
                    uploadIMG(list, null);
                    break;
                case 5001:
                    if (ImageUtils.imageUriFromCamera != null) {
                        String realPath2 = PhotoUtil.getRealFilePath(this,
                                ImageUtils.imageUriFromCamera);
                        uploadIMG(null, realPath2);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadIMG(List<ImageItem> list, String realPath) {
        // When pictures are already shown, only the add tile is removed and add is set to the old
        // count. For example, with 2 shown and 3 picked, add becomes 2 and the loop creates cells
        // tagged 2, 3 and 4. On the first batch the grid is cleared instead.
        if (imgStrings.size() > 0) {
            // 接上
            gridView.removeView(addview);
            add = imgStrings.size();
        } else {
            gridView.removeAllViews();
        }

        if (list != null && list.size() > 0) {
            for (ImageItem i : list) {
                String url = "file://" + i.getImagePath();
                imgStrings.add(url);
                path.add(i.getImagePath());
            }
        } else {
            path.add(realPath);
            imgStrings.add("file://" + realPath);
        }

        for (int i = add; i < imgStrings.size(); i++) {
            final int position = i;

            // Registers the path with an empty value, so it counts as pending until its upload
            // succeeds.
            valueMap.put(path.get(i), "");

            final View view = getLayoutInflater().inflate(R.layout.category_edit_img_item,
                    null);
            ImageView img = (ImageView) view.findViewById(R.id.category_edit_img_item_img);
            UniversalImageLoader.loadNetPic(imgStrings.get(i), img,
                    R.drawable.img_loading);
            ImageView del = (ImageView) view.findViewById(R.id.category_edit_img_item_del);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting removes the cell and the valueMap entry, so the picture is left out
                    // of the post. path and imgStrings keep the entry, so the indices used as tags
                    // stay unchanged.
                    gridView.removeView(view);
                    valueMap.remove(path.get(position));
                }
            });
            // The index tag is how UploadPicTask finds this cell's progress view through
            // findItemView.
            view.setTag(i);
            gridView.addView(view);
        }
        gridView.addView(addview);
        // A running upload is cancelled and a new task is started. The new task resumes at upload,
        // so it covers both the unfinished and the newly added files.
        if (uploadPicTask != null
                && uploadPicTask.getStatus() == AsyncTask.Status.RUNNING) {
            uploadPicTask.cancel(true);
        }
        uploadPicTask = new UploadPicTask();
        uploadPicTask.execute(path);
    }

    /**
     * Looks up a grid cell by tag on the UI thread and blocks the calling background thread until
     * the lookup returns. It returns null when no cell has that tag, for example after a delete,
     * or when waiting fails.
     */
    private View findItemView(final int tag) {
        FutureTask<View> task = new FutureTask<>(new Callable<View>() {
            @Override
            public View call() {
                return gridView.findViewWithTag(tag);
            }
        });
        runOnUiThread(task);
        try {
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uploads the files in the given path list one by one, starting at upload, and updates each
     * cell's progress view, valueMap and toasts from the background thread through runOnUiThread.
     */
    private class UploadPicTask extends AsyncTask<List<String>, String, Void> {
        @Override
        protected Void doInBackground(List<String>... param) {
            List<String> list = param[0];
            sum = list.size();

            // 上传图片，更新UI
            Map<String, String> params = new HashMap<>();
            params.put("model", "0");
            params.put("cid", cid);
            params.put("sessionkey", ShareProUtils.getLoginSession(CategoryDetailCommentActivity.this));
            params.put("tittle", title);
            params.put("appkey", "YOUR_APP_KEY");
            params.put("method", "info.img.upload");
            params.put("sig", ParamUtils.getSig("info.img.upload"));

            L.e(TAG, "URL=>" + HttpURL.CATEGORY_URL);
            String zipBase64 = ParamUtils.gZip(ParamUtils.toJson(params));
            Map<String, String> paraMapBase64 = new HashMap<>();
            paraMapBase64.put("rd", zipBase64);
            String result = null;

            for (int i = upload; i < list.size(); i++) {
                final int pos = i;
                // upload is moved forward before each attempt, so a task that replaces a cancelled
                // one starts again at this index.
                upload = i;
                result = null;
                // Cancellation is only checked between files, so a transfer already in progress
                // runs to its end.
                if (isCancelled()) {
                    return null;
                }
                View view = findItemView(i);
                // A null view means the cell was deleted, and that file is skipped without being
                // uploaded.
                if (view == null) {
                    continue;
                }
                imageView = (ProcessImageView) view
                        .findViewById(R.id.category_edit_img_item_customView);
                // This final copy is needed because the imageView field is overwritten on each
                // pass, while the progress callbacks may run later.
                final ProcessImageView progressView = imageView;
                String path = list.get(i);
                final File file = new File(path);
                try {
                    result = ParamUtils.ConvertData(HttpUtility.getInstance().executeUploadTask1(HttpURL.CATEGORY_URL,
                            paraMapBase64, path,
                            "image", new FileUploaderHttpHelper.ProgressListener() {
                                @Override
                                public void waitServerResponse() {
                                    // 等待服务器反馈
                                    publishProgress("" + (pos + 1), "" + list.size());
                                }

                                @Override
                                public void transferred(long data) {
                                    // Sent bytes are scaled to a percentage of the file size; for
                                    // example, 512 KB sent of a 2048 KB file gives 25.
                                    final int progress = (int) (((double) data / (double) file
                                            .length()) * 100);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressView.setProgress(progress);
                                        }
                                    });
                                }

                                @Override
                                public void completed() {
                                }
                            }));
                    L.e(TAG, "rd拆箱数据=>" + result);
                } catch (HttpException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(result)) {

                    TopicPicRes pic = new Gson().fromJson(result,
                            TopicPicRes.class);
                    if (pic != null && "success".equals(pic.getResult())) {
                        // 处理成功的消息
                        if (upload == sum - 1) {
                            upload = sum;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setProgress(100);
                            }
                        });
                        // The value is only stored if the picture was not deleted while it was
                        // uploading.
                        if (valueMap.containsKey(path)) {
                            valueMap.put(path, pic.getImg());
                        }
                    } else {
                        // Only an explicit "error" result shows the server's message; any other
                        // non-success reply is skipped silently.
                        if (pic != null && "error".equals(pic.getResult())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TipsToast.show(CategoryDetailCommentActivity.this,
                                            pic.getError_msg());
                                }
                            });
                        }
                    }
                } else {
                    // 接口or网络异常
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipsToast.show(CategoryDetailCommentActivity.this,
                                    "服务器或网络异常");
                        }
                    });
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (isCancelled()) {
                return;
            }

        }
    }

    /**
     * Posts the comment while a loading dialog is shown and closes the screen on success.
     */
    public class SendInfoTask extends AsyncTask<Void, Void, String> {
        private LoadDialog loadDialog;

        @Override
        protected void onPreExecute() {
            loadDialog = DialogUtil.getInstance().showLoadDialog(CategoryDetailCommentActivity.this, "正在提交评论");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> postParams = new HashMap<>();
            postParams.put("sessionkey", ShareProUtils.getLoginSession(CategoryDetailCommentActivity.this));
            postParams.put("itemid", itemid);
            postParams.put("score", score + "");
            postParams.put("message", etContent.getText().toString());
            // Joins the uploaded values with "|" and cuts the trailing separator, so "a", "" and
            // "b" become "a|b". HashMap iteration order decides the order, not the order in which
            // pictures were picked. If nothing has uploaded yet, no piclist field is sent.
            if (valueMap.size() > 0) {
                piclist = "";
                for (String v : valueMap.values()) {
                    if (!TextUtils.isEmpty(v)) {
                        piclist += v + "|";
                    }
                }
                if (piclist.length() > 0) {
                    postParams.put("piclist", piclist.substring(0, piclist.length() - 1));
                }
            }

            String result = null;
            try {
                result = HttpImpl.doCategoryPost("info.comment.post", postParams);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                DialogUtil.getInstance().dissMissDialog(loadDialog);
                // Success is detected by the substring "success" anywhere in the reply. Any other
                // reply only closes the dialog and keeps the screen open.
                if (result.contains("success")) {
                    //评论成功
                    TipsToast.show(CategoryDetailCommentActivity.this, "评论成功");
                    // RESULT_OK tells the calling activity that a comment was posted.
                    CategoryDetailCommentActivity.this.setResult(RESULT_OK);
                    CategoryDetailCommentActivity.this.finish();
                }
            } else {
                DialogUtil.getInstance().dissMissDialog(loadDialog);
                TipsToast.show(CategoryDetailCommentActivity.this, "服务器或网络异常");
            }
            super.onPostExecute(result);
        }
    }

}
