/*
 * Keeps the list of local image paths picked for a new post, shows them in a horizontal strip and
 * saves the post draft to the disk cache after each change. The add button opens a dialog that
 * hands gallery or camera picking to the host activity, and picked paths come back in through
 * setUrl. GalleryVisitAdapter reads the shared urls list directly, so every change to urls must be
 * followed by its notifyDataSetChanged. That override hides the whole fragment view and clears the
 * draft's images when the list becomes empty. valueMap pairs each local path with its upload
 * result, and it is written into the draft whenever it changes.
 */
package com.calsabex.vancouver.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.activity.SendTopicActivity;
import com.calsabex.vancouver.bean.SendTopicDraft;
import com.calsabex.vancouver.bean.TopicPicRes;
import com.calsabex.vancouver.diskcache.DiskLruCacheHelper;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ImageUtils;
import com.calsabex.vancouver.widget.HorizontalListView;
import com.calsabex.vancouver.widget.TakePhtoDailog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 发帖时的图片选择
 */
@SuppressWarnings("deprecation")
public class TopicPhotoFragment extends Fragment {

    private HorizontalListView horizontalListView;
    private ImageButton ibAdd;
    private View cv;
    private TextView mTvNum;
    /**
     * Used only to work out the remaining count in the label. Nothing here stops more than this
     * many paths being added.
     */
    private final int MAX = 10;
    private AppGl appGl ;

