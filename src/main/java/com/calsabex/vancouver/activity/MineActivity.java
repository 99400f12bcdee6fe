package com.calsabex.vancouver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.MsgCount;
import com.calsabex.vancouver.bean.UserHead;
import com.calsabex.vancouver.bean.UserInfo;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.ImageUtils;
import com.calsabex.vancouver.util.PhotoUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.PullScrollView;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseActivity implements PullScrollView.OnTurnListener,
		View.OnClickListener {

	private static final String TAG = "MineActivity";

	private PullScrollView pullScrollView;
	private ImageView head;
	/** 背景色 */
	private View headBg;
	/** 背景图 */
	private ImageView bg;
	/** 标题栏 */
	private RelativeLayout tittle;
	/** 用户名 */
	private TextView name;
	/** 性别、年龄和最后访问 */
	private TextView age;
	/** 关注 | 粉丝 | 积分 | 注册时间 */
	private TextView funs;
	/** 签名 */
	private TextView qm;
	/** 没有登陆layout */
	private LinearLayout unlogin;
	/** 编辑 */
	private LinearLayout edit;
	/** 我的帖子 */
	private LinearLayout topic;
	/** 我的版块 */
	private LinearLayout ad;
	/** 我的粉丝 */
	private LinearLayout attention;
	/** 我的短信 */
	private LinearLayout message;
	/** 我的提醒 */
	private LinearLayout notice;
	/** 我的收藏 */
	private LinearLayout fav;
	/** 我的足迹 */
	private LinearLayout foot;
	/** 系统设置 */
	private LinearLayout setting;
	/** 关于我们 */
	private LinearLayout about;

	private ProgressBar progressBar;

	private int pm_new;
	private int notice_new;

	private TextView pmnew;
	private TextView noticenew;

	private RelativeLayout headRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		AppGl.getInstance().addActivity(MineActivity.this);
		GoogleAnalyticsUtil.doGoogleAnalytics("我的");
		msgCount = AppGl.getInstance().getMsgCount();
		registerBoradcastReceiver();
		initView();
		initData();
	}

	private void initView() {
		tittle = (RelativeLayout) findViewById(R.id.mine_tittle);
		unlogin = (LinearLayout) findViewById(R.id.mine_unlogin);
		unlogin.setOnClickListener(this);
		headRelativeLayout = (RelativeLayout) findViewById(R.id.scroll_view_head);
		pullScrollView = (PullScrollView) findViewById(R.id.mine_scroll);
		progressBar = (ProgressBar) findViewById(R.id.mine_progress);
		bg = (ImageView) findViewById(R.id.mine_head_bg);
		headBg = findViewById(R.id.head_bg);
		headBg.setOnClickListener(this);
		head = (ImageView) findViewById(R.id.mine_head);
		head.setOnClickListener(this);
		name = (TextView) findViewById(R.id.mine_name);
		age = (TextView) findViewById(R.id.mine_sex);
		funs = (TextView) findViewById(R.id.mine_attention);
		qm = (TextView) findViewById(R.id.mine_qm);
		edit = (LinearLayout) findViewById(R.id.mine_edit);
		edit.setOnClickListener(this);
		topic = (LinearLayout) findViewById(R.id.mine_topic);
		topic.setOnClickListener(this);
		ad = (LinearLayout) findViewById(R.id.mine_cate_ad);
		ad.setOnClickListener(this);
		attention = (LinearLayout) findViewById(R.id.mine_funs);
		attention.setOnClickListener(this);
		message = (LinearLayout) findViewById(R.id.mine_message);
		message.setOnClickListener(this);
		notice = (LinearLayout) findViewById(R.id.mine_notice);
		notice.setOnClickListener(this);
		fav = (LinearLayout) findViewById(R.id.mine_fav);
		fav.setOnClickListener(this);
		foot = (LinearLayout) findViewById(R.id.mine_history);
		foot.setOnClickListener(this);
		setting = (LinearLayout) findViewById(R.id.mine_setting);
		setting.setOnClickListener(this);
		about = (LinearLayout) findViewById(R.id.mine_about);
		about.setOnClickListener(this);
		pmnew = (TextView) findViewById(R.id.mine_pm_new);
		noticenew = (TextView) findViewById(R.id.mine_notice_new);

		pullScrollView.setHeader(bg);
		pullScrollView.setOnTurnListener(this);

	}

	private void initData() {
		if (TextUtils.isEmpty(ShareProUtils.getUid(MineActivity.this))) {
			unlogin.setVisibility(View.VISIBLE);
			tittle.setVisibility(View.VISIBLE);
			headRelativeLayout.setVisibility(View.GONE);
		} else {
			new LoadTask().execute(new String[] { "yorkbbs.users.info.spaceid" });
		}
		/** 判断是否有新信息 */
		if(msgCount != null && msgCount.size() > 0){
			for(int i = 0; i< msgCount.size(); i++){
				if(msgCount.get(i).getMctype().equals("1")){
					notice_new = Integer.parseInt(msgCount.get(i).getMccount());
				}else if(msgCount.get(i).getMctype().equals("3")){
					pm_new = Integer.parseInt(msgCount.get(i).getMccount());
				}
			}
		}
		if (notice_new > 0) {
			noticenew.setVisibility(View.VISIBLE);
			noticenew.setText(notice_new + ""); // 通知
		}
		if (pm_new > 0) {
			pmnew.setVisibility(View.VISIBLE);
			pmnew.setText(pm_new + ""); // 短信
		}
	}

	@Override
	public void onTurn() {
		if (unlogin.getVisibility() == View.GONE)
			new LoadTask().execute(new String[] { "yorkbbs.users.info.spaceid" });
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (TextUtils.isEmpty(ShareProUtils.getUid(MineActivity.this)) && v.getId() != R.id.mine_about) { // 未登录
			intent.setClass(MineActivity.this, LoginActivity.class);
			startActivityForResult(intent, 9);
		} else {
			switch (v.getId()) {
			case R.id.mine_unlogin:
				intent.setClass(MineActivity.this, LoginActivity.class);
				startActivityForResult(intent, 9);
				break;
			case R.id.head_bg:
				upload = "yorkbbs.users.set.app.profilebg";
				PhotoUtil.initDialog(MineActivity.this);
				break;
			case R.id.mine_head:
				 upload = "yorkbbs.users.avatar.upload";
				PhotoUtil.initDialog(MineActivity.this);
				break;
			case R.id.mine_edit:
				intent.setClass(MineActivity.this, AccountManagerActivity.class);
				startActivityForResult(intent, 1000);
				break;
			case R.id.mine_topic:
				intent.setClass(MineActivity.this, MyTopicActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_cate_ad:
				intent.setClass(MineActivity.this, MineCategoryActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_funs:
				intent.setClass(MineActivity.this, FansListActivity.class);
				intent.putExtra("tuid", "0");
				startActivity(intent);
				break;
			case R.id.mine_message:
				intent.putExtra("from", true);
				intent.setClass(MineActivity.this, PMListActivity.class);
				startActivityForResult(intent, 1001);
				break;
			case R.id.mine_notice:
				GoogleAnalyticsUtil.doGoogleActionAnalytics("查看通知");
				intent.setClass(MineActivity.this, NoticeListActivity.class);
				startActivityForResult(intent, 1002);
				break;
			case R.id.mine_fav:
				intent.setClass(MineActivity.this, FavorTopicActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_history:
				intent.setClass(MineActivity.this, MyHistoryActivity.class);
				startActivity(intent);
				break;
			case R.id.mine_setting:
				intent.setClass(MineActivity.this, AccountManagerActivity.class);
				startActivityForResult(intent, 1000);
				break;
			case R.id.mine_about:
				intent.setClass(MineActivity.this, AboutUsActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	private String upload = "";
	
	private ArrayList<MsgCount> msgCount;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 0)
			return;
		switch (requestCode) {
		case 5001: // 拍照
			if (ImageUtils.imageUriFromCamera != null) {
				ImageUtils.cropImage(this, ImageUtils.imageUriFromCamera);
			}
			break;
		case 5002: // 图库
			if (data == null || data.getData() == null) {
				return;
			} else {
				ImageUtils.cropImage(this, data.getData());
			}
			break;
		case 5003: // 裁剪返回
			if (ImageUtils.cropImageUri != null) {
				if (upload.equals("yorkbbs.users.set.app.profilebg")){
					GoogleAnalyticsUtil.doGoogleActionAnalytics("更换背景");
					bg.setImageURI(ImageUtils.cropImageUri);
				}
				else{
					GoogleAnalyticsUtil.doGoogleActionAnalytics("更换头像");
					head.setImageURI(ImageUtils.cropImageUri);
				}
				List<String> path = new ArrayList<String>();
				path.add(PhotoUtil.getRealFilePath(this,
						ImageUtils.cropImageUri));
				new UploadPicTask().execute(path);
			}
			break;
		case 9:
			unlogin.setVisibility(View.GONE);
			tittle.setVisibility(View.GONE);
			headRelativeLayout.setVisibility(View.VISIBLE);
			new LoadTask().execute(new String[] { "yorkbbs.users.info.spaceid" });
			break;
		case 1000:
			if (TextUtils.isEmpty(ShareProUtils.getUid(MineActivity.this))) {
				unlogin.setVisibility(View.VISIBLE);
				tittle.setVisibility(View.VISIBLE);
				headRelativeLayout.setVisibility(View.GONE);
			} else
				new LoadTask().execute(new String[] { "yorkbbs.users.info.spaceid" });
			break;
		case 1001: // 私信
			int newnum = data.getIntExtra("num", 0);
			if (newnum <= 0) {
				pmnew.setVisibility(View.GONE);
				Intent  broad = new Intent("com.calsabex.yorkbbs.new.message");
				sendBroadcast(broad);
			} else {
				pmnew.setText(newnum + "");
			}
			break;
		case 1002: // 通知更新
			noticenew.setVisibility(View.GONE);
			Intent  broad = new Intent("com.calsabex.yorkbbs.new.message");
			sendBroadcast(broad);
			break;
		default:
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public class LoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(MineActivity.this));
			mp.put("spaceid", ShareProUtils.getUid(MineActivity.this));
			try {
				result = HttpImpl.doPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(result)) {
				UserInfo userInfo = new Gson().fromJson(result, UserInfo.class);

				if (!TextUtils.isEmpty(userInfo.getProfiletopbg()))
					UniversalImageLoader.loadNetPic(userInfo.getProfiletopbg(),
							bg, R.drawable.user_background); // 默认背景图
																// user_background

				UniversalImageLoader.loadNetPic(userInfo.getIcon(), head,
						R.drawable.head_default);
				name.setText(userInfo.getUsername());
				age.setText(userInfo.getSex() + " " + userInfo.getAge() + "岁" + " | "
						+ userInfo.getLastvisit());
				if (TextUtils.isEmpty(userInfo.getCredits())
						|| userInfo.getCredits().equals("null"))
					funs.setText("关注 "
							+ userInfo.getAttens()
							+ " | 粉丝 "
							+ userInfo.getFans()
							+ " | 论坛积分  "
							+ "0"
							+ "万 "
							+ " | 注册时间 "
							+ userInfo.getJoindate());
				else
					funs.setText("关注 "
							+ userInfo.getAttens()
							+ " | 粉丝 "
							+ userInfo.getFans()
							+ " | 论坛积分 "
							+ new BigDecimal(userInfo
									.getCredits()).longValue() / 10000
							+ "万 "
							+ " | 注册时间 "
							+ userInfo.getJoindate());
				qm.setText("签名：" + userInfo.getMood());
				
				new NewTask().execute(new String[] { "yorkbbs.user.msgcount" });			// 消息提示
			}else{
				TipsToast.show(MineActivity.this, "服务器或网络异常");
			}
		}
	}

	// 消息提示
	public class NewTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(MineActivity.this));
			try {
				result = HttpImpl.doPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject jo = new JSONObject(result);
					String listJson = jo.getString("list");
					msgCount = new Gson().fromJson(listJson, new TypeToken<ArrayList<MsgCount>>() {}.getType());
					/** 判断是否有新信息 */
					if (msgCount != null && msgCount.size() > 0) {
						for(int i=0; i < msgCount.size(); i++){
							if (msgCount.get(i).getMctype().equals("1")) {
								notice_new = Integer.parseInt(msgCount.get(i).getMccount()); //通知信息
							} else if (msgCount.get(i).getMctype().equals("3")) {
								pm_new = Integer.parseInt(msgCount.get(i).getMccount());  // 私信
							}
						}
						Intent broad = new Intent("com.calsabex.yorkbbs.new.hasmessage");
						sendBroadcast(broad);
					}else{
						pm_new = 0;
						notice_new = 0;
						Intent broad = new Intent("com.calsabex.yorkbbs.new.message");
						sendBroadcast(broad);
					}
					if (notice_new > 0) {
						noticenew.setVisibility(View.VISIBLE);
						noticenew.setText(notice_new + ""); // 通知
					} else {
						noticenew.setVisibility(View.GONE);
					}
					if (pm_new > 0) {
						pmnew.setVisibility(View.VISIBLE);
						pmnew.setText(pm_new + ""); // 短信
					} else {
						pmnew.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				TipsToast.show(MineActivity.this, "服务器或网络异常");
			}
		}
	}

	private class UploadPicTask extends AsyncTask<List<String>, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(List<String>... param) {
			String result = null;
			List<String> list = param[0];
			for (int i = 0; i < list.size(); i++) {
				String path = list.get(i);
				Map<String, String> params = new HashMap<String, String>();
				params.put("Submit", "YES");
				params.put("sessionkey", ShareProUtils.getLoginSession(MineActivity.this));
				try {
					result = HttpImpl.doUploadFlie(upload, params,
							path, MineActivity.this);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					continue;
				}
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {

				final UserHead pic = new Gson().fromJson(result, UserHead.class);

				if (pic != null && "success".equals(pic.getResult())) {
					if(upload.equals("yorkbbs.users.set.app.profilebg"))
						UniversalImageLoader.loadNetPic(pic.getIcon(), bg,
								R.drawable.user_background);
					else
						UniversalImageLoader.loadNetPic(pic.getIcon(), head,
								R.drawable.head_default);
				} else if (pic != null && "error".equals(pic.getResult())) {
					runOnUiThread(new Runnable() {
						public void run() {
							TipsToast.show(MineActivity.this,
									pic.getError_msg());
						}
					});
				}
			}else{
				TipsToast.show(MineActivity.this, "服务器或网络异常");
			}
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.calsabex.yorkbbs.message.newnum")) {
				int newnum = intent.getIntExtra("num", 0);
				if (newnum <= 0) {
					pmnew.setVisibility(View.GONE);
					Intent  broad = new Intent("com.calsabex.yorkbbs.new.message");
					sendBroadcast(broad);
				} else {
					pmnew.setVisibility(View.VISIBLE);
					pmnew.setText(newnum + "");
				}
			}
		}
	};

	/**
	 * 注册接收新短信数量广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.calsabex.yorkbbs.message.newnum");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(ShareProUtils.getUid(MineActivity.this))) {
			unlogin.setVisibility(View.GONE);
			tittle.setVisibility(View.GONE);
			headRelativeLayout.setVisibility(View.VISIBLE);
			new LoadTask().execute(new String[] { "yorkbbs.users.info.spaceid" });
		}
	}
}
