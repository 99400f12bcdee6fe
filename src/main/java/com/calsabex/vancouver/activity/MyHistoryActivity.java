/*
 * Shows the signed-in user's browsing history as a pull-to-refresh swipe list, fetched one page at
 * a time from the server and filtered against locally stored categories. A pull-down resets to
 * page 1 and replaces the rows, while a load-more advances the page and appends. LoadCateTask
 * posts the session, user id, page and a count of 20, parses the reply's "list" array with Gson,
 * and on the UI thread keeps only entries whose local category has parent id "8". The refresh
 * listener sets the shared fields isUpdate and page before starting each task, and the task reads
 * them. Tapping a row's front opens a detail screen chosen by category ids; tapping its back
 * deletes the entry.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.FavorCategoryAdapter;
import com.calsabex.vancouver.adapter.HistoryTopicAdapter;
import com.calsabex.vancouver.bean.CategoryFavor;
import com.calsabex.vancouver.bean.HistoryTopic;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.db.TopicDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.task.HisCategoryDeleteTask;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.PullToRefreshSwipeListView;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lib.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import lib.fortysevendeg.swipelistview.SwipeListControl;
import lib.fortysevendeg.swipelistview.SwipeListView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHistoryActivity extends Activity implements View.OnClickListener,
		ListViewScrollStateChanged {
	private static final String TAG = "MyHistoryActivity";
	private ImageView back;

	private PullToRefreshSwipeListView pullToRefreshSwipeListView;
	private SwipeListView listView;
	private HistoryTopicAdapter adapter;

	private TopicDBAction dbAction;
	private CategoryDBAction categoryDBAction;
	private ArrayList<HistoryTopic> list = new ArrayList<HistoryTopic>();

	/**
	 * True when the next load replaces the rows (pull-down), false when it appends (load-more);
	 * LoadCateTask reads it both in the background and in onPostExecute.
	 */
	private boolean isUpdate = true;
	/**
	 * Reset to 1 on pull-down and incremented before each load-more, so after two load-mores it is
	 * 3.
	 */
	private int page = 1;// 页数

	private HashMap<String, String> nameMap = new HashMap<String, String>();
	private FavorCategoryAdapter categoryAdapter;
	/**
	 * Rows behind categoryAdapter; positions passed to the swipe callbacks index straight into
	 * this list, so it must only change together with an adapter notify.
	 */
	private ArrayList<CategoryFavor> categoryFavors = new ArrayList<CategoryFavor>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_topic);
		AppGl.getInstance().addActivity(this);
		dbAction = TopicDBAction.getInstance(this);
		categoryDBAction = CategoryDBAction.getInstance(this);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.history_topic_back);
		back.setOnClickListener(this);

		pullToRefreshSwipeListView = (PullToRefreshSwipeListView) findViewById(R.id.history_topic_list);
		pullToRefreshSwipeListView.setPullRefreshEnabled(true);
		// The pull-up gesture is off and load-more comes from scrolling instead; onPostExecute
		// switches scroll loading off once a short page arrives.
		pullToRefreshSwipeListView.setPullLoadEnabled(false);
		pullToRefreshSwipeListView.setScrollLoadEnabled(true);
		// Scroll state changes come back through nowState.
		pullToRefreshSwipeListView.setListViewScrollStateCallBack(this);
		listView = pullToRefreshSwipeListView.getRefreshableView();
		categoryAdapter = new FavorCategoryAdapter(this, categoryFavors);
		listView.setAdapter(categoryAdapter);
		initListener();
		// Starts the first load by running the pull-down refresh path after a 500 ms delay.
		pullToRefreshSwipeListView.doPullRefreshing(true, 500);

		SwipeListControl.setSwipeListView(this, listView, UItools.getScreenWidth() - UItools.getDeminVal(R.dimen.offset));
	}

	private void initListener() {
		pullToRefreshSwipeListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						isUpdate = true;
						page = 1;
						// When offline, isNet shows a toast and the indicators are completed here,
						// since no task will complete them.
						if (isNet()) {
							LoadCateTask task = new LoadCateTask();
							task.execute("info.usercenter.itemhistorylist");
						} else {
							pullToRefreshSwipeListView.onPullDownRefreshComplete();
							pullToRefreshSwipeListView.onPullUpRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						isUpdate = false;
						page += 1;
						if (isNet()) {
							LoadCateTask task = new LoadCateTask();
							task.execute("info.usercenter.itemhistorylist");
						} else {
							pullToRefreshSwipeListView.onPullDownRefreshComplete();
							pullToRefreshSwipeListView.onPullUpRefreshComplete();
						}
					}
				});
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// Looks up the local category by the entry's cid; its parent id and cid are parsed
				// as ints below, so both must be numeric strings.
				CategoryFavor favor = categoryFavors.get(position);
				Intent intent = new Intent();
				intent.putExtra("itemid", favor.getItemid()+"");
				ParentCategory category = categoryDBAction.searchCategoryItemById(favor.getCid()+"");
				intent.putExtra("category", category);
				// Parent 1 is dispatched again by child id, and other parents map to the
				// yellow-page or catering screen; an id matched by no case starts nothing.
				int topId = Integer.parseInt(category.getParentId());
				switch (topId) {
				case 1:
					int childId = Integer.parseInt(category.getCid());
					switch (childId) {
					case 12:
					case 13:
						intent.setClass(MyHistoryActivity.this, FlyerListActivity.class);
						startActivity(intent);
						break;
					case 11:// 优惠
						intent.setClass(MyHistoryActivity.this, DiscountDetailActivity.class);
						startActivity(intent);
						break;
					case 24:
						intent.setClass(MyHistoryActivity.this, YPDetailActivity.class);
						startActivity(intent);
						break;
					case 18:// 团队行
						intent.setClass(MyHistoryActivity.this, TravelDetailActivity.class);
						startActivity(intent);
						break;
					case 19:// 搭车
						intent.setClass(MyHistoryActivity.this, RideDetailActivity.class);
						startActivity(intent);
						break;
					case 20:// 回头车
						intent.setClass(MyHistoryActivity.this, ReturnDetailActivity.class);
						startActivity(intent);
						break;
					case 21:// 同屋
						intent.setClass(MyHistoryActivity.this, RentalDetailActivity.class);
						startActivity(intent);
						break;
					case 22:// 相亲
						intent.setClass(MyHistoryActivity.this, DatingDetailActivity.class);
						startActivity(intent);
						break;
					case 23:
					case 31:
						intent.setClass(MyHistoryActivity.this, HelpDetailActivity.class);
						startActivity(intent);
						break;
					case 10:
					case 14:
					case 15:
					case 16:
					case 17://活动,派对，寻人，启示
						intent.setClass(MyHistoryActivity.this, EventDetailActivity.class);
						startActivity(intent);
						break;
					}
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 126:
				case 130:
				case 131:
				case 132:
					intent.setClass(MyHistoryActivity.this, YPDetailActivity.class);
					startActivity(intent);
					break;
				case 2:
					// Child 38 gets the same screen with an extra "from" value of "church".
					if (category.getCid().equals("38")) {
						intent.putExtra("from", "church");
						intent.setClass(MyHistoryActivity.this, YPDetailActivity.class);
						startActivity(intent);
					} else {
						intent.setClass(MyHistoryActivity.this, YPDetailActivity.class);
						startActivity(intent);
					}
					break;
				case 8:
				case 9:
					intent.setClass(MyHistoryActivity.this, CateringDetailActivity.class);
					startActivity(intent);
					break;
				}
			}

			@Override
			public void onClickBackView(final int position) {
				super.onClickBackView(position);
				// Sends the delete for the entry's id, then drops the row locally at once without
				// waiting for the server's reply.
				HisCategoryDeleteTask task = new HisCategoryDeleteTask(MyHistoryActivity.this);
				task.execute(categoryFavors.get(position).getId() + "");
				categoryFavors.remove(position);
				categoryAdapter.notifyDataSetChanged();
				// Closes any swiped-open row so no stale back view stays open over a shifted
				// position.
				listView.closeOpenedItems();
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.history_topic_back:
			finish();
			break;
		}
	}

	@Override
	public void nowState(int state) {
		// A fling closes open rows so a swiped row does not scroll away still open.
		if (state == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			listView.closeOpenedItems();
		}
	}

	/**
	 * 判断网络情况
	 * 
	 * @return false 表示没有网络 true 表示有网络
	 */
	protected boolean isNet() {
		if (!NetUtil.cheackNet(MyHistoryActivity.this)) {
			TipsToast.show(MyHistoryActivity.this,
					UItools.getStringById(R.string.neterror));
			return false;
		} else {
			return true;
		}
	}

	public class LoadCateTask extends
			AsyncTask<String, Void, ArrayList<CategoryFavor>> {

		@Override
		protected ArrayList<CategoryFavor> doInBackground(String... params) {
			// Request body: session key, user id, a page size of 20 and the page number.
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionkey",
					ShareProUtils.getLoginSession(MyHistoryActivity.this));
			map.put("userid", ShareProUtils.getUid(MyHistoryActivity.this));
			map.put("count", "20");
			// A refresh always asks for page 1, whatever page holds.
			if (isUpdate) {
				map.put("page", "1");
			} else {
				map.put("page", "" + page);
			}
			String resp = null;
			try {
				resp = HttpImpl.doCategoryPost(params[0], map);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (!TextUtils.isEmpty(resp)) {
					try {
						JSONObject json = new JSONObject(resp);
						// A reply without a "list" key throws JSONException, which is logged, and
						// the method then returns null.
						String listJson  = json.getString("list");
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<CategoryFavor>>() {}.getType(); 
						ArrayList<CategoryFavor> favors = gson.fromJson(listJson, type);
						return favors;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<CategoryFavor> result) {
			super.onPostExecute(result);
			// A null or empty result leaves the rows as they were, but the indicators below are
			// still completed.
			if (result != null && result.size() > 0) {
				if (isUpdate) {
					// Only a refresh clears old rows; a load-more appends to them.
					categoryFavors.clear();
				}
				for (int i = 0; i < result.size(); i++) {
					ParentCategory category = categoryDBAction.searchCategoryItemById(result.get(i).getCid()+"");
					// Only entries whose category's parent id is "8" are shown. For example, 20
					// entries with 5 under parent 8 add 5 rows.
					if(category.getParentId().equals("8")) {
						categoryFavors.add(result.get(i));
					}
				}
				categoryAdapter.notifyDataSetChanged();
				// The more-data check uses the unfiltered count. For example, 13 returned entries
				// mean no more pages, even if every one was filtered out.
				if (result.size() < 20) {
					pullToRefreshSwipeListView.setScrollLoadEnabled(false);
					pullToRefreshSwipeListView.setHasMoreData(false);
				} else {
					pullToRefreshSwipeListView.setScrollLoadEnabled(true);
					pullToRefreshSwipeListView.setHasMoreData(true);
				}
			}
			// Runs on every completion, so the spinner stops and the last-updated label is set to
			// now.
			pullToRefreshSwipeListView.onPullDownRefreshComplete();
			pullToRefreshSwipeListView.onPullUpRefreshComplete();
			pullToRefreshSwipeListView.setLastUpdatedLabel(TimeUtils
					.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshSwipeListView.setLastUpdateTime(System
					.currentTimeMillis());
		}

	}

	/**
	 * Posts the given id as "tid" to the history-delete endpoint and returns the raw reply, or
	 * null if encoding fails; it does nothing with the reply after it returns.
	 */
	public class DeleteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("tid", params[0]);
			try {
				result = HttpImpl.doPost("yorkbbs.user.delhistory",
						map);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	@Override
	public void onDestroy() {
		// Closes the topic database opened in onCreate before the activity is torn down.
		dbAction.closeDb();
		super.onDestroy();
	}
}
