/*
 * Shows two grids of forums and lets the user open, order and pick favourite forums. The user grid
 * is read from the local database for the saved uid, or "-1" when there is none. The other grid
 * holds all forums grouped by section; when the database has none and isNet() is true,
 * LoadDataTask fetches them, getNewList flattens and stores them, and the two adapters are linked.
 * Taps open a post composer when the screen was launched with "post" true, else the forum's topic
 * list. The user list is updated from the composer's result and from a broadcast, and is returned
 * to the caller on back.
 */
package com.calsabex.vancouver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseActivity;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.DragAdapter;
import com.calsabex.vancouver.adapter.StickyGridAdapter;
import com.calsabex.vancouver.bean.ForumItem;
import com.calsabex.vancouver.bean.NewForumItem;
import com.calsabex.vancouver.db.ForumDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.GoogleAnalyticsUtil;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.DragGrid;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.tonicartos.stickygridheaders.StickyGridHeadersGridView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 版块
 */
public class ForumActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Set to the most recently created screen in onCreate.
	 */
	public static ForumActivity instance = null;
	private static final String TAG = "ForumActivity";

	/**
	 * Two-state tags for the edit and favourite buttons: Flag0 means idle, Flag1 means the mode
	 * the button toggles is on.
	 */
	private static final int Flag0 = 0;
	private static final int Flag1 = 1;

	private DragAdapter userAdapter;
	private StickyGridAdapter otherAdapter;

	private ImageView ivUp, ivClose;
	private TextView mFav, mEdit;

	private DragGrid userGrid;
	private StickyGridHeadersGridView otherGrid;
	private List<NewForumItem> userForumList, otherForumList;

	/**
	 * True when launched with the "post" extra; hides both toggle buttons and routes every tap to
	 * the composer.
	 */
	private boolean ispost = false;

	private ForumDBAction dbAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum);
		AppGl.getInstance().addActivity(this);
		GoogleAnalyticsUtil.doGoogleAnalytics("版块");
		instance = this;
		dbAction = ForumDBAction.getInstance(this);
		// Must be read before initView, which uses it to choose the buttons' visibility.
		ispost = getIntent().getBooleanExtra("post", false);
		registerBoradcastReceiver();
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		ivUp = (ImageView) findViewById(R.id.iv_up);
		ivClose = (ImageView) findViewById(R.id.iv_close);
		mFav = (TextView) findViewById(R.id.tv_fav);
		mFav.setTag(Flag0);
		mEdit = (TextView) findViewById(R.id.tv_edit);
		mEdit.setTag(Flag0);
		userGrid = (DragGrid) findViewById(R.id.userGridView);
		otherGrid = (StickyGridHeadersGridView) findViewById(R.id.otherGridView);

		if (ispost) {
			mFav.setVisibility(View.GONE);
			mEdit.setVisibility(View.GONE);
		} else {
			mFav.setVisibility(View.VISIBLE);
			mEdit.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		// With no saved uid, favourites stored under "-1" are loaded instead.
		if (!TextUtils.isEmpty(ShareProUtils.getUid(this))) {
			userForumList = dbAction
					.searchUserForumList(ShareProUtils.getUid(this));
		} else {
			userForumList = dbAction.searchUserForumList("-1");
		}

		// Keeps the default forum (fid "12") first; for example fids [5, 7] become [12, 5, 7].
		if (userForumList != null && userForumList.size() > 0
				&& !userForumList.get(0).getFid().equals("12")) {
			userForumList.add(0, new NewForumItem().getDefaultForum());
		}

		// An empty list still gets the default forum, so the user grid is never empty.
		if (userForumList.size() == 0) {
			userForumList.add(new NewForumItem().getDefaultForum());
		}

		userAdapter = new DragAdapter(this, userForumList);
		userGrid.setAdapter(userAdapter);

		otherForumList = dbAction.searchForumList();
		// Each adapter gets a reference to the other only when both exist; until then the edit and
		// favourite toggles do nothing.
		if (otherForumList != null && otherForumList.size() > 0) {
			otherAdapter = new StickyGridAdapter(this, otherForumList);
			otherGrid.setAdapter(otherAdapter);
			userAdapter.setOtherAdapter(otherAdapter);
			otherAdapter.setUserAdapter(userAdapter);
		} else {
			if (isNet())
				new LoadDataTask().execute();
		}
	}

	private void initEvent() {
		ivUp.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		mFav.setOnClickListener(this);
		mEdit.setOnClickListener(this);
		userGrid.setOnItemClickListener(this);
		otherGrid.setOnItemClickListener(this);
	}

	/**
	 * 点击ITEM监听事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both grids share this listener, so the grid's view id picks which adapter supplies the
		// item.
		switch (parent.getId()) {
		case R.id.userGridView:
			NewForumItem n = userAdapter.getItem(position);
			if (ispost) {
				skipSendTopicActivity(n);
			} else {
				skipForumTopicActivity(n);
			}
			break;
		case R.id.otherGridView:
			NewForumItem n2 = (NewForumItem) otherAdapter.getItem(position);
			if (ispost) {
				skipSendTopicActivity(n2);
			} else {
				skipForumTopicActivity(n2);
			}
			break;
		default:
			break;
		}
	}

	private void skipSendTopicActivity(NewForumItem n) {
		AppGl.getInstance().setDraftForumItem(n);
		Intent intent = new Intent(this, SendTopicActivity.class);
		// Request code 2 is the one onActivityResult handles for the composer's answer.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("forum", n);
		startActivityForResult(intent, 2);
	}

	private void skipForumTopicActivity(NewForumItem n) {
		Intent intent = new Intent(this, ForumTopicActivity.class);
		// Only the default forum is opened with isfav false; every other forum gets true.
		if (n.getFid().equals( new NewForumItem().getDefaultForum().getFid()))
			intent.putExtra("isfav", false);
		else
			intent.putExtra("isfav", true);
		intent.putExtra("forum", n);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			if (userAdapter != null && otherAdapter != null) {
				// The tag records the current mode: Flag0 turns delete mode on and shows "完成",
				// Flag1 turns it off again.
				int flag = (Integer) mEdit.getTag();
				if (flag == Flag0) {
					mEdit.setText("完成");
					userAdapter.setDelete(true);
					mEdit.setTag(Flag1);
				} else if (flag == Flag1) {
					mEdit.setText("排序/编辑");
					userAdapter.setDelete(false);
					mEdit.setTag(Flag0);
				}
			}
			break;
		case R.id.iv_up:
			onBackPressed();
			break;

		case R.id.tv_fav:
			if (otherAdapter != null && userAdapter != null) {
				// Same two-state toggle as the edit button, but it switches the other grid's
				// checked mode.
				int flag = (Integer) mFav.getTag();
				if (flag == Flag0) {
					mFav.setText("完成");
					otherAdapter.setChecked(true);
					mFav.setTag(Flag1);
				} else if (flag == Flag1) {
					mFav.setText("收藏版块");
					otherAdapter.setChecked(false);
					mFav.setTag(Flag0);
				}
			}
			break;
		case R.id.iv_close:
			onBackPressed();
			break;
		}
	}

	/**
	 * Flattens the server list into grid items. Items with parentid "0" are group headers: they
	 * are not added, but they start a new 1-based section and supply the group name for the
	 * children that follow. For example A(parent), b, c, D(parent), e gives b and c in section 1
	 * under A, and e in section 2 under D. The result is saved to the database before it is
	 * returned.
	 */
	private List<NewForumItem> getNewList(List<ForumItem> list) {
		List<NewForumItem> newList = new ArrayList<NewForumItem>();
		int count = list.size();
		if (list != null && count > 0) {
			int tempIndex = 0;
			ForumItem tempItem = null;
			for (int i = 0; i < count; i++) {
				ForumItem f = list.get(i);
				NewForumItem n = new NewForumItem();
				n.setFid(f.getFid());
				n.setFname(f.getName());
				n.setName(f.getNameshort());
				n.setUrlname(f.getUrlname());
				// Forum "12" is the default forum and is marked as a favourite.
				if ("12".equals(f.getFid())) {
					n.setIsfav(1);// 默认版块
				} else {
					n.setIsfav(0);
				}
				if ("0".equals(f.getParentid())) {
					tempItem = f;
					tempIndex++;
					n.setGruopName(tempItem.getNameshort());
					n.setSection(tempIndex);
				} else {
					n.setGruopName(tempItem.getNameshort());
					n.setSection(tempIndex);
					newList.add(n);
				}
			}
		}
		dbAction.addForumListToDB(newList);
		return newList;
	}

	private class LoadDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> postParams = new HashMap<String, String>();
			String json = null;
			try {
				// The request sends no parameters; on an encoding error json stays null and
				// onPostExecute does nothing.
				json = HttpImpl.doPost("yorkbbs.forum.getallforums", postParams);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				JSONObject json;
				try {
					// The response must be a JSON object with a "list" field holding the forum
					// array; a parse failure is only logged and leaves the other grid empty.
					json = new JSONObject(result);
					String listJson = json.getString("list");
					Gson gson = new Gson();
					ArrayList<ForumItem> list = gson.fromJson(listJson,
							new TypeToken<ArrayList<ForumItem>>() {
							}.getType());
					// Adapters are rebuilt and linked on the main thread, as in initData.
					if (list != null && list.size() > 0) {
						List<NewForumItem> otherList = getNewList(list);
						otherAdapter = new StickyGridAdapter(ForumActivity.this,otherList);
						otherGrid.setAdapter(otherAdapter);
						userAdapter.setOtherAdapter(otherAdapter);
						otherAdapter.setUserAdapter(userAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Action 1 adds the returned forum unless its fid is already listed; action 0 removes
		// every entry with that fid; any other action only refreshes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				NewForumItem nf = (NewForumItem) data
						.getSerializableExtra("forum");
				int action = data.getIntExtra("action", -1);
				if (1 == action) {
					// already in the list: nothing more to do
					for (NewForumItem n : userForumList) {
						if (n.getFid().equals(nf.getFid())) {
							// Returning here also skips the refresh and the super call below.
							return;
						}
					}
					userForumList.add(nf);
				} else if (action == 0) {
					int count = userForumList.size();
					for (int i = 0; i < count; i++) {
						NewForumItem nd = userForumList.get(i);
						if (nf.getFid().equals(nd.getFid())) {
							userForumList.remove(nd);
							// Stepping i and count back keeps the index on the item that moved
							// into the removed slot. For fids [3, 9, 9], removing 9 at i=1 gives
							// [3, 9]; i returns to 0, then i=1 checks the second 9.
							i--;
							count--;
						}
					}
				}
				userAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Applies the same add and remove rules as onActivityResult when another screen
			// broadcasts a forum change.
			if (intent.getAction().equals("com.calsabex.yorkbbs.topic.forum")) {
				NewForumItem nf = (NewForumItem) intent
						.getSerializableExtra("forum");
				
				int num = intent.getIntExtra("action", -1);
				if (1 == num) {
					// already in the list: nothing more to do
					for (NewForumItem n : userForumList) {
						if (n.getFid().equals(nf.getFid())) {
							return;
						}
					}
					userForumList.add(nf);
				} else if (num == 0) {
					int count = userForumList.size();

					for (int i = 0; i < count; i++) {
						NewForumItem n = userForumList.get(i);
						if (nf.getFid().equals(n.getFid())) {
							userForumList.remove(n);
							i--;
							count--;
						}
					}
				}
				userAdapter.notifyDataSetChanged();
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.calsabex.yorkbbs.topic.forum");
		// Registered in onCreate before the views are built and unregistered in onDestroy.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, BBSActivity.class);
		// The list is always attached; the result code tells the caller whether the adapter
		// reported a change.
		intent.putExtra("list", (Serializable) userAdapter.getListData());
		if (userAdapter.isListChanged()) {
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver and closes the database opened in onCreate before the activity
		// is torn down.
		unregisterReceiver(mBroadcastReceiver);
		dbAction.closeDb();
		super.onDestroy();
	}

}
