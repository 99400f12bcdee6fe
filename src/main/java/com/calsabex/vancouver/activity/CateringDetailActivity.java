/*
 * Shows one catering merchant's detail page and routes its buttons to related screens. onCreate
 * reads the item id, a "from" marker and a category from the intent, and initView binds the views,
 * sets up and loads the WebView, then starts LoadTask. LoadTask posts "info.item.view" off the
 * main thread, parses the JSON with Gson into YPDetail, an opening-hours object and a comment
 * list, and hands them to setValue. setValue fills the page and stores coordinates, links and the
 * detail object in fields that later clicks read, and starts a thread that downloads the logo. A
 * posted comment (request 1000) clears the comment rows and reruns LoadTask.
 */
package com.calsabex.vancouver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.CategoryFavor;
import com.calsabex.vancouver.bean.OpenTime;
import com.calsabex.vancouver.bean.OpenTime1;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.bean.WeekTime;
import com.calsabex.vancouver.bean.YPDetail;
import com.calsabex.vancouver.bean.YPMSGItem;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.gallery.GalleryAnimationActivity;
import com.calsabex.vancouver.gallery.lib.AnimationRect;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.sharesdk.ShareSDKManager;
import com.calsabex.vancouver.task.FavorCategoryTask1;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.DistanceUtil;
import com.calsabex.vancouver.util.ImageUtils;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.CategoryReportDailog;
import com.calsabex.vancouver.widget.FontCategoryTextView;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.MyScrollView;
import com.calsabex.vancouver.widget.TakePhtoDailog;
import com.calsabex.vancouver.widget.TelDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 餐饮详情页
 */
