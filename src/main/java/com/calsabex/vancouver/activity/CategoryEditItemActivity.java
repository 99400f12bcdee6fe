/*
 * Shows the child categories of the category passed in the "category" extra as a list and opens an
 * editor for the tapped entry. onCreate gets the database helper and reads the extra. initView
 * then loads the children, builds the adapter and calls initListener last, so the click handler
 * works on the final listRecods. A list position indexes listRecods directly, because the adapter
 * rows are built from it in the same order. A user with no stored uid is sent to LoginActivity
 * instead of an editor.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.CategoryDBAction;
import com.calsabex.vancouver.util.ShareProUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryEditItemActivity extends Activity{
	
	private static final String TAG = "CategoryEditItemActivity";
	private ListView listView;
	private ImageView back;
	private TextView tittle;
	private ParentCategory category;
	private CategoryDBAction dbAction;
	/**
	 * Children of category, loaded in initView; after the removals below it is the list that both
	 * the rows and the click positions read from.
	 */
	private List<ParentCategory> listRecods = new ArrayList<>();
	
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_category_edit_item);
			dbAction = CategoryDBAction.getInstance(this);
			Intent intent = getIntent();
			// initView uses category at once, so this extra must be present; without it the title
			// lookup throws a NullPointerException.
			category = (ParentCategory) intent.getSerializableExtra("category");
			initView();
		}
	
	private void initView()
	{
		back = (ImageView) findViewById(R.id.category_edit_item_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CategoryEditItemActivity.this.finish();
				
			}
		});
		tittle = (TextView) findViewById(R.id.category_edit_item_tittle);
		tittle.setText(category.getName());
		listView = (ListView) findViewById(R.id.category_edit_item_list);
		listRecods = dbAction.searchCategoryItem(category.getCid());
		if(category.getCid().equals("1"))
		{
			// category "1" hides its second and third entries
			listRecods.remove(1);
			// After the first removal the former third entry has shifted to index 1, so the same
			// index is removed again; with fewer than three entries this throws
			// IndexOutOfBoundsException.
			listRecods.remove(1);
		}
		List<Map<String, Object>> listems = new ArrayList<>();
		for(int i = 0;i<listRecods.size();i++)
		{
			// Each row map holds only the "name" key, which the adapter below binds to the row's
			// category_edit_item_name text view.
			Map<String, Object> listem =new HashMap<>();
			listem.put("name", listRecods.get(i).getName());
			listems.add(listem);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, listems, R.layout.category_edit_item,
				new String[] { "name"},
				new int[] { R.id.category_edit_item_name });
		listView.setAdapter(adapter);
		
		initListener();
	}
	private void initListener()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty stored uid counts as logged out, so the tap opens LoginActivity and no
				// editor, and the user must tap again after logging in.
				if(TextUtils.isEmpty(ShareProUtils.getUid(CategoryEditItemActivity.this)))
				{
					Intent intent = new Intent(CategoryEditItemActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				else
				{
					// Routing goes by the tapped entry's parent id first: parents "8" and "9" and
					// any id other than "1" open CateringEditActivity, while parent "1" picks the
					// editor by the entry's own cid.
					if(listRecods.get(position).getParentId().equals("8") 
							|| listRecods.get(position).getParentId().equals("9"))
					{
						Intent intent = new Intent(CategoryEditItemActivity.this,CateringEditActivity.class);
						intent.putExtra("category", (Serializable) listRecods.get(position));
						startActivity(intent);
					}else if(listRecods.get(position).getParentId().equals("1"))
					{
						Intent intent = new Intent();
						intent.putExtra("category", (Serializable) listRecods.get(position));
						// The cid must be a decimal number or parseInt throws; for example cid
						// "19" opens RideEditActivity, and a cid with no case, such as 12, starts
						// nothing.
						switch (Integer.parseInt(listRecods.get(position).getCid()))//子Id
						{
							case 10:
							case 14:
							case 15:
							case 16:
							case 17:
								intent.setClass(CategoryEditItemActivity.this, EventEditActivity.class);
								startActivity(intent);
								break;
							case 11:
								intent.setClass(CategoryEditItemActivity.this, DiscountEditActivity.class);
								startActivity(intent);
								break;
							case 18:
								intent.setClass(CategoryEditItemActivity.this, TravelEditActivity.class);
								startActivity(intent);
								break;
							case 19:
								intent.setClass(CategoryEditItemActivity.this, RideEditActivity.class);
								startActivity(intent);
								break;
							case 20:
								intent.setClass(CategoryEditItemActivity.this, ReturnEditActivity.class);
								startActivity(intent);
								break;
							case 21:
								intent.setClass(CategoryEditItemActivity.this, RentalEditActivity.class);
								startActivity(intent);
								break;
							case 22:
								intent.setClass(CategoryEditItemActivity.this, DatingEditActivity.class);
								startActivity(intent);
								break;
							case 23:
							case 31:
								intent.setClass(CategoryEditItemActivity.this, HelpEditActivity.class);
								startActivity(intent);
								break;
							// Case 24 falls into default, which only breaks, so its editor is
							// started once.
							case 24:
								intent.setClass(CategoryEditItemActivity.this, CateringEditActivity.class);
								startActivity(intent);
							default:	
								break;
						
						}
					}
					else
					{
						Intent intent = new Intent(CategoryEditItemActivity.this,CateringEditActivity.class);
						intent.putExtra("category", (Serializable) listRecods.get(position));
						startActivity(intent);
					}
				}
				
			}
		});
	}
	/**
	 * Returning false for every key without calling the superclass skips Activity's own key
	 * handling, so leaving the screen goes through the back image's click listener.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			return false ;
	}

}
