/*
 * Lets the user write a catering entry for the category passed in the launching intent, attach
 * photos and publish it. On start it asks the server for the user's saved contacts and fills in
 * the phone and address fields. Photos picked from the gallery or the camera come back through
 * onActivityResult into uploadIMG. uploadIMG adds a grid cell for each photo and restarts
 * UploadPicTask, which uploads the photos in order and records each returned image name in
 * valueMap. Submit is refused while upload is below sum; otherwise SendInfoTask posts the form
 * fields with the uploaded names joined into piclist.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsabex.vancouver.AppGl;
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
import com.calsabex.vancouver.util.PhotoUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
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

/**
 * 餐饮分类编辑窗口
 * 
 */
public class CateringEditActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "CateringEditActivity";
	private TextView tittle;
	private TextView submit;
	private EditText name;
	private EditText address;
	private EditText tel;
	private EditText content;
	private ImageView back;
	private FixGridLayout gridView;
	private View addview;
	/**
	 * Index in imgStrings of the first photo from the latest pick; when a pick arrives with 2
	 * photos already shown it becomes 2, so only indices 2 and up get new cells.
	 */
	private int add;// 偏移量
	private ProcessImageView imageView;
	/**
	 * Index of the next photo to upload. It is shared with UploadPicTask, so a replacement task
	 * resumes where the previous one stopped instead of sending earlier photos again.
	 */
	private int upload;
	private UploadPicTask uploadPicTask;
	private List<String> imgStrings = new ArrayList<String>();// 用来显示本地图片
	private List<String> path = new ArrayList<String>();// 用来图片上传
	private String piclist = "";
	/**
	 * Size of the path list when the last upload task started; upload reaching this value is what
	 * allows submit.
	 */
	private int sum;
	private ParentCategory category;
	/**
	 * Maps each local path to the image name the server returned, or "" until its upload succeeds;
	 * deleting a cell removes its key.
	 */
	private Map<String, String> valueMap = new HashMap<String, String>();// 用来保存图片名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catering_edit);
		category = (ParentCategory) getIntent().getSerializableExtra("category");
		initView();
	}

	private void initView() {
		tittle = (TextView) findViewById(R.id.catering_edit_tittle);
		tittle.setText(category.getName());
		submit = (TextView) findViewById(R.id.catering_edit_submit);
		submit.setOnClickListener(this);
		name = (EditText) findViewById(R.id.catering_edit_name);
		address = (EditText) findViewById(R.id.catering_edit_address);
		tel = (EditText) findViewById(R.id.catering_edit_tel);
		back = (ImageView) findViewById(R.id.catering_edit_back);
		back.setOnClickListener(this);
		content = (EditText) findViewById(R.id.catering_edit_content);
		gridView = (FixGridLayout) findViewById(R.id.catering_edit_gridview);
		gridView.setmCellHeight(UItools.dip2px(this, 85));
		gridView.setmCellWidth(UItools.dip2px(this, 85));

		addview = getLayoutInflater().inflate(R.layout.category_edit_add_pic, null);
		gridView.addView(addview);
		initListener();
		// Runs once per activity creation; its reply only prefills the phone and address fields,
		// and the user can still edit them.
		new LoadTelTask().execute();
	}

	private void initListener() {
		addview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoUtil.initCategoryDialog(CateringEditActivity.this, imgStrings.size());
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.catering_edit_back:
			finish();
			break;
		case R.id.catering_edit_submit:
			// Checks run in the order title, address, phone, uploads, and the first failure shows
			// its own toast and stops the submit.
			if (TextUtils.isEmpty(name.getText().toString())) {
				TipsToast.show(this, "请输入标题");
				break;
			}
			if (TextUtils.isEmpty(address.getText().toString())) {
				TipsToast.show(this, "请输入地址");
				break;
			}
			if (TextUtils.isEmpty(tel.getText().toString())) {
				TipsToast.show(this, "请输入电话");
				break;
			}
			// Example: with 3 photos and only indices 0 and 1 done, upload is 2 and sum is 3, so
			// the submit waits.
			if (upload < sum) {
				TipsToast.show(this, "正在上传图片，请稍后...");
				break;
			} 
			new SendInfoTask().execute();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 2 returns the gallery selection as a serialized list of ImageItem; 5001 is
			// the camera, whose output URI is read from ImageUtils.
			case 2:
				List<ImageItem> list = (List<ImageItem>) data.getSerializableExtra("pics");
				uploadIMG(list, null);
				break;
			case 5001:
				// 相机
				if (ImageUtils.imageUriFromCamera != null) {
					uploadIMG(null, PhotoUtil.getRealFilePath(this, ImageUtils.imageUriFromCamera));
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传整理返回图片
	 * 
	 */
	private void uploadIMG(List<ImageItem> list, String realPath) {
		// When photos are already shown only the add button is removed, so existing cells stay;
		// with no photos the whole grid is cleared first.
		if (imgStrings.size() > 0) {
			gridView.removeView(addview);
			add = imgStrings.size();
		} else {
			gridView.removeAllViews();
		}
		if (list != null && list.size() > 0) {
			for (ImageItem i : list) {
				String url = "file://" + i.getImagePath();
				imgStrings.add(url);
				path.add(i.getImagePath());
			}
		} else {
			// Camera results come with a null list, so the single real path is appended here
			// instead.
			path.add(realPath);
			imgStrings.add("file://" + realPath);
		}

		for (int i = add; i < imgStrings.size(); i++) {
			final int delete = i;
			// Each new path starts with an empty name, and SendInfoTask leaves out empty names, so
			// a photo counts only once its upload succeeds.
			valueMap.put(path.get(i), "");
			final View view = getLayoutInflater().inflate(R.layout.category_edit_img_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.category_edit_img_item_img);
			UniversalImageLoader.loadNetPic(imgStrings.get(i), img, R.drawable.img_loading);
			ImageView del = (ImageView) view.findViewById(R.id.category_edit_img_item_del);

			del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gridView.removeView(view);
					valueMap.remove(path.get(delete));
				}
			});
			// The upload task finds each cell by this index tag; after a delete the tag is gone
			// and that photo is skipped.
			view.setTag(Integer.valueOf(i));
			gridView.addView(view);
		}
		// Added last so the add button always stays after the photo cells.
		gridView.addView(addview);

		// 上传图片
		if (uploadPicTask != null && uploadPicTask.getStatus() == AsyncTask.Status.RUNNING) {
			uploadPicTask.cancel(true);
		}
		uploadPicTask = new UploadPicTask();
		uploadPicTask.execute(path);

	}

	private class UploadPicTask extends AsyncTask<List<String>, String, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(final List<String>... paths) {
			final List<String> list = paths[0];
			// Written on the background thread but read by onClick on the UI thread to decide
			// whether submit may go ahead.
			sum = list.size();
			Map<String, String> params = new HashMap<String, String>();
			params.put("model", "0");
			params.put("cid", category.getCid());// 餐饮的父类cid
			params.put("sessionkey", ShareProUtils.getLoginSession(CateringEditActivity.this));
			params.put("tittle", name.getText().toString());
			params.put("appkey", "YOUR_APP_KEY");
			params.put("method", "info.img.upload");
			params.put("sig", ParamUtils.getSig("info.img.upload"));
			L.e(TAG, "URL=>" + HttpURL.CATEGORY_URL);
			// 日志中不输出会话密钥
			Map<String, String> logParams = new HashMap<String, String>(params);
			logParams.remove("sessionkey");
			L.e(TAG, "JSON参数=>" + ParamUtils.toJson(logParams));
			// The request parameters are sent gzipped in a single "rd" field, built once and
			// reused for every photo in this task.
			String zipBase64 = ParamUtils.gZip(ParamUtils.toJson(params));
			Map<String, String> paraMapBase64 = new HashMap<String, String>();
			paraMapBase64.put("rd", zipBase64);
			for (int i = upload; i < list.size(); i++) {
				// Stored before the cancel check so a cancelled task leaves the index where the
				// next task should resume.
				upload = i;
				if (isCancelled()) {
					break;
				}
				final int pos = i;
				View view = gridView.findViewWithTag(pos);
				if (view == null) {
					// A deleted last photo still has to push upload up to sum, or submit would
					// stay blocked.
					if (upload == sum - 1) {
						upload = sum;
					}
					continue;
				}
				imageView = (ProcessImageView) view.findViewById(R.id.category_edit_img_item_customView);
				String path = list.get(i);
				final File file = new File(path);
				String rd = null;
				try {
					rd = ParamUtils.ConvertData(HttpUtility.getInstance().executeUploadTask1(HttpURL.CATEGORY_URL, paraMapBase64, path, "image", new FileUploaderHttpHelper.ProgressListener() {

						@Override
						public void waitServerResponse() {
							publishProgress(new String[] { (pos + 1) + "", list.size() + "" });
						}

						@Override
						public void transferred(long data) {
							// Percentage of bytes sent; for example 512 of 2048 bytes gives 25.
							imageView.setProgress((int) ((double) data / file.length() * 100));
						}

						@Override
						public void completed() {
						}
					}));
					L.e(TAG, "rd拆箱数据=>" + rd);
				} catch (HttpException e) {
					e.printStackTrace();
				}

				if (!TextUtils.isEmpty(rd)) {
					final TopicPicRes pic = new Gson().fromJson(rd, TopicPicRes.class);
					if (pic != null && "success".equals(pic.getResult())) {
						imageView.setProgress(100);
						// Only records the name if the cell was not deleted while uploading, so
						// removed photos never come back into the post.
						if (valueMap.containsKey(path)) {
							valueMap.put(path, pic.getImg());
						}
					} else if (pic != null && "error".equals(pic.getResult())) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								TipsToast.show(CateringEditActivity.this, pic.getError_msg());
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							TipsToast.show(CateringEditActivity.this, "服务器或网络异常");
						}
					});
				}
				// After the last index, upload is set to sum to mark the batch as finished; for
				// example with sum 3, finishing index 2 sets upload to 3.
				if (upload == sum - 1) {
					upload = sum;
				}
			}
			return null;
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (isCancelled()) {
				return;
			}
		}
	}

	/**
	 * 发布主题 任务
	 * 
	 */
	public class SendInfoTask extends AsyncTask<Void, Void, String> {

		private LoadDialog dialog;
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogUtil.getInstance().showLoadDialog(CateringEditActivity.this, "正在发布...");
		};

		@Override
		protected String doInBackground(Void... params) {
			String rs = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(CateringEditActivity.this));
			mp.put("cid", category.getCid());
			mp.put("title", name.getText().toString());
			mp.put("address", address.getText().toString());
			mp.put("tel", tel.getText().toString());
			mp.put("content", content.getText().toString());
			mp.put("lat", AppGl.getInstance().getLatitude() + "");
			mp.put("lng", AppGl.getInstance().getLongitude() + "");
			// Joins the non-empty names with "|" and drops the trailing bar; "a.jpg", "" and
			// "b.jpg" give "a.jpg|b.jpg". The order is the HashMap's iteration order, not the
			// order the photos were picked.
			if (valueMap.size() > 0) {
				piclist = "";
				for (String v : valueMap.values()) {
					if (!TextUtils.isEmpty(v)) {
						piclist = piclist + v + "|";
					}
				}
				// If every upload failed, the string stays empty and piclist is not sent.
				if (piclist.length() > 0) {
					mp.put("piclist", piclist.substring(0, piclist.length() - 1));
				}
			}
			try {
				rs = HttpImpl.doCategoryPost("info.item.post", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return rs;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			DialogUtil.getInstance().dissMissDialog(dialog);
			if (!TextUtils.isEmpty(result)) {
				// Success is judged by the substring "success" anywhere in the response; on
				// success the activity closes.
				if (result.contains("success")) {
					TipsToast.show(CateringEditActivity.this, "发布成功");
					finish();
				} else {
					TipsToast.show(CateringEditActivity.this, "发布失败");
				}
			} else {
				TipsToast.show(CateringEditActivity.this, "服务器或网络异常");
			}
		}
	}
	
	public class LoadTelTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String rs = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(CateringEditActivity.this));
			try {
				rs = HttpImpl.doCategoryPost("info.user.contacts", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return rs;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				if (result.contains("success")) {
					try {
						// The contacts object is read from the "data" field of the JSON reply and
						// parsed with Gson into ContactInfo.
						String data = new JSONObject(result).getString("data");
						Gson gson = new Gson();
						ContactInfo info = gson.fromJson(data, ContactInfo.class);
						tel.setText(info.getTel());
						address.setText(info.getAddress());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				TipsToast.show(CateringEditActivity.this, "服务器或网络异常");
			}
		}
	}
}
