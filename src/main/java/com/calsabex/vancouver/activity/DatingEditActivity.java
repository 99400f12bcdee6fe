/*
 * Collects a dating post (kind, gender, declaration, age, height, weight, title, description,
 * contact name and phone), lets the user attach photos, uploads them in the background and then
 * posts the form. Picked photos arrive in onActivityResult, and uploadIMG adds one thumbnail per
 * new photo to the grid. Two seconds later it starts an UploadPicTask over the whole path list.
 * Each successful upload stores the server's image value in valueMap under its local path, and a
 * thumbnail's delete button drops that entry. On submit, once every required field is filled,
 * LoadTask sends the form with the non-empty valueMap values joined into piclist.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsabex.vancouver.R;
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
import com.calsabex.vancouver.widget.ChangeAgeDialog;
import com.calsabex.vancouver.widget.ChangeTallDialog;
import com.calsabex.vancouver.widget.ChangeWeightDialog;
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

/**
 * 交友发布
 * 
 */

public class DatingEditActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG="DatingEditActivity";
	
	private ImageView back;

	private TextView submit;
	
	private RadioButton friend;
	
	private RadioButton marry;
	
	private RadioButton boy;
	
	private RadioButton girl;
	
	private EditText intro;
	
	private TextView age;
	
	private TableRow ageRow;
	
	private TextView tall;
	
	private TableRow tallRow;
	
	private TextView weight;
	
	private TableRow weightRow;
	
	private EditText tittle;
	
	private EditText content;
	
	private EditText contact;
	
	private EditText tel;
	
	private FixGridLayout fixGridLayout;
	
	/**
	 * Shown by LoadTask before posting and dismissed in its onPostExecute.
	 */
	private LoadDialog dialog;
	
	/**
	 * The "add picture" cell, inflated once and reused; uploadIMG removes it and re-adds it so it
	 * stays the last child of the grid.
	 */
	private View addview;
	
	private UploadPicTask uploadPicTask;
	
	private List<String> imgStrings=new ArrayList<String>();
	
	/**
	 * Local file paths in pick order, index-aligned with imgStrings; UploadPicTask always receives
	 * this whole list.
	 */
	private List<String> path=new ArrayList<String>();
	
	/**
	 * Index of the first photo not yet shown; uploadIMG builds thumbnails from here to the end of
	 * imgStrings.
	 */
	private int add;
	
	private List<String> imgList=new ArrayList<String>();
	
	/**
	 * Read from the "category" intent extra; its cid is sent with both the image uploads and the
	 * final post, so it must be present.
	 */
	private ParentCategory category;
	
	//成功上传的图片链接
	private String piclist="";
	
    /**
     * Maps each local path to the value returned by the server for it, with "" meaning not
     * uploaded yet; only non-empty values reach piclist.
     */
    private Map<String,String> valueMap=new HashMap<String,String>();
    
    /**
     * Progress view of the cell currently uploading, shared with that upload's progress listener.
     */
    private ProcessImageView imageView;
    
    private int sum;
    /**
     * Index where the next UploadPicTask run starts. For example, after three photos succeed it
     * becomes 3, so adding two more (list size 5) uploads only indices 3 and 4. If the last photo
     * fails it stays at 2 and that photo is retried.
     */
    private int upload;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dating_edit);
		// Reads the category before initView so both tasks can use its cid.
		category = (ParentCategory) getIntent().getSerializableExtra("category");
		initView();
	}

	private void initView() {
		friend=(RadioButton) findViewById(R.id.dating_edit_kind_friend);
	    marry=(RadioButton) findViewById(R.id.dating_edit_kind_marry);
	    boy=(RadioButton) findViewById(R.id.dating_edit_boy);
	    girl=(RadioButton) findViewById(R.id.dating_edit_girl);
	    intro=(EditText) findViewById(R.id.dating_edit_intro);
	    intro.clearFocus();
	    tall=(TextView) findViewById(R.id.dating_edit_tall);
	    weight=(TextView) findViewById(R.id.dating_edit_weight);
	    tittle=(EditText) findViewById(R.id.dating_edit_tittle);
	    content=(EditText) findViewById(R.id.dating_edit_content);
	    contact=(EditText) findViewById(R.id.dating_edit_contact);
	    tel=(EditText) findViewById(R.id.dating_edit_tel);

		back = (ImageView) findViewById(R.id.dating_edit_back);
		back.setOnClickListener(this);
		submit = (TextView) findViewById(R.id.dating_edit_submit);
		submit.setOnClickListener(this);
		
		age=(TextView) findViewById(R.id.dating_edit_age_text);
		ageRow =(TableRow) findViewById(R.id.dating_edit_age_row);
		ageRow.setOnClickListener(this);
		
		tallRow=(TableRow) findViewById(R.id.dating_edit_tall_row);
		tallRow.setOnClickListener(this);
		
		weightRow=(TableRow) findViewById(R.id.dating_edit_weight_row);
		weightRow.setOnClickListener(this);
		
		fixGridLayout = (FixGridLayout) findViewById(R.id.dating_edit_gridview);
		// Grid cells are 85dp squares, converted to pixels for this screen.
		fixGridLayout.setmCellHeight(UItools.dip2px(this,85));
		fixGridLayout.setmCellWidth(UItools.dip2px(this,85));
		
		addview = getLayoutInflater().inflate(R.layout.category_edit_add_pic,null);
		fixGridLayout.addView(addview);
		
		initListener();
	
	}
	
    private void initListener() {
    	addview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the current photo count to PhotoUtil's picker dialog; the chosen photos
				// come back through onActivityResult.
				PhotoUtil.initCategoryDialog(DatingEditActivity.this,imgStrings.size());
			}
		});
	
		
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dating_edit_back:
			finish();
			break;
		case R.id.dating_edit_submit:
			// Checks the fields in this order and prompts only for the first empty one; LoadTask
			// runs only when all eight are filled. Photos are not required.
			if(TextUtils.isEmpty(intro.getText().toString())){
				TipsToast.show(this, "请输入交友宣言");
			}else if(TextUtils.isEmpty(age.getText().toString())){
				TipsToast.show(this, "请输入年龄");
			}else if(TextUtils.isEmpty(tall.getText().toString())){
				TipsToast.show(this, "请输入身高");
			}else if(TextUtils.isEmpty(weight.getText().toString())){
				TipsToast.show(this, "请输入体重");
			}else if(TextUtils.isEmpty(tittle.getText().toString())){
				TipsToast.show(this, "请输入标题");
			}else if(TextUtils.isEmpty(content.getText().toString())){
				TipsToast.show(this, "请输入描述内容");
			}else if(TextUtils.isEmpty(contact.getText().toString())){
				TipsToast.show(this, "请输入联系人");
			}else if(TextUtils.isEmpty(tel.getText().toString())){
				TipsToast.show(this, "请输入电话");
			}else{
				new LoadTask().execute();
			}
			break;
		case R.id.dating_edit_age_row:
			// Each row opens its own picker dialog, and the chosen string is written into the
			// matching TextView that the submit check reads.
			ChangeAgeDialog mChangeBirthDialog = new ChangeAgeDialog(this);
			mChangeBirthDialog.show();
			mChangeBirthDialog.setBirthdayListener(new ChangeAgeDialog.OnBirthListener() {
				
				@Override
				public void onClick(String year) {
					age.setText(year);
				}

			});
			
			break;
			
		case R.id.dating_edit_tall_row:
			
			ChangeTallDialog tallDialog=new ChangeTallDialog(this);
			tallDialog.show();
			tallDialog.setBirthdayListener(new ChangeTallDialog.OnBirthListener() {
				
				@Override
				public void onClick(String year) {
					tall.setText(year);
				}
			});
			break;
			
		case R.id.dating_edit_weight_row:
			
			ChangeWeightDialog weightDialog=new ChangeWeightDialog(this);
			weightDialog.show();
			weightDialog.setBirthdayListener(new ChangeWeightDialog.OnBirthListener() {
				
				@Override
				public void onClick(String year) {
					weight.setText(year);
				}
			});
			
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled: 0x0002 carries a gallery list under "pics", and
		// 5001 is a camera shot read from ImageUtils.imageUriFromCamera.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0x0002:
				List<ImageItem> list = (List<ImageItem>)data.getSerializableExtra("pics");
				uploadIMG(list,null);
				break;
			case 5001:
				
				if (ImageUtils.imageUriFromCamera != null){
					uploadIMG(null,PhotoUtil.getRealFilePath(this,ImageUtils.imageUriFromCamera));
				}
				break;
			default:
				break;
			}
	}
	}
	private void uploadIMG(List<ImageItem> list,String realPath) {
		// With photos already shown, only the add cell is removed, so existing thumbnails stay and
		// add marks where the new ones begin; otherwise the grid is cleared.
		if(imgStrings.size()>0){
			fixGridLayout.removeView(addview);
			add=imgStrings.size();
		}else{
		    fixGridLayout.removeAllViews();
		}
		if(list!=null&&list.size()>0){
		for (final ImageItem i : list) {
			String url = "file://" + i.getImagePath();
			imgStrings.add(url);
			path.add(i.getImagePath());
		}
		}else{
			// Camera case: the single file path is appended to both lists.
			path.add(realPath);
			imgStrings.add("file://" + realPath);
			
		} 
		
		    // Creates one cell per new photo and registers its path in valueMap as pending ("").
		    for(int i=add;i<imgStrings.size();i++){
		    	// Captures this photo's index for its delete button.
		    	final int delete=i;
		    	valueMap.put(path.get(i), "");
				final View view = getLayoutInflater().inflate(R.layout.category_edit_img_item,null);
				ImageView img = (ImageView) view.findViewById(R.id.category_edit_img_item_img);
				UniversalImageLoader.loadNetPic(imgStrings.get(i), img, R.drawable.img_loading);
				
				ImageView del=(ImageView) view.findViewById(R.id.category_edit_img_item_del);
				del.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removes the cell and the valueMap entry but leaves both lists unchanged.
						// The upload task then finds no view with this tag and skips the index,
						// and piclist leaves the photo out.
						fixGridLayout.removeView(view);
						valueMap.remove(path.get(delete));
					}
				});
				// The list index becomes the tag that UploadPicTask uses with findViewWithTag to
				// reach this cell's progress view.
				view.setTag(i);
				fixGridLayout.addView(view);
			}
			   fixGridLayout.addView(addview);
			   // After 2000 ms, cancels an upload task that is still running and starts a new one
			   // over the full path list; the new run resumes from the upload field.
			   new Handler().postDelayed(new Runnable() {
					public void run() {	
						//execute the task
						if(uploadPicTask!=null&&uploadPicTask.getStatus() ==  AsyncTask.Status.RUNNING)
							uploadPicTask.cancel(true);
							uploadPicTask = new  UploadPicTask();
							uploadPicTask.execute(path);
					}
				},2000);  
	}
			    
	private class UploadPicTask extends AsyncTask<List<String>, String, Void>  {
		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
		}

		@Override
		protected Void doInBackground(List<String>... param) {
			 final List<String> list=param[0];
			 // Records the list size; the success branch compares upload against sum - 1 to detect
			 // that the last photo is done.
			 sum=list.size();
			 String url=null;
			 Map<String,String> params=new HashMap<String,String>();

		    	// The request parameters are built once per run. They are turned into JSON,
		    	// gzipped by ParamUtils and sent as the single "rd" field alongside each file.
		    	params.put("model","0");
		    	params.put("cid", category.getCid());
				params.put("sessionkey",ShareProUtils.getLoginSession(DatingEditActivity.this));
				params.put("tittle", tittle.getText().toString());
				params.put("appkey", "YOUR_APP_KEY");
				params.put("method","info.img.upload");
				params.put("sig", ParamUtils.getSig("info.img.upload"));
				
				L.e(TAG, "URL=>" + HttpURL.CATEGORY_URL);

				String zipBase64 = ParamUtils.gZip(ParamUtils.toJson(params));
				Map<String,String> paraMapBase64 = new HashMap<String, String>();
				paraMapBase64.put("rd", zipBase64);
			 // upload follows j, so a cancelled or failed run leaves the index that the next run
			 // resumes from.
			 for (int j=upload;j<list.size();j++) {
				upload=j;
				if(isCancelled()){
					break;
					}
				final int pos=j;
				// A missing cell means the photo was deleted, so it is not uploaded.
				View view=fixGridLayout.findViewWithTag(j);
				if(view==null){
					continue;
				}
				
				imageView=(ProcessImageView) view.findViewById(R.id.category_edit_img_item_customView);
				
				String newPath=list.get(j);
				final File file=new File(newPath);
				url=null;
				try {
					// The server reply is unpacked by ParamUtils.ConvertData into JSON. Progress
					// is the number of bytes sent over the file length; for example, 512000 of
					// 1024000 bytes gives 50.
					url = ParamUtils.ConvertData(HttpUtility.getInstance().executeUploadTask1(HttpURL.CATEGORY_URL,paraMapBase64,newPath,"image", new FileUploaderHttpHelper.ProgressListener() {

						@Override
						public void waitServerResponse() {
							// Sends the photo number and total; onProgressUpdate ignores these
							// values.
							publishProgress(""+(pos+1),""+list.size());
						}

						@Override
						public void transferred(long num) {
							 imageView.setProgress((int) (((double) num / file.length())*100));
						}

						@Override
						public void completed() {
						}
					}));
					L.e(TAG, "rd拆箱数据=>" + url);
				} catch (HttpException e1) {
					e1.printStackTrace();
				}
				if(!TextUtils.isEmpty(url)){
			    	  final TopicPicRes pic=new Gson().fromJson(url,TopicPicRes.class);
			        if(pic!=null&&"success".equals(pic.getResult())){
			        	   // Moves upload past the end once the last photo succeeds, so later runs
			        	   // start with newly added photos.
			        	   if(upload==(sum-1)){
			        		   upload=sum;
			        	   }
				    	   imageView.setProgress(100);
			    		   // Stores the server value only if the photo was not deleted meanwhile.
			    		   if(valueMap.containsKey(newPath)){
			    		     valueMap.put(newPath,pic.getImg());
			    		   }
					    
				}else if(pic!=null&&"error".equals(pic.getResult())){
					 // doInBackground runs off the UI thread, so the toast is posted to it.
					 runOnUiThread(new Runnable() {
						public void run() {
							TipsToast.show(DatingEditActivity.this,pic.getError_msg());
						}
					});
				}
				}else{
					runOnUiThread(new Runnable() {
						public void run() {
							TipsToast.show(DatingEditActivity.this,"服务器或网络异常");
						}
					});
					}
			    }
			    return null;
		        }
		@Override
		protected void onProgressUpdate(String...values) {
			super.onProgressUpdate(values);
				if (isCancelled()) {
				}
		}
	} 
	
	/**
	 * Posts the dating form with the info.item.post method, showing a load dialog until the reply
	 * arrives.
	 */
	public class LoadTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogUtil.getInstance().showLoadDialog(DatingEditActivity.this,"正在发布...");
		}
		@Override
		protected String doInBackground(String... params) {
			String url = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils.getLoginSession(DatingEditActivity.this));
			mp.put("cid", category.getCid());
			// Kind is sent as datingtype "0" for friend and "1" otherwise; gender goes under types
			// as "boy" or "girl".
			if(friend.isChecked()){
				mp.put("datingtype", "0");
			}else{
				mp.put("datingtype", "1");
			}
			if(boy.isChecked()){
				mp.put("types", "boy");
			}else{
				mp.put("types", "girl");
			}
			mp.put("declaration",intro.getText().toString());
			mp.put("age",age.getText().toString());
			mp.put("height",tall.getText().toString());
			mp.put("weight",weight.getText().toString());
			mp.put("title",tittle.getText().toString());
			mp.put("tel",tel.getText().toString());
			mp.put("content",content.getText().toString());
			mp.put("contacts",contact.getText().toString());
			// Joins the non-empty image values with '|' and drops the trailing bar: "a.jpg", ""
			// and "b.jpg" give "a.jpg|b.jpg". The order is HashMap iteration order, not pick
			// order. When nothing has uploaded, piclist is not sent.
			if(valueMap.size()>0){
				piclist="";
				for(String v:valueMap.values()){
					if(!TextUtils.isEmpty(v)){
						piclist+=v+"|";
					}
				}
				if(piclist.length()>0){
					mp.put("piclist", piclist.substring(0, piclist.length()-1));
				}
			}
			
			try {
				// Returns the raw reply; an encoding failure leaves it null, which onPostExecute
				// reports as a network error.
				url = HttpImpl.doCategoryPost("info.item.post", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			DialogUtil.getInstance().dissMissDialog(dialog);
			// Success means the reply contains "success" anywhere; the screen then closes.
			if(!TextUtils.isEmpty(result)){
				if(result.contains("success")){
					TipsToast.show(DatingEditActivity.this, "发布成功");
					finish();
				}else{
					TipsToast.show(DatingEditActivity.this, "发布失败");
				}
			}else{
				TipsToast.show(DatingEditActivity.this, "服务器或网络异常");
			}
		}
	}
	/**
	 * Returns true when NetUtil reports a connection; otherwise shows the network error string and
	 * returns false.
	 */
	protected boolean isNet() {
		boolean flag = false;
		if (NetUtil.cheackNet(DatingEditActivity.this)) {
			flag = true;
		} else {
			TipsToast.show(DatingEditActivity.this, UItools.getStringById(R.string.neterror));
		}
		return flag;
	}
}
