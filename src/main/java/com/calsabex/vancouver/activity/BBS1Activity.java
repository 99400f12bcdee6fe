/*
 * Shows the user's forum sections as swipeable pages under a tab strip. The section list is read
 * from a local database keyed by the user id, or by "-1" when no one is logged in. Before the
 * adapter is built, a blank item is placed at index 0, and sometimes a default section after it.
 * The list is rebuilt in onCreate, when a login broadcast arrives, and when the section editor
 * returns a new list, which is also saved back to the database. The selected page decides where
 * the edit button leads.
 */
package com.calsabex.vancouver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.BBSFragmentPagerAdapter;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.db.ForumDBAction;
import com.calsabex.vancouver.gallery.lib.CubeOutTransformer;
import com.calsabex.vancouver.log.L;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;

import java.util.ArrayList;
import java.util.List;

import lib.ogaclejapan.smarttablayout.SmartTabLayout;

public class BBS1Activity extends FragmentActivity implements View.OnClickListener {
	private final static String TAG = "BBSActivity";
	private SmartTabLayout viewPagerTab;
	private RelativeLayout rlTop;
	private ImageView ivForum, ivEdit;
	private BBSFragmentPagerAdapter pagerAdapter;
	private ViewPager mVp;
	private List<NewForumItem> list = null;
	/**
	 * Index 0 is the blank leading page, which onClick treats as no section chosen.
	 */
	private int selectIndex = 0;// 当前选中的viewpager
	private ForumDBAction dbAction;
	/**
	 * Only onPageSelected sets this, so it stays null until the user changes page.
	 */
	private NewForumItem nf = null;// 要发帖的版块
	private ImageView search;
	/**
	 * True when the first stored section already has fid "12", so no default section needs
	 * inserting.
	 */
	private boolean isShow = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs1);
		AppGl.getInstance().addActivity(this);
		GoogleAnalyticsUtil.doGoogleAnalytics("论坛");
		dbAction = ForumDBAction.getInstance(this);
		initView();
		initData();
		initEvent();
		addRecevier();
	}

	private void initView() {
		rlTop = (RelativeLayout) findViewById(R.id.rl_top);
		viewPagerTab = (SmartTabLayout) findViewById(R.id.smartTabLayout);
		ivForum = (ImageView) findViewById(R.id.iv_forum);
		ivEdit = (ImageView) findViewById(R.id.iv_edit);
		mVp = (ViewPager) findViewById(R.id.vp);
		search = (ImageView) findViewById(R.id.iv_search);
		mVp.setPageTransformer(true, new CubeOutTransformer());
		
	}

	/**
	 * 初始化论坛列表
	 */
	private void initData() {
		// An empty uid means no logged-in user, so the shared "-1" key is used for both reads and
		// writes.
		if (!TextUtils.isEmpty(ShareProUtils.getUid(this))) {
			// 从数据库中读取用户板块列表
			list = dbAction.searchUserForumList(ShareProUtils.getUid(this));
		} else {
			// 默认从固定用户名读取板块列表
			list = dbAction.searchUserForumList("-1");
		}
		// Examples: stored [fid 12, fid 5] becomes [blank, 12, 5]; stored [fid 5] becomes [blank,
		// default, 5]; an empty or null result becomes [blank, default].
		if (list == null || list.size() == 0) {
			list = new ArrayList<NewForumItem>();
			list.add(0, new NewForumItem());
			list.add(1, new NewForumItem().getDefaultForum());
		} else {
			// 第一个板块的fid不为12时，在前面插入默认板块
			if (list.get(0).getFid().equals("12")) {
				isShow = true;
			} else {
				isShow = false;
			}
			if (!isShow) {
				list.add(0, new NewForumItem().getDefaultForum());
			}
			list.add(0, new NewForumItem());
		}

		initHs(list);
	}

	private void addRecevier() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calsabex.yorkbbs.user.getforum");
		// The highest priority makes this receiver run first among ordered receivers for the same
		// action.
		filter.setPriority(Integer.MAX_VALUE);
		this.registerReceiver(myReceiver, filter);
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			L.e(TAG, "用户登录后通知更新的receiver");
			if (!TextUtils.isEmpty(ShareProUtils.getUid(BBS1Activity.this))) {
				list = dbAction.searchUserForumList(ShareProUtils.getUid(BBS1Activity.this));
			} else {
				list = dbAction.searchUserForumList("-1");
			}
			// Unlike initData, a null result here leaves the current pages unchanged instead of
			// building the fallback list.
			if (list != null && list.size() == 0) {
				list.add(0, new NewForumItem());
				list.add(1, new NewForumItem().getDefaultForum());
				initHs(list);
			} else if (list != null) {
				// 第一个板块的fid不为12时，在前面插入默认板块
				if (list.get(0).getFid().equals("12")) {
					isShow = true;
				} else {
					isShow = false;
				}
				if (!isShow) {
					list.add(0, new NewForumItem().getDefaultForum());
				}
				list.add(0, new NewForumItem());
				initHs(list);
			}
		}
	};

	private void initEvent() {
		ivForum.setOnClickListener(this);
		ivEdit.setOnClickListener(this);
		search.setOnClickListener(this);
		viewPagerTab.setOnPageChangeListener(pageListener);
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			selectIndex = position;
			// The item is looked up in the list the pager currently shows, so its index lines up
			// with the page.
			nf = list.get(position);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			Intent intent3 = new Intent(this, TopicSearchActivity.class);
			startActivity(intent3);
			break;
		case R.id.iv_edit:
			if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
				startActivity(new Intent(this, LoginActivity.class));
			}else {
				// On a real section page the draft target is recorded and the section is passed to
				// the post screen; on the blank page ForumActivity is opened with "post" so a
				// section can be picked first.
				if(selectIndex != 0){
					AppGl.getInstance().setDraftForumItem(nf);
					Intent intent = new Intent(this,SendTopicActivity.class);
					intent.putExtra("forum", nf);
					startActivity(intent);
				}else {
					Intent intent = new Intent(this,ForumActivity.class);
					intent.putExtra("post", true);
					startActivity(intent);
				}
			}
			break;
		case R.id.iv_forum:
			Intent intent = new Intent(this, ForumActivity.class);
			// Request code 2 is the case handled in onActivityResult.
			startActivityForResult(intent, 2);
			break;

		}
	}

	private void initHs(List<NewForumItem> list) {
		if (list != null && list.size() > 0) {
			// A new adapter is built on every call, which replaces all pages; setViewPager then
			// rebinds the tabs to the new pages.
			pagerAdapter = new BBSFragmentPagerAdapter(getSupportFragmentManager(), list);
			mVp.setAdapter(pagerAdapter);
			viewPagerTab.setViewPager(mVp);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 从版块编辑页面返回后
			case 2:
				// The pager restarts on its first page, so the index is reset to match it.
				selectIndex = 0;
				list = (List<NewForumItem>) data.getSerializableExtra("list");
				// The blank leading item is inserted before the list is both saved and shown.
				list.add(0, new NewForumItem());
				// 删除数据库中原来的数据
				if (!TextUtils.isEmpty(ShareProUtils.getUid(this))) {
					dbAction.deleteUserForumData(ShareProUtils.getUid(this));
				} else {
					dbAction.deleteUserForumData("-1");
				}
				// 批量插入新数据
				if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
					dbAction.addFLUserForumDB(list, "-1");
				} else {
					dbAction.addFLUserForumDB(list, ShareProUtils.getUid(this));
				}
				initHs(list);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration made in onCreate; the database is closed only after the
		// receiver can no longer query it.
		unregisterReceiver(myReceiver);
		dbAction.closeDb();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so Activity's default key
		// handling is skipped here.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Theme colours are reapplied on each resume so a theme change made elsewhere shows on
		// return; setViewPager is called again to refresh the tab strip.
		if (ShareProUtils.isLightTheme(this)) {
			rlTop.setBackgroundColor(UItools.getColorById(R.color.title_gray));
			mVp.setBackgroundColor(UItools.getColorById(R.color.white));
			viewPagerTab.setViewPager(mVp);
		} else {
			rlTop.setBackgroundColor(UItools.getColorById(R.color.dark_theme_bg));
			mVp.setBackgroundColor(UItools.getColorById(R.color.dark_theme_bg));
			viewPagerTab.setViewPager(mVp);
		}
	}
}
