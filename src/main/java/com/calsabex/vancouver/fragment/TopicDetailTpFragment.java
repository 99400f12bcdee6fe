/*
 * Lets the user attach up to ten photos to a topic reply, chosen from the album or taken with the
 * camera, and uploads each one in the background. Chosen paths go into the shared urls list, which
 * backs the horizontal gallery adapter and is saved into the host activity's draft in the disk
 * cache. The upload task sends each path in turn and, on success, stores the returned picture
 * result in valueMap keyed by that path. The activity reads both through getAids and getImages.
 * initView, initData and initEvent must run in that order, since loading data needs the views.
 */
package com.calsabex.vancouver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseFragment;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.activity.TopicDetailActivity;
import com.calsabex.vancouver.bean.TopicDetailDraft;
import com.calsabex.vancouver.bean.TopicPicRes;
import com.calsabex.vancouver.constant.HttpURL;
import com.calsabex.vancouver.diskcache.DiskLruCacheHelper;
import com.calsabex.vancouver.http.HttpException;
import com.calsabex.vancouver.http.HttpUtility;
import com.calsabex.vancouver.http.file.FileUploaderHttpHelper;
import com.calsabex.vancouver.http.impl.ParamUtils;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.log.L;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.ImageUtils;
import com.calsabex.vancouver.util.PhotoUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.HorizontalListView;
import com.calsabex.vancouver.widget.TakePhtoDailog;
import com.calsabex.vancouver.widget.TipsToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.local.photo.AlbumActivity;
import lib.local.photo.ImageItem;

/**
 * 帖子详情回复拍照选择图片
 */
