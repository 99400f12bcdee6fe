/*
 * Shows the detail screen for one listed item. onCreate reads the category, item id, end time and
 * price from the launching Intent. initView binds the views and starts LoadTask, which posts
 * "info.item.view" with the session key and item id off the main thread. onPostExecute pulls
 * imgbaseurl, info and commentlist out of the JSON reply and passes them to setValue, which fills
 * the views, builds the picture list and comment rows, and starts a thread that saves the logo to
 * external storage. onClick sends taps to favoriting, sharing, the gallery, messaging, calling,
 * error reports and comments, and returning from the comment screen with RESULT_OK reloads
 * everything.
 */
package com.calsabex.vancouver.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import com.calsabex.vancouver.gallery.GalleryAnimationActivity;
import com.calsabex.vancouver.gallery.lib.AnimationRect;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.sharesdk.ShareSDKManager;
import com.calsabex.vancouver.task.CategoryErrorTask;
import com.calsabex.vancouver.task.FavorCategoryTask;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ImageUtils;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.EventErrorDailog;
import com.calsabex.vancouver.widget.FontCategoryTextView;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.MyScrollView;
import com.calsabex.vancouver.widget.TelDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailActivity extends BaseActivity implements OnClickListener {

	private ImageView back;
	private ImageView share;
	private ImageView save;
	private ImageView logo;
	private ImageView tel_icon;

	private MyScrollView myScrollview;

	private FontCategoryTextView name;
	private FontCategoryTextView addtime;
	private FontCategoryTextView num;
	private FontCategoryTextView contact_name;
	private FontCategoryTextView contact_tel;
	private FontCategoryTextView bottom_tel;
	private FontCategoryTextView intro;
	private FontCategoryTextView price;
	private FontCategoryTextView time;
	private FontCategoryTextView address;
	private FontCategoryTextView comment_num;
	private FontCategoryTextView distime;
	private FontCategoryTextView error;

	private LinearLayout contact_nameLayout;
	private LinearLayout commentLayout;
	private LinearLayout contact_tel_Layout;
	private LinearLayout msg_numLayout;
	private LinearLayout distimeLayout;

	private TableRow introRow;
	private TableRow replayRow;
	private TableRow phoneRow;

	/**
	 * Set only by setValue when the detail has a non-empty tel, so a non-empty value here also
	 * means detail and the rest of setValue's state are loaded.
	 */
	private String tel_num;
	private String poster;
	private String posterid;
	private String itemid;
	private String endtime;
	private String priceString;
	/**
	 * Written by the logo download thread in setValue and read by the share handler with no
	 * synchronization, so it stays null until that thread has run.
	 */
	private String urlPath;
	/**
	 * Full picture URLs for the gallery; setValue clears and refills it on every load, so reloads
	 * replace entries instead of adding to them.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	private String shareLink;
	private String contentString;
	private String tittle;
	private ParentCategory category;
	private String info;
	/**
	 * Prefix from the server reply; it is joined with "/" to the logo and picture names, so a base
	 * B and a name a.jpg give B/a.jpg.
	 */
	private String imgbaseurl;
	/**
	 * Latest loaded detail, kept for the call branch of onClick, which builds its favor record
	 * from it.
	 */
	private YPDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);

		AppGl.getInstance().addActivity(this);
		// The call and comment branches dereference category, so the launching Intent must supply
		// it; time and price are shown as passed, not taken from the server reply.
		category = (ParentCategory) getIntent().getSerializableExtra("category");
		itemid = getIntent().getStringExtra("itemid");
		endtime = getIntent().getStringExtra("time");
		priceString = getIntent().getStringExtra("price");
		initView();

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.event_detail_back);
		back.setOnClickListener(this);
		share = (ImageView) findViewById(R.id.event_detail_share);
		share.setOnClickListener(this);
		save = (ImageView) findViewById(R.id.event_detail_save);
		save.setOnClickListener(this);
		logo = (ImageView) findViewById(R.id.event_detail_logo);
		logo.setOnClickListener(this);
		myScrollview = (MyScrollView) findViewById(R.id.myScrollview);
		myScrollview.setGestureDetector(mGestureDetector);
		tel_icon = (ImageView) findViewById(R.id.event_detail_tel_icon);

		name = (FontCategoryTextView) findViewById(R.id.event_detail_name);
		addtime = (FontCategoryTextView) findViewById(R.id.event_detail_addtime);
		num = (FontCategoryTextView) findViewById(R.id.event_detail_num);
		contact_name = (FontCategoryTextView) findViewById(R.id.event_detail_contact_name);
		contact_tel = (FontCategoryTextView) findViewById(R.id.event_detail_tel_text);
		bottom_tel = (FontCategoryTextView) findViewById(R.id.event_detail_bottom_phone);

		contact_nameLayout = (LinearLayout) findViewById(R.id.event_detail_contact_layout);
		contact_nameLayout.setOnClickListener(this);
		contact_tel_Layout = (LinearLayout) findViewById(R.id.event_detail_tel_layout);
		contact_tel_Layout.setOnClickListener(this);
		introRow = (TableRow) findViewById(R.id.event_detail_introduction_row);
		introRow.setOnClickListener(this);
		replayRow = (TableRow) findViewById(R.id.event_detail_msg_edit);
		replayRow.setOnClickListener(this);
		phoneRow = (TableRow) findViewById(R.id.event_detail_call_tel);
		phoneRow.setOnClickListener(this);

		intro = (FontCategoryTextView) findViewById(R.id.event_detail_introduction_text);
		price = (FontCategoryTextView) findViewById(R.id.event_detail_price);
		time = (FontCategoryTextView) findViewById(R.id.event_detail_time);
		address = (FontCategoryTextView) findViewById(R.id.event_detail_address);
		error = (FontCategoryTextView) findViewById(R.id.event_detail_error);
		error.setOnClickListener(this);

		comment_num = (FontCategoryTextView) findViewById(R.id.event_detail_msg_num);
		commentLayout = (LinearLayout) findViewById(R.id.event_detail_msg_layout);
		msg_numLayout = (LinearLayout) findViewById(R.id.event_detail_msg_num_layout);

		// Started only after every view is bound, because onPostExecute calls setValue, which
		// writes into these views.
		new LoadTask().execute(itemid);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.event_detail_back:
				onBackPressed();
				break;
			case R.id.event_detail_save:
				// Without a stored uid the user is sent to login instead; otherwise
				// FavorCategoryTask gets the save icon along with the item id.
				if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					new FavorCategoryTask(EventDetailActivity.this, save).execute(itemid);
				}
				break;

			case R.id.event_detail_share:
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Shares the loaded title, the intro text as displayed (with its appended line)
				// and urlPath, which is still null if the logo thread has not yet set it.
				ShareSDKManager.doCategoryShare(this, shareLink, clip, tittle, intro.getText().toString(), urlPath);
				break;
			case R.id.event_detail_logo:
				// A new ImageView is visible by default, so this adds one AnimationRect per
				// picture, each built from a view that is not in the layout, and then opens the
				// gallery at index 0.
				ArrayList<AnimationRect> animationRectArrayList = new ArrayList<AnimationRect>();
				for (int i = 0; i < picList.size(); i++) {
					ImageView imageView = new ImageView(this);
					if (imageView.getVisibility() != View.VISIBLE) {
						continue;
					}
					AnimationRect rect = AnimationRect.buildFromImageView(imageView);
					animationRectArrayList.add(rect);
				}
				Intent intent1 = GalleryAnimationActivity.newIntent(animationRectArrayList, picList, 0);
				startActivity(intent1);
				break;
			case R.id.event_detail_contact_layout:
				if (TextUtils.isEmpty(ShareProUtils.getUid(this)) && v.getId() != R.id.mine_about) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					// The recipient uid is passed with a trailing comma, so a poster id of 42 is
					// sent as "42,".
					Intent intent = new Intent(this, SendPMActivity.class);
					intent.putExtra("uname", poster);
					intent.putExtra("uid", posterid + ",");
					startActivity(intent);
				}
				break;
			case R.id.event_detail_tel_layout:
			case R.id.event_detail_call_tel:
				// Does nothing when the detail had no phone number. Otherwise it builds a favor
				// record of type "eat" for TelDialog; Integer.parseInt throws if itemid, addtime
				// or cid is not a plain integer string.
				if (!TextUtils.isEmpty(tel_num)) {
					CategoryFavor categoryFavor = new CategoryFavor();
					categoryFavor.setItemid(Integer.parseInt(itemid));
					categoryFavor.setType("eat");
					categoryFavor.setAddtime(Integer.parseInt(detail.getAddtime()));
					categoryFavor.setTel(detail.getTel());
					categoryFavor.setTitle(detail.getTitle());
					categoryFavor.setCid(Integer.parseInt(category.getCid()));
					categoryFavor.setCategoryname(category.getName());
					new TelDialog(this, tel_num, categoryFavor, itemid, detail.getPosterid());
				}
				break;
			case R.id.event_detail_introduction_row:
				// Opens the full content from detail.getContent(), while the intro view on this
				// screen shows the shorter subdetails text.
				Intent intro = new Intent();
				intro.setClass(this, MerchantDetailActivity.class);
				intro.putExtra("content", contentString);
				startActivity(intro);
				break;
			case R.id.event_detail_error:
				if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
					Intent login = new Intent(this, LoginActivity.class);
					startActivity(login);
				} else {
					// The dialog's listener first dismisses the dialog, then sends
					// CategoryErrorTask with a reason label and code "0" (price fraud), "1" (false
					// information) or "2" (other), depending on which button was tapped.
					final EventErrorDailog dailog = DialogUtil.getInstance().showEventErrorDialog(EventDetailActivity.this);
					dailog.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtil.getInstance().dissMissDialog(dailog);
							switch (v.getId()) {
								case R.id.dialog_event_error_price:
									CategoryErrorTask task = new CategoryErrorTask(EventDetailActivity.this, itemid, "价格欺诈");
									task.execute("0");
									break;
								case R.id.dialog_event_error_info:
									CategoryErrorTask task2 = new CategoryErrorTask(EventDetailActivity.this, itemid, "虚假信息");
									task2.execute("1");
									break;
								case R.id.dialog_event_error_other:
									CategoryErrorTask task3 = new CategoryErrorTask(EventDetailActivity.this, itemid, "其他");
									task3.execute("2");
									break;
								default:
									break;
							}
						}
					});
				}
				break;
			case R.id.event_detail_msg_edit:
				// This gate checks the login session rather than the uid used by the other gated
				// actions; request code 1000 is the one onActivityResult watches to trigger a
				// reload.
				if (TextUtils.isEmpty(ShareProUtils.getLoginSession(EventDetailActivity.this))) {
					Intent intent = new Intent(EventDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent commentIntent = new Intent(EventDetailActivity.this, CategoryDetailCommentActivity.class);
					commentIntent.putExtra("itemid", itemid);
					commentIntent.putExtra("cid", category.getCid());
					commentIntent.putExtra("title", name.getText().toString());
					startActivityForResult(commentIntent, 1000);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Fills the screen from one loaded detail. msgList is null when the comment list could not be
	 * parsed, which hides the message-count layout.
	 */
	private void setValue(final YPDetail detail, List<YPMSGItem> msgList) {
		this.detail = detail;
		tittle = detail.getTitle();
		shareLink = detail.getWeburl();

		UniversalImageLoader.loadNetPic(imgbaseurl + "/" + detail.getLogo(), logo, R.drawable.pic_news_placeholder);
		name.setText(detail.getTitle());
		// Only switches the icon to the faved state and never back, so on a reload an
		// already-faved icon stays as it was.
		if (!TextUtils.isEmpty(detail.getIsfav()) && !detail.getIsfav().equals("0")) {
			save.setImageDrawable(getResources().getDrawable(R.drawable.info_faved));
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		// updatetime is in Unix seconds, so it is multiplied by 1000 to get the milliseconds Date
		// expects; a non-numeric value throws NumberFormatException here.
		String date = sdf.format(new Date(Long.parseLong(detail.getUpdatetime()) * 1000));
		addtime.setText("发布时间:" + date);
		num.setText("浏览量 " + detail.getViews());
		if (!TextUtils.isEmpty(detail.getContacts())) {
			contact_name.setText(detail.getContacts());
		} else {
			contact_name.setText(detail.getPoster());
		}
		// With no phone number the placeholder text, gray color and disabled icon are shown, and
		// tel_num keeps its earlier value (null on first load), which leaves the call taps
		// inactive.
		if (!TextUtils.isEmpty(detail.getTel())) {
			contact_tel.setText(detail.getTel());
			tel_num = detail.getTel();
			bottom_tel.setText(detail.getTel());
		} else {
			contact_tel.setText("暂无电话");
			bottom_tel.setText("暂无电话");
			contact_tel.setTextColor(getResources().getColor(R.color.comment_gray));
			tel_icon.setImageDrawable(getResources().getDrawable(R.drawable.ypdetail_phone_disabled));
		}

		if (TextUtils.isEmpty(detail.getSubdetails())) {
			intro.setText("暂无详情\n联系我时，请说明是在示例社区上看到的");
		} else {

			intro.setText(detail.getSubdetails() + "\n联系我时，请说明是在示例社区上看到的");
		}
		// Clearing first keeps a reload from duplicating pictures; piclist is split on '|', so
		// "a.jpg|b.jpg" becomes two URLs under imgbaseurl.
		picList.clear();
		if (!TextUtils.isEmpty(detail.getPiclist())) {
			String[] pic = detail.getPiclist().trim().split("\\|");
			for (int i = 0; i < pic.length; i++) {
				picList.add(imgbaseurl + "/" + pic[i]);
			}
		}

		time.setText(endtime);

		poster = detail.getPoster();
		posterid = detail.getPosterid();
		contentString = detail.getContent();

		// Price comes from the Intent: "0" shows the free label, an empty or missing value shows
		// the no-fee-information label, and anything else is shown as is.
		if (!TextUtils.isEmpty(priceString)) {
			if (priceString.equals("0")) {
				price.setText("免费");
			} else {
				price.setText(priceString);
			}
		} else {
			price.setText("暂无费用信息");
		}
		if (msgList == null) {
			msg_numLayout.setVisibility(View.GONE);
		}
		address.setText(detail.getAddress());

		// Rows are added only when the comment count is above zero and the list was parsed.
		// commentLayout is appended to, not replaced, so onActivityResult clears it before
		// reloading; tapping any row opens the full comment list.
		if (Integer.parseInt(detail.getComments()) > 0) {
			comment_num.setText("网友留言(" + detail.getComments() + ")");
			if (msgList != null) {
				for (int i = 0; i < msgList.size(); i++) {
					View view = getLayoutInflater().inflate(R.layout.yp_msg_item, null);
					TextView name = (TextView) view.findViewById(R.id.yp_msg_item_name);
					TextView time = (TextView) view.findViewById(R.id.yp_msg_item_time);
					TextView content = (TextView) view.findViewById(R.id.yp_msg_item_content);
					name.setTextColor(getResources().getColor(R.color.gray));
					time.setTextColor(getResources().getColor(R.color.gray));
					content.setTextColor(getResources().getColor(R.color.gray));
					name.setText(msgList.get(i).getUname());
					String date1 = sdf.format(new Date(Long.parseLong(msgList.get(i).getAddtime()) * 1000));
					time.setText(date1);
					content.setText(msgList.get(i).getMessage());
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent comment = new Intent(EventDetailActivity.this, CategoryCommentListActivity.class);
							comment.putExtra("itemid", itemid);
							startActivity(comment);
						}
					});
					commentLayout.addView(view);
				}
			}

		} else {
			comment_num.setText("暂无留言");
		}

		// Saves the logo to external storage for sharing
		new Thread() {
			public void run() {
				try {
					urlPath = imgbaseurl + "/" + detail.getLogo();
					URL url = new URL(urlPath);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(6 * 1000);
					if (conn.getResponseCode() == 200) {
						InputStream inSream = conn.getInputStream();
						ImageUtils.readAsFile(inSream, new File(Environment.getExternalStorageDirectory()
								+ "/logo.jpg"));
					} else {
						throw new RuntimeException("请求url失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Shows a loading dialog before the request and dismisses it in onPostExecute whatever the
	 * outcome.
	 */
	public class LoadTask extends AsyncTask<String, Void, String> {
		private LoadDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogUtil.getInstance().showLoadDialog(EventDetailActivity.this, "正在加载...");
		}

		@Override
		protected String doInBackground(String... params) {

			Map<String, String> mp = new HashMap<String, String>();
			// The session key is sent even when empty, so guests can still load the item.
			mp.put("sessionkey", ShareProUtils.getLoginSession(EventDetailActivity.this));
			mp.put("itemid", params[0]);
			String result = null;
			// An encoding failure leaves result null, which onPostExecute reports with the
			// network-error toast.
			try {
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
			if (!TextUtils.isEmpty(result)) {
				// Only checks that the reply contains the substring "success"; a non-empty reply
				// without it dismisses the dialog and shows nothing.
				if (result.contains("success")) {
					try {
						imgbaseurl = new JSONObject(result).getString("imgbaseurl");
						info = new JSONObject(result).getString("info");
						YPDetail detail = new Gson().fromJson(info, YPDetail.class);
						List<YPMSGItem> msgList = new Gson().fromJson(
								new JSONObject(result).getString("commentlist"),
								new TypeToken<ArrayList<YPMSGItem>>() {
								}.getType());
						setValue(detail, msgList);
					} catch (JSONException e) {
						e.printStackTrace();
						YPDetail detail = new Gson().fromJson(info, YPDetail.class);
						if (detail != null) {
							setValue(detail, null);
						}
					}

				}

			} else {
				TipsToast.show(EventDetailActivity.this, "服务器或网络异常");
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the comment screen's result with RESULT_OK reloads. Existing comment rows are
		// removed first because setValue appends new ones.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			commentLayout.removeAllViews();
			new LoadTask().execute(itemid);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
