/*
 * Lists the logged-in user's favourites in a swipe list, loading 20 per page through LoadCateTask
 * with pull-down refresh and scroll-to-end paging. Only entries whose category, looked up in the
 * local category database, has parent id "8" are kept. Tapping a row's front view looks up its
 * category and picks a detail activity by parent id and category id. Tapping the back view starts
 * FavorCategoryDeleteTask and removes the row at once. The shared fields isUpdate and page decide
 * the requested page number and whether results replace or extend the list.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.FavorCategoryAdapter;
import com.calsabex.vancouver.bean.CategoryFavor;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.task.FavorCategoryDeleteTask;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.PullToRefreshSwipeListView;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lib.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import lib.fortysevendeg.swipelistview.SwipeListControl;
import lib.fortysevendeg.swipelistview.SwipeListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏主题
 * 
 */
public class FavorTopicActivity extends Activity implements
		View.OnClickListener, ListViewScrollStateChanged {
	private static final String TAG = "FavorTopicActivity";
	private ImageView back;
	private PullToRefreshSwipeListView pullToRefreshSwipeListView;
	private SwipeListView listView;
	private FavorCategoryAdapter categoryAdapter;
	/**
	 * True for a refresh from page 1, false for appending the next page; read by LoadCateTask on
	 * both threads.
	 */
	private boolean isUpdate = true;
	/**
	 * Adapter backing list holding only the filtered rows, so the positions given to the swipe
	 * callbacks index this list.
	 */
	private ArrayList<CategoryFavor> categoryFavors = new ArrayList<CategoryFavor>();
	private int page = 1; // 页码
	/**
	 * Local category lookup, used both to filter loaded rows and to route a tapped row.
	 */
	private CategoryDBAction dbAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favor_topic);
		dbAction = CategoryDBAction.getInstance(this);
		AppGl.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.favor_topic_back);
		back.setOnClickListener(this);
		pullToRefreshSwipeListView = (PullToRefreshSwipeListView) findViewById(R.id.favor_topic_list);
		pullToRefreshSwipeListView.setPullRefreshEnabled(true);
		pullToRefreshSwipeListView.setPullLoadEnabled(false);
		pullToRefreshSwipeListView.setScrollLoadEnabled(true);
		pullToRefreshSwipeListView.setListViewScrollStateCallBack(this);
		listView = pullToRefreshSwipeListView.getRefreshableView();
		// Sets up swiping with the screen width less the R.dimen.offset dimension.
		SwipeListControl.setSwipeListView(this, listView,
				UItools.getScreenWidth()
						- UItools.getDeminVal(R.dimen.offset));
		categoryAdapter = new FavorCategoryAdapter(FavorTopicActivity.this,
				categoryFavors);
		listView.setAdapter(categoryAdapter);
		initListener();
		// First load; initListener has already registered the refresh listener this call relies
		// on.
		pullToRefreshSwipeListView.doPullRefreshing(true, 500);

	}

	private void initListener() {
		pullToRefreshSwipeListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						isUpdate = true;
						// Resets to the first page; the task also sends "1" for any refresh.
						page = 1;
						if (isNet()) {
							new LoadCateTask()
									.execute("info.usercenter.itemfavlist");
							listView.invalidate();
						} else {
							pullToRefreshSwipeListView
									.onPullDownRefreshComplete();
							pullToRefreshSwipeListView
									.onPullUpRefreshComplete();
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						isUpdate = false;
						// Advanced before the task reads it; for example, after page 1 the next
						// request sends "2".
						page++;
						if (isNet()) {
							new LoadCateTask()
									.execute("info.usercenter.itemfavlist");
						} else {
							pullToRefreshSwipeListView
									.onPullDownRefreshComplete();
							pullToRefreshSwipeListView
									.onPullUpRefreshComplete();
						}

					}

				});

		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// position indexes categoryFavors, which matches the adapter's rows.
				CategoryFavor favor = categoryFavors.get(position);
				Intent intent = new Intent();
				intent.putExtra("itemid", favor.getItemid() + "");
				// The category comes from the local database by cid. Its parent id and cid are
				// then parsed with Integer.parseInt, which throws NumberFormatException on
				// non-numeric text.
				ParentCategory category = dbAction
						.searchCategoryItemById(favor.getCid() + "");
				intent.putExtra("category", category);
				// 按父分类和分类id打开对应的详情页
				switch (Integer.parseInt(category.getParentId())) {
				case 1:
					switch (Integer.parseInt(category.getCid())) {
					case 10:
					case 14:
					case 15:
					case 16:
					case 17:
						intent.setClass(FavorTopicActivity.this,
								EventDetailActivity.class);
						startActivity(intent);
						break;
					case 11:
						intent.setClass(FavorTopicActivity.this,
								DiscountDetailActivity.class);
						startActivity(intent);
						break;
					case 12:
					case 13:
						intent.setClass(FavorTopicActivity.this,
								FlyerListActivity.class);
						startActivity(intent);
						break;
					case 18:
						intent.setClass(FavorTopicActivity.this,
								TravelDetailActivity.class);
						startActivity(intent);
						break;
					case 19:
						intent.setClass(FavorTopicActivity.this,
								RideDetailActivity.class);
						startActivity(intent);
						break;
					case 20:
						intent.setClass(FavorTopicActivity.this,
								ReturnDetailActivity.class);
						startActivity(intent);
						break;
					case 21:
						intent.setClass(FavorTopicActivity.this,
								RentalDetailActivity.class);
						startActivity(intent);
						break;
					case 22:
						intent.setClass(FavorTopicActivity.this,
								DatingDetailActivity.class);
						startActivity(intent);
						break;
					case 23:
					case 31:
						intent.setClass(FavorTopicActivity.this,
								HelpDetailActivity.class);
						startActivity(intent);
						break;
					case 24:
						intent.setClass(FavorTopicActivity.this,
								YPDetailActivity.class);
						startActivity(intent);
						break;
					}
					break;
				case 2:
					// Under parent 2, cid "38" adds the extra from=church; every other cid in
					// parent 2 opens the same activity without it.
					if (category.getCid().equals("38")) {
						intent.putExtra("from", "church");
						intent.setClass(FavorTopicActivity.this,
								YPDetailActivity.class);
						startActivity(intent);
					} else {
						intent.setClass(FavorTopicActivity.this,
								YPDetailActivity.class);
						startActivity(intent);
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
					intent.setClass(FavorTopicActivity.this,
							YPDetailActivity.class);
					startActivity(intent);
					break;
				// Rows are only added when their category's parent id is "8", so this is the case
				// shown rows are expected to reach.
				case 8:
				case 9:
					intent.setClass(FavorTopicActivity.this,
							CateringDetailActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}

			}

			@Override
			public void onClickBackView(int position) {
				super.onClickBackView(position);
				// The delete request runs asynchronously, and the row is removed from the list
				// right away, before the request finishes.
				FavorCategoryDeleteTask task = new FavorCategoryDeleteTask(
						FavorTopicActivity.this);
				task.execute(categoryFavors.get(position).getFavoriteid() + "");
				categoryFavors.remove(position);
				categoryAdapter.notifyDataSetChanged();
				// Closes any opened rows once the list has shifted after the removal.
				listView.closeOpenedItems();
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.favor_topic_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * listview滑动监听接口实现
	 */
	@Override
	public void nowState(int scrollState) {
		// State 2 closes any opened rows; other states leave them open.
		if (scrollState == 2) {
			listView.closeOpenedItems();
		}
	}

	/**
	 * 自定义Listview异步加载数据
	 * 
	 * 
	 */
	public class LoadCateTask extends
			AsyncTask<String, Void, ArrayList<CategoryFavor>> {
		@Override
		protected ArrayList<CategoryFavor> doInBackground(String... params) {
			ArrayList<CategoryFavor> list = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("sessionkey",
					ShareProUtils.getLoginSession(FavorTopicActivity.this));
			// Sends both the session key and the stored user id; count 20 matches the last-page
			// check in onPostExecute.
			mp.put("userid", ShareProUtils.getUid(FavorTopicActivity.this));
			mp.put("count", "20");
			if (isUpdate) {
				mp.put("page", "1");
			} else {
				mp.put("page", page + "");
			}
			String result = null;
			try {
				// Parsing happens in finally; result is null after the caught exception, so
				// parsing is skipped and list stays null.
				result = HttpImpl.doCategoryPost(params[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = null;
			} finally {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						// 获取list的json字符串
						String listJson = obj.getString("list");
						// 将json字符串转换为对应的list
						list = new Gson().fromJson(listJson,
								new TypeToken<ArrayList<CategoryFavor>>() {
								}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return list;
		}

		// 返回的结果在doInBackground之后执行
		@Override
		protected void onPostExecute(ArrayList<CategoryFavor> result) {
			super.onPostExecute(result);
			// Only a non-empty result changes the rows and the scroll-load state; null or empty
			// results leave both as they were and show no toast.
			if (result != null && result.size() > 0) {
				if (isUpdate) {
					categoryFavors.clear();
				}
				// Rows whose category parent isn't "8" are dropped, but the page-size check uses
				// the unfiltered size; for example, a page of 20 with 5 kept still allows further
				// loads.
				for (int i = 0; i < result.size(); i++) {
					ParentCategory category = dbAction
							.searchCategoryItemById(result.get(i).getCid() + "");
					if (category.getParentId().equals("8")) {
						categoryFavors.add(result.get(i));
					}
				}
				categoryAdapter.notifyDataSetChanged();
				// 判断是否已经取完所有数据，当后台返回数据少于20条时，说明已经全部取完
				if (result.size() < 20) {
					pullToRefreshSwipeListView.setScrollLoadEnabled(false);
					pullToRefreshSwipeListView.setHasMoreData(false);
				} else {
					pullToRefreshSwipeListView.setScrollLoadEnabled(true);
					pullToRefreshSwipeListView.setHasMoreData(true);
				}
			}
			// Whatever the outcome, both indicators are ended and the label is stamped with the
			// current time.
			pullToRefreshSwipeListView.onPullDownRefreshComplete();
			pullToRefreshSwipeListView.onPullUpRefreshComplete();
			pullToRefreshSwipeListView.setLastUpdatedLabel(TimeUtils
					.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshSwipeListView.setLastUpdateTime(System
					.currentTimeMillis());
		}
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @return
	 */
	protected boolean isNet() {
		// Shows the network-error toast when offline, so callers only need to close their
		// indicators.
		if (NetUtil.cheackNet(FavorTopicActivity.this)) {
			return true;
		} else {
			TipsToast.show(FavorTopicActivity.this,
					UItools.getStringById(R.string.neterror));
			return false;
		}
	}
}