public class TopicDetailTpFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, cast in onAttach. It supplies the draft, topic id, forum and picture-count
     * badge, so the cast throws if the fragment is attached to any other activity.
     */
    private TopicDetailActivity activity;

    private static final String TAG = "TopicDetailTpFragment";
    private final int MAX = 10;// 最多多少张图片
    private LinearLayout llAction;
    private LinearLayout llShow;
    private ImageButton ibPhoto;
    private ImageButton ibTp;

    private HorizontalListView horizontalListView;
    private GalleryVisitAdapter galleryVisitAdapter;

    private DiskLruCacheHelper diskLruCacheHelper;
    /**
     * Local file paths of the chosen photos in selection order. The adapter, the draft and the
     * upload callback all share this one list, and its size sets how many of the ten remain.
     */
    private List<String> urls = new ArrayList<String>();

    private View cv;

    private ImageButton ibAdd;

    /**
     * Maps each local path to the server result of its upload. Entries are added only after a
     * successful upload while the path is still in urls, and they are removed when the photo is
     * deleted.
     */
    private Map<String, TopicPicRes> valueMap;//aids;path:aids
    private TextView mTvNum;

    /**
     * Draft object owned by the activity. Every change to images or aids is written back to the
     * disk cache under the activity's topic id.
     */
    private TopicDetailDraft topicDetailDraft;

    /**
     * Keeps the activity and the disk cache helper before any view is built, because initData and
     * onActivityResult rely on both.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (TopicDetailActivity) activity;
        diskLruCacheHelper = AppGl.getInstance().getDiskLruCacheHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and kept in cv so that setVisibility and getVisibility can
        // toggle the whole panel.
        cv = inflater.inflate(R.layout.layout_topic_detail_tp, null);
        return cv;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initEvent();
    }

    private void initView(View view) {
        llAction = (LinearLayout) view.findViewById(R.id.ll_action);
        llShow = (LinearLayout) view.findViewById(R.id.ll_show);
        ibPhoto = (ImageButton) view.findViewById(R.id.ib_photo);
        ibTp = (ImageButton) view.findViewById(R.id.ib_tp);
        horizontalListView = (HorizontalListView) view.findViewById(R.id.hl);
        ibAdd = (ImageButton) view.findViewById(R.id.ib_pic_add);
        mTvNum = (TextView) view.findViewById(R.id.tv_num);
    }

    /**
     * Restores a saved draft, read under the app's draft id, so a reopened reply keeps its photos
     * and upload results. If the draft holds any images, the action buttons are swapped for the
     * gallery strip and the count badge is shown. The adapter is created last so it starts with
     * the restored list.
     */
    private void initData() {

        topicDetailDraft = activity.getTopicDetailDraft();

        TopicDetailDraft tempDraft = (TopicDetailDraft) diskLruCacheHelper.getAsSerializable(AppGl.getInstance().getDraftid());

        // A missing or empty aids map is replaced by a new HashMap, so valueMap is never null
        // after this.
        if (tempDraft != null && tempDraft.getAidsMap() != null && tempDraft.getAidsMap().size() > 0) {
            valueMap = tempDraft.getAidsMap();
        } else {
            valueMap = new HashMap<String, TopicPicRes>();
        }

        if (tempDraft != null && tempDraft.getImages() != null && tempDraft.getImages().size() > 0) {
            urls.addAll(tempDraft.getImages());
            llAction.setVisibility(View.GONE);
            llShow.setVisibility(View.VISIBLE);
            activity.showPicNum(urls.size());
        }

        galleryVisitAdapter = new GalleryVisitAdapter();
        horizontalListView.setAdapter(galleryVisitAdapter);

    }

    private void initEvent() {
        ibPhoto.setOnClickListener(this);
        ibTp.setOnClickListener(this);
        ibAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_photo:
                doGallery();
                break;
            case R.id.ib_tp:
                // The capture URI is kept in a static field of ImageUtils because onActivityResult
                // reads it back for code 5001 to find the photo file that the camera app writes
                // through EXTRA_OUTPUT.
                ImageUtils.imageUriFromCamera = ImageUtils.createImagePathUri(activity);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.imageUriFromCamera);
                startActivityForResult(intent, 5001);
                break;
            case R.id.ib_pic_add://添加图片
                doAddPhotoAction();
                break;
        }
    }

    /**
     * 去相册选择图片
     */
    private void doGallery() {
        // Ten is the photo limit. At ten a tip is shown instead of opening the album.
        if (urls.size() == 10) {
            TipsToast.show(activity, "最多可添加10张照片");
        } else {
            Intent intent = new Intent(activity, AlbumActivity.class);
            // 最多多少张
            intent.putExtra("max", (10 - urls.size()));

            // Request code 2 marks an album result, which carries ImageItem objects under "pics".
            // Code 5001 marks a camera result.
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Shows the take-photo dialog and routes its buttons to the same album and camera actions as
     * the two buttons in the empty state. Each choice dismisses the dialog.
     */
    private void doAddPhotoAction() {
        final TakePhtoDailog dialog = DialogUtil.getInstance().showTakePhotoDialog(activity);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_gallery:
                        doGallery();
                        DialogUtil.getInstance().dissMissDialog(dialog);
                        break;
                    case R.id.btn_tp:
                        ImageUtils.imageUriFromCamera = ImageUtils.createImagePathUri(activity);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.imageUriFromCamera);
                        startActivityForResult(intent, 5001);
                        DialogUtil.getInstance().dissMissDialog(dialog);
                        break;
                    case R.id.btn_cancel:
                        DialogUtil.getInstance().dissMissDialog(dialog);
                        break;
                }

            }
        });
    }


    @SuppressWarnings("unused")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than OK, and request codes not handled here, fall through to the
        // superclass.
        if (resultCode == Activity.RESULT_OK) {
            // 拍照
            if (requestCode == 5001) {
                // A null URI means no capture was started from here, so nothing is added.
                if (ImageUtils.imageUriFromCamera != null) {
                    urls.add(PhotoUtil.getRealFilePath(activity, ImageUtils.imageUriFromCamera));
                    galleryVisitAdapter.notifyDataSetChanged();
                    // The whole list is saved to the draft before the upload starts, so the photo
                    // stays in the draft whatever the upload returns.
                    topicDetailDraft.setImages(urls);
                    diskLruCacheHelper.put(activity.getTid(), topicDetailDraft);

                    // Only the new photo is uploaded, not the whole list.
                    List<String> uploadlist = new ArrayList<String>();
                    uploadlist.add(PhotoUtil.getRealFilePath(activity, ImageUtils.imageUriFromCamera));

                    // With no network the upload is skipped, and the path stays in the list
                    // without an aids entry.
                    if (isNet()) {
                        new UploadPicTask().execute(uploadlist);
                    }
                    GoogleAnalyticsUtil.doGoogleActionAnalytics("回帖上传图片");
                }
                return;
            } else if (requestCode == 2) {// 图片集合
                @SuppressWarnings("unchecked")
                List<ImageItem> list = (List<ImageItem>) data.getSerializableExtra("pics");

                // uploadlist holds only the newly picked paths. If the album returned none, it
                // stays empty and the task loops zero times.
                List<String> uploadlist = new ArrayList<String>();
                if (list != null && list.size() > 0) {
                    for (ImageItem i : list) {
                        uploadlist.add(i.getImagePath());
                    }
                    urls.addAll(uploadlist);
                }
                // This calls the adapter's override, which also switches the panels and the badge,
                // and clears the draft images when the list is empty.
                galleryVisitAdapter.notifyDataSetChanged();

                topicDetailDraft.setImages(urls);
                diskLruCacheHelper.put(activity.getTid(), topicDetailDraft);

                if (isNet()) {
                    new UploadPicTask().execute(uploadlist);
                }
                GoogleAnalyticsUtil.doGoogleActionAnalytics("回帖上传图片");
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For example, with 3 photos current is 3 and residue is 7.
     */
    private void setNum(int current, int residue) {
        mTvNum.setText("已选" + current + "张," + "还可以添加" + residue + "张");
    }

    /**
     * Called on the UI thread after an upload succeeds. It saves the whole map into the draft each
     * time so the cache matches memory.
     */
    private void setAids(String path, TopicPicRes pic) {
        valueMap.put(path, pic);
        topicDetailDraft.setAidsMap(valueMap);
        diskLruCacheHelper.put(activity.getTid(), topicDetailDraft);
    }

    /**
     * Returns the live map itself, so callers see later uploads and removals.
     */
    public Map<String, TopicPicRes> getAids() {
        return valueMap;
    }

    /**
     * 修改父控件可见
     *
     * @param visibility
     */
    public void setVisibility(int visibility) {
        cv.setVisibility(visibility);
    }

    public int getVisibility() {
        return cv.getVisibility();
    }

    /**
     * Returns the same list object the adapter and the upload task use.
     */
    public List<String> getImages() {
        return urls;
    }

    /**
     * Adapter over urls. Each row shows a thumbnail and a delete button, and every bind refreshes
     * the count text.
     */
    private class GalleryVisitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            Holder h = null;
            // A new row inflates the layout and caches its two image views in the tag. A recycled
            // row reuses them from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_topic_photo, null);

                h = new Holder();
                h.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_pic);
                h.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);

                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }

            final String url = urls.get(position).toString().trim();
            if (!TextUtils.isEmpty(url) && (url.contains("storage/") || url.contains("sdcard/") || url.contains("mnt/"))) {
                UniversalImageLoader.loadNetPic("file://" + url, h.ivPhoto, R.drawable.img_loading);
            }

            setNum(urls.size(), 10 - urls.size());

            // The listener captures the path bound at this position, so a delete removes that
            // exact path.
            h.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    remove(url);
                }
            });
            return convertView;
        }

        /**
         * Removes the first matching path and its upload result, saves the draft, then refreshes.
         * If a path is removed before its upload finishes, the success callback no longer finds it
         * and records nothing.
         */
        private void remove(String selectedUrl) {
            urls.remove(selectedUrl);

            valueMap.remove(selectedUrl);
            topicDetailDraft.setAidsMap(valueMap);
            diskLruCacheHelper.put(activity.getTid(), topicDetailDraft);

            setNum(urls.size(), 10 - urls.size());
            this.notifyDataSetChanged();
        }

        /**
         * Runs on every change. With no photos left it clears the draft images, shows the action
         * buttons and hides the badge. Otherwise it shows the strip and the current count. The
         * superclass call comes last so the list redraws after the panels switch.
         */
        @Override
        public void notifyDataSetChanged() {
            // getCount here is this adapter's own count, which is urls.size().
            if (galleryVisitAdapter.getCount() == 0) {
                topicDetailDraft.setImages(null);
                diskLruCacheHelper.put(activity.getTid(), topicDetailDraft);

                llAction.setVisibility(View.VISIBLE);
                llShow.setVisibility(View.GONE);
                activity.hidePicNum();
            } else {
                llAction.setVisibility(View.GONE);
                llShow.setVisibility(View.VISIBLE);
                activity.showPicNum(urls.size());
            }
            super.notifyDataSetChanged();
        }

        private class Holder {
            private ImageView ivPhoto;
            private ImageView ivDelete;
        }
    }

    // 上传图片
    private class UploadPicTask extends AsyncTask<List<String>, String, Void> {

        /**
         * Uploads each path in order on a worker thread. The parameters are turned into JSON,
         * compressed with ParamUtils.gZip and sent as the field "rd" next to the image file. Each
         * reply is unpacked by ParamUtils.ConvertData and parsed as TopicPicRes. Every view and
         * map update is posted to the UI thread.
         */
        @Override
        protected Void doInBackground(List<String>... param) {

            // param[0] is the list passed to execute. Only the first argument is used.
            final List<String> list = param[0];
            String rd;

            String method = "yorkbbs.topic.pic.up";

            Map<String, String> params = new HashMap<String, String>();
            params.put("typeid", "");
            params.put("sessionkey", ShareProUtils.getLoginSession(activity));
            params.put("topicid", ""); //主题的tid
            params.put("postid", ShareProUtils.getUid(activity));
            params.put("forumid", activity.getNf().getFid());
            params.put("forumpassword", "");
            params.put("appkey", "YOUR_APP_KEY");
            params.put("method", method);
            params.put("sig", ParamUtils.getSig(method));

            final String url = HttpURL.REAL_URL;

            L.e(TAG, "URL=>" + url);
            // 只打印参数名，不打印会话密钥
            L.e(TAG, "JSON参数=>" + params.keySet());
            // One compressed body serves every file in the loop, since none of the parameters
            // depend on the path.
            rd = ParamUtils.gZip(ParamUtils.toJson(params));//压缩

            Map<String, String> paraMapBase64 = new HashMap<String, String>();
            paraMapBase64.put("rd", rd);

            String result = null;
            for (int i = 0; i < list.size(); i++) {
                final String path = list.get(i);
                // pos copies the loop index so the anonymous listener can use it. The second of
                // three files shows as 2 of 3.
                final int pos = i;
                // Reset for each file, so a failed upload is not read as the previous file's
                // result.
                result = null;
                try {

                    result = ParamUtils.ConvertData(HttpUtility.getInstance().executeUploadTask1(url, paraMapBase64, path, "image", new FileUploaderHttpHelper.ProgressListener() {
                        @Override
                        public void waitServerResponse() {
                            publishProgress(pos + 1 + "", list.size() + "");
                        }

                        @Override
                        public void transferred(long data) {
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
                    final TopicPicRes pic = new Gson().fromJson(result, TopicPicRes.class);

                    if (pic != null && "success".equals(pic.getResult())) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The path may have been deleted during the upload, so only paths
                                // still in the list get an aids entry.
                                if (urls.contains(path)) {
                                    setAids(path, pic);
                                }
                            }
                        });
                    } else if (pic != null && "error".equals(pic.getResult())) {// 系统错误，获取错误信息
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipsToast.show(activity, pic.getError_msg());
                            }
                        });
                    } else {
                        // A reply that parses but has neither result value shows a generic
                        // server-or-network message.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipsToast.show(activity, "服务器或网络异常");
                            }
                        });
                    }
                }

            }

            return null;
        }

        /**
         * Runs on the UI thread with the two strings from publishProgress: the 1-based file number
         * and the total.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            Toast.makeText(activity, "正在上传图片:[" + values[0] + "/" + values[1] + "]", Toast.LENGTH_LONG).show();
        }

        /**
         * Only logs how many upload results are held once every file has been tried.
         */
        @Override
        protected void onPostExecute(Void result) {
            // 打印当前aids数量
            L.e("上传aids.size = >" + getAids().size());
            super.onPostExecute(result);
        }
    }
}