public class CateringDetailActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Log tag, used when the WebView reports a link tap.
	 */
	private static final String TAG = "CateringDetailActivity";
	private ImageView back;
	private ImageView share, save;
	/**
	 * Serializable intent extra. Its cid goes to the photo, comment and upload screens, and the
	 * whole object goes to the nearby list and to detail pages opened from WebView links, so those
	 * clicks need callers to supply it.
	 */
	private ParentCategory category;
	private ImageView logo;
	private FontCategoryTextView name;
	private FontCategoryTextView content;
	private RatingBar ratingBar;
	private ImageView commentButton;
	private ImageView shareButton;
	private ImageView reportButton;
	private ImageView favButton;
	private FontCategoryTextView comment;
	private FontCategoryTextView comment_text;
	private FontCategoryTextView address;
	private FontCategoryTextView distance;
	private FontCategoryTextView tel;
	private FontCategoryTextView dishes;
	private LinearLayout dishesLayout;
	private FontCategoryTextView dishes_num;
	/** 更多营业时间 **/
	private LinearLayout time_moreLayout;
	private FontCategoryTextView time;
	private FontCategoryTextView introduct;
	private FontCategoryTextView comment_num;
	private FontCategoryTextView img_num;
	/** 查看地图 **/
	private LinearLayout location;
	/** 查看电话 **/
	private LinearLayout telLayout;
	/** 营业时间 **/
	private LinearLayout timeLayout;
	/** 商家介绍 **/
	private LinearLayout introductLayout;
	/** 店铺评论 **/
	private LinearLayout commentLayout;
	/** 店铺评论更多 **/
	private LinearLayout commentmoreLayout;
	/** 附近店铺 **/
	private LinearLayout nearLayout;

	private LinearLayout msg_numLayout;

	/** 餐饮显示WebView **/
	private WebView mWebView;
	private LinearLayout recommendLayout;
	/**
	 * 箭头图标
	 */
	private ImageView time_arrow;

	/** 推荐 **/
	private LinearLayout dishesmainLayout;
	/**
	 * Shared category database helper. Only the phone click uses it, to look up a category name by
	 * cid.
	 */
	private CategoryDBAction dbAction;
	/**
	 * Item id from the intent. It is the key for both server posts and for every sub-screen, and
	 * the phone click runs Integer.parseInt on it, so it must be numeric there.
	 */
	private String itemid;
	/**
	 * Raw "info" JSON from the latest load. It is kept in a field so the JSONException handler can
	 * still parse it when the failure came after it was read.
	 */
	private String info;
	// 商家
	private String tittle, shareLink, urlPath;
	/**
	 * When this equals "play", initView hides the nearby section and the WebView.
	 */
	private String from;
	/**
	 * Assigned in setValue. The phone click reads it, and it only gets that far once setValue has
	 * filled the phone text.
	 */
	private YPDetail detail;
	/**
	 * Loading dialog, shown in onPreExecute and dismissed at the start of onPostExecute.
	 */
	private LoadDialog dialog;
	/**
	 * Image URL prefix from the response. The logo path is joined to it with "/", while comment
	 * image names are appended directly.
	 */
	private String imgbaseurl;
	private MyScrollView myScrollView;
	/**
	 * Coordinate strings from the detail. The map click does nothing while either is empty, and
	 * both are forwarded to the nearby list.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Full merchant text, passed to MerchantDetailActivity when the introduction row is tapped.
	 */
	private String contentString;
	/**
	 * Copied from the detail and forwarded unchanged to the nearby list.
	 */
	private String neardis;
	/** report type 0:暂停营业1：位置信息有误2：店铺信息有误3:重复 **/
	private String type = null;
	/**
	 * Starts empty, so the map screen gets an empty title when the detail has no address.
	 */
	private String googleAddress = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catering_detail);
		// Registers this screen in the app-wide AppGl list of activities.
		AppGl.getInstance().addActivity(this);
		dbAction = CategoryDBAction.getInstance(this);
		itemid = getIntent().getStringExtra("itemid");
		from = getIntent().getStringExtra("from");
		category = (ParentCategory) getIntent().getSerializableExtra("category");
		// initView looks views up by id, so it must run after setContentView.
		initView();
	}

	/**
	 * Binds every view and click handler, then sets up the WebView. It starts LoadTask last, so
	 * all views exist before onPostExecute writes to them.
	 */
	private void initView() {
		ratingBar = (RatingBar) findViewById(R.id.catering_detail_ratingbar);
		back = (ImageView) findViewById(R.id.catering_detail_back);
		back.setOnClickListener(this);
		share = (ImageView) findViewById(R.id.catering_detail_share);
		share.setOnClickListener(this);
		save = (ImageView) findViewById(R.id.catering_detail_save);
		save.setOnClickListener(this);
		logo = (ImageView) findViewById(R.id.catering_detail_img);
		logo.setOnClickListener(this);
		myScrollView = (MyScrollView) findViewById(R.id.myScrollview);

		// mGestureDetector is not declared in this class, so it comes from BaseActivity.
		myScrollView.setGestureDetector(mGestureDetector);

		// 营业时间箭头
		time_arrow = (ImageView) findViewById(R.id.catering_detail_business_hours_arrow);
		name = (FontCategoryTextView) findViewById(R.id.catering_detail_name);
		content = (FontCategoryTextView) findViewById(R.id.catering_detail_content);
		comment = (FontCategoryTextView) findViewById(R.id.catering_detail_comment);
		comment_text = (FontCategoryTextView) findViewById(R.id.catering_detail_comment_text);

		address = (FontCategoryTextView) findViewById(R.id.catering_detail_location_address);
		distance = (FontCategoryTextView) findViewById(R.id.catering_detail_location_distance);
		tel = (FontCategoryTextView) findViewById(R.id.catering_detail_tel_text);

		img_num = (FontCategoryTextView) findViewById(R.id.catering_detail_img_num);
		dishes_num = (FontCategoryTextView) findViewById(R.id.catering_detail_dishes_num);
		dishes = (FontCategoryTextView) findViewById(R.id.catering_detail_dishes);
		time = (FontCategoryTextView) findViewById(R.id.catering_detail_business_hours_text);
		introduct = (FontCategoryTextView) findViewById(R.id.catering_detail_introduction_text);
		comment_num = (FontCategoryTextView) findViewById(R.id.catering_detail_comment_num);

		location = (LinearLayout) findViewById(R.id.catering_detail_location_layout);
		location.setOnClickListener(this);

		telLayout = (LinearLayout) findViewById(R.id.catering_detail_tel_layout);
		telLayout.setOnClickListener(this);

		dishesmainLayout = (LinearLayout) findViewById(R.id.catering_detail_dishes_main_layout);
		dishesmainLayout.setOnClickListener(this);
		dishesLayout = (LinearLayout) findViewById(R.id.catering_detail_dishes_layout);

		timeLayout = (LinearLayout) findViewById(R.id.catering_detail_business_hours_layout);// 营业时间展开按钮
		timeLayout.setOnClickListener(this);

		time_moreLayout = (LinearLayout) findViewById(R.id.catering_detail_business_hours_more);
		introductLayout = (LinearLayout) findViewById(R.id.catering_detail_introduction_layout);
		introductLayout.setOnClickListener(this);

		commentLayout = (LinearLayout) findViewById(R.id.catering_detail_comment_layout);
		commentLayout.setOnClickListener(this);

		commentmoreLayout = (LinearLayout) findViewById(R.id.catering_detail_msg_layout);
		commentmoreLayout.setOnClickListener(this);

		nearLayout = (LinearLayout) findViewById(R.id.catering_detail_near_layout);
		nearLayout.setOnClickListener(this);

		// 其他留言
		msg_numLayout = (LinearLayout) findViewById(R.id.catering_detail_msg_num_layout);

		// webview
		mWebView = (WebView) findViewById(R.id.catering_detail_webview);

		commentButton = (ImageView) findViewById(R.id.catering_detail_comment_btn);
		commentButton.setOnClickListener(this);
		shareButton = (ImageView) findViewById(R.id.catering_detail_share_btn);
		shareButton.setOnClickListener(this);
		reportButton = (ImageView) findViewById(R.id.catering_detail_report_btn);
		reportButton.setOnClickListener(this);
		favButton = (ImageView) findViewById(R.id.catering_detail_fav_btn);
		favButton.setOnClickListener(this);

		/** 初始化WebView **/
		setWebView();
		// Fixed page. Links tapped inside it go through MyWebViewClient.shouldOverrideUrlLoading.
		mWebView.loadUrl("http://cn.appapi.example/infoiphone/1634959.html");

		// The isEmpty check also covers a null extra, because getStringExtra returns null when the
		// key is missing.
		if (!TextUtils.isEmpty(from) && from.equals("play")) {
			nearLayout.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
		}
		new LoadTask().execute(itemid);
	}

	@Override
	public void onClick(View v) {
		// The clipboard service is fetched on every click, but only the share case uses it.
		ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		switch (v.getId()) {
		case R.id.catering_detail_back:
			finish();
			break;
		// The top save icon and the bottom favourite button share this path. With no stored uid
		// the user is sent to login; otherwise FavorCategoryTask1 runs for this item and is given
		// both icons.
		case R.id.catering_detail_save:
		case R.id.catering_detail_fav_btn:
			if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				new FavorCategoryTask1(this, save, favButton).execute(itemid);
			}
			break;
		case R.id.catering_detail_share:
			// The share uses the app title, web URL and logo path from the last load, plus the
			// current introduction text.
			ShareSDKManager.doCategoryShare(this, shareLink, clip, tittle,
					introduct.getText().toString(), urlPath);
			break;
		case R.id.catering_detail_img:
			Intent photoIntent = new Intent(this,
					CategoryCateringPhotoActivity.class);
			photoIntent.putExtra("cid", category.getCid());
			photoIntent.putExtra("itemid", itemid);
			startActivity(photoIntent);
			break;
		// 方位检索
		case R.id.catering_detail_location_layout:
			// Breaks out early so that parseDouble below never sees an empty string.
			if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
				break;
			}
			Intent intent1 = new Intent(this,
					CategoryMerchantMapActivity.class);
			Bundle b = new Bundle();
			// The strings become doubles for LatLng, so "49.28" becomes 49.28. Non-numeric text
			// would throw NumberFormatException.
			b.putParcelable(
					"latlng",
					new LatLng(Double.parseDouble(latitude), Double
							.parseDouble(longitude)));
			b.putString("title", googleAddress);
			intent1.putExtras(b);
			startActivity(intent1);
			break;
		case R.id.catering_detail_tel_layout:
			// The phone text is only non-empty after setValue, so detail is set whenever this
			// block runs.
			if (!TextUtils.isEmpty(tel.getText().toString())) {
				CategoryFavor favor = new CategoryFavor();
				// itemid, addtime and cid are each parsed with Integer.parseInt, so any
				// non-numeric value throws here.
				favor.setItemid(Integer.parseInt(itemid));
				favor.setType("eat");
				favor.setAddtime(Integer.parseInt(detail.getAddtime()));
				favor.setTel(detail.getTel());
				favor.setTitle(detail.getTitle());
				favor.setCid(Integer.parseInt(detail.getCid()));
				// The category name comes from the local database, looked up by the detail's cid.
				favor.setCategoryname(dbAction.searchCategoryItemById(
						detail.getCid()).getName());
				// The dialog is built with the number, the favourite record, the item id and the
				// poster id. No reference to it is kept.
				new TelDialog(this, tel.getText().toString(), favor, itemid,
						detail.getPosterid());
			}
			break;
		case R.id.catering_detail_business_hours_layout:
			// The hours only toggle while the text differs from the placeholder that setValue
			// writes when no hours exist.
			if (!time.getText().equals("暂无收录，欢迎提供")) {
				// Each tap flips the extra-hours block between visible and gone and swaps the
				// arrow to match: down when collapsed, up when expanded.
				if (time_moreLayout.getVisibility() == View.VISIBLE) {
					time_moreLayout.setVisibility(View.GONE);

					time_arrow.setImageDrawable(getResources().getDrawable(
							R.drawable.info_arrow_down));
				} else {
					time_moreLayout.setVisibility(View.VISIBLE);

					time_arrow.setImageDrawable(getResources().getDrawable(
							R.drawable.info_arrow_up));
				}
			}
			break;
		case R.id.catering_detail_introduction_layout:
			Intent intent = new Intent();
			intent.setClass(this, MerchantDetailActivity.class);
			intent.putExtra("content", contentString);
			startActivity(intent);
			break;
		// The comment header and the comment-rows block (next case) open the same comment list,
		// with the same item id and image prefix.
		case R.id.catering_detail_comment_layout:
			Intent intent3 = new Intent(this, CateringCommentListActivity.class);
			intent3.putExtra("itemid", itemid);
			intent3.putExtra("imgbaseurl", imgbaseurl);
			startActivity(intent3);
			break;
		case R.id.catering_detail_msg_layout:

			Intent intent31 = new Intent(this, CateringCommentListActivity.class);
			intent31.putExtra("itemid", itemid);
			intent31.putExtra("imgbaseurl", imgbaseurl);
			startActivity(intent31);
			break;
		case R.id.catering_detail_near_layout:
			Intent intent4 = new Intent(this, CategoryCateringActivity.class);
			intent4.putExtra("neardis", neardis);
			intent4.putExtra("category", category);
			intent4.putExtra("longitude", longitude);
			intent4.putExtra("latitude", latitude);
			// CLEAR_TOP clears any activities above an existing CategoryCateringActivity in the
			// task instead of stacking another copy.
			intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent4);

			break;
		case R.id.catering_detail_comment_btn:
			// Needs a logged-in uid. Otherwise it opens the comment editor with request code 1000,
			// which onActivityResult checks before reloading.
			if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
				Intent intent10 = new Intent(this, LoginActivity.class);
				startActivity(intent10);
			} else {
				Intent commentIntent = new Intent(this, CategoryDetailCommentActivity.class);
				commentIntent.putExtra("itemid", itemid);
				commentIntent.putExtra("cid", category.getCid());
				commentIntent.putExtra("title", name.getText().toString());
				commentIntent.putExtra("hasImg", true);
				startActivityForResult(commentIntent, 1000);
			}
			break;
		case R.id.catering_detail_share_btn:
			// Despite the case name, this opens the take-photo dialog. Both upload choices open
			// the same upload screen: the gallery button sends opentype 5002 and the camera button
			// sends 5001.
			final TakePhtoDailog takePhtoDailog = DialogUtil.getInstance()
					.showTakePhotoDialog(CateringDetailActivity.this);
			takePhtoDailog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.btn_gallery:
						Intent intent = new Intent(CateringDetailActivity.this, CategoryCatringUploadImgActivity.class);
						intent.putExtra("opentype", 5002);
						intent.putExtra("cid", category.getCid());
						intent.putExtra("itemid", itemid);
						startActivity(intent);
						DialogUtil.getInstance().dissMissDialog(takePhtoDailog);
						break;
					case R.id.btn_tp:
						Intent takePic = new Intent(CateringDetailActivity.this, CategoryCatringUploadImgActivity.class);
						takePic.putExtra("opentype", 5001);
						takePic.putExtra("cid", category.getCid());
						takePic.putExtra("itemid", itemid);
						startActivity(takePic);
						DialogUtil.getInstance().dissMissDialog(takePhtoDailog);
						break;
					case R.id.btn_cancel:
						DialogUtil.getInstance().dissMissDialog(takePhtoDailog);
						break;

					}
				}
			});
			break;
		// Reporting needs a stored uid. Without one the user is sent to login.
		case R.id.catering_detail_report_btn:
			if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
				Intent intent11 = new Intent(this, LoginActivity.class);
				startActivity(intent11);
			} else {
				final CategoryReportDailog dailog = DialogUtil.getInstance().showCategoryReportDialog(this);
				dailog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						// The four fixed reasons map to the type codes 0 to 3, and each starts its
						// own doReportTask.
						case R.id.btn_shut:
							type = "0";
							new doReportTask().execute(type);
							break;
						case R.id.btn_location_error:
							type = "1";
							new doReportTask().execute(type);
							break;
						case R.id.btn_info_error:
							type = "2";
							new doReportTask().execute(type);
							break;
						case R.id.btn_repeat:
							type = "3";
							new doReportTask().execute(type);
							break;
						case R.id.btn_other:
							Intent intent = new Intent(CateringDetailActivity.this, CategoryErrorActivity.class);
							intent.putExtra("itemid", itemid);
							startActivity(intent);
							break;
						case R.id.dialog_yp_error_cancel:
							DialogUtil.getInstance().dissMissDialog(dailog);
							break;
						}
						// Runs after every button, so the dialog closes even after "other" has
						// opened CategoryErrorActivity.
						DialogUtil.getInstance().dissMissDialog(dailog);
					}
				});
			}
			break;
		}
	}

	/**
	 * Posts "info.item.report" with the session key, the item id, the chosen type and an empty
	 * reason. It returns null when HttpImpl throws UnsupportedEncodingException.
	 */
	private class doReportTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(CateringDetailActivity.this));
			mp.put("itemid", itemid);
			mp.put("type", params[0]);
			mp.put("reason", "");
			String response = null;
			try {
				response = HttpImpl.doCategoryPost("info.item.report", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// There are three outcomes. An empty or null result shows the network toast. A body
			// containing the substring "success" shows the server's "msg" field. Anything else
			// shows the failure toast.
			if (!TextUtils.isEmpty(result)) {
				if (result.contains("success")) {
					try {
						String info = new JSONObject(result).getString("msg");
						TipsToast.show(CateringDetailActivity.this, info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					TipsToast.show(CateringDetailActivity.this, "操作失败");
				}
			} else {
				TipsToast.show(CateringDetailActivity.this, "服务器或网络异常");
			}
		}
	}

	/**
	 * Loads the item detail. It runs once from initView and again after a comment is posted.
	 */
	public class LoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogUtil.getInstance().showLoadDialog(CateringDetailActivity.this, "正在加载...");
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(CateringDetailActivity.this));
			// The id comes from the execute argument, which is always the itemid field in the
			// shown calls.
			mp.put("itemid", params[0]);
			String response = null;
			try {
				response = HttpImpl.doCategoryPost("info.item.view", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on every outcome.
			DialogUtil.getInstance().dissMissDialog(dialog);
			if (!TextUtils.isEmpty(result)) {

				// A non-empty reply without "success" leaves the page unfilled and shows no toast.
				if (result.contains("success")) {
					OpenTime openTime = null;
					OpenTime1 openTime1 = null;
					try {
						imgbaseurl = new JSONObject(result).getString("imgbaseurl");
						info = new JSONObject(result).getString("info");
						// "opentime" is a nested object. When timetype is "more", it is parsed as
						// OpenTime (a list of weekday entries); any other value is parsed as
						// OpenTime1 (one weektime string).
						String opentime = new JSONObject(info).getString("opentime");
						String timetype = new JSONObject(opentime).getString("timetype");
						if (timetype.equals("more")) {
							openTime = new Gson().fromJson(opentime,
									OpenTime.class);
						} else {
							openTime1 = new Gson().fromJson(opentime,
									OpenTime1.class);
						}
						// This local variable hides the field. setValue assigns the field from it.
						YPDetail detail = new Gson().fromJson(info, YPDetail.class);
						List<YPMSGItem> msglist = new Gson().fromJson(
								new JSONObject(result).getString("commentlist"),
								new TypeToken<ArrayList<YPMSGItem>>() {
								}.getType());
						// Comment rows are only built when the whole parse succeeds. The fallback
						// below passes null instead.
						setValue(detail, msglist, openTime, openTime1);

					} catch (JSONException e) {
						e.printStackTrace();
						// Fallback when any JSON step throws. If info was read first, the page
						// still fills, without comments and with any hours parsed before the
						// failure. Otherwise info keeps its old value, which is null on the first
						// load, and Gson returns null for a null string, so setValue is skipped.
						YPDetail detail = new Gson().fromJson(info, YPDetail.class);
						if (detail != null) {
							setValue(detail, null, openTime, openTime1);
						}
					}
				}
			} else {
				TipsToast.show(CateringDetailActivity.this, "服务器或网络异常");
			}

		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// JS开启
		webSettings.setSupportZoom(false);// 不支持缩放
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 只显示一列
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setDrawingCacheEnabled(true);

		mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new MyWebViewClient());

	}

	/**
	 * Writes one loaded detail into the views. It also stores the fields that clicks depend on and
	 * starts the logo download. Many values are parsed without null checks, so missing rating,
	 * coordinate or subdetail fields throw here.
	 */
	private void setValue(final YPDetail detail, List<YPMSGItem> ypmsgItems, OpenTime openTime, OpenTime1 openTime1) {
		this.detail = detail;
		neardis = detail.getNeardis();
		latitude = detail.getLat();
		longitude = detail.getLng();

		// Builds the logo URL as prefix + "/" + logo name, with a placeholder shown while it
		// loads.
		UniversalImageLoader.loadNetRoundPic(imgbaseurl + "/"
				+ detail.getLogo(), logo, R.drawable.pic_news_placeholder);
		// Switches both favourite icons to the faved state when isfav is non-empty and not "0".
		// The icons are never switched back here.
		if (!TextUtils.isEmpty(detail.getIsfav())
				&& !detail.getIsfav().equals("0")) {
			save.setImageDrawable(getResources()
					.getDrawable(R.drawable.info_faved));
			favButton.setImageDrawable(getResources().getDrawable(
					R.drawable.bottom_faved));
		}
		// The album count only shows for more than one picture. For example, "5" shows the count
		// 5, while "1" leaves it hidden.
		if (!TextUtils.isEmpty(detail.getPiccount())
				&& Integer.parseInt(detail.getPiccount()) > 1) {
			img_num.setVisibility(View.VISIBLE);
			img_num.setText("相册(" + detail.getPiccount() + ")");
		}
		name.setText(Html.fromHtml(detail.getTitle()));// 店铺名称内容
		tittle = detail.getApptitle();
		shareLink = detail.getWeburl();
		content.setText(detail.getSubtitle());
		ratingBar.setRating(Float.parseFloat(detail.getIndexvalue()));
		// A non-zero comment count shows the number. Otherwise both labels show the no-review text
		// and the secondary label is hidden.
		if (!TextUtils.isEmpty(detail.getComments())
				&& !detail.getComments().equals("0")) {
			comment.setText(detail.getComments());
			comment_num.setText("网友点评(" + detail.getComments() + ")");
		} else {
			comment.setText("暂无点评");
			comment_text.setVisibility(View.GONE);
			comment.setTextColor(getResources().getColor(R.color.black));
			comment_num.setText("暂无点评");
		}

		// The address is built in pieces: the street, then the area (on a new line only if a
		// street exists), then " ON " plus the postcode (only if an area exists). For example, "12
		// Elm St", "Area" and "X1Y" give "12 Elm St\nArea ON X1Y".
		if (!TextUtils.isEmpty(detail.getAddress())) {
			address.setText(detail.getAddress());
			googleAddress = detail.getAddress();
		}
		if (!TextUtils.isEmpty(detail.getAreaename())) {
			if (!TextUtils.isEmpty(detail.getAddress())) {
				address.append("\n" + detail.getAreaename());
			} else {
				address.append(detail.getAreaename());
			}
		}
		if (!TextUtils.isEmpty(detail.getAddrpostcodeess())) {
			if (!TextUtils.isEmpty(detail.getAreaename())) {
				address.append(" ON " + detail.getAddrpostcodeess());
			} else {
				address.append(detail.getAddrpostcodeess());
			}
		}
		// The user's longitude and latitude from AppGl are passed first, then the item's, in that
		// same order.
		double distancenum = DistanceUtil.getDistance(
				AppGl.getInstance().getLongitude(), AppGl.getInstance()
						.getLatitude(), Double
						.parseDouble(detail.getLng()), Double
				.parseDouble(detail.getLat()));

		// "###.0" keeps one decimal place with half-even rounding and has no minimum integer
		// digits. So 3.456 shows "3.5km" and 0.42 shows ".4km".
		DecimalFormat df = new DecimalFormat("###.0");
		distance.setText((df.format(distancenum) + "km")); // 显示距离

		tel.setText(detail.getTel());
		// 处理人气菜
		if (detail.getDishes() != null && detail.getDishes().size() > 0) {
			dishes_num.setText(detail.getDishes().size() + "个");
			dishes.setText("");
			for (int i = 0; i < detail.getDishes().size(); i++) {
				dishes.append(detail.getDishes().get(i) + " ");
			}
		} else {

			dishesmainLayout.setVisibility(View.GONE);
		}
		/**
		 * 营业时间
		 */
		if (openTime != null) {
			time.setText(((WeekTime) openTime.getWeektime().get(0)).getWeekname()
					+ "  "
					+ ((WeekTime) openTime.getWeektime().get(0)).getTime());
			openTime.getWeektime().remove(0);
			// Clearing first keeps a reload from duplicating the rows.
			time_moreLayout.removeAllViews();
			for (int i = 0; i < openTime.getWeektime().size(); i++) {
				View v = getLayoutInflater().inflate(R.layout.opentime_item,
						null);
				FontCategoryTextView timeOne = (FontCategoryTextView) v
						.findViewById(R.id.opentime_item_time);
				timeOne.setText(((WeekTime) openTime.getWeektime().get(i)).getWeekname()
						+ "  "
						+ ((WeekTime) openTime.getWeektime().get(i)).getTime());
				time_moreLayout.addView(v);
			}
		}
		// Single-string hours have nothing to expand, so the arrow is hidden. An empty value, or
		// one containing the no-hours marker, is replaced by the grey placeholder.
		if (openTime1 != null) {
			time_arrow.setVisibility(View.GONE);
			if (TextUtils.isEmpty(openTime1.getWeektime())
					|| openTime1.getWeektime().contains("无营业时间")) {
				time.setText("暂无收录，欢迎提供");
				time.setTextColor(UItools.getColorById(R.color.comment_gray));
			} else {
				time.setText(openTime1.getWeektime());
			}
		}
		// No hours parsed at all. This sets the same placeholder that blocks the toggle in
		// onClick.
		if (openTime == null && openTime1 == null) {// 无数据
			time.setText("暂无收录，欢迎提供");
			time_arrow.setVisibility(View.GONE);
		}
		// Strips "&nbsp;" entities from the short introduction before showing it.
		introduct.setText(detail.getSubdetails().replaceAll("&nbsp;", ""));// 商家简介
		contentString = detail.getContent();
		// A null list only comes from the JSONException fallback, and it hides the extra-comments
		// block.
		if (ypmsgItems == null) {
			msg_numLayout.setVisibility(View.GONE);
		}
		// Only a positive count builds comment rows. They are added to commentmoreLayout, which
		// onActivityResult clears before the next load.
		if (!TextUtils.isEmpty(detail.getComments())
				&& Integer.parseInt(detail.getComments()) > 0) {
			comment_num.setText("网友留言(" + detail.getComments() + ")");
			if (ypmsgItems != null && ypmsgItems.size() > 0) {
				for (int i = 0; i < ypmsgItems.size(); i++) {
					YPMSGItem item = ypmsgItems.get(i);
					View v = getLayoutInflater().inflate(R.layout.catering_detail_comment_item, null);
					ImageView head = (ImageView) v.findViewById(R.id.catering_detail_comment_item_head);
					UniversalImageLoader.loadNetPic(item.getAvatar(), head, 0);
					FontCategoryTextView name = (FontCategoryTextView) v.findViewById(R.id.catering_detail_comment_item_name);
					name.setText(item.getUname());
					RatingBar ratingBar = (RatingBar) v.findViewById(R.id.catering_detail_comment_item_ratingbar);
					ratingBar.setRating(Float.parseFloat(item.getScore()));

					FontCategoryTextView content = (FontCategoryTextView) v.findViewById(R.id.catering_detail_comment_item_content);
					content.setText(Html.fromHtml(item.getMessage()));
					// 留言图片
					LinearLayout imgLayout = (LinearLayout) v.findViewById(R.id.catering_detail_comment_item_img_layout);
					// Image names are pipe-separated. urls keeps the full list for the gallery,
					// but at most three thumbnails are shown. For example, "a|b|c|d" gives four
					// urls and three thumbnails, and tapping the second opens the gallery at index
					// 1 over all four.
					if (!TextUtils.isEmpty(item.getImglist())) {
						final ArrayList<String> urls = new ArrayList<String>();
						final String[] imgs = item.getImglist().split("\\|");
						for (int imgindex = 0; imgindex < imgs.length; imgindex++) {
							urls.add(imgbaseurl + imgs[imgindex]);
						}
						if (imgs.length <= 3) {
							for (int j = 0; j < imgs.length; j++) {
								View vImg = getLayoutInflater().inflate(R.layout.catering_comment_img, null);
								ImageView img = (ImageView) vImg.findViewById(R.id.catering_comment_img_img);
								UniversalImageLoader.loadNetPic(imgbaseurl + imgs[j], img, R.drawable.pic_news_placeholder);
								imgLayout.addView(vImg);
								// The index is copied into a final variable so the click listener
								// can capture it.
								final int position = j;
								img.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Builds one AnimationRect per URL from new ImageViews,
										// and passes them with the URL list and the tapped index
										// to the gallery.
										ArrayList<AnimationRect> animationRectArrayList = new ArrayList<AnimationRect>();
										for (int i = 0; i < urls.size(); i++) {
											ImageView thumbView = new ImageView(CateringDetailActivity.this);
											if (thumbView.getVisibility() == View.VISIBLE) {
												AnimationRect animationRect = AnimationRect.buildFromImageView(thumbView);
												animationRectArrayList.add(animationRect);
											}
										}
										Intent intent = GalleryAnimationActivity.newIntent(animationRectArrayList, urls, position);
										startActivity(intent);

									}
								});
							}
						} else {
							// With more than three names, only the first three become thumbnails.
							// Each one still opens the gallery over the full list.
							for (int j = 0; j < 3; j++) {
								View vImg = getLayoutInflater().inflate(R.layout.catering_comment_img, null);
								ImageView img = (ImageView) vImg.findViewById(R.id.catering_comment_img_img);
								UniversalImageLoader.loadNetPic(imgbaseurl + imgs[j], img, R.drawable.pic_news_placeholder);
								imgLayout.addView(vImg);
								final int position = j;
								img.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										ArrayList<AnimationRect> animationRectArrayList = new ArrayList<AnimationRect>();
										for (int i = 0; i < urls.size(); i++) {
											ImageView thumbView = new ImageView(CateringDetailActivity.this);
											if (thumbView.getVisibility() == View.VISIBLE) {
												AnimationRect animationRect = AnimationRect.buildFromImageView(thumbView);
												animationRectArrayList.add(animationRect);
											}
										}
										Intent intent = GalleryAnimationActivity.newIntent(animationRectArrayList, urls, position);
										startActivity(intent);

									}
								});
							}
						}
					}
					commentmoreLayout.addView(v);
				}
			}
		}
		// Runs off the main thread because it does network I/O. It sets urlPath, which the share
		// click reads, then saves the logo as logo.jpg in the external storage root.
		new Thread() {
			public void run() {

				try {
					urlPath = (imgbaseurl + "/" + detail.getLogo());
					// 下载商家logo并保存到本地
					URL url = new URL(urlPath);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// The connect timeout is 6000 ms. Any failure, including a non-200 reply, is
					// only printed.
					conn.setConnectTimeout(6000);

					if (conn.getResponseCode() == 200) {
						InputStream inSream = conn.getInputStream();
						ImageUtils.readAsFile(inSream, new File(Environment
								.getExternalStorageDirectory() + "/logo.jpg"));
					} else {
						throw new RuntimeException("请求url失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the comment editor (request 1000) triggers a reload. The
		// old rows are cleared first because setValue appends new ones.
		if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
			commentmoreLayout.removeAllViews();
			new LoadTask().execute(itemid);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private class MyWebViewClient extends WebViewClient {
		private ArrayList<String> urls = new ArrayList<String>();

		public MyWebViewClient() {
			this.urls = urls;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// JavaScript is switched on again at the start and end of every page load.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "shouldOverrideUrlLoading=====url=====>" + url);
			// replaceAll treats the pattern as a regex, so the trailing "?" makes the final slash
			// optional and is not a literal question mark. The rest is split on "&".
			String ssr = url.replaceAll("http://www.appsite.example/?", "");
			String[] strings = ssr.split("&");
			if (strings.length < 2) {
				// With fewer than two parts, the default behaviour is used and the WebView loads
				// the link itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
			Intent intent = new Intent(CateringDetailActivity.this,
					CateringDetailActivity.class);
			// The second part, minus "itemid=", becomes the new item id. For example, a remainder
			// of "a=1&itemid=42" gives "42".
			intent.putExtra("itemid", strings[1].replaceAll("itemid=", ""));
			intent.putExtra("category", category);
			// CLEAR_TOP clears any activities above an existing instance of this screen in the
			// task before the linked item is shown.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Returning true stops the WebView from loading the link itself.
			return true;
		}
	}
}
