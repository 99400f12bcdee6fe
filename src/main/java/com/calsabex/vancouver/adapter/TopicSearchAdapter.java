/*
 * Lists forum topic search results, with the search key shown in red inside each title. Each row
 * shows an optional image and one badge picked by priority: recommended, then pinned, then digest.
 * Title colour follows the light or dark theme setting, and the author, reply/view counts and post
 * time are copied as given.
 */
package com.calsabex.vancouver.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.Topic;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;

import java.util.ArrayList;

public class TopicSearchAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Topic> list;
    /**
     * The search text to highlight; the constructor stores it once, and it applies to every row.
     */
    private String key;

    public TopicSearchAdapter(Activity activity, ArrayList<Topic> list, String key) {
        this.activity = activity;
        this.list = list;
        this.key = key;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;
        if (convertView == null) {
            h = new Holder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_hotbbs, null);
            h.iv_pic= (ImageView) convertView.findViewById(R.id.iv_pic);
            h.iv_top= (ImageView) convertView.findViewById(R.id.iv_top);
            h.tv_title= (TextView) convertView.findViewById(R.id.tv_title);
            h.tv_time= (TextView) convertView.findViewById(R.id.tv_time);
            h.tv_author= (TextView) convertView.findViewById(R.id.tv_author);
            h.tv_num= (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        
      
        Topic t=(Topic) getItem(position);
        
        // The image view is hidden when there is no image URL, so recycled rows never show an
        // earlier topic's picture.
        if (TextUtils.isEmpty(t.getImageurl())) {
            h.iv_pic.setVisibility(View.GONE);
        } else {
            h.iv_pic.setVisibility(View.VISIBLE);
            UniversalImageLoader.loadNetPic(t.getImageurl(), h.iv_pic, R.drawable.img_loading);
        }
        
        // Only one badge is shown, and the first rule that matches wins. Example: highlight 0,
        // displayorder "2", digest "1" gives the pinned icon. displayorder and digest are numeric
        // strings; null skips that rule.
        if (t.getHighlight()>0) {
            h.iv_top.setVisibility(View.VISIBLE);
            h.iv_top.setImageResource(R.drawable.ic_recommend);
        } else if (t.getDisplayorder()!=null&&Integer.parseInt(t.getDisplayorder())>0) {
            h.iv_top.setVisibility(View.VISIBLE);
            h.iv_top.setImageResource(R.drawable.ic_top);
        } else if (t.getDigest()!=null&&Integer.parseInt(t.getDigest())>0) {
            h.iv_top.setVisibility(View.VISIBLE);
            h.iv_top.setImageResource(R.drawable.ic_major);
        } else {
            h.iv_top.setVisibility(View.GONE);
        }
        
        // Text colour is set on every bind because the theme can differ from the one the recycled
        // row was drawn with.
        if (ShareProUtils.isLightTheme(activity)) {
            h.tv_title.setTextColor(UItools.getColorById(R.color.black));
        } else {
            h.tv_title.setTextColor(UItools.getColorById(R.color.dark_theme_word));
        }
        
        String itemkey = t.getTitle();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(itemkey);
        // Only the first occurrence of the key is coloured. Example: title "cheap cheap flights"
        // with key "cheap" colours positions 0 to 5 only.
        if (itemkey.contains(key)) {
            int start = itemkey.indexOf(key);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),
                    start, start + key.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        h.tv_title.setText(spannableStringBuilder);
        
        h.tv_author.setText(t.getPoster());
        // Shown as replies/views, for example 12 replies and 340 views become "12/340".
        h.tv_num.setText(t.getReplies()+"/"+t.getViews());
        h.tv_time.setText(t.getPostdatetime());

        return convertView;
    }

    private class Holder {
        ImageView iv_pic,iv_top;
        TextView  tv_title,tv_time,tv_author,tv_num;
    }

}
