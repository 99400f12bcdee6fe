/*
 * A FrameLayout that shows a carousel of forum pictures fetched from the server. The constructor
 * starts LoadPicTask, which posts "yorkbbs.forum.pics" off the main thread and parses the "data"
 * array into BBSPic items. Then, on the UI thread, it appends them to dataList and calls initUI,
 * which builds one page and one dot per item and wires the ViewPager. Autoplay needs both a pager
 * and a window, so whichever of initUI or onAttachedToWindow happens last starts the executor, and
 * detaching shuts it down. SlideShowTask advances the shared currentItem on a background thread,
 * and the handler applies it on the main thread. Tapping a page opens TopicDetailActivity for that
 * picture's topic.
 */
package com.calsabex.vancouver.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.activity.TopicDetailActivity;
import com.calsabex.vancouver.bean.BBSPic;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.db.ForumDBAction;
import com.calsabex.vancouver.gallery.lib.ZoomOutPageTransformer;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.image.UniversalImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: BBSSlidePagerView.java
 */
public class BBSSlidePagerView extends FrameLayout {

	/**
	 * 当前轮播到的页数
	 */
	private int currentItem = 0;

	/**
	 * Kept for inflating pages later and for starting TopicDetailActivity from a page click.
	 */
	private Context context;
	private ForumDBAction forumDBAction;
	/**
	 * 图片view集合
	 */
	private List<View> imageViewsList;
	/**
	 * 小点view集合
	 */
	private List<View> dotViewsList;
	private ViewPager viewPager;
	/**
	 * Filled only in onPostExecute. Index i here matches page i in imageViewsList and dot i in
	 * dotViewsList.
	 */
	private ArrayList<BBSPic> dataList = new ArrayList<BBSPic>();
	/**
	 * 是否自动播放
	 */
	private static final boolean isAutoPlay = true;
	/**
	 * 轮播之间的间隔 单位（秒）
	 */
	private static final int TIME_INTERVAL = 5;
	/**
	 * 轮播图片数量
	 */
	private static final int IMAGE_COUNT = 5;

