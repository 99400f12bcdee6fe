/*
 * Shows a full-screen, swipeable gallery of pictures, one ContainerFragment per page, built from
 * parallel URL, title and on-screen-rect lists carried in the launching Intent. newIntent packs
 * those lists and the starting index. initView reads them back and wires a ViewPager whose page
 * listener keeps the counter and caption in step. The adapter caches one fragment per position and
 * tells the starting page's fragment whether to force its image load. The background callbacks
 * paint the content view black, either at once or by fading its alpha.
 */
package com.calsabex.vancouver.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.gallery.ContainerFragment;
import com.calsabex.vancouver.gallery.GalleryAnimationActivity;
import com.calsabex.vancouver.gallery.lib.AnimationRect;
import com.calsabex.vancouver.gallery.lib.AnimationUtility;
import com.calsabex.vancouver.gallery.lib.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsPictureGalleryAnimationActivity extends GalleryAnimationActivity implements View.OnClickListener {

    private ArrayList<String> urls = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<AnimationRect> rectList;
    private HashMap<Integer, ContainerFragment> fragmentMap = new HashMap<>();

    private int initPosition;
    private ColorDrawable backgroundColor;
    private View background;
    private boolean alreadyAnimateIn = false;
    private TextView position;
    private TextView title;
    private ImageView ivBack;
    private ViewPager pager;


    /**
     * The lists are indexed by page, so rect.get(i) and titles.get(i) must describe urls.get(i).
     * position is the index of the page shown first. The keys must match the ones initView reads.
     */
    public static Intent newIntent(ArrayList<AnimationRect> rect, ArrayList<String> urls, ArrayList<String> titles, int position) {
        Intent newIntent = new Intent(AppGl.Ct(), NewsPictureGalleryAnimationActivity.class);
        newIntent.putExtra("rect", rect);
        newIntent.putExtra("urls", urls);
        newIntent.putExtra("titles", titles);
        newIntent.putExtra("position", position);
        return newIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newspic_galleryactivity_animation_layout);
        AppGl.getInstance().addActivity(this);
        // initView must run first, because initEvent uses ivBack, which initView assigns.
        initView();
        initEvent();
    }


    private void initView() {
        rectList = getIntent().getParcelableArrayListExtra("rect");
        urls = getIntent().getStringArrayListExtra("urls");
        titles = getIntent().getStringArrayListExtra("titles");
        position = (TextView) findViewById(R.id.position);
        initPosition = getIntent().getIntExtra("position", 0);
        pager = (ViewPager) findViewById(R.id.pager);
        title = (TextView) findViewById(R.id.pic_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);

        // The caption starts from titles[0] whatever the start index is. A different start page
        // gets its caption from the page listener.
        if (titles != null && titles.size() > 0) {
            title.setText(titles.get(0));
        }
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        // The listener is attached before setCurrentItem, so a start index other than 0 can update
        // the counter and caption through it.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The counter is 1-based: page index 2 shows "3".
                NewsPictureGalleryAnimationActivity.this.position.setText(String.valueOf(position + 1));
                // Assumes titles has at least as many entries as urls, since getCount is based on
                // urls.
                title.setText(titles.get(position));

            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
        // Keeps one page on each side of the current page alive.
        pager.setOffscreenPageLimit(1);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        TextView sum = (TextView) findViewById(R.id.sum);
        // The total shown next to the counter is the number of URLs.
        sum.setText(String.valueOf(urls.size()));

        // The content view is the target of showBackgroundImmediately and showBackgroundAnimate.
        background = AnimationUtility.getAppContentView(this);
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }


    private class ImagePagerAdapter extends FragmentPagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // fragmentMap makes getItem return the same fragment instance for a position on every
            // call.
            ContainerFragment fragment = fragmentMap.get(position);
            if (fragment == null) {
                // Forcing is true only when the page at initPosition is the first fragment this
                // adapter creates. For example, with initPosition 2, creating page 2 first gives
                // true. After any first creation alreadyAnimateIn is true, so later fragments get
                // false.
                boolean shouldForceLoadImage = (initPosition == position && !alreadyAnimateIn);
                fragment = ContainerFragment.newInstance(urls.get(position), rectList.get(position), shouldForceLoadImage, initPosition == position);
                alreadyAnimateIn = true;
                fragmentMap.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // rectList is indexed by the same positions, so it must be at least as long as urls.
            return urls.size();
        }
    }

    @Override
    public void showBackgroundImmediately() {
        // Leaves any existing background untouched, including one already set by
        // showBackgroundAnimate.
        if (background.getBackground() == null) {
            backgroundColor = new ColorDrawable(Color.BLACK);
            background.setBackgroundDrawable(backgroundColor);
        }
    }

    @TargetApi(11)
    @Override
    public ObjectAnimator showBackgroundAnimate() {
        //设置透明度变化,0~0xff
        backgroundColor = new ColorDrawable(Color.BLACK);
        background.setBackgroundDrawable(backgroundColor);
        // The alpha goes from 0 to 255, that is, from fully transparent to opaque black.
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(backgroundColor, "alpha", 0, 255);
        bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Re-sets the drawable on each frame so the view redraws with the updated alpha.
                background.setBackgroundDrawable(backgroundColor);
            }
        });
        // Returned without being started; the caller must start it.
        return bgAnim;
    }

    @TargetApi(11)
    @Override
    public void onBackPressed() {
        // Closes with a plain finish, running no exit animation from here.
        finish();
    }


}
