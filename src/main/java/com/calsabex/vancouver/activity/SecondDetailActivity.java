/*
 * Shows one second-hand listing. onCreate reads an item id and a serializable category from the
 * intent, and initView binds the views and click handlers, then starts LoadTask. LoadTask posts
 * the session, item id and category id in the background; on success it parses the JSON "list"
 * into the detail bean and "listcomment" into recommended items, then calls setValue to fill the
 * page. Until detail is set, onClick ignores every view except back. With several pictures, an
 * endless ViewPager indexed by modulo cycles through them while dot views in viewGroup follow the
 * selected page.
 */
package com.calsabex.vancouver.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.bean.SecondDetail;
import com.calsabex.vancouver.bean.SecondList;
import com.calsabex.vancouver.gallery.GalleryAnimationActivity;
import com.calsabex.vancouver.gallery.lib.AnimationRect;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.image.UniversalImageLoader;
import com.calsabex.vancouver.sharesdk.ShareSDKManager;
import com.calsabex.vancouver.util.DialogUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.FontCategoryTextView;
import com.calsabex.vancouver.widget.LoadDialog;
import com.calsabex.vancouver.widget.MyScrollView;
import com.calsabex.vancouver.widget.TelDialog;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondDetailActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/******************** 声明控件 ************************/
	FontCategoryTextView seconddetailcontact, seconddetailaddtime,
			seconddetailprice, seconddetailname, seconddetailtag,
			seconddetailaddress, seconddetailtel, tittle,
			seconddetailintroductiontext, seconddetailintroductionmore;
	ImageView seconddetailback, seconddetailshare, seconddetailsave, logo;
	Button seconddetailpm, seconddetailcall;
	LinearLayout seconddetailaddresslayout, seconddetailtaglayout,
			seconddetailintroductionlayout;
	TableRow seconddetailintroductionrow;
	MyScrollView myScrollview;
	ViewPager viewPager;
	ViewGroup viewGroup;
	private LinearLayout recLayout;
	FrameLayout frameLayout;
	/**
	 * Both are copied from detail in setValue and handed to the share call, so they stay null
	 * until a load succeeds.
	 */
	private String shareLink, urlPath;
	private View top, middle, bottom;
	/**
	 * mImageViews holds the pager pages and tips holds one dot per picture; tips is only created
	 * when there is more than one picture, which is also the only case where this activity is
	 * registered as the page listener that reads it.
	 */
	private ImageView[] mImageViews;
	private ImageView[] tips;
	/**
	 * Null until LoadTask parses a successful response; onClick checks it before any action other
	 * than back.
	 */
	private SecondDetail detail;
	private ParentCategory category;
	private String itemid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_detail);
		// category is dereferenced in initView and again in the background request, so the
		// launching intent must carry it together with the item id.
		itemid = getIntent().getStringExtra("itemid");
		category=(ParentCategory) getIntent().getSerializableExtra("category");
		// initView ends by starting the network load, so it has to run after setContentView has
		// made the views findable.
		initView();
	}

	@Override
	public void onClick(View v) {
		// Buttons can be tapped while the load dialog is up or after a failed load; every case
		// except back reads detail, so they are ignored until it exists.
		if (detail == null && v.getId() != R.id.second_detail_back) {
			return;
		}
		switch (v.getId()) {
		case R.id.second_detail_back:
			finish();
			break;

		// The share call receives the link, the clipboard, the title, the description as currently
		// shown in the text view, and the main picture URL.
		case R.id.second_detail_share:
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ShareSDKManager.doSecondShare(SecondDetailActivity.this, shareLink,
					clip, detail.getTitle(),
					seconddetailintroductiontext.getText().toString(), urlPath);
			break;
		// The logo is only visible when the picture list has zero or one entry (see setValue).
		// With a list it opens its first entry, otherwise the single pic field. The first branch
		// additionally requires pic to be non-empty.
		case R.id.second_detail_logo:
			if (detail.getPiclist() != null && detail.getPiclist().size() > 0) {
				if (!TextUtils.isEmpty(detail.getPic())) {
					ArrayList<AnimationRect> animationRectArrayList = new ArrayList<AnimationRect>();
					// Adjust position and size for views that may not be
					// visible
					ImageView imageView = new ImageView(
							SecondDetailActivity.this);
					if (imageView.getVisibility() == View.VISIBLE) {
						AnimationRect animationRect = AnimationRect
								.buildFromImageView(imageView);
						animationRectArrayList.add(animationRect);
					}

					ArrayList<String> url = new ArrayList<String>();
					url.add(detail.getPiclist().get(0));
					Intent intent = GalleryAnimationActivity.newIntent(
							animationRectArrayList, url, 0);
					startActivity(intent);
				}
			} else {
				if (!TextUtils.isEmpty(detail.getPic())) {
					ArrayList<AnimationRect> animationRectArrayList = new ArrayList<AnimationRect>();
					// Adjust position and size for views that may not be
					// visible
					ImageView imageView = new ImageView(
							SecondDetailActivity.this);
					if (imageView.getVisibility() == View.VISIBLE) {
						AnimationRect animationRect = AnimationRect
								.buildFromImageView(imageView);
						animationRectArrayList.add(animationRect);
					}

					ArrayList<String> url = new ArrayList<String>();
					url.add(detail.getPic());
					Intent intent = GalleryAnimationActivity.newIntent(
							animationRectArrayList, url, 0);
					startActivity(intent);
				}
			}
			break;

		// These three introduction views all open the same screen and pass the full detail text as
		// "content", while the page itself shows only the shorter desc.
		case R.id.second_detail_introduction_layout:
			Intent more1 = new Intent();
			more1.setClass(SecondDetailActivity.this,
					MerchantDetailActivity.class);
			more1.putExtra("content", detail.getDetail());
			startActivity(more1);
			break;

		case R.id.second_detail_introduction_text:
			Intent i = new Intent();
			i.setClass(SecondDetailActivity.this,
					MerchantDetailActivity.class);
			i.putExtra("content", detail.getDetail());
			startActivity(i);
			break;
		case R.id.second_detail_introduction_more:
			Intent more = new Intent();
			more.setClass(SecondDetailActivity.this,
					MerchantDetailActivity.class);
			more.putExtra("content", detail.getDetail());
			startActivity(more);
			break;

		// A stored non-empty uid sends the user to the message screen with the poster's name and
		// id as extras; without one the login screen opens.
		case R.id.second_detail_pm:
			if (TextUtils.isEmpty(ShareProUtils
					.getUid(SecondDetailActivity.this))) {
				if (v.getId() == R.id.mine_about) {
					Intent log = new Intent(SecondDetailActivity.this,
							SendPMActivity.class);
					log.putExtra("uname", detail.getUsername());
					log.putExtra("uid", detail.getUserid());
					startActivity(log);
				} else {
					Intent log = new Intent(SecondDetailActivity.this,
							LoginActivity.class);
					startActivity(log);
				}
			} else {
				Intent log = new Intent(SecondDetailActivity.this,
						SendPMActivity.class);
				log.putExtra("uname", detail.getUsername());
				log.putExtra("uid", detail.getUserid());
				startActivity(log);
			}
			break;
		// The call dialog is only offered when a phone number exists; setValue also swaps this
		// button's background when it is empty.
		case R.id.second_detail_call:
			if (!TextUtils.isEmpty(detail.getPhone())) {
				new TelDialog(SecondDetailActivity.this, detail.getPhone(),
						null, "", "");
			}
			break;
		}

	}

	private void initView() {

		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		frameLayout = (FrameLayout) findViewById(R.id.viewPager_layout);
		top = findViewById(R.id.second_detail_top_line);
		middle = findViewById(R.id.second_detail_middle_line);
		bottom = findViewById(R.id.second_detail_bottm_line);
		recLayout = (LinearLayout) findViewById(R.id.second_detail_recommend);
		seconddetailback = (ImageView) findViewById(R.id.second_detail_back);
		seconddetailback.setOnClickListener(this);
		logo = (ImageView) findViewById(R.id.second_detail_logo);
		logo.setOnClickListener(this);
		seconddetailsave = (ImageView) findViewById(R.id.second_detail_save);
		seconddetailshare = (ImageView) findViewById(R.id.second_detail_share);
		seconddetailshare.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tittle = (FontCategoryTextView) findViewById(R.id.second_detail_tittle);
		tittle.setText(category.getName());
		seconddetailname = (FontCategoryTextView) findViewById(R.id.second_detail_name);
		seconddetailaddtime = (FontCategoryTextView) findViewById(R.id.second_detail_addtime);
		seconddetailaddress = (FontCategoryTextView) findViewById(R.id.second_detail_address);
		seconddetailprice = (FontCategoryTextView) findViewById(R.id.second_detail_price);
		seconddetailaddresslayout = (LinearLayout) findViewById(R.id.second_detail_address_layout);
		seconddetailtag = (FontCategoryTextView) findViewById(R.id.second_detail_tag);
		seconddetailtaglayout = (LinearLayout) findViewById(R.id.second_detail_tag_layout);
		seconddetailintroductionrow = (TableRow) findViewById(R.id.second_detail_introduction_row);
		seconddetailintroductiontext = (FontCategoryTextView) findViewById(R.id.second_detail_introduction_text);
		seconddetailintroductiontext.setOnClickListener(this);
		seconddetailintroductionmore = (FontCategoryTextView) findViewById(R.id.second_detail_introduction_more);
		seconddetailintroductionmore.setOnClickListener(this);
		seconddetailintroductionlayout = (LinearLayout) findViewById(R.id.second_detail_introduction_layout);
		myScrollview = (MyScrollView) findViewById(R.id.myScrollview);
		// The scroll view is given the gesture detector that this class inherits, since it is not
		// declared here.
		myScrollview.setGestureDetector(mGestureDetector);
		seconddetailcontact = (FontCategoryTextView) findViewById(R.id.second_detail_contact);
		seconddetailtel = (FontCategoryTextView) findViewById(R.id.second_detail_tel);
		seconddetailpm = (Button) findViewById(R.id.second_detail_pm);
		seconddetailpm.setOnClickListener(this);
		seconddetailcall = (Button) findViewById(R.id.second_detail_call);
		seconddetailcall.setOnClickListener(this);
		// itemid becomes params[0] in doInBackground.
		new LoadTask().execute(itemid);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Page indices run into the hundreds, so the modulo maps them back to a dot: with 4 views
		// over 2 pictures, page 401 gives 401 % 2 = 1, the second dot.
		setImageBackground(position % tips.length);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * ViewPager适配器
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A near-unlimited count makes the pager feel endless; every position is folded onto
			// mImageViews by modulo in instantiateItem.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		/**
		 * 载入图片进去，用当前的position 除以 图片数组长度取余数是关键
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				((ViewPager) container).addView(mImageViews[position
						% mImageViews.length], 0);
			} catch (Exception e) {
			}
			return mImageViews[position % mImageViews.length];
		}
	}

	private void setValue(List<SecondList> items) {
		urlPath = detail.getPic();
		shareLink = detail.getUrl();
		// 加载图片数据
		if (detail.getPiclist() != null) {

			// 两张图时各放两份，使当前页和左右两页各有自己的ImageView
			mImageViews = new ImageView[detail.getPiclist().size() == 2 ? 4 : detail.getPiclist().size()];
			// Example: 3 pictures give 3 views and 3 dots; 2 pictures give 4 views but only 2
			// dots. A single picture or an empty list skips the pager and uses the logo instead.
			if (detail.getPiclist().size() > 1) {
				// 将点点加入到ViewGroup中
				tips = new ImageView[detail.getPiclist().size()];
				// Each dot is 10 by 10 pixels with 5 dp on both sides, and the first one starts
				// focused to match the initial page.
				for (int i = 0; i < tips.length; i++) {
					ImageView imageView = new ImageView(
							SecondDetailActivity.this);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
					tips[i] = imageView;
					if (i == 0) {
						tips[i].setBackgroundResource(R.drawable.dot_focus);
					} else {
						tips[i].setBackgroundResource(R.drawable.dot_blur);
					}

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					layoutParams.leftMargin = UItools.dip2px(
							SecondDetailActivity.this, 5);
					layoutParams.rightMargin = UItools.dip2px(
							SecondDetailActivity.this, 5);
					viewGroup.addView(imageView, layoutParams);
				}
				for (int i = 0; i < mImageViews.length; i++) {
					ImageView imageView = new ImageView(
							SecondDetailActivity.this);
					mImageViews[i] = imageView;
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// i % tips.length picks the picture, so with two pictures views 0 to 3 show
					// pictures 0, 1, 0, 1.
					UniversalImageLoader.loadNetPic(detail.getPiclist().get(i % tips.length),
							imageView, R.drawable.pic_news_placeholder);
					// Captured per view so the gallery opens at the picture this page shows rather
					// than at the view index.
					final int position = i % tips.length;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (detail.getPiclist() != null
									&& detail.getPiclist().size() > 0) {
								ArrayList<AnimationRect> animationRectArrayList = new ArrayList<AnimationRect>();
								// Adjust position and size for views that may
								// not be
								// visible
								for (int j = 0; j < detail.getPiclist().size(); j++) {
									ImageView imageView = new ImageView(
											SecondDetailActivity.this);
									if (imageView.getVisibility() == View.VISIBLE) {
										AnimationRect animationRect = AnimationRect
												.buildFromImageView(imageView);
										animationRectArrayList
												.add(animationRect);
									}
								}

								Intent intent = GalleryAnimationActivity
										.newIntent(animationRectArrayList,
												detail.getPiclist(), position);
								startActivity(intent);
							}
						}
					});
				}
				viewPager.setAdapter(new MyAdapter());
				viewPager.setOnPageChangeListener(this);
				// 从中间位置开始，使左右都可以滑动
				viewPager.setCurrentItem(mImageViews.length * 100);
				logo.setVisibility(View.GONE);
				frameLayout.setVisibility(View.VISIBLE);
			} else if (detail.getPiclist().size() == 1) {

				// A single picture hides the pager and shows it in the tappable logo.
				frameLayout.setVisibility(View.GONE);
				logo.setVisibility(View.VISIBLE);
				UniversalImageLoader.loadNetPic(detail.getPiclist().get(0), logo,
						R.drawable.pic_news_placeholder);
			} else if (detail.getPiclist().size() == 0) {
				// An empty list falls back to the separate pic field. A null list skips every
				// image branch and leaves the layout as inflated.
				frameLayout.setVisibility(View.GONE);
				logo.setVisibility(View.VISIBLE);
				UniversalImageLoader.loadNetPic(detail.getPic(), logo,
						R.drawable.pic_news_placeholder);
			}
		}
		seconddetailname.setText(detail.getTitle());
		// One decimal place: a price string "1200" shows as "$1200.0", and a price that parses to
		// 0 shows the negotiable label. The same format is reused for the recommended items.
		DecimalFormat df = new DecimalFormat("###0.0");
		if (Double.parseDouble(detail.getPrice()) == 0) {
			seconddetailprice.setText("面议");
		} else {
			seconddetailprice.setText("$"
					+ df.format(Double.parseDouble(detail.getPrice())));
		}

		// addtime holds seconds since the epoch, hence the multiplication by 1000 before building
		// the Date, which is shown as a two-digit month, a dot, then the day.
		DateFormat formatter = new SimpleDateFormat("MM.dd");
		if (!TextUtils.isEmpty(detail.getAddtime())) {
			Date curDate = new Date(
					Long.parseLong(detail.getAddtime()) * 1000);// 获取时间
			seconddetailaddtime.setText(formatter.format(curDate));
		}
		// Rows and separator lines are hidden together. With no address, the address row and
		// middle line go; if the tag is also empty, the tag row and the top and bottom lines go
		// too. With an address but no tag, only the tag row and the middle line are hidden.
		if (TextUtils.isEmpty(detail.getAddress())) {
			seconddetailaddresslayout.setVisibility(View.GONE);
			middle.setVisibility(View.GONE);
			if (TextUtils.isEmpty(detail.getTag())) {
				seconddetailtaglayout.setVisibility(View.GONE);
				top.setVisibility(View.GONE);
				bottom.setVisibility(View.GONE);
			} else {
				seconddetailtag.setText(detail.getTag());
			}
		} else {
			if (TextUtils.isEmpty(detail.getTag())) {
				seconddetailtaglayout.setVisibility(View.GONE);
				middle.setVisibility(View.GONE);
			} else {
				seconddetailtag.setText(detail.getTag());
			}
			seconddetailaddress.setText(detail.getAddress());
		}

		seconddetailintroductiontext.setText(detail.getDesc());

		// Each recommended item inflates its own row and is appended to recLayout below the
		// detail.
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				View view = getLayoutInflater().inflate(
						R.layout.second_list_item, null);
				ImageView logo = (ImageView) view
						.findViewById(R.id.second_list_item_img);
				TextView name = (TextView) view
						.findViewById(R.id.second_list_item_name);
				TextView tag = (TextView) view
						.findViewById(R.id.second_list_item_content);
				TextView kind = (TextView) view
						.findViewById(R.id.second_list_item_kind);
				TextView price = (TextView) view
						.findViewById(R.id.second_list_item_price);
				TextView time = (TextView) view
						.findViewById(R.id.second_list_item_time);
				final SecondList item = items.get(i);
				UniversalImageLoader.loadNetRoundPic(item.getPic(), logo,
						R.drawable.pic_news_placeholder);
				name.setText(Html.fromHtml(item.getTitle().toString()));
				tag.setText(item.getTag());
				// Types 0 to 3 map to sale, wanted, free and exchange labels; any other value
				// leaves the kind text as inflated.
				if (item.getType() == 0) {
					kind.setText("出售");
				} else if (item.getType() == 1) {
					kind.setText("求购");
				} else if (item.getType() == 2) {
					kind.setText("赠送");
				} else if (item.getType() == 3) {
					kind.setText("交换");
				}
				if (Double.parseDouble(item.getPrice()) == 0) {
					price.setText("面议");
				} else {
					price.setText("$"
							+ df.format(Double.parseDouble(item.getPrice())));
				}
				if (!TextUtils.isEmpty(item.getAddTime())) {
					Date curDate = new Date(Long.parseLong(item.getAddTime()) * 1000);// 获取时间
					time.setText(formatter.format(curDate));
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SecondDetailActivity.this,
								SecondDetailActivity.class);
						// Opening another item starts this same activity again with the new item
						// id and the same category, which the new instance needs for its title and
						// request.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("itemid", item.getItemId());
						intent.putExtra("category", category);
						startActivity(intent);
					}
				});
				recLayout.addView(view);
			}
		}
		seconddetailcontact.setText(detail.getUsername());
		// The phone text is still set when empty, so the row shows blank next to the swapped
		// button background.
		if (TextUtils.isEmpty(detail.getPhone())) {
			seconddetailcall.setBackgroundResource(R.drawable.second_tel_null);
		}
		seconddetailtel.setText(detail.getPhone());
	}

	/**
	 * Exactly one dot, the one at selectItems, gets the focus drawable; all others get the blurred
	 * one.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.dot_focus);
			} else {
				tips[i].setBackgroundResource(R.drawable.dot_blur);
			}
		}
	}

	public class LoadTask extends AsyncTask<String, Void, String> {
		private LoadDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in the task so onPostExecute can dismiss it on every outcome.
			dialog = DialogUtil.getInstance().showLoadDialog(
					SecondDetailActivity.this, "正在加载...");
		}

		@Override
		protected String doInBackground(String... params) {
			// result stays null if the request throws the encoding exception, which makes
			// onPostExecute show the network error toast.
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey", ShareProUtils
					.getLoginSession(SecondDetailActivity.this));
			mp.put("itemid",params[0]);
			mp.put("cid", category.getCid());
			try {
				result = HttpImpl.doSecondPost("forsale.item.view", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			DialogUtil.getInstance().dissMissDialog(dialog);
			if(!TextUtils.isEmpty(result)){
				// Only a response containing "success" is parsed; any other non-empty response is
				// dropped without a message, and a JSONException leaves detail unset so the
				// buttons stay inert.
				if (result.contains("success")) {
					try {
						JSONObject object = new JSONObject(result);
						String list = object.getString("list");
						detail = new Gson().fromJson(list, SecondDetail.class);
						// The response is parsed a second time to read the recommended items from
						// "listcomment", which are deserialized as a list of SecondList through a
						// TypeToken.
						JSONObject object1 = new JSONObject(result);
						List<SecondList> items = new Gson().fromJson(
								object1.getString("listcomment"),
								new TypeToken<ArrayList<SecondList>>() {
								}.getType());
						setValue(items);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				TipsToast.show(SecondDetailActivity.this, "服务器或网络异常");
			}
		}
	}
}