	/**
	 * 定时任务
	 */
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Created on the thread that builds the view, so setCurrentItem runs there even though
	 * SlideShowTask posts from the executor thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Jumps to the index SlideShowTask has just computed. onPageSelected keeps the same
			// field in step with manual swipes.
			viewPager.setCurrentItem(currentItem);
		}
	};

	public BBSSlidePagerView(Context context) {
		this(context, null);
	}

	public BBSSlidePagerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BBSSlidePagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		forumDBAction = ForumDBAction.getInstance(context);
		// The fetch is asynchronous, so the frame stays empty until the server result arrives.
		initData(); // 这里数据是从服务器端获取的
	}

	/**
	 * 开始轮播图切换
	 */
	private void startPlay() {
		// A fresh executor each time, because one that has been shut down cannot be rescheduled.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first advance comes after 1 second, and later ones every 3 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1L,
				3L, TimeUnit.SECONDS);
	}

	/**
	 * 停止轮播图切换
	 */
	private void stopPlay() {
		// shutdown() stops future runs. A run already in progress is still allowed to finish.
		scheduledExecutorService.shutdown();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// viewPager is null until data has loaded, so this only starts play for a view whose data
		// arrived before attachment. The shutdown check prevents a second live executor.
		if (isAutoPlay && viewPager != null
				&& (scheduledExecutorService == null || scheduledExecutorService.isShutdown())) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (scheduledExecutorService != null) {
			stopPlay();
		}
		// Discards page-change messages already queued, so none reaches the pager after the view
		// leaves the window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	/**
	 * 初始化图片等数据
	 */
	private void initData() {
		imageViewsList = new ArrayList<View>();
		dotViewsList = new ArrayList<View>();
		new LoadPicTask().execute();
	}

	/**
	 * 初始化Views等UI
	 */
	private void initUI(Context context) {
		// With no data nothing is inflated, so the frame stays blank and autoplay never starts.
		if (dataList == null || dataList.size() == 0)
			return;
		// attachToRoot is true, so the slideshow layout becomes a child of this frame and
		// findViewById below searches it.
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		dotLayout.removeAllViews();
		// 添加底部的点
		for (int i = 0; i < dataList.size(); i++) {
			View itemView = LayoutInflater.from(context).inflate(
					R.layout.item_worldnews_viewpager, null);
			ImageView image = (ImageView) itemView.findViewById(R.id.iv);
			TextView title = (TextView) itemView.findViewById(R.id.title);
			// The photo URL and title are parked in view tags. instantiateItem reads them back
			// when the page is actually shown.
			image.setTag(dataList.get(i).getPhoto());
			title.setTag(dataList.get(i).getTitle());
			if (i == 0) {
				// Only the first page gets the loading background up front, since it is the page
				// visible before any swipe.
				image.setBackgroundResource(R.drawable.img_loading);
			}
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViewsList.add(itemView);
			ImageView dotView = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not dp.
			lp.leftMargin = 4;
			lp.rightMargin = 4;
			lp.bottomMargin = 4;
			dotLayout.addView(dotView, lp);
			dotViewsList.add(dotView);
		}
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setFocusable(true);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// A non-null window token means the view is already attached, so onAttachedToWindow has
		// passed. Otherwise that callback starts play later.
		if (isAutoPlay && getWindowToken() != null) {
			startPlay();
		}
	}

	/**
	 * 销毁占用的图片
	 */
	private void destoryBitmaps() {
		// 释放图片
		for (int i = 0; i < IMAGE_COUNT; i++) {
			// Reads pages 0 through IMAGE_COUNT-1, so it needs at least IMAGE_COUNT entries in
			// imageViewsList.
			ImageView imageView = (ImageView) imageViewsList.get(i)
					.findViewById(R.id.iv);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
		}
	}

	/**
	 * Serves the prebuilt page views directly. Each page view doubles as its own key object, which
	 * is why isViewFromObject compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViewsList.get(position));
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			ImageView imageView = (ImageView) imageViewsList.get(position)
					.findViewById(R.id.iv);
			// The image is requested from the URL in the tag each time the page is instantiated,
			// showing img_loading meanwhile.
			UniversalImageLoader.loadNetPic(imageView.getTag() + "", imageView,
					R.drawable.img_loading);

			TextView textView = (TextView) imageViewsList.get(position)
					.findViewById(R.id.title);
			// Appending "" turns a null tag into the text "null".
			textView.setText(textView.getTag() + "");

			View view = imageViewsList.get(position);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured when the page is created. dataList shares page indexes,
					// so it picks the matching picture.
					BBSPic bp = dataList.get(position);
					AppGl.getInstance().setDraftid(bp.getTid());
					Intent intent = new Intent(context,TopicDetailActivity.class);
					intent.putExtra("tid", bp.getTid());
					if (!TextUtils.isEmpty(bp.getUrlname())) {
						// The forum id comes from the local forum database, matched by the
						// picture's urlname.
						intent.putExtra("fid",forumDBAction.searchForumByUrl(bp.getUrlname()).getFid());
						intent.putExtra("forum", new NewForumItem().getDefaultForum());
						context.startActivity(intent);
					} else {
						// Without a urlname no activity starts, and only a toast is shown.
						TipsToast.show(context, "未知版块ID");
					}
				}
			});
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no state across configuration changes.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	/**
	 * This isAutoPlay field hides the class constant of the same name. Here it records whether the
	 * last scroll went into the settling state.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		// 是否自动滑动?
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 0, 1 and 2 are ViewPager's SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING and
			// SCROLL_STATE_SETTLING.
			switch (arg0) {
			case 1:// 手势滑动中
				isAutoPlay = false;
				break;
			case 2:// 界面切换中
				isAutoPlay = true;
				break;
			// Reaching idle without settling means a drag that did not change page, as when
			// pulling past an edge. That wraps around: with 5 pages, a drag past page 4 jumps to
			// page 0, and a drag before page 0 jumps to page 4.
			case 0:
				if (viewPager.getCurrentItem() == viewPager.getAdapter()
						.getCount() - 1 && !isAutoPlay) {
					viewPager.setCurrentItem(0);
				} else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Syncs currentItem so autoplay continues from the page the user picked.
			currentItem = pos;
			// Exactly one dot gets the focus drawable, and every other dot is reset to blur.
			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i == pos) {
					((View) dotViewsList.get(pos)).setBackgroundResource(R.drawable.dot_focus);
				} else {
					((View) dotViewsList.get(i)).setBackgroundResource(R.drawable.dot_blur);
				}
			}
		}

	}

	/**
	 * 轮播切换到下一页
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			// viewPager is non-null here because play only starts after initUI has assigned it.
			synchronized (viewPager) {
				// Wraps modulo the page count. For example, with 5 pages, item 4 becomes (4 + 1) %
				// 5 = 0.
				currentItem = (currentItem + 1) % imageViewsList.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	public class LoadPicTask extends AsyncTask<Void, Void, ArrayList<BBSPic>> {

		@Override
		protected ArrayList<BBSPic> doInBackground(Void... arg0) {
			Map<String, String> mp = new HashMap<String, String>();
			try {
				// Sends no parameters. It returns null when the response is empty or the two
				// caught exceptions occur.
				String result = HttpImpl.doPost("yorkbbs.forum.pics", mp);
				if (!TextUtils.isEmpty(result)) {
					JSONObject json = new JSONObject(result);
					// The "data" value must be a JSON array of BBSPic objects for Gson to build
					// the list.
					String data = json.getString("data");
					return new Gson().fromJson(data, new TypeToken<ArrayList<BBSPic>>() {}.getType());
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<BBSPic> result) {
			// Runs on the UI thread. A null or empty result leaves dataList empty, and initUI is
			// never called.
			if (result != null && result.size() > 0) {
				for (BBSPic b : result) {
					dataList.add(b);
				}
				initUI(context);
			}
			super.onPostExecute(result);
		}
	}
}
