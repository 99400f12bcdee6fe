/*
 * Holds process-wide state for the app. onCreate stores the application context and a static
 * instance, then sets up the image loader and the instant-messaging client with its
 * notification-click receiver. It also starts a location client whose listener writes each fix
 * into the latitude and longitude fields. Other classes reach this state through the static
 * getInstance and Ct accessors, which return null until onCreate has run. Screens register with
 * addActivity so that finishAllActivity and AppExit can close them all in one step.
 */
package com.calsabex.vancouver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import cn.jpush.im.android.api.JMessageClient;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calsabex.vancouver.bean.MsgCount;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.diskcache.DiskLruCacheHelper;
import com.calsabex.vancouver.http.file.FileManager;
import com.calsabex.vancouver.log.L;
import com.calsabex.vancouver.receiver.NotificationClickEventReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Stack;

/**
 * 应用程序Application类
 * 用于保存和调用全局对象
 */
public class AppGl extends Application{
	/**
	 * 百度定位服务
	 */
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public GeofenceClient mGeofenceClient;
	public Vibrator mVibrator;
	/**
	 * 经度 维度
	 */
	private double longitude;
	/**
	 * Both are written by MyLocationListener on each fix and read through the getters; they stay
	 * 0.0 until the first fix arrives.
	 */
	private double latitude;

	/**
	 * Set in onCreate, so Ct and getInstance return null if called before Application.onCreate
	 * runs.
	 */
	private static Context mContext;
	private static AppGl instance;
	/**
	 * Every activity passed to addActivity, in the order added; finishAllActivity walks it by
	 * index from the bottom.
	 */
	private Stack<Activity> allActivitys = new Stack<Activity>();

	/**
	 * Created lazily by getDefaultTracker and reused afterwards.
	 */
	private Tracker mTracker;
	
	

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned before the library setup below, so Ct and getInstance work for the rest of the
		// process once this returns.
		mContext = getApplicationContext();
		instance=this;

		initImageLoader(getApplicationContext());
		// 1. 程序入口 初始化
		JMessageClient.init(getApplicationContext());
		// 2. 设置通知模式
		JMessageClient.setNotificationMode(1);
		// 会话界面点击事件需超广播接受者
		new NotificationClickEventReceiver(getApplicationContext());
		
		/**
		 * 初始化定位服务
		 */
		mLocationClient=new LocationClient(getApplicationContext());
		mMyLocationListener=new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		mGeofenceClient=new GeofenceClient(getApplicationContext());
		mVibrator=(Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		initBaiduLocation();
		// Started only after initBaiduLocation has applied its options, so requests use the
		// configured mode and interval from the first one.
		mLocationClient.start();
	}

	/**
	 * 获得上下文对象
	 */
	public static Context Ct() {
		return mContext;
	}
	
	public static  AppGl getInstance(){
		return instance;
	}
	
	/**
	 * The notification list, its value map and the draft are stored by reference, so later changes
	 * a caller makes to a passed list or map are seen by later getters.
	 */
	private ArrayList<MsgCount> msgCount;// 通知信息集合
	private LinkedHashMap<String, String> valueMap;// 通知信息对应的数据
	private String draftid;// 草稿箱ID
	private NewForumItem draftForumItem;// 草稿箱


	/**
	 * synchronized so two threads calling at once cannot each build a tracker; the first call
	 * creates it from the global_tracker XML config and later calls return that same tracker.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}

	/**
	 * Configures the shared ImageLoader singleton: thread priority two below normal, five worker
	 * threads, one cached size per image in memory, disk cache file names from an MD5 hash, and
	 * the newest request served first (LIFO).
	 */
	public static void initImageLoader(Context context) {

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.threadPoolSize(5)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // debug模式
				.build();
		ImageLoader.getInstance().init(config);
	}
	/**
	 *   初始化百度定位服务
	 */
	private void initBaiduLocation(){
		LocationClientOption option=new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		// The scan span is in milliseconds, so 60000 asks for a fix about once a minute;
		// coordinates come back in the gcj02 system.
		option.setScanSpan(60000);
		mLocationClient.setLocOption(option);
	}
	
	/**
	 *  获取纬度
	 */
	public double getLatitude(){
		return latitude;
	}
	/**
	 *  获取经度
	 */
	public double getLongitude(){
		return longitude;
	}
	
	/**
	 * Non-static inner class so it can write the enclosing app's coordinate fields; called for
	 * each fix delivered by mLocationClient.
	 */
	public class MyLocationListener implements BDLocationListener {
	    @Override
	    public void onReceiveLocation(BDLocation location) {
                latitude=location.getLatitude();
                longitude=location.getLongitude();
                L.d("latitude:"+latitude+" longitude:"+longitude);
	    }
	}
	
	/**
	 * 设置通知集合
	 * 
	 * @param msgCount
	 */
	public void setMsgCount(ArrayList<MsgCount> msgCount) {
		this.msgCount = msgCount;
	}

	/**
	 * 返回通知集合
	 */
	public ArrayList<MsgCount> getMsgCount() {
		return msgCount;
	}

	/**
	 * 设置通知对应的数据
	 */
	public void setValueMap(LinkedHashMap<String, String> valueMap) {
		this.valueMap = valueMap;
	}
	/**
	 * 返回通知对应的数据
	 */
	public LinkedHashMap<String, String> getValueMap(){
		return valueMap;
	}

	public void setDraftid(String draftid){
		this.draftid=draftid;
	}
	public String getDraftid(){
		return draftid;
	}

	public void setDraftForumItem(NewForumItem forumItem){
		draftForumItem=forumItem;
	}
	public NewForumItem getDraftForumItem(){
		return draftForumItem;
	}

	/**
	 * 初始化磁盘缓存工具类
	 */
	public DiskLruCacheHelper getDiskLruCacheHelper(){
		// Returns null when the helper cannot be built: the IOException is printed and any other
		// Throwable is swallowed, so callers must check for null.
		DiskLruCacheHelper helper = null;
		try {
			try {
				helper = new DiskLruCacheHelper(this);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return helper;
	}

	/**
	 * 添加Activity
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		if (allActivitys == null) {
			allActivitys = new Stack<Activity>();
		}
		allActivitys.add(activity);
	}
	
	/**
	 * 关闭Activity列表中的所有Activity
	 */
	public void finishAllActivity() {
		// Finishes each non-null entry by index, then empties the stack so the finished activities
		// are no longer held.
		int size = allActivitys.size();
		for (int i = 0; i < size; i++) {
			if (null != allActivitys.get(i)) {
				allActivitys.get(i).finish();
			}
		}
		allActivitys.clear();
	}

	/**
	 * 应用程序退出
	 */
	public void AppExit() {
		finishAllActivity();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void clearCache(){
		FileManager.deleteCache();
	}
}
