/*
 * Collects photos for an item from the gallery picker or the camera, shows them as thumbnails in a
 * FixGridLayout that ends with an "add" cell, and uploads new ones in a background task.
 * Previously chosen images ("imgs"), the picker's ImageItem list ("list") and the category whose
 * cid goes with each upload come in through the intent. New photos arrive in onActivityResult and
 * pass to uploadIMG, which appends grid cells tagged with their index into path and starts
 * UploadPicTask. That task resumes from the index held in upload and writes each server image
 * value into valueMap under its local path. The submit button returns imgs, list and that map to
 * the caller.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.bean.TopicPicRes;
import com.calsabex.vancouver.http.HttpException;
import com.calsabex.vancouver.http.HttpUtility;
import com.calsabex.vancouver.http.file.FileUploaderHttpHelper;
import com.calsabex.vancouver.http.impl.ParamUtils;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.log.L;
import com.calsabex.vancouver.util.ImageUtils;
import com.calsabex.vancouver.util.PhotoUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.FixGridLayout;
import com.calsabex.vancouver.widget.ProcessImageView;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.local.photo.ImageItem;

public class SecondImgActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "SecondImgActivity";
	ImageView seconduploadback;
	Button seconduploadbtn;
	TextView seconduploadtittle,seconduploadsubmit;
	FixGridLayout seconduploadgridview;
	private ArrayList<String> imgStrings=new ArrayList<String>();
	/**
	 * add is where the newest batch starts in path, sum is the size of the list in the current
	 * upload run, and upload is the index the next run starts from.
	 */
	private int add,sum,upload;
	private List<String> path=new ArrayList<String>();
	/**
	 * Local path to server image value, set to "" until that file's upload succeeds; deleting a
	 * cell removes its key.
	 */
	private Map<String, String> valueMap = new HashMap<String, String>(); 
	private ParentCategory category;
	private UploadPicTask uploadPicTask;
	private ProcessImageView imageView;
	private View addview;
	private List<ImageItem> list=new ArrayList<ImageItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_upload_img);
		category=(ParentCategory) getIntent().getSerializableExtra("category");
		imgStrings=getIntent().getStringArrayListExtra("imgs");
		list=(List<ImageItem>) getIntent().getSerializableExtra("list");
		initView();
	}
	private void initView() {
		seconduploadback=(ImageView) findViewById(R.id.second_upload_back);
		seconduploadback.setOnClickListener(this);
		seconduploadtittle=(TextView) findViewById(R.id.second_upload_tittle);
		seconduploadsubmit=(TextView) findViewById(R.id.second_upload_submit);
		seconduploadgridview=(FixGridLayout) findViewById(R.id.second_upload_gridview);
		seconduploadbtn=(Button) findViewById(R.id.second_upload_btn);
		seconduploadbtn.setOnClickListener(this);
		 // Inflated once and re-added after the image cells each time, so it always stays the last
		 // cell.
		 addview=getLayoutInflater().inflate(R.layout.category_edit_add_pic,null);
		 seconduploadgridview.setmCellHeight(UItools.dip2px(this, 85));
		 seconduploadgridview.setmCellWidth(UItools.dip2px(this, 85));
		 seconduploadgridview.addView(addview);
		
		 if(imgStrings!=null){
		if(imgStrings.size()==0){
			PhotoUtil.initCategoryDialog(this,imgStrings.size());
		}else{
			if(imgStrings.size()>0){
				seconduploadgridview.removeView(addview);
				// Incoming images count as already uploaded: with 3 of them, upload becomes 3 and
				// the first new pick (path index 3) is the first one sent.
				upload = imgStrings.size();
			}else{
				seconduploadgridview.removeAllViews();
			}
			for(int i=0;i<imgStrings.size();i++){
				path.add(imgStrings.get(i));
			}
			// add is still 0 here, so every incoming image gets a cell at full progress, and its
			// tag matches its index in path.
			for (int i = add; i < imgStrings.size(); i++) { 
			    final int delete=i;
			    valueMap.put(path.get(i), ""); 
			    
				View view = getLayoutInflater().inflate( 
						R.layout.category_edit_img_item, null); 
				ImageView img=(ImageView) view.findViewById(R.id.category_edit_img_item_img);
				((ProcessImageView) view.findViewById(R.id.category_edit_img_item_customView)).setProgress(100);
				final String shown=imgStrings.get(i);
				UniversalImageLoader.loadLocationPhoto(shown, img);
				ImageView del=(ImageView) view.findViewById(R.id.category_edit_img_item_del);
				del.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only the cell and the map key go; path keeps its entry, so the indexes
						// and tags of the other cells stay valid.
						seconduploadgridview.removeView(view);
						valueMap.remove(path.get(delete));
						imgStrings.remove(shown);
					}
				});
				view.setTag(i); 
				seconduploadgridview.addView(view); 
				
			 }
			seconduploadgridview.addView(addview);
			
		  }
		 }else{
			 // With no "imgs" extra, the list starts empty and the photo dialog opens straight
			 // away.
			 imgStrings=new ArrayList<String>();
			 PhotoUtil.initCategoryDialog(this, imgStrings.size());
		 }
		initListener();
	}
	private void initListener() {
		addview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog receives the current image count.
				PhotoUtil.initCategoryDialog(SecondImgActivity.this,imgStrings.size());
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_upload_back:
			finish();
			break;
		case R.id.second_upload_btn:
			Intent intent=new Intent();
			intent.putStringArrayListExtra("imgs", imgStrings);
			if(list!=null&&list.size()>0){
				intent.putExtra("list", (Serializable)list);
			}
			intent.putExtra("map", (Serializable)valueMap);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data){  
		
	 
	    if (resultCode == RESULT_OK) {  
	        switch (requestCode) {  
	        // The picker's "pics" are added to the list returned on submit, then uploaded.
	        case 2: // 相册回调照片  
	       
	        	List<ImageItem> list=(List<ImageItem>) data.getSerializableExtra("pics");
	        	if(this.list==null){
	        		this.list=new ArrayList<ImageItem>();
	        	}
	        	this.list.addAll(list);
	        	uploadIMG(list,null);
	        
	            break;  
	        // Camera result: the captured photo's path is resolved from
	        // ImageUtils.imageUriFromCamera before uploading.
	        case 5001:  
	        	if (ImageUtils.imageUriFromCamera != null) {
					String realPath = PhotoUtil.getRealFilePath(this,
							ImageUtils.imageUriFromCamera);
					uploadIMG(null,realPath);
				}
	        	break;
	        
	        default:  
	            break;  
	        }  
	    }  
	    super.onActivityResult(requestCode, resultCode, data);  
	}
	private void uploadIMG(List<ImageItem> list,String realPath){
		// Taken before appending, so the loop below builds cells only for the new entries; if path
		// holds 2 and the gallery returns 3, the new cells get tags 2, 3 and 4.
		add=path.size();
		// The add cell is taken out so it can be re-added last; if nothing is shown yet, the grid
		// is cleared.
		if(imgStrings.size()>0){
			seconduploadgridview.removeView(addview);
		}else{
			seconduploadgridview.removeAllViews();
		}
		if(list!=null&&list.size()>0){
			for(ImageItem i :list){
				final String url="file://"+i.getImagePath();
				imgStrings.add(url);
				path.add(i.getImagePath());
			}
		}else{
			path.add(realPath);
			imgStrings.add("file://"+realPath);
		}
		for (int i = add; i < path.size(); i++) { 
		    final int delete=i;
		    valueMap.put(path.get(i), ""); 
		    
			View view = getLayoutInflater().inflate( 
					R.layout.category_edit_img_item, null); 
			ImageView img=(ImageView) view.findViewById(R.id.category_edit_img_item_img);
			final String shown="file://"+path.get(i);
			UniversalImageLoader.loadLocationPhoto(shown, img);
			 ImageView del=(ImageView) view.findViewById(R.id.category_edit_img_item_del);
			del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					seconduploadgridview.removeView(view);
					valueMap.remove(path.get(delete));
					imgStrings.remove(shown);
				}
			});
			view.setTag(i); 
			seconduploadgridview.addView(view); 
			
			
		}
		seconduploadgridview.addView(addview);
		if (uploadPicTask != null
				&& uploadPicTask.getStatus() == AsyncTask.Status.RUNNING) {
			// 如果天下正在发送图片，就中断它，开始新的任务
			uploadPicTask.cancel(true);
		}
		// The task gets the whole path list but starts at upload, so files already sent are not
		// sent again.
		uploadPicTask=new UploadPicTask();
		uploadPicTask.execute(path);
	}
	/**
	 * Uploads path entries from index upload onward, one request per file, and updates each cell's
	 * progress view.
	 */
	private class UploadPicTask extends AsyncTask<List<String>, String, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(final List<String>... param) {
			List<String> list=param[0];
			sum=list.size();
			// The request parameters are built once, turned into JSON, zipped by ParamUtils.gZip
			// and sent as the single "rd" field with every file.
			Map<String, String> params = new HashMap<String, String>();
			params.put("cid", category.getCid());
			params.put("sessionkey",
					ShareProUtils.getLoginSession(SecondImgActivity.this));
			params.put("appkey", "YOUR_APP_KEY");
			params.put("method", "forsale.item_img.post");
			params.put("sig", ParamUtils.getSig("forsale.item_img.post"));
			L.e(TAG, "URL=>http://api.example/forsale/AppServer.ashx");
			final String p = ParamUtils.toJson(params);

			String zipBase64 = ParamUtils.gZip(p);
			Map<String, String> paraMapBase64 = new HashMap<String, String>();
			paraMapBase64.put("rd", zipBase64);
			String result=null;
			// upload follows the current index, so a cancelled run resumes at the file it was on;
			// only when the last file succeeds does upload move past it, so with sum 5 a success
			// at index 4 sets upload to 5.
			for (int i = upload; i < list.size(); i++) {
				upload=i;
				if (isCancelled()) {
					break;
				}
				result=null;
				// Cells the user deleted have no view with that tag and are skipped.
				View view=seconduploadgridview.findViewWithTag(i);
				if(view==null){
					continue;
				}
				// Stored in a field so the progress callback below can reach the current cell's
				// view.
				imageView=(ProcessImageView) view.findViewById(R.id.category_edit_img_item_customView);
				String path=list.get(i);
             final File file=new File(path);
             final int pos=i;
			try {
				result=ParamUtils.ConvertData(HttpUtility.getInstance().executeUploadTask1("http://api.example/forsale/AppServer.ashx",
						paraMapBase64, path, "image", new FileUploaderHttpHelper.ProgressListener() {
							
							@Override
							public void waitServerResponse() {
								// Reports the 1-based position and the total while waiting for the
								// server's reply.
								publishProgress(""+(pos+1),""+list.size());
							}
							
							@Override
							public void transferred(long data) {
								 // Converts bytes sent into a percentage of the file size: 51200
								 // of 204800 bytes gives 25.
								 imageView.setProgress((int)(((double)data/file.length())*100));
							}
							
							@Override
							public void completed() {
								
							}
						}));
				L.e(TAG, "rd拆箱数据=>"+result);
				} catch (HttpException e) {
					e.printStackTrace();
				}
			
				// An empty result means the request threw an HttpException or returned nothing,
				// and leads to the network toast; otherwise the reply is parsed as TopicPicRes.
				if(!TextUtils.isEmpty(result)){
					final TopicPicRes pic=new Gson().fromJson(result, TopicPicRes.class);
					if(pic!=null&&"success".equals(pic.getResult())){
						// Marks the whole list as done once its last index succeeds, so a later
						// run starts after it.
						if(upload==sum-1){
							upload=sum;
						}
						imageView.setProgress(100);
						// The server value is stored only if the user has not deleted the image
						// meanwhile.
						if(valueMap.containsKey(path)){
							valueMap.put(path, pic.getImg());
						}
					
					}else if(pic!=null&&"error".equals(pic.getResult())){
						// The server's error message is shown on the UI thread, since this code
						// runs in the background.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								TipsToast.show(SecondImgActivity.this,pic.getError_msg());
							}
						});
					
					}
				}else{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							TipsToast.show(SecondImgActivity.this, "服务器或网络异常");
						}
					});
					
				}
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Progress values are ignored once the task has been cancelled.
			if (isCancelled()) {
				return;
			}
		}
	}
}
