/*
 * Lets the user choose a large, middle or small font size and saves the choice with ShareProUtils.
 * onCreate binds the views, then checks the button that matches the stored size, and only then
 * attaches the listeners. Because of that order, the initial setChecked does not run the save
 * listener.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.constant.FontSizeType;
import com.calsabex.vancouver.util.ShareProUtils;

public class FontSizeActivity extends Activity {

	private RadioGroup rg;

	private RadioButton rblarge;

	private RadioButton rbmiddle;

	private RadioButton rbsmall;

	private ImageView ivback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font_size);
		initView();
        initData();
        initEvnet();
	}
	
	private void initView() {
		ivback = (ImageView) findViewById(R.id.iv_back);
		rblarge = (RadioButton) findViewById(R.id.rb_large);
		rbmiddle = (RadioButton) findViewById(R.id.rb_middle);
		rbsmall = (RadioButton) findViewById(R.id.rb_small);
		rg = (RadioGroup) findViewById(R.id.rg);
	}
	
	private void initData() {
		// If the stored value matches none of the three types, no button is checked.
		int sizeType = ShareProUtils.getFontSize(FontSizeActivity.this);
		if (sizeType == FontSizeType.LARGE.getType()) {
			rblarge.setChecked(true);
		}else if (sizeType == FontSizeType.MIDDLE.getType()) {
			rbmiddle.setChecked(true);
		}else if (sizeType == FontSizeType.SMALL.getType()) {
			rbsmall.setChecked(true);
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
				// Each change is saved as soon as it is made; the back arrow only leaves the
				// screen, with nothing more to confirm.
				switch(checkedId) {
				case R.id.rb_large:
					ShareProUtils.saveFontSize(FontSizeActivity.this, FontSizeType.LARGE.getType());
					break;
				case R.id.rb_middle:
					ShareProUtils.saveFontSize(FontSizeActivity.this, FontSizeType.MIDDLE.getType());
					break;
				case R.id.rb_small:
					ShareProUtils.saveFontSize(FontSizeActivity.this, FontSizeType.SMALL.getType());
					break;
				}
			}
		});
		
	}
}
