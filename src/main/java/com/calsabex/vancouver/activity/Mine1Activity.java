/*
 * Shows the "mine" menu: a profile header plus entries that open favourites, history, posts,
 * comments, messages, call records and about. Whether a uid is stored in ShareProUtils decides
 * everything. With no uid, the header shows the default image and a login prompt, and every entry
 * except About opens LoginActivity. With a uid, LoadTask posts the session key and uid to fetch
 * the user's own profile and fills the header. onResume and onActivityResult each start a new
 * fetch, so the header is refreshed after any return to this screen.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.UserInfo;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.CircularImage;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class Mine1Activity extends Activity implements View.OnClickListener{
	
	CircularImage menuhead;
	TextView minename;
	ImageView minefav;
	ImageView minefoot;
	LinearLayout minepublish;
	LinearLayout minecomment;
	LinearLayout minemsg;
	LinearLayout minecall;
	LinearLayout mineabout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine1);
		initView();
	}

	private void initView() {
		menuhead = (CircularImage) findViewById(R.id.menu_head);
		menuhead.setOnClickListener(this);
		minename=(TextView) findViewById(R.id.mine_name);
		minefav=(ImageView) findViewById(R.id.mine_fav);
		minefav.setOnClickListener(this);
		minefoot=(ImageView) findViewById(R.id.mine_foot);
		minefoot.setOnClickListener(this);
		minepublish=(LinearLayout) findViewById(R.id.mine_publish);
		minepublish.setOnClickListener(this);
		minecomment=(LinearLayout) findViewById(R.id.mine_comment);
		minecomment.setOnClickListener(this);
		minemsg=(LinearLayout) findViewById(R.id.mine_msg);
		minemsg.setOnClickListener(this);
		minecall=(LinearLayout) findViewById(R.id.mine_call);
		minecall.setOnClickListener(this);
		mineabout=(LinearLayout) findViewById(R.id.mine_about);
		mineabout.setOnClickListener(this);
				
				
    initData();		
	}

	private void initData() {
		// Fetches only when a uid is stored; onResume also starts a LoadTask, so opening the
		// screen while logged in sends two requests.
		if (!TextUtils.isEmpty(ShareProUtils.getUid(Mine1Activity.this))) {
		    new LoadTask().execute("yorkbbs.users.info.spaceid");
		}		
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		// With no stored uid, every item except About sends the user to login with request code 9.
		if (TextUtils.isEmpty(ShareProUtils.getUid(Mine1Activity.this))
				&& v.getId() != R.id.mine_about) {
			intent.setClass(this, LoginActivity.class);
			startActivityForResult(intent, 9);
			return;
		}
		switch (v.getId()) {
		case R.id.menu_head:
			intent.setClass(this, AccountManagerActivity.class);
			// Request code 1000 lets onActivityResult refresh the header after account management,
			// including after a logout.
			startActivityForResult(intent, 1000);
			break;
		case R.id.mine_fav:
			intent.setClass(this, FavorTopicActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_foot:
			intent.setClass(this, MyHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_publish:
			intent.setClass(this, MyPublishActivity.class);
			intent.putExtra("tittle", "我的发布");
			startActivity(intent);
			break;
		case R.id.mine_comment:
			intent.setClass(this, MyCommentActivity.class);
			intent.putExtra("tittle", "我的评论");
			startActivity(intent);
			break;
		case R.id.mine_msg:
			intent.setClass(this, PMListActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_call:
			intent.setClass(this, MyTelActivity.class);
			intent.putExtra("tittle", "拨打记录");
			startActivity(intent);
			break;
		case R.id.mine_about:
			intent.setClass(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with RESULT_CANCELED are ignored; LoginActivity returns RESULT_OK only after its
		// login flow completes.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 1000:
				// An empty uid after account management means the user logged out, so the header
				// is reset to its defaults.
				if (TextUtils.isEmpty(ShareProUtils.getUid(Mine1Activity.this))) {
					menuhead.setImageDrawable(getResources().getDrawable(
							R.drawable.head));
					minename.setText("点击头像登录");
				} else {
					new LoadTask().execute("yorkbbs.users.info.spaceid");
				}
				break;
			case 9:
				new LoadTask().execute("yorkbbs.users.info.spaceid");
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on each return from another screen, so the profile is reloaded each time.
		if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
			menuhead.setImageDrawable(getResources().getDrawable(R.drawable.head));
			minename.setText("点击头像登录");
		} else {
		    new LoadTask().execute("yorkbbs.users.info.spaceid");
		}	
	}
	
	public class LoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();
			// The uid is sent as spaceid, so the request fetches the logged-in user's own profile.
			mp.put("sessionkey", ShareProUtils.getLoginSession(Mine1Activity.this));
			mp.put("spaceid", ShareProUtils.getUid(Mine1Activity.this));
			try {
				// The server method name comes in as the first argument to execute.
				result = HttpImpl.doPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				// The whole response is parsed as a UserInfo; the icon loader falls back to the
				// default head drawable.
				UserInfo userInfo = new Gson().fromJson(result,
						UserInfo.class);
				UniversalImageLoader.loadNetPic(userInfo.getIcon(),
						menuhead, R.drawable.head);
				minename.setText(userInfo.getUsername());
			} else {
				TipsToast.show(Mine1Activity.this, "服务器或网络异常");
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the Activity's own key handling, such as Back,
		// is skipped here and the event is reported as unhandled.
		return false;
	}
}
