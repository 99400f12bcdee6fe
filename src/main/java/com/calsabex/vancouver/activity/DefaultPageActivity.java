/*
 * Lets the user pick which main section opens by default and stores the choice through
 * ShareProUtils. initData first checks the radio button that matches the stored type, and only
 * then does initEvnet register the listener that saves each new choice. Because of this order, the
 * initial check does not write the setting back. The back icon behaves like the system back key.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.constant.DefaultPageType;
import com.calsabex.vancouver.util.ShareProUtils;

public class DefaultPageActivity extends Activity {
	
	private ImageView ivback;
	private RadioButton rbnews;
	private RadioButton rbbbs;
	private RadioButton rbcategory;
	private RadioButton rbdiscover;
	private RadioButton rbmine;
	private RadioGroup rg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_page);
		initView();
		initData();
		initEvnet();
	}

	private void initView() {
		ivback = (ImageView) findViewById(R.id.iv_back);
		rbnews = (RadioButton) findViewById(R.id.rb_news);
		rbbbs = (RadioButton) findViewById(R.id.rb_bbs);
		rbcategory = (RadioButton) findViewById(R.id.rb_category);
		rbdiscover = (RadioButton) findViewById(R.id.rb_discover);
		rbmine = (RadioButton) findViewById(R.id.rb_mine);
		rg = (RadioGroup) findViewById(R.id.rg);
	}



	private void initData() {
		// If the stored value matches none of the five types tested below, no button is checked.
		int defaultType = ShareProUtils.getDefaultPage(this);
		if(defaultType == DefaultPageType.NEWS.getType()){
			rbnews.setChecked(true);
		}else if(defaultType == DefaultPageType.BBS.getType()){
			rbbbs.setChecked(true);
		}else if(defaultType == DefaultPageType.CATEGORY.getType()){
			rbcategory.setChecked(true);
		}else if(defaultType == DefaultPageType.DISCOVER.getType()){
			rbdiscover.setChecked(true);
		}else if(defaultType == DefaultPageType.MINE.getType()){
			rbmine.setChecked(true);
		}
	}

	private void initEvnet() {
		ivback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each change is saved at once, with no confirm step; leaving the screen needs no
				// further save.
				switch (checkedId) {
				case R.id.rb_news:
					ShareProUtils.saveDefaultPage(DefaultPageActivity.this, DefaultPageType.NEWS.getType());
					break;
				case R.id.rb_bbs:
					ShareProUtils.saveDefaultPage(DefaultPageActivity.this, DefaultPageType.BBS.getType());
					break;
				case R.id.rb_category:
					ShareProUtils.saveDefaultPage(DefaultPageActivity.this, DefaultPageType.CATEGORY.getType());
					break;
				case R.id.rb_discover:
					ShareProUtils.saveDefaultPage(DefaultPageActivity.this, DefaultPageType.DISCOVER.getType());
					break;
				case R.id.rb_mine:
					ShareProUtils.saveDefaultPage(DefaultPageActivity.this, DefaultPageType.MINE.getType());
					break;
				default:
					break;
				}
			}
		});
	}

}
