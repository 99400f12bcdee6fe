/*
 * Lists the categories from SecondDBAction.searchCategoryItem by name and, when one is tapped,
 * either returns it to the caller or opens SecondEditActivity1 with it. The "from" intent extra
 * decides which: a non-empty value makes this screen a picker that finishes with the chosen
 * ParentCategory, and otherwise it stays on the back stack while the editing screen opens.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.db.SecondDBAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondEditItemActivity extends Activity{
	private ListView listView;
	private TextView tittle;
	private ImageView back;
	private List<ParentCategory> listRecods=new ArrayList<ParentCategory>();
	private SecondDBAction dbAction;
	/**
	 * Read once in onCreate; only whether it is empty matters, its actual value is never used.
	 */
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_edit_item);
		dbAction=SecondDBAction.getInstance(this);
		from=getIntent().getStringExtra("from");
		initView();
	}
	private void initView() {
		back=(ImageView) findViewById(R.id.category_edit_item_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tittle=(TextView) findViewById(R.id.category_edit_item_tittle);
		tittle.setText("商城二手");
		listView=(ListView) findViewById(R.id.category_edit_item_list);
		listRecods=dbAction.searchCategoryItem();
		Map<String,Object> listem;
		List<Map<String,Object>> listems=new ArrayList<Map<String,Object>>();
		// Each row map holds only the name under "name", which the adapter binds to the row's
		// TextView; rows keep listRecods order, so a clicked position indexes the same
		// ParentCategory.
		for(int i=0;i<listRecods.size();i++){
			listem=new HashMap<String, Object>();
			listem.put("name", listRecods.get(i).getName());
			listems.add(listem);
		}
		SimpleAdapter adapter=new SimpleAdapter(this, listems, R.layout.category_edit_item, new String[]{"name"}, new int[]{R.id.category_edit_item_name});
		listView.setAdapter(adapter);
		initListener();
	}
	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picker mode hands the tapped category back under "category" with RESULT_OK;
				// otherwise it is passed under the same key to the next screen.
				if(from!=null&&!TextUtils.isEmpty(from)){
					Intent data=new Intent();
					data.putExtra("category", listRecods.get(position));
					setResult(RESULT_OK, data);
					finish();
				}else{
					Intent intent=new Intent(SecondEditItemActivity.this,SecondEditActivity1.class);
					intent.putExtra("category", listRecods.get(position));
					startActivity(intent);
				}
				
			}
		});
	}

}
