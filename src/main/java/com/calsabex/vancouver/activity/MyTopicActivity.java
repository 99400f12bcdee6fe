/*
 * Shows a paged list of one user's forum topics or replies, with a pull-down refresh and loading
 * more on scroll. Each pull on the list runs a LoadTask that posts the user id, session key, page
 * number and a page size of 20 to the API method in method. The JSON "list" field is parsed into
 * Topic objects. The fields isUpdate and page are shared by the refresh listener, the background
 * task and onPostExecute; they decide whether the rows replace the shown list or are appended to
 * it. The two tabs switch method and then reload from page 1.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.BBSHotAdapter;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.bean.Topic;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshBase;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.util.TimeUtils;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 我的帖子
 *
 */
public class MyTopicActivity extends Activity implements View.OnClickListener,
		ListViewScrollStateChanged {

	private static final String TAG = "MyTopicActivity";
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;

	private RadioButton topic, reply;
	private BBSHotAdapter adapter;
	private ImageView back;
	private String uid;
	/**
	 * True means the next load replaces the list starting from page 1; false means it appends the
	 * page held in page. LoadTask reads it on its background thread and again in onPostExecute, so
	 * it must not change while a task is running.
	 */
	private boolean isUpdate = true;
	private boolean hasMoreData = true;
	/**
	 * One-based number of the last page asked for. A pull-up raises it before loading, and an
	 * offline or failed load lowers it again.
	 */
	private int page = 1;
	/**
	 * API method that LoadTask posts to. The two tabs switch it between the posts call and the
	 * replies call.
	 */
	private String method = "yorkbbs.users.topic.post";

	private ArrayList<Topic> list = new ArrayList<Topic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytopic);
		AppGl.getInstance().addActivity(this);
		// The caller can pass another user's id. When the extra is missing or empty, the logged-in
		// user's id is used.
		uid = getIntent().getStringExtra("uid");
		if (TextUtils.isEmpty(uid)) {
			uid = ShareProUtils.getUid(this);
		}
		initView();

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.mytopic_back);
		back.setOnClickListener(this);
		topic = (RadioButton) findViewById(R.id.mytopic_topic);
		topic.setOnClickListener(this);
		reply = (RadioButton) findViewById(R.id.mytopic_reply);
		reply.setOnClickListener(this);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mytopic_list);
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.setListViewScrollStateCallBack(this);

		listView = pullToRefreshListView.getRefreshableView();
		adapter = new BBSHotAdapter(this, list);
		listView.setAdapter(adapter);
		initListener();
		// Asks the list for a pull-down refresh, which makes the first load. initListener has to
		// run before this so that the refresh has a listener.
		pullToRefreshListView.doPullRefreshing(true, 500);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.mytopic_back:
			finish();
			break;
		case R.id.mytopic_topic:
			method = "yorkbbs.users.topic.post";
			// Sets isUpdate so that the refresh replaces the other tab's rows instead of adding to
			// them. The chosen tab is drawn white and the other one red.
			isUpdate = true;
			reply.setTextColor(getResources().getColor(R.color.red));
			topic.setTextColor(getResources().getColor(R.color.white));
			pullToRefreshListView.doPullRefreshing(true, 500);
			break;
		case R.id.mytopic_reply:
			method = "yorkbbs.users.topic.replay";
			isUpdate = true;
			topic.setTextColor(getResources().getColor(R.color.red));
			reply.setTextColor(getResources().getColor(R.color.white));
			pullToRefreshListView.doPullRefreshing(true, 500);
			break;
		default:
			break;
		}

	}

	private void initListener() {
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					// A pull-down always restarts at page 1 and replaces the list. When offline,
					// both completion calls stop whichever spinner is showing.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isUpdate = true;
						hasMoreData = true;
						page = 1;
						if (isNet()) {
							new LoadTask().execute(method);
							listView.invalidate();
						} else {
							pullToRefreshListView.onPullDownRefreshComplete();
							pullToRefreshListView.onPullUpRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// page is raised before loading. If there is no network it is lowered
						// again, so it still names the last page that loaded.
						isUpdate = false;
						page++;
						if (isNet()) {
							new LoadTask().execute(method);
						} else {
							page--;
							pullToRefreshListView.onPullDownRefreshComplete();
							pullToRefreshListView.onPullUpRefreshComplete();
						}
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Topic t = (Topic) arg0.getItemAtPosition(arg2);
				// Stores the tapped topic's tid as the draft id in AppGl, then opens
				// TopicDetailActivity with the topic's fid and tid and a default forum item.
				AppGl.getInstance().setDraftid(t.getTid());
				Intent intent = new Intent(MyTopicActivity.this,
						TopicDetailActivity.class);
				intent.putExtra("fid", t.getFid());
				intent.putExtra("tid", t.getTid());
				intent.putExtra("forum", new NewForumItem().getDefaultForum());

				MyTopicActivity.this.startActivity(intent);
			}
		});

	}

	/**
	 * Runs one page request in the background; its argument is the API method name. It returns the
	 * parsed topics, or null on any failure.
	 */
	public class LoadTask extends AsyncTask<String, Void, ArrayList<Topic>> {

		@Override
		protected ArrayList<Topic> doInBackground(String... arg0) {
			String result = null;
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("userid", uid);
			mp.put("count", "20");
			// A refresh always sends page 1, whatever the page counter holds.
			if (isUpdate) {
				mp.put("page", "1");
			} else {
				mp.put("page", page + "");
			}
			mp.put("sessionkey", ShareProUtils.getLoginSession(MyTopicActivity.this));
			try {
				result = HttpImpl.doPost(arg0[0], mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String listJson = json.getString("list");
						return new Gson().fromJson(listJson,
								new TypeToken<ArrayList<Topic>>() {
								}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Topic> result) {
			super.onPostExecute(result);
			if (result != null) {
				// A refresh clears the old rows first; a pull-up only appends.
				if (isUpdate) {
					list.clear();
				}
				list.addAll(result);
				adapter.notifyDataSetChanged();
				if (isUpdate) {
					listView.setSelection(0);
				}
				// 20 matches the count sent in the request. A short page, such as 13 rows, is
				// taken as the last one and scroll loading is turned off. A full page of 20 keeps
				// it on.
				if (result.size() < 20) {
					pullToRefreshListView.setScrollLoadEnabled(false);
					pullToRefreshListView.setHasMoreData(false);
				} else {
					pullToRefreshListView.setScrollLoadEnabled(true);
					pullToRefreshListView.setHasMoreData(true);
				}
			} else {
				// Lowers page after a failed pull-up so the next pull-up asks for the same page
				// again. For example, if page 3 fails, page goes back to 2 and the next pull-up
				// requests 3.
				if (!isUpdate) {
					page--;
				}
				TipsToast.show(MyTopicActivity.this, "服务器或网络异常");
			}
			// Runs on every outcome, so the spinners always stop and the last-updated time is
			// stamped.
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.setLastUpdatedLabel(TimeUtils
					.calculateFromNowStr(System.currentTimeMillis()));
			pullToRefreshListView.setLastUpdateTime(System.currentTimeMillis());
		}
	}

	@Override
	public void nowState(int state) {

	}

	// 判断网络
	protected boolean isNet() {
		// Returns the result of NetUtil's check. When offline it also shows the neterror toast, so
		// callers only have to end the refresh.
		boolean isnet;
		if (NetUtil.cheackNet(this)) {
			isnet = true;
		} else {
			TipsToast.show(this, UItools.getStringById(R.string.neterror));
			isnet = false;
		}
		return isnet;
	}

}
