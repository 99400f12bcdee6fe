/*
 * Shows the detail page for one ride listing named by the "itemid" intent extra. onCreate binds
 * the views and starts LoadTask, which posts "info.item.view" with the session key, parses the
 * JSON reply and passes the item and its comment list to setValue to fill the views. Clicks go
 * through onClick. Favoriting, messaging the poster, reporting an error and replying first send
 * users with an empty stored uid to LoginActivity. detail, tel_num, poster, posterid and
 * contentString are set only by setValue, so handlers that read them depend on a finished load.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.CategoryFavor;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.bean.YPDetail;
import com.calsabex.vancouver.bean.YPMSGItem;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.sharesdk.ShareSDKManager;
import com.calsabex.vancouver.task.CategoryErrorTask;
import com.calsabex.vancouver.task.FavorCategoryTask;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.FontCategoryTextView;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.MyScrollView;
import com.calsabex.vancouver.widget.RideErrorDailog;
import com.calsabex.vancouver.widget.TelDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RideDetailActivity extends BaseActivity implements OnClickListener{
	private ImageView back,share, save, tel_icon, more;
	private FontCategoryTextView type, name, addtime, num, contact_name,
			contact_tel, 
			intro,  kind, time, address, error, bottom_tel,way,price;
	private FontCategoryTextView comment_num;
	private LinearLayout contact_nameLayout,contact_tel_Layout,msg_numLayout, distimeLayout,commentLayout;
	private TableRow introRow, replayRow, phoneRow;
	/**
	 * Web URL of the listing from the loaded detail; it stays null until setValue runs, so sharing
	 * before the load passes null.
	 */
	private String shareLink;
	/**
	 * Last item passed to setValue; the phone handler reads its addtime, tel, title and posterid.
	 */
	private YPDetail detail;
	private String itemid;
	private MyScrollView myScrollview;
	/**
	 * Title used as the share title; like shareLink, it is filled only by setValue.
	 */
	private String tittle;
	private String posterid;
	private String poster;
	private String info;
	private ParentCategory category;
	private ArrayList<String> picList=new ArrayList<String>();
	private String tel_num;
	private String imgbaseurl;
	/**
	 * Type and kind labels come from the launching intent and are shown verbatim rather than taken
	 * from the server reply.
	 */
	private String typeString,kindString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_detail);
		AppGl.getInstance().addActivity(this);
		
		// The phone and reply handlers read this category's cid, so those paths need the caller to
		// have supplied it.
		category= (ParentCategory) getIntent().getSerializableExtra("category");
		itemid=getIntent().getStringExtra("itemid");
		typeString = getIntent().getStringExtra("type");
		kindString = getIntent().getStringExtra("kind");
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.ride_detail_back);
		back.setOnClickListener(this);
		share = (ImageView) findViewById(R.id.ride_detail_share);
		share.setOnClickListener(this);
		save = (ImageView) findViewById(R.id.ride_detail_save);
		save.setOnClickListener(this);

		myScrollview = (MyScrollView) findViewById(R.id.myScrollview);
		// The scroll view is given the gesture detector inherited from BaseActivity.
		myScrollview.setGestureDetector(mGestureDetector);

		tel_icon = (ImageView) findViewById(R.id.ride_detail_tel_icon);

		type = (FontCategoryTextView) findViewById(R.id.ride_detail_type);
		name = (FontCategoryTextView) findViewById(R.id.ride_detail_name);
		addtime = (FontCategoryTextView) findViewById(R.id.ride_detail_addtime);
		num = (FontCategoryTextView) findViewById(R.id.ride_detail_num);

		contact_name = (FontCategoryTextView) findViewById(R.id.ride_detail_contact_name);
		contact_tel = (FontCategoryTextView) findViewById(R.id.ride_detail_tel_text);
		bottom_tel= (FontCategoryTextView) findViewById(R.id.ride_detail_bottom_phone);
		contact_nameLayout= (LinearLayout) findViewById(R.id.ride_detail_contact_layout);
		contact_nameLayout.setOnClickListener(this);
		contact_tel_Layout= (LinearLayout) findViewById(R.id.ride_detail_tel_layout);
		contact_tel_Layout.setOnClickListener(this);
		introRow = (TableRow) findViewById(R.id.ride_detail_introduction_row);
		introRow.setOnClickListener(this);
		replayRow = (TableRow) findViewById(R.id.ride_detail_msg_edit);
		replayRow.setOnClickListener(this);
		phoneRow = (TableRow) findViewById(R.id.ride_detail_call_tel);
		phoneRow.setOnClickListener(this);
		intro = (FontCategoryTextView) findViewById(R.id.ride_detail_introduction_text);
		kind = (FontCategoryTextView) findViewById(R.id.ride_detail_kind);
		time = (FontCategoryTextView) findViewById(R.id.ride_detail_time);
		address = (FontCategoryTextView) findViewById(R.id.ride_detail_address);
		error = (FontCategoryTextView) findViewById(R.id.ride_detail_error);
		error.setOnClickListener(this);
		comment_num = (FontCategoryTextView) findViewById(R.id.ride_detail_msg_num);
		commentLayout = (LinearLayout) findViewById(R.id.ride_detail_msg_layout);
		msg_numLayout = (LinearLayout) findViewById(R.id.ride_detail_msg_num_layout);
		price = (FontCategoryTextView) findViewById(R.id.ride_detail_price);
		way = (FontCategoryTextView) findViewById(R.id.ride_detail_way);
		// The load starts only after every view field is bound, because onPostExecute writes into
		// those views through setValue.
		LoadTask task = new LoadTask();
		task.execute(itemid);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ride_detail_back:// 返回
			onBackPressed();
			break;
		case R.id.ride_detail_save:// 保存/取消
			// An empty stored uid counts as logged out, so the user is sent to log in instead of
			// toggling the favorite.
			if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
				Intent login = new Intent(RideDetailActivity.this,LoginActivity.class);
				startActivity(login);
			} else {
				// The save icon is handed to the task, presumably so it can update the favorite
				// image after the request.
				FavorCategoryTask task = new FavorCategoryTask(RideDetailActivity.this, save);
				task.execute(itemid);
			}
			break;
		case R.id.ride_detail_share:// 分享
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// The intro view's current text is shared as the body, so this includes the appended
			// contact sentence that setValue adds.
			ShareSDKManager.doCategoryShare(RideDetailActivity.this, shareLink,
					clip, tittle, intro.getText().toString(), "");
			break;
		case R.id.ride_detail_contact_layout:// 联系他
			if (TextUtils.isEmpty(ShareProUtils.getUid(this)) 
					&& v.getId() != R.id.mine_about) {
				Intent login = new Intent(RideDetailActivity.this,
						LoginActivity.class);
				startActivity(login);
			} else {
				Intent intent = new Intent(RideDetailActivity.this,
						SendPMActivity.class);
				intent.putExtra("uname", poster);
				// The uid is sent with a trailing comma, e.g. posterid "123" becomes "123,".
				intent.putExtra("uid", posterid + ",");
				startActivity(intent);
			}
			break;
		case R.id.ride_detail_tel_layout://电话
		case R.id.ride_detail_call_tel:// 拨打电话
			// tel_num is assigned only when the loaded detail has a non-empty tel, so both phone
			// rows do nothing before a load or for listings without a phone.
			if (!TextUtils.isEmpty(tel_num)) {
				CategoryFavor favor = new CategoryFavor();
				// itemid, addtime and cid are parsed as ints here; a non-numeric value throws
				// NumberFormatException.
				favor.setItemid(Integer.parseInt(itemid));
				favor.setType("eat");
				favor.setAddtime(Integer.parseInt(detail.getAddtime()));
				favor.setTel(detail.getTel());
				favor.setTitle(detail.getTitle());
				favor.setCid(Integer.parseInt(category.getCid()));
				favor.setCategoryname(category.getName());
				// No reference to the dialog is kept; the favor record built above is passed along
				// with the number.
				new TelDialog(RideDetailActivity.this, tel_num, favor, itemid, detail.getPosterid());
			}
			break;
		case R.id.ride_detail_introduction_row:// 详情介绍
			Intent intro=new Intent();
			intro.setClass(RideDetailActivity.this, MerchantDetailActivity.class);
			// contentString holds the detail's full content, which is null until setValue has run.
			intro.putExtra("content", contentString);
			startActivity(intro);
			break;
		case R.id.ride_detail_error:// 纠错
			if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
				Intent login = new Intent(RideDetailActivity.this, LoginActivity.class);
				startActivity(login);
			} else {
				final RideErrorDailog dailog = DialogUtil.getInstance().showRideErrorDialog(RideDetailActivity.this);
				dailog.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the clicked button is checked, so any
						// click closes it even when no case below matches.
						DialogUtil.getInstance().dissMissDialog(dailog);
						switch (v.getId()) {
						case R.id.dialog_ride_error_info:
							// Each reason pairs a label with a code string: info "0", price "1",
							// comment "2", other "3".
							CategoryErrorTask task = new CategoryErrorTask(RideDetailActivity.this,itemid,"信息错误");
							task.execute("0");
							break;
						case R.id.dialog_ride_error_price:
							CategoryErrorTask priceTask = new CategoryErrorTask(RideDetailActivity.this,itemid,"价格欺诈");
							priceTask.execute("1");
							break;
						case R.id.dialog_ride_error_comment:
							CategoryErrorTask commentTask = new CategoryErrorTask(RideDetailActivity.this,itemid,"虚假评论");
							commentTask.execute("2");
							break;
						case R.id.dialog_ride_error_other:
							CategoryErrorTask otherTask = new CategoryErrorTask(RideDetailActivity.this,itemid,"其他");
							otherTask.execute("3");
							break;
						}
					}
				});
			}
			break;
		case R.id.ride_detail_msg_edit:// 回复框
			if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
				Intent login = new Intent(RideDetailActivity.this,LoginActivity.class);
				startActivity(login);
			} else {
				Intent commentIntent = new Intent(RideDetailActivity.this,CategoryDetailCommentActivity.class);
				commentIntent.putExtra("itemid",itemid);
				commentIntent.putExtra("cid", category.getCid());
				commentIntent.putExtra("title", name.getText().toString());
				// Request code 1000 is the one onActivityResult checks to reload the comments.
				startActivityForResult(commentIntent, 1000);
			}
			break;
		}
	}

	/**
	 * 加载数据
	 * */
	public class LoadTask extends AsyncTask<String, Void, String> {
		/**
		 * Loading dialog shown in onPreExecute and dismissed when the result arrives.
		 */
		private LoadDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogUtil.getInstance().showLoadDialog(RideDetailActivity.this, "正在加载...");
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			// The session key goes with the item id so the reply can carry per-user fields such as
			// the favorite flag.
			mp.put("sessionkey", ShareProUtils.getLoginSession(RideDetailActivity.this));
			mp.put("itemid", params[0]);
			String result = null;
			try {
				// If this throws, result stays null and onPostExecute shows the network error
				// toast.
				result = HttpImpl.doCategoryPost("info.item.view", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			DialogUtil.getInstance().dissMissDialog(dialog);
			// A null or empty result shows the error toast; a non-empty reply without the
			// substring "success" is ignored with no message.
			if (!TextUtils.isEmpty(result)) {
				if (result.contains("success")) {
					try {
						// Missing imgbaseurl, info or commentlist keys throw JSONException and
						// jump to the fallback below.
						imgbaseurl = new JSONObject(result).getString("imgbaseurl");
						info = new JSONObject(result).getString("info");
						YPDetail detail = new Gson().fromJson(info, YPDetail.class);
						List<YPMSGItem> list = new Gson().fromJson(new JSONObject(result).getString("commentlist"), 
								new TypeToken<ArrayList<YPMSGItem>>() {
								}.getType());
						setValue(detail, list);
					} catch (JSONException e) {
						e.printStackTrace();
						YPDetail detail = new Gson().fromJson(info, YPDetail.class);
						if (detail != null) {
							setValue(detail, null);
						}
					}
				}
			} else {
				TipsToast.show(RideDetailActivity.this, "服务器或网络异常");
			}
		}
	}

	/************************************************
	 * 设置显示值
	 ***********************************************/
	private String contentString;

	/**
	 * Copies one loaded item into the views and stores the fields the click handlers need. A null
	 * list hides the comment count area, while a non-null list adds one row per comment.
	 */
	private void setValue(YPDetail detail, List<YPMSGItem> list) {
		this.detail = detail;
		tittle = detail.getTitle();
		shareLink = detail.getWeburl();
		type.setText(typeString);
		name.setText(detail.getTitle());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		// updatetime is in seconds, so it is multiplied by 1000 for Date; e.g. "1500000000"
		// becomes 1500000000000 ms, then formatted as yyyy.MM.dd in the default time zone.
		String date = sdf.format(new Date(Long.parseLong(detail.getUpdatetime())*1000L));
		/**收藏状态*/
		if (!TextUtils.isEmpty(detail.getIsfav())) {
			// Any non-empty value other than "0" shows the favorited icon; nothing here switches
			// it back to the unfaved image.
			if (!detail.getIsfav().equals("0")) {
				save.setImageDrawable(getResources().getDrawable(R.drawable.info_faved));
			}
		}
		addtime.setText("发布时间:" + date);
		num.setText("浏览量 " + detail.getViews());
		if (!TextUtils.isEmpty(detail.getContacts())) {
			contact_name.setText(detail.getContacts());
		} else {
			contact_name.setText(detail.getPoster());
		}
		// Only this branch sets tel_num, which enables the phone click handlers.
		if (!TextUtils.isEmpty(detail.getTel())) {
			contact_tel.setText(detail.getTel());
			bottom_tel.setText(detail.getTel());
			tel_num=detail.getTel();
		} else {
			contact_tel.setText("暂无电话");
			bottom_tel.setText("暂无电话");
			// Without a phone, the text is greyed and the disabled phone icon is shown.
			contact_tel.setTextColor(getResources().getColor(R.color.comment_gray));
			tel_icon.setImageDrawable(getResources().getDrawable(R.drawable.ypdetail_phone_disabled));
		}
		if(TextUtils.isEmpty(detail.getSubdetails())){
			intro.setText("暂无详情"+"\n"+"联系我时，请说明是在约克论坛上看到的");
		}else{
			intro.setText(detail.getSubdetails()+"\n"+"联系我时，请说明是在约克论坛上看到的");
		}
		
		// getExt() is dereferenced without a check, so the reply must contain the ext object.
		if(!TextUtils.isEmpty(detail.getExt().getStarttime())){
			time.setText(detail.getExt().getStarttime());
		}else{
			time.setText("暂无出发时间");
		}
		if(!TextUtils.isEmpty(detail.getBidprice())){
			price.setText(detail.getBidprice());
		}else{
			price.setText("暂无费用信息");
		}
		if(!TextUtils.isEmpty(detail.getTags())){
			way.setText(detail.getTags());
		}else{
			way.setText("暂无途经地点");
		}
		/**分类*/
		kind.setText(kindString);
		poster = detail.getPoster();
		posterid = detail.getPosterid();
		contentString = detail.getContent();
		// Only the start point is checked; an empty end still yields text such as "A-".
		if (!TextUtils.isEmpty(detail.getExt().getStart())) {
			address.setText(detail.getExt().getStart() + "-"+detail.getExt().getEnd());
		} else {
			address.setText("暂无出发地点");
		}
		// A null list (the fallback path) hides the count layout even if comments are counted
		// below.
		if (list == null) {
			msg_numLayout.setVisibility(View.GONE);
		}
		// The comment count is parsed as an int; rows are added only when it is above zero and a
		// list exists.
		if(Integer.parseInt(detail.getComments())>0){
			comment_num.setText("网友留言(" + detail.getComments() + ")");
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					// Each row is inflated without a parent and appended below; an open row opens
					// the full comment list for this item.
					View view = this.getLayoutInflater().inflate(R.layout.yp_msg_item, null);
					TextView name = (TextView) view.findViewById(R.id.yp_msg_item_name);
					TextView time = (TextView) view.findViewById(R.id.yp_msg_item_time);
					TextView content = (TextView) view.findViewById(R.id.yp_msg_item_content);
					name.setTextColor(getResources().getColor(R.color.gray));
					time.setTextColor(getResources().getColor(R.color.gray));
					content.setTextColor(getResources().getColor(R.color.gray));
					name.setText(list.get(i).getUname());
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
					// Same seconds-to-milliseconds conversion as the post date, applied to each
					// comment's addtime.
					String date1 = sdf1.format(new Date(Long.parseLong(list.get(i).getAddtime())*1000L));
					time.setText(date1);
					content.setText(list.get(i).getMessage());
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent comment=new Intent(RideDetailActivity.this,CategoryCommentListActivity.class);
							comment.putExtra("itemid", itemid);
							startActivity(comment);
						}
					});
					// Rows only accumulate here, so a reload must clear commentLayout first to
					// avoid duplicates.
					commentLayout.addView(view);
				}
			}
		}else{
			comment_num.setText("暂无留言");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful reply, the old rows are removed and the whole item is fetched again,
		// so the count and the new comment both appear.
		if(resultCode==Activity.RESULT_OK&&requestCode==1000){
			commentLayout.removeAllViews();
			LoadTask task=new LoadTask();
			task.execute(itemid);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
