/*
 * Hosts the main screen as five tabs, each an activity intent, switched from a bottom radio group.
 * On creation it reads a category list from the launching intent, registers with AppGl so the app
 * can exit as a whole, and registers a broadcast receiver. It then builds the tabs and, when a uid
 * is stored and the network check passes, logs that user into JMessageClient. Broadcasts can jump
 * to the edit tab or show and hide a dot, and a second back press within two seconds exits the
 * app.
 */
package com.calsabex.vancouver;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.calsabex.vancouver.activity.CategoryCateringActivity;
import com.calsabex.vancouver.activity.CategoryEditItemActivity;
import com.calsabex.vancouver.activity.DiscoverActivity1;
import com.calsabex.vancouver.activity.Mine1Activity;
import com.calsabex.vancouver.activity.NearCateringActivity;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.TipsToast;

import java.util.ArrayList;

public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {


	private RadioGroup mRg;
	private RadioButton rbDiscover;
	private RadioButton rbCategory;
	private RadioButton rbBBS;
	private RadioButton rbNear;
	private RadioButton rbMine;

	private ImageView dot;
	
	private ArrayList<ParentCategory> listRecods;

	public static final String TAB_CATEGORY = "tab_category";
	public static final String TAB_NEAR = "tab_near";
	public static final String TAB_BBS = "tab_bbs";
	public static final String TAB_DISCOVER = "tab_discover";
	public static final String TAB_MINE = "tab_mine";
	private TabHost mTabHost;
	private long mExitTime = 0;// 用户点击退出按钮的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The extra must be a non-empty list, because initTab reads index 0 for three tabs; a null
		// or empty list throws there.
		listRecods=(ArrayList<ParentCategory>) getIntent().getSerializableExtra("list");
		// 退出
		AppGl.getInstance().addActivity(this);
		registerBoradcastReceiver();
		initView();
		initData();
	}

	private void initView() {
		mRg = (RadioGroup) findViewById(R.id.rg);
		rbBBS = (RadioButton) findViewById(R.id.rb_edit);
		rbNear = (RadioButton) findViewById(R.id.rb_near);
		rbCategory = (RadioButton) findViewById(R.id.rb_category);
		rbDiscover = (RadioButton) findViewById(R.id.rb_discover);
		rbMine = (RadioButton) findViewById(R.id.rb_mine);
		dot = (ImageView)findViewById(R.id.main_dot);
		mRg.setOnCheckedChangeListener(this);
		initTab();
	}

	private void initTab() {
		mTabHost = getTabHost();

		Intent homeInten = new Intent(this, CategoryCateringActivity.class);// 首页
		// The first three tabs all get the first category in the list.
		homeInten.putExtra("category", listRecods.get(0));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_CATEGORY)
				.setIndicator(TAB_CATEGORY).setContent(homeInten));

		Intent front = new Intent(this, NearCateringActivity.class);
		front.putExtra("category", listRecods.get(0));
		front.putExtra("from", "near");
		mTabHost.addTab(mTabHost.newTabSpec(TAB_NEAR).setIndicator(TAB_NEAR)
				.setContent(front));

		Intent edit = new Intent(this, CategoryEditItemActivity.class);
		edit.putExtra("category", listRecods.get(0));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_BBS).setIndicator(TAB_BBS)
				.setContent(edit));
		mTabHost.addTab(mTabHost
				.newTabSpec(TAB_DISCOVER)
				.setIndicator(TAB_DISCOVER)
				.setContent(new Intent(this, DiscoverActivity1.class)));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MINE).setIndicator(TAB_MINE)
				.setContent(new Intent(this, Mine1Activity.class)));
		
		// The listener is already attached, so checking this button also selects the tab through
		// onCheckedChanged; the next line sets the same tab directly.
		rbCategory.setChecked(true);
		mTabHost.setCurrentTabByTag(TAB_CATEGORY);

	}
	private void initData() {
		// Because of short-circuiting, isNet and its offline toast run only when a uid is stored.
		if (!TextUtils.isEmpty(ShareProUtils.getUid(this)) && isNet()) {
			callJpush();
		}

	}
	
	/**
	 * The login result code is not checked; the callback goes straight on to read the current
	 * user.
	 */
	private void callJpush(){
		JMessageClient.login(ShareProUtils.getUid(this),
				ShareProUtils.getUid(this) + "yorkbbs", new BasicCallback() {
					@Override
					public void gotResult(int responseCode, String responseMessage) {
						// A null result means no user is logged in, so the nickname update is
						// skipped.
						UserInfo userInfo = JMessageClient.getMyInfo();
						if (userInfo == null) {
							return;
						}
						// Copies the locally stored user name into the messaging profile and
						// ignores the update's result.
						userInfo.setNickname(ShareProUtils.getUname(MainActivity.this));
						JMessageClient.updateMyInfo(UserInfo.Field.nickname, userInfo,
								new BasicCallback() {
									
									@Override
									public void gotResult(int arg0, String arg1) {
									}
								});
					}
				});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio button id maps to one tab tag; rb_edit maps to TAB_BBS.
		switch (checkedId) {
		case R.id.rb_category:
				mTabHost.setCurrentTabByTag(TAB_CATEGORY);
			break;
		case R.id.rb_discover:
			mTabHost.setCurrentTabByTag(TAB_DISCOVER);
			break;
		case R.id.rb_mine:
			mTabHost.setCurrentTabByTag(TAB_MINE);
			break;
		case R.id.rb_near:
			mTabHost.setCurrentTabByTag(TAB_NEAR);
			break;
		case R.id.rb_edit:
			mTabHost.setCurrentTabByTag(TAB_BBS);
			break;
		default:
			break;
		}
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity is not finished by default.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			// Example: a press at time t shows the toast and stores t, a press at t+1500 ms gives
			// 1500, not over 2000, and exits, while one at t+2500 ms shows the toast again and
			// restarts the window. Since mExitTime starts at 0, the first press always shows the
			// toast.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				TipsToast.show(MainActivity.this, "再按一次退出多伦多美食");
				mExitTime = System.currentTimeMillis();
			} else {
				AppGl.getInstance().AppExit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.calsabex.yorkbbs.goto.bbs")) {
				mTabHost.setCurrentTabByTag(TAB_BBS);
				// Checking the button fires onCheckedChanged, which selects the same tab again, so
				// the bar and the tab stay in step.
				rbBBS.setChecked(true);
			}else if(action.equals("com.calsabex.yorkbbs.new.message")){
				// The dot is hidden on this action and shown on the next one.
				dot.setVisibility(View.GONE);
			}else if(action.equals("com.calsabex.yorkbbs.new.hasmessage")){
				dot.setVisibility(View.VISIBLE);
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.calsabex.yorkbbs.goto.bbs");
		myIntentFilter.addAction("com.calsabex.yorkbbs.new.message");
		myIntentFilter.addAction("com.calsabex.yorkbbs.new.hasmessage");
		myIntentFilter.addAction("com.calsabex.yorkbbs.tab.theme");
		// This is paired with unregisterReceiver in onDestroy; the receiver stays registered until
		// then.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	
	/**
	 * Returns the NetUtil result and shows the network error toast whenever it is false.
	 */
	private boolean isNet() {
		if (NetUtil.cheackNet(this)) {
		} else {
			TipsToast.show(this,
					UItools.getStringById(R.string.neterror));
			return false;
		}
		return true;
	}
}