    /**
     * Local file paths in display order. The adapter reads this list in place, so any change needs
     * a notifyDataSetChanged call before it shows.
     */
    private List<String> urls = new ArrayList<String>();
    private GalleryVisitAdapter galleryVisitAdapter;
    private SendTopicActivity activity;
    private DiskLruCacheHelper diskLruCacheHelper;
    /**
     * Maps a local path to the upload result recorded for it by setAids. The same map object is
     * handed to the draft on each change.
     */
    private Map<String, TopicPicRes> valueMap;
    private SendTopicDraft sendTopicDraft;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a SendTopicActivity, or this cast throws ClassCastException on attach.
        this.activity = (SendTopicActivity) activity;
        appGl = AppGl.getInstance();
        diskLruCacheHelper = appGl.getDiskLruCacheHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cv = inflater.inflate(R.layout.layout_topic_photo, null);
        return cv;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initEvent();
    }

    /**
     * @Description: 初始化视图
     * @param v
     */
    private void initView(View v) {
        horizontalListView = (HorizontalListView) v.findViewById(R.id.hl);
        ibAdd = (ImageButton) v.findViewById(R.id.ib_pic_add);
        mTvNum = (TextView) v.findViewById(R.id.tv_num);
    }

    /**
     * @Description: 初始化数据
     */
    private void initData() {
        sendTopicDraft =   activity.getSendTopicDraft();
        // The draft is read under the fid of AppGl's draft forum item, while saves in this class
        // use activity.getNf().getFid().
        SendTopicDraft tempDraft = (SendTopicDraft)diskLruCacheHelper.getAsSerializable(appGl.getDraftForumItem().getFid());

        // Saved upload results are restored only when the draft also has at least one image.
        // Otherwise a new empty map is used.
        if(tempDraft != null && tempDraft.getImages() != null && tempDraft.getImages().size() > 0) {
            valueMap = tempDraft.getAidsMap();
            urls.addAll(tempDraft.getImages());
        }else {
            valueMap = new HashMap<String, TopicPicRes>();
        }
        // The adapter exists only after this runs, so setUrl must not be called before
        // onViewCreated.
        galleryVisitAdapter = new GalleryVisitAdapter();
        horizontalListView.setAdapter(galleryVisitAdapter);
    }

    /**
     * @Description: 初始化事件
     */
    private void initEvent() {
        ibAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final TakePhtoDailog dialog = DialogUtil.getInstance().showTakePhotoDialog(activity);
                dialog.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each choice closes the dialog. Gallery and camera picking are left to
                        // the activity.
                        switch (v.getId()) {
                            case R.id.btn_cancel:
                                // 取消
                                DialogUtil.getInstance().dissMissDialog(dialog);
                                break;
                            case R.id.btn_gallery:
                                // 从相册选取
                                activity.doGallery();
                                DialogUtil.getInstance().dissMissDialog(dialog);

                                break;
                            case R.id.btn_tp:
                                // 拍摄照片
                                ImageUtils.openCameraImage(activity);
                                DialogUtil.getInstance().dissMissDialog(dialog);
                                break;
                        }
                    }
                });
            }
        });
    }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder h = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_topic_photo, null);
                h = new Holder();
                h.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_pic);
                h.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }
            final String url = urls.get(position).toString().trim();
            if (!TextUtils.isEmpty(url) && (url.contains("storage/") || url.contains("sdcard/") || url.contains("mnt/"))) { // 加载本地图片
                UniversalImageLoader.loadNetPic("file://" + url, h.ivPhoto, R.drawable.img_loading);
            }
            // The label is refreshed on every row bind. With 3 paths it reports 3 chosen and 10 -
            // 3 = 7 left.
            setNum(urls.size(), MAX - urls.size());

            // The listener captures this row's path, so deleting works by value and not by
            // position.
            h.ivDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    remove(url);
                }
            });
            return convertView;
        }

        /**
         * @Description: 移除指定图片
         * @param selectedUrl
         */
        private void remove(String selectedUrl) {
            // List.remove(Object) removes only the first equal path, so a duplicate path stays
            // listed.
            urls.remove(selectedUrl);
            valueMap.remove(selectedUrl);
            sendTopicDraft.setAidsMap(valueMap);
            // Saving at once means a reopened draft does not bring back the deleted image's upload
            // result.
            diskLruCacheHelper.put(activity.getNf().getFid(),sendTopicDraft);
            setNum(urls.size(), MAX - urls.size());
            notifyDataSetChanged();
        }

        private class Holder {
            ImageView ivPhoto;
            ImageView ivDelete;
        }

        @Override
        public void notifyDataSetChanged() {
            // When no paths are left, the draft's images are set to null and saved, the fragment's
            // root view is hidden and the activity's count is hidden. Otherwise the view is shown
            // and the activity gets the current count.
            if (galleryVisitAdapter.getCount() == 0) {
                sendTopicDraft.setImages(null);
                diskLruCacheHelper.put(activity.getNf().getFid(),sendTopicDraft);
                setVisibility(View.GONE);
                activity.hidePicNum();
            } else {
                setVisibility(View.VISIBLE);
                activity.showPicNum(urls.size()); // 显示图片数量
            }
            super.notifyDataSetChanged();
        }
    }

    /**
     * @param current
     * @param residue
     * @Description: 设置已选几张图片
     */
    private void setNum(int current, int residue) {
        mTvNum.setText("已选" + current + "张,还可以添加" + residue + "张");
    }

    /**
     * The override of notifyDataSetChanged makes the strip visible again after it was hidden.
     */
    public void setUrl(String url) {
        urls.add(url);
        galleryVisitAdapter.notifyDataSetChanged();
    }

    public void setUrl(List<String> list) {
        urls.addAll(list);
        galleryVisitAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers that change it also change what the adapter shows.
     */
    public List<String> getUrls() {
        return urls;
    }

    /**
     * @param path 本地图片路径
     * @param pic  服务器返回的aid
     * @Description: 设置已上传图片的aid
     */
    public void setAids(String path, TopicPicRes pic) {
        // put replaces any earlier result stored for the same path before the draft is saved.
        valueMap.put(path, pic);
        sendTopicDraft.setAidsMap(valueMap);
        diskLruCacheHelper.put(activity.getNf().getFid(), sendTopicDraft);
    }

    public Map<String, TopicPicRes> getAids() {
        return valueMap;
    }

    /**
     * Shows or hides the whole inflated layout, including the add button and the count label.
     */
    public void setVisibility(int visibility) {
        cv.setVisibility(visibility);
    }

    public int getVisibility() {
        return cv.getVisibility();
    }
}
