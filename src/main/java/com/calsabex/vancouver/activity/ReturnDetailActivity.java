/*
 * Loads and displays one listing, identified by the item id and category in the launching Intent,
 * together with its comments. onCreate binds the views, then LoadTask posts the id and session key
 * to the info.item.view API on a worker thread. Back on the main thread it parses the JSON reply
 * and hands the item and comment list to setValue. setValue fills the views and stores the values
 * (detail, tel_num, poster, posterid, shareLink, tittle, contentString) that onClick later reads,
 * so those actions depend on a finished load. Returning from the comment screen with RESULT_OK
 * clears the comment rows and reloads.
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

public class ReturnDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back, more, save, share;
	private FontCategoryTextView name, addtime, num, contact_name, contact_tel,
			intro, time, address, error, comment_num, way, bottom_tel, distime;
	private LinearLayout contact_nameLayout, contact_tel_Layout,
			commentLayout, msg_numLayout, distimeLayout;
	private ParentCategory category;
	private TableRow introRow, replayRow, phoneRow;
	/**
	 * Item id taken from the Intent as a string; it is the key for every request here and is
	 * parsed with Integer.parseInt when the phone actions build a favourite record.
	 */
	private String itemid;
	private String info;
	private String imgbaseurl;
	private String shareLink, tittle;
	private ArrayList<String> picList = new ArrayList<String>();
	private String poster, posterid, contentString;
	private MyScrollView myScrollView;
	/**
	 * Set by setValue only when the item has a non-empty phone; while it is empty the phone row
	 * and phone label do nothing on tap.
	 */
	private String tel_num;
	/**
	 * Item last passed to setValue; the phone actions read it, and they only run once tel_num is
	 * set, which happens in the same setValue call.
	 */
	private YPDetail detail;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_return_detail);
		AppGl.getInstance().addActivity(ReturnDetailActivity.this);

		// Both extras are read once here; category supplies the cid and name for the phone and
		// comment actions.
		category = (ParentCategory) getIntent().getSerializableExtra(
				"category");
		itemid = (String) getIntent().getStringExtra("itemid");

		initView();
	}

	private void initView() {

		back = (ImageView) findViewById(R.id.return_detail_back);
		back.setOnClickListener(this);
		share = (ImageView) findViewById(R.id.return_detail_share);
		share.setOnClickListener(this);
		save = (ImageView) findViewById(R.id.return_detail_save);
		save.setOnClickListener(this);

		myScrollView = (MyScrollView) findViewById(R.id.myScrollview);
		myScrollView.setGestureDetector(mGestureDetector);

		name = (FontCategoryTextView) findViewById(R.id.return_detail_name);
		addtime = (FontCategoryTextView) this
				.findViewById(R.id.return_detail_addtime);
		num = (FontCategoryTextView) findViewById(R.id.return_detail_num);
		contact_name = (FontCategoryTextView) this
				.findViewById(R.id.return_detail_contact_name);
		contact_tel = (FontCategoryTextView) findViewById(R.id.return_detail_tel_text);
		bottom_tel = (FontCategoryTextView) findViewById(R.id.return_detail_bottom_phone);

		contact_nameLayout = (LinearLayout) findViewById(R.id.return_detail_contact_layout);
		contact_nameLayout.setOnClickListener(this);
		contact_tel_Layout = (LinearLayout) findViewById(R.id.return_detail_tel_layout);
		contact_tel_Layout.setOnClickListener(this);
		introRow = (TableRow) findViewById(R.id.return_detail_introduction_row);
		introRow.setOnClickListener(this);
		replayRow = (TableRow) findViewById(R.id.return_detail_msg_edit);
		replayRow.setOnClickListener(this);
		phoneRow = (TableRow) findViewById(R.id.return_detail_call_tel);
		phoneRow.setOnClickListener(this);

		intro = (FontCategoryTextView) findViewById(R.id.return_detail_introduction_text);

		time = (FontCategoryTextView) this
				.findViewById(R.id.return_detail_time);
		address = (FontCategoryTextView) this
				.findViewById(R.id.return_detail_address);
		error = (FontCategoryTextView) this
				.findViewById(R.id.return_detail_error);
		error.setOnClickListener(this);
		comment_num = (FontCategoryTextView) this
				.findViewById(R.id.return_detail_msg_num);
		commentLayout = (LinearLayout) this
				.findViewById(R.id.return_detail_msg_layout);
		msg_numLayout = (LinearLayout) findViewById(R.id.return_detail_msg_num_layout);
		way = (FontCategoryTextView) this.findViewById(R.id.return_detail_way);

		// The load starts only after every view is bound, because its onPostExecute writes into
		// them.
		new LoadTask().execute(itemid);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_detail_back:
			this.finish();
			break;

		case R.id.return_detail_save:
			// An empty stored uid counts as logged out, so the login screen opens instead of the
			// favourite request.
			if (TextUtils.isEmpty(ShareProUtils.getUid(ReturnDetailActivity.this))) {
				Intent intent = new Intent(ReturnDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				new FavorCategoryTask(ReturnDetailActivity.this, save)
						.execute(itemid);
			}
			break;
		case R.id.return_detail_share:
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// shareLink and tittle are null until a load completes; the intro text passed here
			// already includes the contact note appended in setValue.
			ShareSDKManager.doCategoryShare(ReturnDetailActivity.this, shareLink, clip, tittle, intro.getText().toString(), "");
			break;

		case R.id.return_detail_contact_layout:
			if (TextUtils.isEmpty(ShareProUtils.getUid(this)) && v.getId() != R.id.mine_about) {
				Intent gotoLogin = new Intent(ReturnDetailActivity.this,
						LoginActivity.class);
				startActivity(gotoLogin);
			} else {
				Intent contactIntent = new Intent(ReturnDetailActivity.this,
						SendPMActivity.class);
				contactIntent.putExtra("uname", poster);
				// The poster id is sent with a trailing comma, e.g. posterid 42 becomes "42,".
				contactIntent.putExtra("uid", posterid + ",");
				startActivity(contactIntent);
			}
			break;

		case R.id.return_detail_tel_layout:
		case R.id.return_detail_call_tel:
			// A non-empty tel_num means setValue has run, so detail is set for the lines below.
			if (!TextUtils.isEmpty(tel_num)) {
				CategoryFavor favor = new CategoryFavor();
				// itemid, the add time and the category cid are parsed as ints, so a non-numeric
				// value throws NumberFormatException here.
				favor.setItemid(Integer.parseInt(itemid));
				favor.setType("eat");
				favor.setAddtime(Integer.parseInt(detail.getAddtime()));
				favor.setTel(detail.getTel());
				favor.setTitle(detail.getTitle());
				favor.setCid(Integer.parseInt(category.getCid()));
				favor.setCategoryname(category.getName());
				new TelDialog(ReturnDetailActivity.this, tel_num, favor, itemid,
						detail.getPosterid());
			}
			break;

		case R.id.return_detail_introduction_row:
			Intent content = new Intent();
			content.setClass(ReturnDetailActivity.this,
					MerchantDetailActivity.class);
			// Opens the full content stored by setValue; the intro row itself shows only the
			// shorter subdetails.
			content.putExtra("content", contentString);
			startActivity(content);
			break;

		case R.id.return_detail_error:
			if (TextUtils.isEmpty(ShareProUtils.getUid(ReturnDetailActivity.this))) {
				Intent intent = new Intent(ReturnDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				final RideErrorDailog dailog = DialogUtil.getInstance()
						.showRideErrorDialog(this);
				dailog.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the switch, so a tap on any of its views
						// closes it, even one not matched below.
						DialogUtil.getInstance().dissMissDialog(dailog);
						switch (v.getId()) {
						case R.id.dialog_ride_error_info:
							// Each reason sends its label to CategoryErrorTask along with a code
							// string from 0 to 3 passed to execute.
							CategoryErrorTask task = new CategoryErrorTask(
									ReturnDetailActivity.this, itemid, "信息错误");
							task.execute("0");
							break;
						case R.id.dialog_ride_error_price:
							CategoryErrorTask task1 = new CategoryErrorTask(
									ReturnDetailActivity.this, itemid, "价格欺诈");
							task1.execute("1");
							break;
						case R.id.dialog_ride_error_comment:
							CategoryErrorTask task2 = new CategoryErrorTask(
									ReturnDetailActivity.this, itemid, "虚假评论");
							task2.execute("2");
							break;
						case R.id.dialog_ride_error_other:
							CategoryErrorTask task3 = new CategoryErrorTask(
									ReturnDetailActivity.this, itemid, "其他");
							task3.execute("3");
							break;
						default:
							break;
						}
					}
				});
			}
			break;

		case R.id.return_detail_msg_edit:
			if (TextUtils.isEmpty(ShareProUtils.getUid(ReturnDetailActivity.this))) {
				Intent login = new Intent(ReturnDetailActivity.this,
						LoginActivity.class);
				startActivity(login);
			} else {
				Intent intent1 = new Intent(ReturnDetailActivity.this,
						CategoryDetailCommentActivity.class);
				intent1.putExtra("itemid", itemid);
				intent1.putExtra("cid", category.getCid());
				intent1.putExtra("title", name.getText().toString());
				// Request code 1000 is the value onActivityResult checks before reloading.
				startActivityForResult(intent1, 1000);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Fetches the item on a worker thread and renders it on the main thread; the loading dialog
	 * opened in onPreExecute is dismissed first in onPostExecute, whatever the outcome.
	 */
	public class LoadTask extends AsyncTask<String, Void, String> {

		private LoadDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogUtil.getInstance().showLoadDialog(
					ReturnDetailActivity.this, "正在加载...");
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey",
					ShareProUtils.getLoginSession(ReturnDetailActivity.this));
			mp.put("itemid", params[0]);
			String result = null;
			try {
				// An encoding failure is only logged and leaves result null, which onPostExecute
				// reports as a server or network error.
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
				// Only a reply whose raw text contains "success" is parsed; any other non-empty
				// reply gets no message.
				if (result.contains("success")) {
					try {
						// The reply is parsed again for each key; info is kept in a field so the
						// catch block can reuse it.
						imgbaseurl = new JSONObject(result)
								.getString("imgbaseurl");
						info = new JSONObject(result).getString("info");
						// This local detail shadows the field; setValue copies it into
						// this.detail.
						YPDetail detail = new Gson().fromJson(info,
								YPDetail.class);
						String comment = new JSONObject(result)
								.getString("commentlist");
						// The TypeToken makes Gson build a list of YPMSGItem rather than untyped
						// maps.
						List<YPMSGItem> msgNumList = new Gson().fromJson(
								comment, new TypeToken<ArrayList<YPMSGItem>>() {
								}.getType());
						setValue(detail, msgNumList);
					} catch (JSONException e) {
						e.printStackTrace();
						// Without a comment list, show the item details alone
						YPDetail detail = new Gson().fromJson(info,
								YPDetail.class);
						if (detail != null) {
							// Passing null makes setValue hide the comment-count row and build no
							// comment rows.
							setValue(detail, null);
						}
					}
				}
			} else {
				TipsToast.show(ReturnDetailActivity.this, "服务器或网络异常");
			}
		}
	}

	/**
	 * Copies the loaded item into the views and into the fields that onClick reads. Times arrive
	 * as Unix seconds and are multiplied by 1000 for Date, e.g. 1700000000 becomes 1700000000000
	 * ms before formatting. Comment rows are appended to commentLayout rather than replacing it,
	 * which is why onActivityResult clears it before a reload.
	 */
	private void setValue(YPDetail detail,
			final List<YPMSGItem> msgNumList) {
		this.detail = detail;
		tittle = detail.getTitle();
		shareLink = detail.getWeburl();
		name.setText(detail.getTitle());
		// The same yyyy.MM.dd formatter is reused for each comment's time below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		String date = sdf.format(new Date(Long.parseLong(detail.getUpdatetime()) * 1000));
		// Any isfav value other than empty or "0" switches to the favourited icon; this method
		// does not set the other icon.
		if (!TextUtils.isEmpty(detail.getIsfav())
				&& !detail.getIsfav().equals("0")) {
			save.setImageDrawable(getResources().getDrawable(R.drawable.info_faved));
		}
		addtime.setText("发布时间:" + date);
		num.setText("浏览量 " + detail.getViews());
		// Falls back to the poster's name when no contact name is given.
		if (!TextUtils.isEmpty(detail.getContacts())) {
			contact_name.setText(detail.getContacts());
		} else {
			contact_name.setText(detail.getPoster());
		}
		// When the phone is empty both labels show a placeholder and tel_num keeps its previous
		// value, null on a first load.
		if (!TextUtils.isEmpty(detail.getTel())) {
			contact_tel.setText(detail.getTel());
			bottom_tel.setText(detail.getTel());
			tel_num = detail.getTel();
		} else {
			contact_tel.setText("暂无电话");
			bottom_tel.setText("暂无电话");
		}
		// A fixed contact note is appended after the subdetails text.
		intro.setText(detail.getSubdetails() + "\n联系我时，请说明是在约克论坛上看到的");
		// getExt() is dereferenced without a check, so every loaded item must carry an ext object.
		if (!TextUtils.isEmpty(detail.getExt().getStarttime())) {
			time.setText(detail.getExt().getStarttime() + " 出发");
		} else {
			time.setText("暂无出发时间");
		}
		if (!TextUtils.isEmpty(detail.getTags())) {
			way.setText(detail.getTags());
		} else {
			way.setText("暂无途经地点");
		}
		poster = detail.getPoster();
		posterid = detail.getPosterid();
		contentString = detail.getContent();
		if (!TextUtils.isEmpty(detail.getExt().getFlystart())) {
			// The route reads flystart-flyend, e.g. A and B give "A-B"; only flystart is checked
			// for emptiness.
			address.setText(detail.getExt().getFlystart() + "-"
					+ detail.getExt().getFlyend());
		} else {
			address.setText("暂无出发地点");
		}
		if (msgNumList == null) {
			msg_numLayout.setVisibility(View.GONE);
		}
		// The header uses the server's comment count, while rows come only from msgNumList, so a
		// positive count can appear with no rows when the list is null.
		if (Integer.parseInt(detail.getComments()) > 0) {
			comment_num.setText("网友留言" + "(" + detail.getComments() + ")");
			if (msgNumList != null) {
				for (int i = 0; i < msgNumList.size(); i++) {
					// Each comment gets its own inflated row in gray: author, time formatted like
					// the item date, and message; tapping any row opens the full comment list for
					// this item.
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
					name.setText(msgNumList.get(i).getUname());
					String date1 = sdf.format(new Date(Long
							.parseLong(msgNumList.get(i).getAddtime()) * 1000));
					time.setText(date1);
					content.setText(msgNumList.get(i).getMessage());
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									ReturnDetailActivity.this,
									CategoryCommentListActivity.class);
							intent.putExtra("itemid", itemid);
							startActivity(intent);
						}
					});
					commentLayout.addView(view);
				}
			}
		} else {
			comment_num.setText("暂无留言");
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only a result from the comment screen with RESULT_OK reloads; clearing first stops
		// setValue from appending the same comments a second time.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			commentLayout.removeAllViews();
			new LoadTask().execute(itemid);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
