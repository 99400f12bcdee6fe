/*
 * Shows a forum screen: a horizontal strip of text tabs above a ViewPager, where tab 0 is a home
 * page and each later tab is one of the user's forums. The forum list is read from the local
 * database under the stored uid, or under "-1" when no uid is stored. One list feeds both the tabs
 * and the pager adapter, so tab i and page i share list entry i. Tapping a tab moves the pager,
 * and a page change selects and centres its tab. The ForumActivity result and a broadcast both
 * rebuild the list and the tabs.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.FragmentPagerAdapter;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.db.ForumDBAction;
import com.calsabex.vancouver.log.L;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;

import java.util.ArrayList;
import java.util.List;

public class BBSActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "BBSActivity";
	private LinearLayout hsContent;
	private ImageView ivForum;
	private ImageView ivEdit,search;
	private ViewPager mVp;
	private HorizontalScrollView mHorizontalScrollView;
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Index 0 always holds a blank NewForumItem as the home page, so real forums start at index 1.
	 */
	private List<NewForumItem> list = null;
	/**
	 * Position of the selected tab and page; initHs uses it to mark a tab selected when the strip
	 * is rebuilt.
	 */
	private int selectIndex = 0;
	private ForumDBAction dbAction;
	/**
	 * Forum of the current page, assigned only in onPageSelected, so it stays null until the pager
	 * changes page.
	 */
	private NewForumItem nf = null;
	private boolean isShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs);
		AppGl.getInstance().addActivity(BBSActivity.this);
		dbAction = ForumDBAction.getInstance(this);
		initView();
		initData();
		initEvent();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		addRecevier();

	}

	private void initView() {
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.mHorizontalScrollView);
		hsContent = (LinearLayout) findViewById(R.id.ll_hs_content);
		ivForum = (ImageView) findViewById(R.id.iv_forum);
		ivEdit = (ImageView) findViewById(R.id.iv_edit);
		mVp = (ViewPager) findViewById(R.id.vp);
		search = (ImageView) findViewById(R.id.iv_search);
		
	}

	private void initData() {
		String uid = ShareProUtils.getUid(this);
		if (!TextUtils.isEmpty(uid)) {
			list = dbAction.searchUserForumList(uid);
		} else {
			list = dbAction.searchUserForumList("-1");
		}
		// With nothing stored, the list becomes [home placeholder, default forum].
		if (list == null || list.size() == 0) {
			list = new ArrayList<NewForumItem>();
			list.add(0,new NewForumItem());
			list.add(1,new NewForumItem().getDefaultForum());
		}else {
			// The default forum is prepended only when the stored list does not already start with
			// fid "12"; e.g. stored [A, B] becomes [blank, default, A, B].
			if (list.get(0).getFid().equals("12")) {
				isShow = true;
			}else {
				isShow = false;
			}
			if (!isShow) {
				list.add(0,new NewForumItem().getDefaultForum());
			}
			list.add(0,new NewForumItem());
		}
		initHs(list);
	}
	
	private void addRecevier(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calsabex.yorkbbs.user.getforum");
		// Maximum priority puts this receiver first among ordered-broadcast receivers for this
		// action.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, filter);
	}
	private void initEvent() {
		ivForum.setOnClickListener(this);
		ivEdit.setOnClickListener(this);
		search.setOnClickListener(this);
		mVp.setOnPageChangeListener(pageListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			Intent intent = new Intent(this,TopicSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_edit:
			if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
				startActivity(new Intent(this,LoginActivity.class));
			}else {
				// A non-zero index means a forum page, so the post goes to that page's forum; on
				// the home page ForumActivity opens with "post" set instead.
				if (selectIndex != 0) {
					Intent intent_topic = new Intent(this,SendTopicActivity.class);
					AppGl.getInstance().setDraftForumItem(nf);
					intent_topic.putExtra("forum", nf);
					startActivity(intent_topic);
				}else {
					Intent intent_post = new Intent(this,ForumActivity.class);
					intent_post.putExtra("post", true);
					startActivity(intent_post);
				}
			}
			break;
		case R.id.iv_forum:
			Intent intent_forum = new Intent(this, ForumActivity.class);
			// Request code 2 is the case handled in onActivityResult.
			startActivityForResult(intent_forum, 2);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so the activity's default key
		// handling is skipped.
		return false;
	}

	/**
	 * Discards every tab and rebuilds one TextView per list entry, then attaches a new pager
	 * adapter over the same list.
	 */
	private void initHs(List<NewForumItem> list) {
		if (list != null) {
			final int count = list.size();
			hsContent.removeAllViews();
			for (int i = 0; i < count; i++) {
				NewForumItem nf = list.get(i);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 2;
				params.rightMargin = 2;
				TextView tv = new TextView(this);
				tv.setGravity(Gravity.CENTER);
				// The last tab gets 45 right padding so it can scroll clear of the strip's right
				// edge.
				if (i == count -1) {
					tv.setPadding(10, 5, 45, 5);
				}else {
					tv.setPadding(15, 5, 15, 5);
				}
				tv.setTextSize(17);
				tv.setTextColor(getResources().getColorStateList(
						R.color.top_category_scroll_text_color_day));
				// The view id is the list position.
				tv.setId(i);
				if (i == 0) {
					tv.setText("首页");
				} else {
					tv.setText(nf.getName());
				}
				if (selectIndex == i) {
					tv.setSelected(true);
				}
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This inner loop's i is the child index, so the pager moves to the
						// position of the tapped tab.
						for (int i = 0; i < hsContent.getChildCount(); i++) {
							View localView = hsContent.getChildAt(i);
							if (localView != v)
								localView.setSelected(false);
							else {
								localView.setSelected(true);
								mVp.setCurrentItem(i);
							}
						}
						int w = v.getWidth();
						int left = v.getLeft();
						scrollTo(w, left);
					}
				});

				hsContent.addView(tv, i, params);
			}
			pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),
					list);
			mVp.setAdapter(pagerAdapter);
		}
	}

	/**
	 * Scrolls so the tab's centre lands at the scroll view's centre; e.g. scrollX 100, left 400,
	 * width 80 gives 340 on screen, and with a 600-wide view the strip scrolls by 40.
	 */
	private void scrollTo(int width, int left) {
		int scrollX = mHorizontalScrollView.getScrollX();
		int leftScreen = left - scrollX + width / 2;
		mHorizontalScrollView.smoothScrollBy(leftScreen
				- mHorizontalScrollView.getWidth() / 2, 0);
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Keeps nf in step with the page so the edit button posts to the visible forum.
			nf = list.get(arg0);
			mVp.setCurrentItem(arg0);
			selectTab(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private void selectTab(int tab_postion) {
		selectIndex = tab_postion;
		for (int i = 0; i < hsContent.getChildCount(); i++) {
			View checkView = hsContent.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Centres the tab on the screen width; e.g. width 100, left 700, screen 720 gives 750
			// - 360 = 390.
			int scrollTarget = width / 2 + left - UItools.getScreenWidth() / 2;
			mHorizontalScrollView.smoothScrollTo(scrollTarget, 0);
		}
		// Exactly one tab, the one at tab_postion, ends up selected.
		for (int j = 0; j < hsContent.getChildCount(); j++) {
			View checkView = hsContent.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the list and the database unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				selectIndex = 0;
				// The returned list gets the home placeholder but, unlike initData, no default
				// forum.
				list = (List<NewForumItem>) data.getSerializableExtra("list");
				list.add(0,new NewForumItem());
				if (!TextUtils.isEmpty(ShareProUtils.getUid(this))) {
					// The old rows for this uid (or "-1") are deleted before the new list is
					// written under the same key.
					dbAction.deleteUserForumData(ShareProUtils.getUid(this));
				}else {
					dbAction.deleteUserForumData("-1");
				}
				if (TextUtils.isEmpty(ShareProUtils.getUid(BBSActivity.this))) {
					dbAction.addFLUserForumDB(list, "-1");
				}else {
					dbAction.addFLUserForumDB(list, ShareProUtils.getUid(BBSActivity.this));
				}
				initHs(list);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		// Unregistering before closing the database stops the receiver from querying a closed
		// database.
		unregisterReceiver(myReceiver);
		dbAction.closeDb();
		super.onDestroy();
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			L.e(TAG, "用户登录后通知更新的receiver");
			if (!TextUtils.isEmpty(ShareProUtils.getUid(BBSActivity.this))) {
				list = dbAction.searchUserForumList(ShareProUtils.getUid(BBSActivity.this));
			}else {
				list = dbAction.searchUserForumList("-1");
			}
			if (list != null) {
				// The isEmpty check stops get(0) on an empty list, which then becomes [blank,
				// default forum].
				if (!list.isEmpty() && list.get(0).getFid().equals("12")) {
					isShow = true;
				}else {
					isShow = false;
				}
				if (!isShow) {
					list.add(0,new NewForumItem().getDefaultForum());
				}
				list.add(0,new NewForumItem());
				initHs(list);
			}
		}
	};

}
