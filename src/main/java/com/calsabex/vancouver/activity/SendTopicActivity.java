/*
 * Lets the user compose a forum post (title, body, pictures, emoticons and @-mentions) for the
 * forum passed in the "forum" intent extra, and submits it. Each edit to the title, the content or
 * the picture list is copied into a SendTopicDraft and written to the disk cache under the forum's
 * fid, so reopening the screen restores the draft, and a successful send deletes it. Pictures come
 * from the album (request 2) or the camera (request 5001), and UploadPicTask uploads each one at
 * once. The attachment ids it returns are stored in TopicPhotoFragment, and SendTask later reads
 * them to build the message body and the aids parameter. The emoticon and photo panels are toggled
 * against the soft keyboard, and opening one panel first hides the other.
 */
package com.calsabex.vancouver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.bean.SendTopicDraft;
import com.calsabex.vancouver.bean.TopicPicRes;
import com.calsabex.vancouver.constant.HttpURL;
import com.calsabex.vancouver.diskcache.DiskLruCacheHelper;
import com.calsabex.vancouver.fragment.EmotionFragment;
import com.calsabex.vancouver.fragment.TopicPhotoFragment;
import com.calsabex.vancouver.http.HttpException;
import com.calsabex.vancouver.http.HttpUtility;
import com.calsabex.vancouver.http.file.FileUploaderHttpHelper;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.http.impl.ParamUtils;
import com.calsabex.vancouver.log.L;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.ImageUtils;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.PhotoUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.local.photo.AlbumActivity;
import lib.local.photo.ImageItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖页面，显示内容editText，表情框emotionFragment,和图片框topicPhotofragment。
 */
