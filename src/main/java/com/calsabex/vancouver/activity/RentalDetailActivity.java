/*
 * Shows one rental listing. onCreate reads the category and item id from the launching Intent, and
 * initView binds views and listeners, then starts LoadTask, which posts "info.item.view" with the
 * session key and item id off the main thread. On success LoadTask parses the response with
 * org.json and Gson into a YPDetail plus a comment list and passes both to setValue, which fills
 * the views and stores detail, poster, posterid, tel_num, shareLink, tittle and contentString as
 * shared state. The click handlers read that state, so sharing, calling, messaging and commenting
 * work fully only after setValue has run. Returning from the comment screen with RESULT_OK clears
 * the comment rows and reloads.
 */
package com.calsabex.vancouver.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class RentalDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back, more, save, share;
	private FontCategoryTextView name, addtime, num, contact_name, contact_tel,
			intro, address;
	private FontCategoryTextView distime, error, comment_num, price,
			type, bottom_tel;
	private ParentCategory category;
	private LinearLayout contact_nameLayout, contact_tel_Layout,
			commentLayout;
	private LinearLayout msg_numLayout, distimeLayout;
	private TableRow phoneRow,replayRow;
	private MyScrollView myScrollView;
	private String itemid;
	private TableRow introRow;
	private ArrayList<String> picList = new ArrayList<String>();
	/**
	 * info keeps the raw "info" JSON text in a field so the JSONException handler in LoadTask can
	 * parse it again after a later key lookup fails.
	 */
	private String info, imgbaseurl;// 详情
	private YPDetail detail;
	private String poster, posterid;
	private String shareLink;
	/**
	 * Set only when the detail carries a non-empty phone number, so it stays null otherwise and
	 * the call actions do nothing.
	 */
	private String tel_num;
	/**
	 * Full content text handed to MerchantDetailActivity, as opposed to the shorter subdetails
	 * shown in the intro view.
	 */
	private String contentString;//详情内容

	/**
	 * Title used as the share title; it is null until setValue has run.
	 */
	private String tittle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rental_detail);
		AppGl.getInstance().addActivity(this);
		category = (ParentCategory) getIntent().getSerializableExtra("category");
		// Kept as a string but later parsed with Integer.parseInt in the call handler, so it must
		// hold a decimal integer by then.
		itemid = getIntent().getStringExtra("itemid");
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.rental_detail_back);
		back.setOnClickListener(this);
		share = (ImageView) findViewById(R.id.rental_detail_share);
		share.setOnClickListener(this);
		save = (ImageView) findViewById(R.id.rental_detail_save);
		save.setOnClickListener(this);
		myScrollView = (MyScrollView) findViewById(R.id.myScrollview);
		// mGestureDetector is not declared here, so it comes from BaseActivity or one of its
		// supertypes.
		myScrollView.setGestureDetector(mGestureDetector);
		name = (FontCategoryTextView) findViewById(R.id.rental_detail_name);
		addtime = (FontCategoryTextView) findViewById(R.id.rental_detail_addtime);
		num = (FontCategoryTextView) findViewById(R.id.rental_detail_num);
		contact_name = (FontCategoryTextView) findViewById(R.id.rental_detail_contact_name);
		contact_tel = (FontCategoryTextView) findViewById(R.id.rental_detail_tel_text);
		bottom_tel = (FontCategoryTextView) findViewById(R.id.rental_detail_bottom_phone);
		contact_nameLayout = (LinearLayout) findViewById(R.id.rental_detail_contact_layout);
		contact_nameLayout.setOnClickListener(this);
		contact_tel_Layout = (LinearLayout) findViewById(R.id.rental_detail_tel_layout);
		contact_tel_Layout.setOnClickListener(this);
		introRow = (TableRow) findViewById(R.id.rental_detail_introduction_row);
		introRow.setOnClickListener(this);
		replayRow=(TableRow) findViewById(R.id.rental_detail_msg_edit);
		replayRow.setOnClickListener(this);
		phoneRow = (TableRow) findViewById(R.id.rental_detail_call_tel);
		phoneRow.setOnClickListener(this);
		intro = (FontCategoryTextView) findViewById(R.id.rental_detail_introduction_text);
		address = (FontCategoryTextView) findViewById(R.id.rental_detail_address);
		error = (FontCategoryTextView) findViewById(R.id.rental_detail_error);
		error.setOnClickListener(this);
		comment_num = (FontCategoryTextView) findViewById(R.id.rental_detail_msg_num);
		price = (FontCategoryTextView) findViewById(R.id.rental_detail_price);
		type = (FontCategoryTextView) findViewById(R.id.rental_detail_type);
		commentLayout = (LinearLayout) findViewById(R.id.rental_detail_msg_layout);
		msg_numLayout = (LinearLayout) findViewById(R.id.rental_detail_msg_num_layout);
		// The load starts only after every view is bound, because setValue writes into them when
		// the task finishes.
		new LoadTask().execute(itemid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rental_detail_back:
			onBackPressed();
			break;
		case R.id.rental_detail_save:
			// An empty uid means no logged-in user, so the login screen opens instead of running
			// the favourite task.
			if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
				Intent login = new Intent(RentalDetailActivity.this,
						LoginActivity.class);
				startActivity(login);
			} else {
				new FavorCategoryTask(RentalDetailActivity.this, save)
						.execute(itemid);
			}
			break;
		case R.id.rental_detail_share:
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Before loading finishes, shareLink and tittle are still null and are passed on as
			// null.
			ShareSDKManager.doCategoryShare(RentalDetailActivity.this,
					shareLink, clip, tittle, intro.getText().toString(), "");
			break;
		case R.id.rental_detail_contact_layout:
			if (TextUtils.isEmpty(ShareProUtils.getUid(this))
					&& v.getId() != R.id.mine_about) {
				Intent login = new Intent(RentalDetailActivity.this,
						LoginActivity.class);
				startActivity(login);
			} else {
				Intent intent = new Intent(RentalDetailActivity.this,
						SendPMActivity.class);
				intent.putExtra("uname", poster);
				// A comma is appended to the poster id, so posterid "42" is sent as "42,".
				intent.putExtra("uid", posterid + ",");
				startActivity(intent);
			}
			break;
		case R.id.rental_detail_tel_layout:
		case R.id.rental_detail_call_tel:
			// The favourite record is built from detail and category, and itemid, addtime and cid
			// are parsed as ints; a non-numeric value there throws NumberFormatException.
			if (!TextUtils.isEmpty(tel_num)) {
				CategoryFavor categoryFavor = new CategoryFavor();
				categoryFavor.setItemid(Integer.parseInt(itemid));
				categoryFavor.setType("eat");
				categoryFavor.setAddtime(Integer.parseInt(detail.getAddtime()));
				categoryFavor.setTel(detail.getTel());
				categoryFavor.setTitle(detail.getTitle());
				categoryFavor.setCid(Integer.parseInt(category.getCid()));
				categoryFavor.setCategoryname(category.getName());
				new TelDialog(this, tel_num, categoryFavor, itemid,
						detail.getPosterid());
			}
			break;
		case R.id.rental_detail_introduction_row:
			Intent intro = new Intent();
			intro.setClass(RentalDetailActivity.this,
					MerchantDetailActivity.class);
			// Passes the full content string, which is null if the detail never loaded.
			intro.putExtra("content", contentString);
			startActivity(intro);
			break;
		case R.id.rental_detail_error:
			if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
				Intent login = new Intent(RentalDetailActivity.this,
						LoginActivity.class);
				startActivity(login);
			} else {
				// Each button of the report dialog dismisses it first, then posts a
				// CategoryErrorTask with the item id, a label and the matching problem code as the
				// execute argument.
				final RideErrorDailog dailog=DialogUtil.getInstance().showRideErrorDialog(RentalDetailActivity.this);
			  dailog.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DialogUtil.getInstance().dissMissDialog(dailog);
						switch(v.getId()){
						case R.id.dialog_ride_error_info:
							// 问题项取值[0:信息错误;1:价格欺诈;2:虚假评论;3:其他]
							CategoryErrorTask task = new CategoryErrorTask(
								RentalDetailActivity.this, itemid,"信息错误");
								task.execute("0");
							break;
						case R.id.dialog_ride_error_price:
							// 问题项取值[0:信息错误;1:价格欺诈;2:虚假评论;3:其他]
							CategoryErrorTask tas = new CategoryErrorTask(
								RentalDetailActivity.this, itemid,"价格欺诈");
							tas.execute("1");
							break;
						case R.id.dialog_ride_error_comment:
							// 问题项取值[0:信息错误;1:价格欺诈;2:虚假评论;3:其他]
							CategoryErrorTask taskcom = new CategoryErrorTask(
									RentalDetailActivity.this, itemid,"虚假评论");
							taskcom.execute("2");
							break;
						case R.id.dialog_ride_error_other:
							// 问题项取值[0:信息错误;1:价格欺诈;2:虚假评论;3:其他]
							CategoryErrorTask taskm = new CategoryErrorTask(
									RentalDetailActivity.this, itemid,"其他");
							taskm.execute("3");
							break;
						}
					}
				});
			}
			break;
		case R.id.rental_detail_msg_edit:
			if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
				Intent login = new Intent(RentalDetailActivity.this,
						LoginActivity.class);
				startActivity(login);
			} else {
				Intent commentIntent = new Intent(RentalDetailActivity.this,
						CategoryDetailCommentActivity.class);
				commentIntent.putExtra("itemid", itemid);
				commentIntent.putExtra("cid", category.getCid());
				commentIntent.putExtra("title", name.getText().toString());
				// Request code 1000 is the one onActivityResult checks before reloading the page.
				startActivityForResult(commentIntent, 1000);
			}
			break;
		default:
			break;
		}
	}

	// 更新view
	private void setValue(YPDetail detail, List<YPMSGItem> items) {
		// The detail and the values derived from it are kept in fields because the click handlers
		// read them later.
		this.detail = detail;
		tittle=detail.getTitle();
		shareLink = detail.getWeburl();
		name.setText(detail.getTitle());
		SimpleDateFormat sdfSQL = new SimpleDateFormat("yyyy.MM.dd");
		// updatetime must be a numeric string of epoch seconds; the result is formatted in the
		// device's default time zone, and a non-numeric value throws NumberFormatException.
		String date = sdfSQL.format(new Date(Long.parseLong(detail
				.getUpdatetime()) * 1000L));// 秒转换为毫秒
		// Any non-empty isfav other than "0" switches to the faved icon; nothing here switches it
		// back.
		if (!TextUtils.isEmpty(detail.getIsfav())
				&& !detail.getIsfav().equals("0")) {
			save.setImageDrawable(getResources().getDrawable(R.drawable.info_faved));
		}
		addtime.setText("发布时间:" + date);
		num.setText("浏览量 " + detail.getViews());
		// Falls back to the poster's name when no contact name was given.
		if (!TextUtils.isEmpty(detail.getContacts())) {
			contact_name.setText(detail.getContacts());
		} else {
			contact_name.setText(detail.getPoster());
		}
		if (!TextUtils.isEmpty(detail.getTel())) {
			contact_tel.setText(detail.getTel());
			bottom_tel.setText(detail.getTel());
			tel_num = detail.getTel();
		} else {
			contact_tel.setText("暂无电话");
			bottom_tel.setText("暂无电话");
		}
		if (!TextUtils.isEmpty(detail.getSubdetails())) {
			// A fixed notice line is appended below either the subdetails or the placeholder text.
			intro.setText(detail.getSubdetails() + "\n" + "联系我时，请说明是在约克论坛上看到的");
		} else {
			intro.setText("暂无详情" + "\n" + "联系我时，请说明是在约克论坛上看到的");
		}
		// Only types "need" shows the seeking label; every other value, including "supply", shows
		// the renting-out label. getExt() and its types must be non-null here.
		if (detail.getExt().getTypes().equals("need")) {
			type.setText("求租");
		} else {
			type.setText("出租");
		}
		poster = detail.getPoster();
		posterid = detail.getPosterid();
		contentString = detail.getContent();
		if (!TextUtils.isEmpty(detail.getAddress())) {
			address.setText(detail.getAddress());
		} else {
			address.setText("暂无地址");
		}
		if (!TextUtils.isEmpty(detail.getExt().getPrice())) {
			price.setText(detail.getExt().getPrice());
		} else {
			price.setText("暂无费用信息");
		}
		// A null list (no "commentlist" key, or the fallback path) hides the comment-count layout.
		if (items == null) {
			msg_numLayout.setVisibility(View.GONE);// 暂无留言
		}
		// 留言
		if (Integer.parseInt(detail.getComments()) > 0) {
			comment_num.setText("网友留言(" + detail.getComments() + ")");
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					// Each comment is inflated without a parent and appended to commentLayout.
					// Rows pile up across loads, which is why onActivityResult clears the layout
					// before reloading.
					View view = getLayoutInflater().inflate(
							R.layout.yp_msg_item, null);
					TextView name = (TextView) view
							.findViewById(R.id.yp_msg_item_name);
					TextView time = (TextView) view
							.findViewById(R.id.yp_msg_item_time);
					TextView content = (TextView) view
							.findViewById(R.id.yp_msg_item_content);
					name.setTextColor(getResources().getColor(R.color.gray));
					time.setTextColor(getResources().getColor(R.color.gray));
					content.setTextColor(getResources().getColor(R.color.gray));
					name.setText(items.get(i).getUname());
					// Comment addtime is also epoch seconds as a string and must parse as a long.
					SimpleDateFormat sdfSQL06 = new SimpleDateFormat(
							"yyyy.MM.dd");
					String date06 = sdfSQL06.format(new Date(Long
							.parseLong(items.get(i).getAddtime()) * 1000L));// 秒转换为毫秒
					time.setText(date06);
					content.setText(items.get(i).getMessage());
					// Tapping any single comment opens the full comment list for the whole item.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent comment = new Intent(
									RentalDetailActivity.this,
									CategoryCommentListActivity.class);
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
	}

	/**
	 * Loads the listing on a background thread and renders it on the main thread, showing a
	 * loading dialog for the duration.
	 */
	public class LoadTask extends AsyncTask<String, Void, String> {
		private LoadDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogUtil.getInstance().showLoadDialog(
					RentalDetailActivity.this, "正在加载...");
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey",
					ShareProUtils.getLoginSession(RentalDetailActivity.this));
			// params[0] is the item id passed to execute.
			mp.put("itemid", params[0]);
			String result = null;
			try {
				// An UnsupportedEncodingException leaves result null, which onPostExecute reports
				// as a server or network error.
				result = HttpImpl.doCategoryPost("info.item.view", mp);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			DialogUtil.getInstance().dissMissDialog(dialog);
			if (!TextUtils.isEmpty(result)) {
				// Success is detected by a substring match on the raw response; a non-empty
				// response without it is silently ignored.
				if (result.contains("success")) {
					try {
						// The response is parsed into a new JSONObject once per key read.
						imgbaseurl = new JSONObject(result)
								.getString("imgbaseurl");
						info = new JSONObject(result).getString("info");
						YPDetail detail = new Gson().fromJson(info,
								YPDetail.class);
						List<YPMSGItem> items = new Gson().fromJson(
								new JSONObject(result).getString("commentlist"),
								new TypeToken<ArrayList<YPMSGItem>>() {
								}.getType());
						setValue(detail, items);
					} catch (JSONException e) {
						e.printStackTrace();
						YPDetail detail = new Gson().fromJson(info,
								YPDetail.class);
						if (detail != null) {
							setValue(detail, null);
						}
					}
				}
			} else {
				TipsToast.show(RentalDetailActivity.this, "服务器或网络异常");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the comment screen triggers a reload, and the old rows are
		// removed first so they are not duplicated.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			commentLayout.removeAllViews();
			new LoadTask().execute(itemid);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
