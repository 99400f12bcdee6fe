/*
 * Shows a list of nearby merchants fetched from the server and routes a tap on any row to a detail
 * screen. onCreate sets the layout, binds views and listeners in initView, then starts
 * LoadItemTask. That task posts the device coordinates off the main thread and, back on the main
 * thread, parses the "itemlist" JSON with Gson into the list that backs the ListView. For a tapped
 * row, the item's category id is looked up in the local category database. The parent id of that
 * category, and for parent 1 the item's own cid, picks which activity receives the item id and
 * category.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.NearMerchantAdapter;
import com.calsabex.vancouver.bean.NearMerchant;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.http.impl.HttpImpl;
import com.calsabex.vancouver.util.ShareProUtils;
import com.calsabex.vancouver.widget.TipsToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverActivity extends Activity implements View.OnClickListener {

	ImageView ivrec, ivfoot;
	RelativeLayout discoverrec, discoverfoot;
	ListView discoverlist;
	private CategoryDBAction categoryDBAction;
	private NearMerchantAdapter adapter;

	/**
	 * Replaced as a whole in onPostExecute by the parsed list; it stays empty until the first
	 * successful parse.
	 */
	private List<NearMerchant> list = new ArrayList<NearMerchant>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover1);
		categoryDBAction = CategoryDBAction.getInstance(this);
		initView();
		// Started once per creation of the activity, so the list loads only when the screen is
		// first built.
		new LoadItemTask().execute();
	}

	private void initView() {
		ivrec = (ImageView) findViewById(R.id.iv_rec);
		discoverrec = (RelativeLayout) findViewById(R.id.discover_rec);
		discoverrec.setOnClickListener(this);
		ivfoot = (ImageView) findViewById(R.id.iv_foot);
		discoverfoot = (RelativeLayout) findViewById(R.id.discover_foot);
		discoverfoot.setOnClickListener(this);

		discoverlist = (ListView) findViewById(R.id.discover_list);

		discoverlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Rows come from the adapter set in onPostExecute, so each item is a NearMerchant.
				NearMerchant innermerchant = (NearMerchant) parent
						.getItemAtPosition(position);

				// The numeric cid is turned into a string key for the database lookup; the parent
				// category found there goes to the detail screen as the "category" extra.
				ParentCategory parentCategory = categoryDBAction
						.searchCategoryItemById(innermerchant.getCid() + "");

				Intent intent = new Intent();

				intent.putExtra("itemid", innermerchant.getItemid() + "");

				intent.putExtra("category", parentCategory);

				// Routing has two levels: the parent id string is parsed to an int, and for parent
				// 1 the item's cid chooses further. For example, parent "1" with cid 21 opens
				// RentalDetailActivity, while parent "8" opens CateringDetailActivity whatever the
				// cid. A parent id that matches no case starts nothing.
				switch (Integer.parseInt(parentCategory.getParentId())) {

				case 1:
					switch (innermerchant.getCid()) {

					case 11:
						intent.setClass(DiscoverActivity.this,
								DiscountDetailActivity.class);
						startActivity(intent);
						break;

					case 20:
						intent.setClass(DiscoverActivity.this,
								ReturnDetailActivity.class);
						startActivity(intent);
						break;

					case 21:
						// 租房
						intent.setClass(DiscoverActivity.this,
								RentalDetailActivity.class);
						startActivity(intent);
						break;

					case 23:
					case 31:
						intent.setClass(DiscoverActivity.this,
								HelpDetailActivity.class);
						startActivity(intent);
						break;

					case 18:
						intent.setClass(DiscoverActivity.this,
								TravelDetailActivity.class);
						startActivity(intent);
						break;

					case 24:
						intent.setClass(DiscoverActivity.this,
								YPDetailActivity.class);
						startActivity(intent);
						break;

					case 19:
						intent.setClass(DiscoverActivity.this,
								RideDetailActivity.class);
						startActivity(intent);
						break;

					case 22:
						// 交友
						intent.setClass(DiscoverActivity.this,
								DatingDetailActivity.class);
						startActivity(intent);
						break;

					case 10:
					case 14:
					case 15:
					case 16:
					case 17:
						intent.setClass(DiscoverActivity.this,
								EventDetailActivity.class);
						startActivity(intent);
						break;

					case 12:
					case 13:
						intent.setClass(DiscoverActivity.this,
								FlyerListActivity.class);
						startActivity(intent);

						break;

					// Any other cid under parent 1 starts no activity, so the tap does nothing.
					default:
						break;
					}

					break;

				case 8: // 美食
				case 9:

					intent.setClass(DiscoverActivity.this,
							CateringDetailActivity.class);
					startActivity(intent);
					break;

				case 3:

				case 4:

				case 5:

					intent.setClass(DiscoverActivity.this,
							YPDetailActivity.class);
					startActivity(intent);
					break;

				case 2:
					// Both branches open the same screen; cid 38 only adds the extra "from" =
					// "church".
					if (innermerchant.getCid() == 38) {
						intent.putExtra("from", "church");
						intent.setClass(DiscoverActivity.this,
								YPDetailActivity.class);
						startActivity(intent);
					} else {
						intent.setClass(DiscoverActivity.this,
								YPDetailActivity.class);
						startActivity(intent);
					}
					break;

				// These parent ids share the destination of parents 3 to 5.
				case 6:
				case 7:

				case 131:

				case 130:

				case 132:

				case 126:
					intent.setClass(DiscoverActivity.this,
							YPDetailActivity.class);
					startActivity(intent);
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.discover_rec:
			i.setClass(this, HotMerchantActivity.class);
			startActivity(i);
			break;

		case R.id.discover_foot:
			// A null or zero-length stored user id sends the user to log in instead of to the
			// history screen.
			if (TextUtils.isEmpty(ShareProUtils.getUid(this))) {
				i.setClass(this, LoginActivity.class);
				startActivity(i);
			} else {
				i.setClass(this, MyHistoryActivity.class);
				startActivity(i);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super leaves every key press unconsumed here and skips
		// the default Activity key handling.
		return false;
	}

	// 加载附近商家列表
	private class LoadItemTask extends AsyncTask<String, Void, String> {

		/**
		 * Requests the first page of 20 nearby shops around the coordinates held by AppGl, with
		 * the saved login session. An encoding failure is only logged and returns null, which
		 * onPostExecute treats as a server or network error.
		 */
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> mp = new HashMap<String, String>();
			mp.put("skey", "nearshop");
			mp.put("lat", AppGl.getInstance().getLatitude() + "");
			mp.put("lng", AppGl.getInstance().getLongitude() + "");
			mp.put("page", "1");
			mp.put("count", "20");
			mp.put("sessionkey",
					ShareProUtils.getLoginSession(DiscoverActivity.this));

			String result = null;
			try {
				result = HttpImpl.doCategoryPost("info.item.search", mp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		// 在后台任务完成后更新UI，显示最终结果
		@Override
		protected void onPostExecute(String result) {
			// A null or empty result covers both a failed request and the encoding exception in
			// doInBackground.
			if (TextUtils.isEmpty(result)) {
				TipsToast.show(DiscoverActivity.this, "服务器或网络异常");
			} else {
				JSONObject jb;
				try {
					jb = new JSONObject(result);
					// A missing "itemlist" key throws JSONException, which is only logged, so the
					// earlier list and adapter stay in place.
					String listJson = jb.getString("itemlist");

					Gson gson = new Gson();
					// The TypeToken subclass keeps the generic ArrayList<NearMerchant> type, which
					// a plain class literal loses to erasure.
					list = gson.fromJson(listJson,
							new TypeToken<ArrayList<NearMerchant>>() {
							}.getType());

					// A new adapter is built on each load rather than updating an existing one.
					adapter = new NearMerchantAdapter(DiscoverActivity.this,
							list);
					discoverlist.setAdapter(adapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
}