public class SendTopicActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Forum taken from the intent; its fid is both the draft cache key and the forumid sent with
     * posts and uploads.
     */
    private NewForumItem nf;
    private static final String TAG = "SendTopicActivity";
    private EditText etContent, etTitle;
    private EmotionFragment emoticonFragment;
    private TopicPhotoFragment topicPhotoFragment;
    /**
     * 标题
     */
    private TextView mTitle;
    /**
     * 返回
     */
    private ImageView ivBack;
    /**
     * 操作按钮
     */
    private ImageButton ibPic, ibCap, ibFace, ibAt, ibSend;
    /**
     * 发送图片数量显示
     */
    private TextView tvPicNum;
    /**
     * Shared by both panel toggles to hide or show the keyboard for etContent.
     */
    public InputMethodManager imm;

    // 最多可选图片数
    private final int MAX = 10;
    /**
     * Replaced in initData by any cached draft, then changed by the text watchers and
     * onActivityResult, and written back to the cache after every change.
     */
    private SendTopicDraft sendTopicDraft = new SendTopicDraft();
    /**
     * Obtained from AppGl in onCreate and closed in onDestroy, so it is only used while the
     * activity is alive.
     */
    private DiskLruCacheHelper diskLruCacheHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_topic);
        AppGl.getInstance().addActivity(this);
        GoogleAnalyticsUtil.doGoogleAnalytics("发帖");
        diskLruCacheHelper = AppGl.getInstance().getDiskLruCacheHelper();
        nf = (NewForumItem) this.getIntent().getSerializableExtra("forum");

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Order matters: initView looks up the views and fragments that initData fills and
        // initEvent attaches listeners to.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        etContent = (EditText) findViewById(R.id.et_content);
        etTitle = (EditText) findViewById(R.id.et_title);
        ibPic = (ImageButton) findViewById(R.id.ib_pic);
        ibCap = (ImageButton) findViewById(R.id.ib_cap);
        ibFace = (ImageButton) findViewById(R.id.ib_face);
        ibAt = (ImageButton) findViewById(R.id.ib_at);
        ibSend = (ImageButton) findViewById(R.id.ib_send);
        tvPicNum = (TextView) findViewById(R.id.tv_picnum);

        // Both fragments are declared in the layout, so they can only be found by id after
        // setContentView.
        emoticonFragment = (EmotionFragment) getSupportFragmentManager().findFragmentById(
                R.id.emoticonFragment);
        topicPhotoFragment = (TopicPhotoFragment) getSupportFragmentManager().findFragmentById(
                R.id.picFragment);
        // Emoticons picked in the fragment are inserted into the content field.
        emoticonFragment.setmEditComment(etContent);
        emoticonFragment.setVisibility(View.GONE);
        // Initial focus goes to the title field rather than the body.
        etContent.clearFocus();
        etTitle.requestFocus();
    }

    /**
     * Runs before initEvent, so the setText calls here restore the draft without triggering the
     * watchers and rewriting the cache.
     */
    private void initData() {

        // Returns null when no draft was saved for this forum; the photo panel then starts hidden.
        SendTopicDraft tempDraft = (SendTopicDraft) diskLruCacheHelper.getAsSerializable(nf.getFid());
        if (tempDraft != null) {
            sendTopicDraft = tempDraft;
            if (!TextUtils.isEmpty(tempDraft.getTitle())) {
                etTitle.setText(tempDraft.getTitle());
            }
            if (!TextUtils.isEmpty(tempDraft.getContent())) {
                etContent.setText(tempDraft.getContent());
            }
            // A restored draft with, for example, 3 images opens the photo panel and shows "3" on
            // the picture count badge.
            if (tempDraft.getImages() != null && tempDraft.getImages().size() > 0) {
                setPhotoVisibility(true);
                tvPicNum.setVisibility(View.VISIBLE);
                tvPicNum.setText(tempDraft.getImages().size() + "");
            } else {
                setPhotoVisibility(false);
            }
        } else {
            setPhotoVisibility(false);
        }
        if (nf != null) {
            mTitle.setText(nf.getName());
        }

    }

    private void initEvent() {
        mTitle.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ibFace.setOnClickListener(this);
        ibCap.setOnClickListener(this);
        ibPic.setOnClickListener(this);
        ibAt.setOnClickListener(this);
        ibSend.setOnClickListener(this);
        // Returning false lets the EditText still handle the touch (focus, cursor), while both
        // panels close and the keyboard is shown.
        etContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setEmotionVisibility(false);
                setPhotoVisibility(false);
                return false;
            }
        });
        etTitle.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setEmotionVisibility(false);
                setPhotoVisibility(false);
                return false;
            }
        });
        etTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank or whitespace-only title is stored as null so the draft holds no empty
                // title; each keystroke rewrites the cache entry.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    sendTopicDraft.setTitle(s.toString());
                    diskLruCacheHelper.put(nf.getFid(), sendTopicDraft);
                } else {
                    sendTopicDraft.setTitle(null);
                    diskLruCacheHelper.put(nf.getFid(), sendTopicDraft);
                }
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the title: blank content is saved as null, otherwise the untrimmed
                // text is saved.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    sendTopicDraft.setContent(s.toString());
                    diskLruCacheHelper.put(nf.getFid(), sendTopicDraft);
                } else {
                    sendTopicDraft.setContent(null);
                    diskLruCacheHelper.put(nf.getFid(), sendTopicDraft);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            // Opens ForumActivity with "post" set to true; CLEAR_TOP brings back an existing
            // instance instead of stacking a new one.
            case R.id.tv_title://跳转至板块
                Intent intent = new Intent(SendTopicActivity.this, ForumActivity.class);
                intent.putExtra("post", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.ib_pic://发图
                setEmotionVisibility(false);
                // Once pictures exist, the button only toggles the photo panel; the album opens
                // only when none are selected yet.
                if (topicPhotoFragment.getUrls().size() > 0) {
                    if (topicPhotoFragment.getVisibility() == View.GONE) {
                        setPhotoVisibility(true);
                    } else {
                        setPhotoVisibility(false);
                    }
                } else {
                    doGallery();
                }
                break;
            case R.id.ib_cap://拍照
                // The captured photo comes back through onActivityResult under request code 5001.
                ImageUtils.openCameraImage(this);
                break;
            case R.id.ib_at://跳转至@好友
                Intent intent2 = new Intent(this, AtUserActivity.class);
                // Request code 3; the chosen names are appended to the content in
                // onActivityResult.
                startActivityForResult(intent2, 3);
                break;
            case R.id.ib_face:

                setPhotoVisibility(false);
                if (emoticonFragment.getVisibility() == View.GONE) {
                    // The keyboard is hidden before the emoticon panel appears so the two do not
                    // overlap.
                    imm.hideSoftInputFromWindow(etContent.getApplicationWindowToken(), 0);
                    setEmotionVisibility(true);
                } else {
                    setEmotionVisibility(false);
                }
                break;

            case R.id.ib_send:
                // Checks run in order: empty title, empty content, then trimmed content shorter
                // than 2 characters, so "a " passes the second check but is rejected by the third.
                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    TipsToast.show(this, "标题不能为空");
                    return;
                }
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    TipsToast.show(this, "内容不能为空");
                    return;
                }
                if (etContent.getText().toString().trim().length() < 2) {
                    TipsToast.show(this, "内容不能少于2个字");
                    return;
                }
                // When offline, isNet shows a toast and no task starts.
                if (isNet()) {
                    new SendTask().execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 进入相册
     */
    public void doGallery() {
        // The album's limit is the remaining free slots, e.g. 4 pictures already chosen gives max
        // 6; a full list of 10 shows a toast instead.
        List<String> list = topicPhotoFragment.getUrls();
        if (list != null && list.size() == 10) {
            TipsToast.show(this, "最多可添加10张照片");
        } else {
            Intent intent = new Intent(SendTopicActivity.this, AlbumActivity.class);
            intent.putExtra("max", MAX - list.size());
            startActivityForResult(intent, 2);
        }
    }

    /**
     * 设置表情页是否可见
     */
    private void setEmotionVisibility(boolean b) {
        // Hiding the panel also focuses etContent, shows the keyboard and swaps the button icon
        // from keyboard back to face.
        if (b) {
            emoticonFragment.setVisibility(View.VISIBLE);
            imm.hideSoftInputFromWindow(etContent.getApplicationWindowToken(), 0);
            ibFace.setImageResource(R.drawable.pn_keyboard);
        } else {
            emoticonFragment.setVisibility(View.GONE);
            etContent.requestFocus();
            imm.showSoftInput(etContent, 0);
            ibFace.setImageResource(R.drawable.pn_face);
        }
    }

    /**
     * 设置发图框是否可见
     */
    private void setPhotoVisibility(boolean b) {
        // Showing the photo panel hides the keyboard; hiding it brings the keyboard back for
        // etContent.
        if (b) {
            topicPhotoFragment.setVisibility(View.VISIBLE);
            imm.hideSoftInputFromWindow(etContent.getApplicationWindowToken(), 0);
        } else {
            topicPhotoFragment.setVisibility(View.GONE);
            imm.showSoftInput(etContent, 0);
        }
    }

    /**
     * 选择图片请求码= 2 拍照请求码=5001 @好友请求码 = 3
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results skip all handling and go straight to super.
        if (resultCode == RESULT_OK) {
            if (requestCode == 5001) {
                // Only the newly captured path is uploaded, while the draft stores the fragment's
                // whole URL list after the photo is added.
                if (ImageUtils.imageUriFromCamera != null) {
                    List<String> path = new ArrayList<String>();
                    path.add(PhotoUtil.getRealFilePath(this, ImageUtils.imageUriFromCamera));
                    topicPhotoFragment.setUrl(PhotoUtil.getRealFilePath(this,
                            ImageUtils.imageUriFromCamera));
                    sendTopicDraft.setImages(topicPhotoFragment.getUrls());
                    diskLruCacheHelper.put(nf.getFid(), sendTopicDraft);
                    setPhotoVisibility(true);
                    hideSoftInput(ibCap.getWindowToken());
                    if (isNet()) {
                        new UploadPicTask().execute(path);
                    }
                    GoogleAnalyticsUtil.doGoogleActionAnalytics("发帖上传图片");
                }
                return;
            }
            // Album items become file paths. An empty selection uploads nothing, but the draft is
            // still saved and the panel shown.
            if (requestCode == 2) {
                @SuppressWarnings("unchecked")
                List<ImageItem> list = (List<ImageItem>) data.getSerializableExtra("pics");
                List<String> path = new ArrayList<String>();
                if (list != null) {
                    if (list.size() > 0) {
                        for (ImageItem i : list) {
                            path.add(i.getImagePath());
                        }
                        topicPhotoFragment.setUrl(path);
                    }
                }
                sendTopicDraft.setImages(topicPhotoFragment.getUrls());
                diskLruCacheHelper.put(nf.getFid(), sendTopicDraft);
                setPhotoVisibility(true);
                hideSoftInput(ibCap.getWindowToken());
                if (isNet()) {
                    new UploadPicTask().execute(path);
                }
                GoogleAnalyticsUtil.doGoogleActionAnalytics("发帖上传图片");
                return;
            }
            // Names are appended one at a time; each setText triggers the content watcher and
            // saves the draft, then the cursor moves to the end.
            if (requestCode == 3) {
                ArrayList<String> atNames = data.getStringArrayListExtra("atname");
                for (int i = 0; i < atNames.size(); i++) {
                    etContent.setText(etContent.getText().toString() + atNames.get(i));
                }
                etContent.setSelection(etContent.getText().toString().length());
            }
        }
        // Reached only for request 3 or unhandled results, because the camera and album branches
        // return early.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null token (view not attached) is ignored; HIDE_NOT_ALWAYS leaves a keyboard shown
     * explicitly by the user open.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 获取当前板块信息
     */
    public NewForumItem getNf() {
        return nf;
    }

    /**
     * 发送帖子
     */
    private class SendTask extends AsyncTask<Void, Void, String> {
        /**
         * formartImage and aids are built on the UI thread in onPreExecute and read later by
         * doInBackground.
         */
        private LoadDialog dialog = null;
        private String formartImage = "";
        private String aids = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogUtil.getInstance().showLoadDialog(SendTopicActivity.this, "正在发送...");
            StringBuilder sb = new StringBuilder();
            // Each uploaded picture adds "[attachimg]aid[/attachimg]" to the body and "aid," to
            // the id list, e.g. aids 11 and 12 give "11,12," which is trimmed to "11,12" below;
            // order follows the map's key iteration.
            Map<String, TopicPicRes> map = topicPhotoFragment.getAids();
            if (map != null && map.size() > 0) {
                for (String key : map.keySet()) {
                    sb.append("[attachimg]" + map.get(key).getAid() + "[/attachimg]");
                    aids += map.get(key).getAid() + ",";
                }
            }
            formartImage = sb.toString();
        }

        @Override
        protected String doInBackground(Void... param) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("title", etTitle.getText().toString().trim());
            params.put("sessionkey", ShareProUtils.getLoginSession(SendTopicActivity.this));
            // The image tags are appended after the trimmed body text, so the pictures appear at
            // the end of the post.
            params.put("postmessage", etContent.getText().toString().trim() + formartImage);
            if (!TextUtils.isEmpty(aids)) {
                params.put("aids", aids.substring(0, aids.length() - 1));
            } else {
                params.put("aids", aids);
            }

            params.put("forumid", nf.getFid());
            params.put("forumpassword", "");
            String s = null;
            try {
                // Returns null if the encoding exception is caught, and onPostExecute then only
                // closes the dialog.
                s = HttpImpl.doPost("yorkbbs.topic.save", params);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            DialogUtil.getInstance().dissMissDialog(dialog);
            // A result other than "success", or JSON without a "result" field, closes the dialog
            // and leaves the screen and its draft as they are.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject j = new JSONObject(result);
                    String rs = j.getString("result");
                    if ("success".equals(rs)) {
                        TipsToast.show(SendTopicActivity.this, "发帖成功");
                        // On success the forum list is closed if it exists, the draft is deleted,
                        // the refresh broadcast is sent and this screen finishes.
                        if (ForumActivity.instance != null) {
                            ForumActivity.instance.finish();
                        }
                        diskLruCacheHelper.remove(nf.getFid());
                        Intent broad = new Intent("com.calsabex.yorkbbs.topic.refresh");
                        sendBroadcast(broad);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Uploads the given paths one after another in the background; every successful upload records
     * its attachment in TopicPhotoFragment for SendTask to use.
     */
    private class UploadPicTask extends AsyncTask<List<String>, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(List<String>... param) {
            final List<String> list = param[0];
            // The request parameters are built once, serialized to JSON, passed through
            // ParamUtils.gZip and sent as the single "rd" field with every file.
            Map<String, String> params = new HashMap<String, String>();
            params.put("typeid", "");
            params.put("sessionkey", ShareProUtils.getLoginSession(SendTopicActivity.this));
            params.put("topicid", "");
            params.put("postid", ShareProUtils.getUid(SendTopicActivity.this));
            params.put("forumid", nf.getFid());
            params.put("forumpassword", "");
            params.put("appkey", "YOUR_APP_KEY");
            params.put("method", "yorkbbs.topic.pic.up");
            params.put("sig", ParamUtils.getSig("yorkbbs.topic.pic.up"));
            L.e(TAG, "URL=>" + HttpURL.REAL_URL);
            L.e(TAG, "JSON参数=>" + ParamUtils.toJson(params));
            String zipBase64 = ParamUtils.gZip(ParamUtils.toJson(params));
            Map<String, String> paraMapBase64 = new HashMap<String, String>();
            paraMapBase64.put("rd", zipBase64);

            String result = null;
            for (int i = 0; i < list.size(); i++) {
                final String path = list.get(i);
                final int pos = i;
                // Reset on each pass so a failed upload is not mistaken for the previous file's
                // success.
                result = null;
                try {
                    // The file goes in the "image" part, and the response is turned into JSON by
                    // ParamUtils.ConvertData.
                    result = ParamUtils.ConvertData(HttpUtility.getInstance().executeUploadTask1(HttpURL.REAL_URL, paraMapBase64, path, "image", new FileUploaderHttpHelper.ProgressListener() {

                        @Override
                        public void waitServerResponse() {
                            // Reports the 1-based position and the total, e.g. second of three
                            // shows "正在上传图片:[2/3]".
                            publishProgress((pos + 1) + "", list.size() + "");
                        }

                        @Override
                        public void transferred(long data) {

                        }

                        @Override
                        public void completed() {

                        }
                    }));
                    L.e(TAG, "rd拆箱数据=>"+result);
                } catch (HttpException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(result)) {
                    Gson g = new Gson();
                    final TopicPicRes pic = g.fromJson(result, TopicPicRes.class);
                    if (pic != null) {
                        // Toasts must run on the UI thread because this loop runs in the
                        // background.
                        if ("error".equals(pic.getResult())) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    TipsToast.show(SendTopicActivity.this, pic.getError_msg());
                                }
                            });
                        } else {
                            // Stores the attachment keyed by its local path; SendTask later turns
                            // these into image tags and aids.
                            topicPhotoFragment.setAids(path, pic);
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            TipsToast.show(SendTopicActivity.this, "服务器或网络异常");
                        }
                    });

                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Toast.makeText(SendTopicActivity.this, "正在上传图片:[" + values[0] + "/" + values[1] + "]", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Logs how many attachments are recorded once all uploads finish.
            L.e("上传aids.size = >"+topicPhotoFragment.getAids().size());
            super.onPostExecute(result);
        }
    }

    /**
     * 帖子图片数量显示
     */
    public void showPicNum(int picnum) {
        // Shows the number of chosen pictures on the badge next to the picture button.
        tvPicNum.setVisibility(View.VISIBLE);
        tvPicNum.setText(picnum + "");
    }

    /**
     * 隐藏帖子图片数量显示
     */
    public void hidePicNum() {
        tvPicNum.setVisibility(View.GONE);
    }

    /**
     * 获取草稿箱中的草稿信息
     */
    public SendTopicDraft getSendTopicDraft() {
        // Returns the live draft object, so changes made through it are included the next time the
        // draft is saved.
        return sendTopicDraft;
    }

    @Override
    protected void onDestroy() {
        // Releases the emoticon resources and closes the shared cache; a close failure is only
        // logged.
        emoticonFragment.releaseFaceEmotions();
        try {
            diskLruCacheHelper.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // 判断网络是否通畅
    protected boolean isNet() {
        // True unless NetUtil reports no network, in which case the neterror toast is shown and
        // false returned.
        boolean b = true;
        if (!NetUtil.cheackNet(SendTopicActivity.this)) {
            TipsToast.show(SendTopicActivity.this, UItools.getStringById(R.string.neterror));
            b = false;
        }
        return b;
    }
}
