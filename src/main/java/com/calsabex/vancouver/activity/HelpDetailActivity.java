/*
 * Shows one posted item of a category. onCreate reads the category and item id from the launching
 * intent, and initView binds the views and starts LoadTask. LoadTask fetches the item through the
 * info.item.view call and passes the parsed detail and comment list to setValue. setValue fills
 * the header, contact, intro and comment rows, and stores the fields the click handlers read later
 * (detail, tel, poster, posterid, contentString, share title and link), so those handlers see null
 * or empty values until a load has finished. Saving, contacting the poster, reporting an error and
 * writing a comment first send a user with no stored uid to LoginActivity, and a returned comment
 * triggers a full reload through onActivityResult.
 */
package com.calsabex.vancouver.activity;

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
import com.calsabex.vancouver.widget.DiscountErrorDailog;
import com.calsabex.vancouver.widget.FontCategoryTextView;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.MyScrollView;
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

public class HelpDetailActivity extends BaseActivity implements OnClickListener {
	private ParentCategory category;
	private String itemid;
	private ImageView back,share,save;
	private FontCategoryTextView name,addtime,num,contact_name,contact_tel,intro;
	private FontCategoryTextView error,comment_num,bottom_tel;
	private LinearLayout contact_nameLayout,contact_tel_Layout,commentLayout,msg_numLayout;
	private TableRow introRow,replayRow,phoneRow;
	private MyScrollView myScrollView;
	private YPDetail detail;
	/**
	 * tittle and shareLink come from the detail's app title and web URL and feed the share action;
	 * both stay null until setValue runs.
	 */
	private String tittle,shareLink;
	/**
	 * Set only in setValue and only when the loaded detail has a phone number, so a non-empty tel
	 * also means detail has been loaded.
	 */
	private String tel;
	private ArrayList<String> picList = new ArrayList<String>();
	/**
	 * Poster name and id feed the private-message screen; contentString is the full text opened
	 * from the intro row.
	 */
	private String poster,posterid,contentString;
	/**
	 * Kept from the last successful response; info is reused by the JSON fallback in LoadTask.
	 */
	private String imgbaseurl,info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_detail);
		AppGl.getInstance().addActivity(this);
		category = (ParentCategory) getIntent().getSerializableExtra("category");
		itemid = getIntent().getStringExtra("itemid");
		initView();
	}
	
	private void initView(){
		back = (ImageView) findViewById(R.id.help_detail_back);
		back.setOnClickListener(this);
		share = (ImageView) findViewById(R.id.help_detail_share);
		share.setOnClickListener(this);
		save = (ImageView) findViewById(R.id.help_detail_save);
		save.setOnClickListener(this);
		myScrollView = (MyScrollView) findViewById(R.id.myScrollview);  
		// Hands the base activity's gesture detector to the scroll view so gestures over the
		// scrolling content still reach it.
		myScrollView.setGestureDetector(this.mGestureDetector);
		
		name = (FontCategoryTextView) findViewById(R.id.help_detail_name);
		addtime = (FontCategoryTextView) findViewById(R.id.help_detail_addtime);
		num = (FontCategoryTextView) findViewById(R.id.help_detail_num);
		contact_name = (FontCategoryTextView) findViewById(R.id.help_detail_contact_name);
		contact_tel = (FontCategoryTextView) findViewById(R.id.help_detail_tel_text);
		bottom_tel = (FontCategoryTextView) findViewById(R.id.help_detail_bottom_phone);
		contact_nameLayout = (LinearLayout) findViewById(R.id.help_detail_contact_layout);
		contact_nameLayout.setOnClickListener(this);
		contact_tel_Layout = (LinearLayout) findViewById(R.id.help_detail_tel_layout);
		contact_tel_Layout.setOnClickListener(this);
		introRow = (TableRow) findViewById(R.id.help_detail_introduction_row);
		introRow.setOnClickListener(this);
		replayRow = (TableRow) findViewById(R.id.help_detail_msg_edit);
		replayRow.setOnClickListener(this);
		phoneRow = (TableRow) findViewById(R.id.help_detail_call_tel);
		phoneRow.setOnClickListener(this);

		intro = (FontCategoryTextView) findViewById(R.id.help_detail_introduction_text);
		error = (FontCategoryTextView) findViewById(R.id.help_detail_error);
		error.setOnClickListener(this);
		comment_num = (FontCategoryTextView) findViewById(R.id.help_detail_msg_num);
		commentLayout = (LinearLayout) findViewById(R.id.help_detail_msg_layout);
		msg_numLayout = (LinearLayout) findViewById(R.id.help_detail_msg_num_layout);
		
		// Loading starts as soon as the views are bound; every click that uses item data depends
		// on the fields this task fills.
		new LoadTask().execute(itemid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_detail_back:
			finish();
			break;
		case R.id.help_detail_save:
			if(TextUtils.isEmpty(ShareProUtils.getUid(this))){
	            Intent intent = new Intent(this, LoginActivity.class);
	            startActivity(intent);
			} else {
				// FavorCategoryTask receives the save icon view along with the item id.
				new FavorCategoryTask(this, save).execute(itemid);
			}
			break;
		case R.id.help_detail_share:
			ClipboardManager clip = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE); 
			// Shares the loaded app title and link with the intro text currently shown; before the
			// load completes, tittle and shareLink are still null.
			ShareSDKManager.doCategoryShare(this, shareLink, clip, tittle, intro.getText().toString(),"");
			break;
		case R.id.help_detail_contact_layout:
			if(TextUtils.isEmpty(ShareProUtils.getUid(this))&&v.getId() != R.id.mine_about){
	            Intent intent = new Intent(this, LoginActivity.class);
	            startActivity(intent);
			} else {
				Intent intent = new Intent(this,SendPMActivity.class);
				intent.putExtra("uname", poster);
				// The uid extra is the poster id with a trailing comma, e.g. posterid "42" is sent
				// as "42,".
				intent.putExtra("uid", posterid + ",");
				startActivity(intent);
			}
			break;
		case R.id.help_detail_tel_layout:
		case R.id.help_detail_call_tel:
			// Because tel is only set by setValue, this branch runs only after a detail with a
			// phone number has loaded, so detail is available here; itemid, addtime and cid are
			// read with Integer.parseInt, so they must be decimal strings.
			if(!TextUtils.isEmpty(tel)){
				CategoryFavor fav = new CategoryFavor();
				fav.setItemid(Integer.parseInt(itemid));
				fav.setType("eat");
				fav.setAddtime(Integer.parseInt(detail.getAddtime()));
				fav.setTel(detail.getTel());
				fav.setTitle(detail.getTitle());
				fav.setCid(Integer.parseInt(category.getCid()));
				fav.setCategoryname(category.getName());
				new TelDialog(this,tel,fav,itemid,detail.getPosterid());
			}
			break;
		case R.id.help_detail_introduction_row:
			Intent contentIntent = new Intent();
			contentIntent.setClass(this, MerchantDetailActivity.class);
			contentIntent.putExtra("content", contentString);
			startActivity(contentIntent);
			break;
		case R.id.help_detail_error:	
            if(TextUtils.isEmpty(ShareProUtils.getUid(this))){
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
            }else{
                final DiscountErrorDailog dailog = DialogUtil.getInstance().showDisErrorDialog(this);
                dailog.setOnClickListener(new OnClickListener() {
					@Override
                    public void onClick(View v) {
                    	// The dialog is closed before any report is sent; each choice passes its
                    	// label to the task constructor and its code, "0", "1" or "2", to execute,
                    	// and any other view id sends nothing.
                    	DialogUtil.getInstance().dissMissDialog(dailog);
                        switch (v.getId()) {
                            case R.id.dialog_discount_error_info:// 信息错误
                            	CategoryErrorTask infoTask = new CategoryErrorTask(HelpDetailActivity.this, itemid, "信息错误");
                            	infoTask.execute("0");
                                break;
                            case R.id.dialog_discount_error_price:// 价格欺诈
                            	CategoryErrorTask priceTask = new CategoryErrorTask(HelpDetailActivity.this, itemid, "价格欺诈");
                            	priceTask.execute("1");
                                break;
                            case R.id.dialog_discount_error_comment:// 虚假评论
                            	CategoryErrorTask commentTask = new CategoryErrorTask(HelpDetailActivity.this, itemid, "虚假评论");
                            	commentTask.execute("2");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            break;
		case R.id.help_detail_msg_edit:
			if(TextUtils.isEmpty(ShareProUtils.getUid(this))){
	            Intent intent = new Intent(this, LoginActivity.class);
	            startActivity(intent);
			} else {
	            Intent commentIntent = new Intent(this,CategoryDetailCommentActivity.class);
	            commentIntent.putExtra("itemid", itemid);
	            commentIntent.putExtra("cid", category.getCid());
	            commentIntent.putExtra("title", name.getText().toString());
	            // Request code 1000 is matched in onActivityResult to reload the item after a
	            // comment has been posted.
	            startActivityForResult(commentIntent, 1000);
			}
			break;
		}
		
	}
	
	/**
	 * Fetches one item by the id passed to execute while a loading dialog is shown, then reads
	 * imgbaseurl, info and commentlist from the top level of the JSON response.
	 */
	public class LoadTask extends AsyncTask<String, Void, String> {

        private LoadDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogUtil.getInstance().showLoadDialog(HelpDetailActivity.this, "正在加载...");
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> mp = new HashMap<String, String>();
            mp.put("sessionkey", ShareProUtils.getLoginSession(HelpDetailActivity.this)); // 传递参数
            mp.put("itemid", params[0]);
            String result = null;
            try {
                // An UnsupportedEncodingException is only logged and leaves result null, which
                // onPostExecute reports as a server or network failure.
                result = HttpImpl.doCategoryPost("info.item.view", mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed on every outcome, before the result is examined.
            DialogUtil.getInstance().dissMissDialog(dialog);
            Gson g = new Gson();
            if(TextUtils.isEmpty(result)) {
            	TipsToast.show(HelpDetailActivity.this, "服务器或网络异常");
            } else {
            	// Success is judged by a plain substring match on the raw response text; a
            	// non-empty response without it changes nothing on screen.
            	if(result.contains("success")) {
		        	try {
		        		imgbaseurl = new JSONObject(result).getString("imgbaseurl");
		        		info = new JSONObject(result).getString("info");
		            	// This local detail shadows the field of the same name; setValue stores it
		            	// into the field.
		            	YPDetail detail = g.fromJson(info, YPDetail.class);
		            	String list = new JSONObject(result).getString("commentlist");
		            	java.lang.reflect.Type type = new TypeToken<ArrayList<YPMSGItem>>(){}.getType();
		            	List<YPMSGItem> commentList = g.fromJson(list,type);
		        		setValue(detail,commentList);
					} catch (JSONException e) {
						e.printStackTrace();
		            	YPDetail detail = g.fromJson(info, YPDetail.class);
		        		setValue(detail,null);
					}
            	}
            }
        }
    }
	
	/**
	 * Copies one loaded item into the views and into the fields the click handlers rely on.
	 */
	private void setValue(YPDetail detail,List<YPMSGItem> commentList){
		this.detail = detail;
		tittle  = detail.getApptitle();
		shareLink  = detail.getWeburl();
		name.setText(detail.getTitle());
		SimpleDateFormat simple = new SimpleDateFormat("yyyy.MM.dd");
		// updatetime holds seconds, and multiplying by 1000 gives the milliseconds Date expects,
		// e.g. "1500000000" becomes 1500000000000L, printed as year.month.day in the device's
		// default time zone.
		String time = simple.format(new Date(Long.parseLong(detail.getUpdatetime())*1000));		
		// Any isfav value other than empty or "0" marks the item as saved and shows the filled
		// icon; nothing here switches the icon back.
		if(!TextUtils.isEmpty(detail.getIsfav()) && !detail.getIsfav().equals("0")){
			save.setImageDrawable(getResources().getDrawable(R.drawable.plate_save_full));
		}
		addtime.setText("发布时间:" + time);
		num.setText("浏览量 " + detail.getViews());
		
		// Falls back to the poster's name when the item has no separate contact name.
		if(!TextUtils.isEmpty(detail.getContacts())){
			contact_name.setText(detail.getContacts());
		} else {
			contact_name.setText(detail.getPoster());
		}
		
		if(!TextUtils.isEmpty(detail.getTel())){
			contact_tel.setText(detail.getTel());
			bottom_tel.setText(detail.getTel());
			tel = detail.getTel();
		} else {
			contact_tel.setText("暂无电话");
			bottom_tel.setText("暂无电话");
			contact_tel.setTextColor(getResources().getColor(R.color.comment_gray));
		}
		
		intro.setText(detail.getSubdetails()+"\n联系我时，请说明是在约克论坛上看到的");
		poster = detail.getPoster();
		posterid = detail.getPosterid();
		contentString = detail.getContent();
		// A null list means the comment list could not be parsed; the count row is hidden,
		// although the header text below is still set from the comments count.
		if(commentList == null) {
			msg_numLayout.setVisibility(View.GONE);
		}
		// comments must be a decimal string; comment rows are built only when it is above zero and
		// a list is present.
		if(Integer.parseInt(detail.getComments())>0) {
			comment_num.setText("网友留言(" + detail.getComments() + ")");
			if(commentList == null){
				return;
			}		
			for (int i = 0; i < commentList.size(); i++) {
				// Rows are appended to commentLayout without clearing it first, which is why
				// onActivityResult removes all views before reloading.
				View view = getLayoutInflater().inflate(R.layout.yp_msg_item, null);
				// This local name shadows the title field within the loop.
				TextView name = (TextView) view.findViewById(R.id.yp_msg_item_name);
				TextView time1 = (TextView) view.findViewById(R.id.yp_msg_item_time);
				TextView content = (TextView) view.findViewById(R.id.yp_msg_item_content);
				name.setTextColor(getResources().getColor(R.color.gray));
				time1.setTextColor(getResources().getColor(R.color.gray));
				content.setTextColor(getResources().getColor(R.color.gray));
				name.setText(commentList.get(i).getUname());
				String time2 = simple.format(new Date(Long.parseLong(commentList.get(i).getAddtime())*1000));
				time1.setText(time2);
				content.setText(commentList.get(i).getMessage());
				// Tapping any comment row opens the full comment list for this item.
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
			            Intent commentIntent = new Intent(HelpDetailActivity.this,CategoryCommentListActivity.class);
			            commentIntent.putExtra("itemid", itemid);
			            startActivity(commentIntent);
					}
				});
						
				commentLayout.addView(view);
			}
		} else {
			comment_num.setText("暂无留言");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so only a successful return from the comment screen, request
		// 1000, clears the comments and reloads.
		if(resultCode == -1){
			if(requestCode==1000){
	            commentLayout.removeAllViews();
	        	new LoadTask().execute(itemid);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
