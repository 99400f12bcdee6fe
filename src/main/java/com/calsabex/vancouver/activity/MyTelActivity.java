/*
 * Shows the user's dialing history, read once from the local CategoryTelDBAction store, in a list
 * with refresh and loading turned off. If there are no entries, an empty-state label is made
 * visible. Tapping an entry looks up its category in CategoryDBAction and opens the matching
 * detail activity, using the same parent-id and cid routing as the publish list. No server call is
 * made in this activity.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.CategoryTelAdapter;
import com.calsabex.vancouver.bean.CategoryFavor;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.db.CategoryTelDBAction;
import com.calsabex.vancouver.pullrefreshview.ListViewScrollStateChanged;
import com.calsabex.vancouver.pullrefreshview.PullToRefreshListView;
import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.TipsToast;

import java.util.ArrayList;

/**
 * 
 * 我的拨号
 *
 */
public class MyTelActivity extends Activity implements View.OnClickListener, ListViewScrollStateChanged {
	private PullToRefreshListView minecategorylist;
	private TextView tittleTextView;
	private ImageView minecategoryback;
	private CategoryTelAdapter categoryAdapter;
	private String tittle;
	private CategoryDBAction dbAction;
	private CategoryTelDBAction telDBAction;
	private ParentCategory category;
	/**
	 * Replaced in initView by the list read from the database; the click handler reads entries
	 * from this same list by position.
	 */
	private ArrayList<CategoryFavor> categoryFavors = new ArrayList<CategoryFavor>();
	private ListView listView;
	private TextView nullTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_category);
		tittle = getIntent().getStringExtra("tittle");
		dbAction = CategoryDBAction.getInstance(this);
		telDBAction=CategoryTelDBAction.getInstance(this);
		initView();
	}

	private void initView() {
		nullTextView = (TextView) findViewById(R.id.my_category_null);
		tittleTextView = (TextView) findViewById(R.id.my_category_tittle);
		tittleTextView.setText(tittle);
		minecategoryback = (ImageView) findViewById(R.id.my_category_back);
		minecategoryback.setOnClickListener(this);
		minecategorylist = (PullToRefreshListView) findViewById(R.id.my_category_list);
		// Pulling, pull-up and scroll loading are all off, since the data only comes from the
		// local store.
		minecategorylist.setPullRefreshEnabled(false);
		minecategorylist.setPullLoadEnabled(false);
		minecategorylist.setScrollLoadEnabled(false);
		minecategorylist.setListViewScrollStateCallBack(this);
		listView = minecategorylist.getRefreshableView();
		// Read a single time when the screen is created; this activity does not reload it.
		categoryFavors =telDBAction.searchAllHistory();
		categoryAdapter = new CategoryTelAdapter(this, categoryFavors);
		listView.setAdapter(categoryAdapter);
		// The empty label is only ever made visible here, when the history has no entries.
		if (categoryFavors.size()==0) {
			nullTextView.setVisibility(View.VISIBLE);
		}
		initListener();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my_category_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Intent intent = new Intent();
				// The entry is taken from categoryFavors at the clicked position, not from the
				// adapter.
				CategoryFavor categoryFavor = categoryFavors.get(index);
				intent.putExtra("itemid", "" + categoryFavor.getItemid());
				// The category's parent id and cid choose the screen; both must be numeric
				// strings, or parseInt throws.
				category = dbAction.searchCategoryItemById("" + categoryFavor.getCid());
				intent.putExtra("category", category);
				switch (Integer.parseInt(category.getParentId())) {
				case 2:
					// Cid 38 only adds the "from"="church" extra; both branches open
					// YPDetailActivity.
					if (category.getCid().equals("38")) {
						intent.putExtra("from", "church");
						intent.setClass(MyTelActivity.this, YPDetailActivity.class);
						startActivity(intent);
					} else {
						intent.setClass(MyTelActivity.this, YPDetailActivity.class);
						startActivity(intent);
					}
					break;
				case 1:
					// Under parent 1 the cid picks the screen; for example, cid 23 or 31 opens
					// HelpDetailActivity, and unlisted cids open nothing.
					switch (Integer.parseInt(category.getCid())) {
					case 18:
						intent.setClass(MyTelActivity.this, TravelDetailActivity.class);
						startActivity(intent);
						break;
					case 10:
					case 14:
					case 15:
					case 16:
					case 17:
						intent.setClass(MyTelActivity.this, EventDetailActivity.class);
						startActivity(intent);
						break;
					case 11:
						intent.setClass(MyTelActivity.this, DiscountDetailActivity.class);
						startActivity(intent);
						break;
					case 22:
						intent.setClass(MyTelActivity.this, DatingDetailActivity.class);
						startActivity(intent);
						break;
					case 21:
						intent.setClass(MyTelActivity.this, RentalDetailActivity.class);
						startActivity(intent);
						break;
					case 20:
						intent.setClass(MyTelActivity.this, ReturnDetailActivity.class);
						startActivity(intent);
						break;
					case 19:
						intent.setClass(MyTelActivity.this, RideDetailActivity.class);
						startActivity(intent);
						break;
					case 12:
					case 13:
						intent.setClass(MyTelActivity.this, FlyerListActivity.class);
						startActivity(intent);
						break;
					case 23:
					case 31:
						intent.setClass(MyTelActivity.this, HelpDetailActivity.class);
						startActivity(intent);
						break;
					case 24:
						intent.setClass(MyTelActivity.this, YPDetailActivity.class);
						startActivity(intent);
						break;
					default:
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
					intent.setClass(MyTelActivity.this, YPDetailActivity.class);
					startActivity(intent);
					break;
				case 8:
				case 9:
					intent.setClass(MyTelActivity.this, CateringDetailActivity.class);
					startActivity(intent);
					break;
				// Parent ids not listed leave the tap without effect.
				default:
					break;
				}
			}
		});
	}

	/**
	 * Returns whether the network check passes and shows the network-error toast when it fails.
	 */
	protected boolean isNet() {// 判断网络
		boolean flag = true;
		if (NetUtil.cheackNet(this)) {
			flag = true;
		} else {
			TipsToast.show(this, UItools.getStringById(R.string.neterror));
			flag = false;
		}
		return flag;
	}


	@Override
	public void nowState(int state) {

	}
}
