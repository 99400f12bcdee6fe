/*
 * Lets a user fill in and publish an event listing under a category passed in the launching
 * Intent. onCreate builds the form and starts LoadTelTask to prefill the contact name and phone
 * from the server. Pictures picked or taken come back through onActivityResult into uploadIMG,
 * which adds thumbnails to the grid and, after a two-second delay, starts UploadPicTask. Each
 * successful upload stores the server's image value in valueMap under its local path. Submitting
 * checks the required fields and runs LoadTask, which joins the non-empty valueMap values into
 * piclist and posts the listing.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ContactInfo;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.bean.TopicPicRes;
import com.calsabex.vancouver.constant.HttpURL;
import com.calsabex.vancouver.http.HttpException;
import com.calsabex.vancouver.http.HttpUtility;
import com.calsabex.vancouver.http.file.FileUploaderHttpHelper;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.http.impl.ParamUtils;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.log.L;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ImageUtils;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.PhotoUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.EventDailog;
import com.calsabex.vancouver.widget.FixGridLayout;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.ProcessImageView;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.local.photo.ImageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class EventEditActivity extends Activity implements OnClickListener {
	private ImageView back;
	private TextView submit;
	private ParentCategory category;
	private TextView tittle;
	private TextView kind;
	private TableRow kindRow;
	private EditText name;
	private EditText price;
	private EditText address;
	private EditText tel;
	private EditText contact;
	private EditText content;
	private LoadDialog dialog;
	/**
	 * Starts as the passed category's id and is replaced when the user picks a kind in the dialog;
	 * LoadTask sends this value as the item's cid.
	 */
	private String cid;
	/**
	 * Reassigned for each image in UploadPicTask, so the progress callbacks draw on the thumbnail
	 * currently being sent.
	 */
	private ProcessImageView imageView;
	private FixGridLayout fixGridLayout;
	private View addview;
	/**
	 * Index in the path list where the next UploadPicTask starts, so a replacement task skips
	 * images already handled.
	 */
	private int upload;
	/**
	 * Index in imgStrings from which uploadIMG builds new thumbnails. With 3 images shown and 2
	 * more picked, add becomes 3 and only indexes 3 and 4 get new views.
	 */
	private int add;
	/**
	 * Size of the path list when the upload task began, used to detect the last image.
	 */
	private int sum;
	private UploadPicTask uploadPicTask;
	private List<String> imgStrings = new ArrayList<String>();
	private List<String> path = new ArrayList<String>();
	private List<String> imgList = new ArrayList<String>();
	private String piclist = "";
	private static final String TAG = "EventEditActivity";
	/**
	 * Maps each local path to its uploaded image value, or to "" until that upload succeeds;
	 * deleting a thumbnail removes its key so LoadTask leaves it out.
	 */
	private Map<String, String> valueMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_edit);
		// The launching Intent must carry a ParentCategory under "category"; without it the getCid
		// call below throws.
		category = (ParentCategory) getIntent().getSerializableExtra("category");
		cid = category.getCid();
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.event_edit_back);
		back.setOnClickListener(this);

		tittle = (TextView) findViewById(R.id.event_edit_tittle);
		tittle.setText(category.getName());

		submit = (TextView) findViewById(R.id.event_edit_submit);
		submit.setOnClickListener(this);

		kind = (TextView) findViewById(R.id.event_edit_kind_text);
		kind.setText(category.getName());

		kindRow = (TableRow) findViewById(R.id.event_edit_kind_row);
		kindRow.setOnClickListener(this);

		name = (EditText) findViewById(R.id.event_edit_name);

		price = (EditText) findViewById(R.id.event_edit_price);

		address = (EditText) findViewById(R.id.event_edit_address);

		contact = (EditText) findViewById(R.id.event_edit_contact);

		content = (EditText) findViewById(R.id.event_edit_content);

		tel = (EditText) findViewById(R.id.event_edit_tel);
		
		fixGridLayout = (FixGridLayout) findViewById(R.id.event_edit_gridview);
		// Grid cells are 85dp squares, converted to pixels for this screen.
		fixGridLayout.setmCellHeight(UItools.dip2px(this, 85));
		fixGridLayout.setmCellWidth(UItools.dip2px(this, 85));
		// The add-picture tile is kept as the grid's last child; uploadIMG removes it and appends
		// it again after new thumbnails.
		addview = getLayoutInflater().inflate(R.layout.category_edit_add_pic, null);
		fixGridLayout.addView(addview);
		initListener();
		
		new LoadTelTask().execute();
	}

	private void initListener() {
		addview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the number of pictures already chosen to the picker dialog.
				PhotoUtil.initCategoryDialog(EventEditActivity.this, imgStrings.size());		
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_edit_back:
			finish();
			break;
		case R.id.event_edit_kind_row:
			// Each option dismisses the dialog, then sets cid and puts the same text on the title
			// and the kind label; a click on any other id only dismisses it.
			final EventDailog eventDailog = DialogUtil.getInstance().showEventDialog(this);
			eventDailog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtil.getInstance().dissMissDialog(eventDailog);
					switch (v.getId()) {
					case R.id.dialog_event_yule:
						cid = "14";
						tittle.setText("娱乐演出");
						kind.setText("娱乐演出");
						break;
					case R.id.dialog_event_shetuan:
						cid = "15";
						tittle.setText("社团公益");
						kind.setText("社团公益");
						break;
					case R.id.dialog_event_jiaoyu:
						cid = "16";
						tittle.setText("教育工商");
						kind.setText("教育工商");
						break;
					case R.id.dialog_event_tongcheng:
						cid = "17";
						tittle.setText("同城活动");
						kind.setText("同城活动");
						break;
					case R.id.dialog_event_zhoumo:
						cid = "10";
						tittle.setText("周末好去处");
						kind.setText("周末好去处");
						break;
					}
				}
			});
			break;
		case R.id.event_edit_submit:
			// Checks run in order and stop at the first empty field; the phone field is not
			// checked, so it may be sent empty.
			if (TextUtils.isEmpty(name.getText().toString())) {
				TipsToast.show(this, "请输入标题");
				return;
			}
			if (TextUtils.isEmpty(price.getText().toString())) {
				TipsToast.show(this, "请输入费用");
				return;
			}
			if (TextUtils.isEmpty(address.getText().toString())) {
				TipsToast.show(this, "请输入地点");
				return;
			}
			if (TextUtils.isEmpty(content.getText().toString())) {
				TipsToast.show(this, "请输入描述内容");
				return;
			}
			if (TextUtils.isEmpty(contact.getText().toString())) {
				TipsToast.show(this, "请输入联系人");
				return;
			}
			new LoadTask().execute();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled pick leaves the grid unchanged.
		if (resultCode == RESULT_OK) {
			List<ImageItem> list = null;
			switch (requestCode) {
			case 2:
				// Request 2 returns the chosen pictures as a list of ImageItem under "pics".
				list = (List<ImageItem>) data.getSerializableExtra("pics");
				uploadIMG(list, null);
				break;
			case 5001:
				// Request 5001 uses the static camera URI, resolved to a file path; when that URI
				// is null nothing is added.
				if (ImageUtils.imageUriFromCamera != null) {
					String realPath = PhotoUtil.getRealFilePath(this, ImageUtils.imageUriFromCamera);
					uploadIMG(null, realPath);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadIMG(List<ImageItem> list, String realPath) {
		// With images already present only the add tile is removed and add moves to the current
		// count; otherwise the grid is cleared and add keeps its old value, 0 on first use.
		if (imgStrings.size() > 0) {
			fixGridLayout.removeView(addview);
			add = imgStrings.size();
		} else {
			fixGridLayout.removeAllViews();
		}

		// A non-empty list takes priority; otherwise the single camera path is appended.
		if (list != null && list.size() > 0) {
			for (ImageItem i : list) {
				String url = "file://" + i.getImagePath();
				imgStrings.add(url);
				path.add(i.getImagePath());
			}
		} else {
			path.add(realPath);
			imgStrings.add("file://" + realPath);
		}
		// Each new thumbnail is tagged with its index so UploadPicTask can find it with
		// findViewWithTag.
		for (int i = add; i < imgStrings.size(); i++) {
			final int delete = i;
			// An empty value marks the path as registered but not yet uploaded.
			valueMap.put(path.get(i), "");
			final View view = getLayoutInflater().inflate(R.layout.category_edit_img_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.category_edit_img_item_img);
			UniversalImageLoader.loadNetPic(imgStrings.get(i), img, R.drawable.img_loading);
			ImageView del = (ImageView) view.findViewById(R.id.category_edit_img_item_del);
			del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					fixGridLayout.removeView(view);
					// Deleting leaves imgStrings and path untouched, so indexes stay stable and
					// the upload loop skips this index because its view is gone.
					valueMap.remove(path.get(delete));
				}
			});
			view.setTag(i);
			fixGridLayout.addView(view);
		}
		fixGridLayout.addView(addview);
		// After two seconds, any running upload is cancelled and a new task is given the whole
		// path list; it resumes at upload instead of index 0.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (uploadPicTask != null && uploadPicTask.getStatus() == Status.RUNNING) {
					uploadPicTask.cancel(true);
				}
				uploadPicTask = new UploadPicTask();
				uploadPicTask.execute(path);
			}
		}, 2000);
	}

	private class UploadPicTask extends AsyncTask<List<String>, String, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(List<String>... param) {
			final List<String> list = param[0];
			sum = list.size();
			// The request parameters are built once, gzipped into a single "rd" field, and sent
			// with every image.
			Map<String, String> params = new HashMap<String, String>();
			params.put("model", "0");
			params.put("cid", category.getCid());
			params.put("sessionkey", ShareProUtils.getLoginSession(EventEditActivity.this));
			params.put("tittle", name.getText().toString());
			params.put("appkey", "YOUR_APP_KEY");
			params.put("method", "info.img.upload");
			params.put("sig", ParamUtils.getSig("info.img.upload"));

			L.e(TAG, "URL=>" + HttpURL.CATEGORY_URL);
			String zipBase64 = ParamUtils.gZip(ParamUtils.toJson(params));
			Map<String, String> paraMapBase64 = new HashMap<String, String>();
			paraMapBase64.put("rd", zipBase64);
			String result = null;
			// upload is written on each pass, so a task started later resumes at the image this
			// one was sending.
			for (int i = upload; i < list.size(); i++) {
				upload = i;
				if (isCancelled()) {
					break;
				}

				// Skips indexes whose thumbnail was deleted.
				View view = fixGridLayout.findViewWithTag(i);
				if (view == null) {
					continue;
				}
				imageView = (ProcessImageView) view.findViewById(R.id.category_edit_img_item_customView);
				final String path = list.get(i);
				final int pos = i;
				final File file = new File(path);
				result = null;
				try {
					result = HttpUtility.getInstance().executeUploadTask1(HttpURL.CATEGORY_URL, paraMapBase64, path, "image",
							new FileUploaderHttpHelper.ProgressListener() {

								@Override
								public void waitServerResponse() {
									publishProgress((pos + 1) + "", list.size() + "");
								}

								@Override
								public void transferred(long num) {
									// Percent of the file sent: 51200 of 204800 bytes gives 25.
									imageView.setProgress((int) ((num / (double) file.length()) * 100));
								}

								@Override
								public void completed() {
								}
							});
					// Unpacks the server's response before it is parsed as JSON.
					result = ParamUtils.ConvertData(result);
					L.e(TAG, "rd拆箱数据=>" + result);
				} catch (HttpException e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(result)) {
					// Toasts are posted to the UI thread because doInBackground runs off it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TipsToast.show(EventEditActivity.this, "服务器或网络异常");
						}
					});
				} else {
					final TopicPicRes pic = new Gson().fromJson(result, TopicPicRes.class);
					if (pic != null && "success".equals(pic.getResult())) {
						// After the last image succeeds, upload moves past the end. With 3 paths,
						// success at index 2 sets upload to 3, so a later task over the same list
						// sends nothing again.
						if (upload == sum - 1) {
							upload = sum;
						}
						imageView.setProgress(100);
						// The value is stored only if the thumbnail was not deleted during the
						// upload.
						if (valueMap.containsKey(path)) {
							valueMap.put(path, pic.getImg());
						}
					} else if (pic != null && "error".equals(pic.getResult())) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TipsToast.show(EventEditActivity.this, pic.getError_msg());
							}
						});
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Progress values are published, but apart from this cancel check nothing is done with
			// them.
			if (isCancelled()) {
				return;
			}
		}
	}

	/**
	 * Shows the network-error toast before returning false.
	 */
	protected boolean isNet() {
		if (NetUtil.cheackNet(this)) {
			return true;
		} else {
			TipsToast.show(this, UItools.getStringById(R.string.neterror));
			return false;
		}
	}

	public class LoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown before the post starts and dismissed in onPostExecute, whatever
			// the result.
			dialog = DialogUtil.getInstance().showLoadDialog(EventEditActivity.this, "正在发布...");
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(EventEditActivity.this));
			mp.put("cid", cid);
			mp.put("title", name.getText().toString());
			mp.put("address", address.getText().toString());
			mp.put("tel", tel.getText().toString());
			mp.put("content", content.getText().toString());
			mp.put("contacts", contact.getText().toString());
			mp.put("price", price.getText().toString());
			// Non-empty values are joined with "|" and the trailing bar is cut. Values {"a", "",
			// "b"} give "a|b|" and then "a|b". Order follows HashMap iteration, not the order of
			// picking. If no upload succeeded, no piclist is sent.
			if (valueMap.size() > 0) {
				piclist = "";
				for (String v : valueMap.values()) {
					if (!TextUtils.isEmpty(v)) {
						piclist += v + "|";
					}
				}
				if (piclist.length() > 0) {
					mp.put("piclist", piclist.substring(0, piclist.length() - 1));
				}
			}
			String result = null;
			try {
				// An encoding failure leaves result null, which shows the server-or-network toast.
				result = HttpImpl.doCategoryPost("info.item.post", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			DialogUtil.getInstance().dissMissDialog(dialog);
			if (TextUtils.isEmpty(result)) {
				TipsToast.show(EventEditActivity.this, "服务器或网络异常");
			} else {
				// Success is judged by a substring match on the raw response, not by parsing it.
				if (result.contains("success")) {
					TipsToast.show(EventEditActivity.this, "发布成功");
					finish();
				} else {
					TipsToast.show(EventEditActivity.this, "发布失败");
				}
			}
		}

	}

	public class LoadTelTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(EventEditActivity.this));
			String result = null;
			try {
				result = HttpImpl.doCategoryPost("info.user.contacts", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty result shows a toast, and the form keeps its empty contact fields.
			if (TextUtils.isEmpty(result)) {
				TipsToast.show(EventEditActivity.this, "服务器或网络异常");
			} else {
				// Only a response containing "success" is parsed; its "data" object fills the
				// contact and phone fields, replacing anything typed before the reply arrived.
				if (result.contains("success")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String data = jsonObject.getString("data");
					Gson gson = new Gson();
					ContactInfo info = gson.fromJson(data, ContactInfo.class);
					contact.setText(info.getContacts());
					tel.setText(info.getTel());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			}
		}
	}
}
