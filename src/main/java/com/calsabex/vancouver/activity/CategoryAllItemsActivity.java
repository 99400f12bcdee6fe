/*
 * Lists every category in a grid with sticky headers and opens the matching list screen when an
 * item is tapped. Parent categories come from CategoryDBAction; a synthetic "全部" item is put in
 * front of them, and SecondDBAction's categories are added after. The click handler chooses the
 * target activity from the item's numeric parent id, and for parent 1 also from its category id.
 * The tapped ParentCategory always travels in the "category" extra.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;
import com.calsabex.vancouver.adapter.CategoryAllItemStickyGridAdapter;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.db.SecondDBAction;

import java.util.List;

import lib.tonicartos.stickygridheaders.StickyGridHeadersGridView;

public class CategoryAllItemsActivity extends Activity implements View.OnClickListener{

	private ImageView ivBack;
	
	private CategoryAllItemStickyGridAdapter gridAdapter;
	private StickyGridHeadersGridView stickyGridHeadersGridView;
	private CategoryDBAction dbAction;
	private SecondDBAction secondDBAction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_allitems);
		AppGl.getInstance().addActivity(this);
		dbAction = CategoryDBAction.getInstance(this);
		secondDBAction = SecondDBAction.getInstance(this);
		initView();
		initData();
		initEvent();
	}
	
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		stickyGridHeadersGridView = (StickyGridHeadersGridView) findViewById(R.id.grid);
	}
	
	private void initData() {
		// The list order here is the grid order, since the adapter receives it unchanged.
		List<ParentCategory> list = dbAction.searchCategoryItem();
		// Parent id 8 sends this item to CategoryCateringActivity in the click handler below.
		ParentCategory pc = new ParentCategory();
		pc.setCid("8");
		pc.setName("全部");
		pc.setType("eat");
		pc.setParentId("8");
		list.add(0, pc);
		List<ParentCategory> item_list = secondDBAction.searchCategoryItem();
		list.addAll(item_list);
		gridAdapter = new CategoryAllItemStickyGridAdapter(this, list);
		stickyGridHeadersGridView.setAdapter(gridAdapter);
	}
	
	private void initEvent() {
		ivBack.setOnClickListener(this);
		stickyGridHeadersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ParentCategory parentCategory = gridAdapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("category", parentCategory);
				// pick the list screen by parent id, then by category id
				switch (Integer.parseInt(parentCategory.getParentId())) {
				case 1:
					switch (Integer.parseInt(parentCategory.getCid())) {
					case 10:
					case 14:
					case 15:
					case 16:
					case 17:
						intent.setClass(CategoryAllItemsActivity.this,
								EventListActivity.class);
						startActivity(intent);
						break;
					case 11:
						intent.setClass(CategoryAllItemsActivity.this,
								DiscountListActivity.class);
						startActivity(intent);
						break;
					case 12:
					case 13:
						intent.putExtra("category", parentCategory);
						intent.setClass(CategoryAllItemsActivity.this,
								FlyerListActivity.class);
						startActivity(intent);
						break;
					case 18:
						intent.setClass(CategoryAllItemsActivity.this,
								TravelListActivity.class);
						startActivity(intent);
						break;
					case 19:
						intent.setClass(CategoryAllItemsActivity.this,
								RideListActivity.class);
						startActivity(intent);
						break;
					case 20:
						intent.setClass(CategoryAllItemsActivity.this,
								ReturnListActivity.class);
						startActivity(intent);
						break;
					case 21:
						intent.setClass(CategoryAllItemsActivity.this,
								RentalListActivity.class);
						startActivity(intent);
						break;
					case 22:
						intent.setClass(CategoryAllItemsActivity.this,
								DatingListActivity.class);
						startActivity(intent);
						break;
					case 23:
					case 31:
						intent.setClass(CategoryAllItemsActivity.this,
								HelpListActivity.class);
						startActivity(intent);
						break;
					case 24:
						intent.setClass(CategoryAllItemsActivity.this,
								YPListActivity.class);
						startActivity(intent);
						break;

					}
					break;
				case 2:
					// Category 38 under parent 2 goes to the yellow-pages list with "from" set to
					// "church"; every other parent-2 category goes to PickListActivity.
					if (parentCategory.getCid().equals("38")) {
						intent.putExtra("from", "church");
						intent.setClass(CategoryAllItemsActivity.this,
								YPListActivity.class);
						startActivity(intent);
					}else {
						intent.setClass(CategoryAllItemsActivity.this,
								PickListActivity.class);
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
					intent.setClass(CategoryAllItemsActivity.this,
							YPListActivity.class);
					startActivity(intent);
					break;
				case 8:
				case 9:
					intent.setClass(CategoryAllItemsActivity.this,
							CategoryCateringActivity.class);
					startActivity(intent);
					break;
				// Parent id 999 sends the item to SecondListActivity.
				case 999:
					intent.setClass(CategoryAllItemsActivity.this,
							SecondListActivity.class);
					startActivity(intent);
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the category database; the activity has no other resources of its own to close.
		dbAction.closeDb();
		super.onDestroy();
	}

}
