/*
 * Shows four entry rows, each of which opens another screen. Two rows load fixed pages in
 * WebViewActivity, and one opens a nearby-catering list. The fourth opens a recommendation list
 * when a login session is stored, or the login screen otherwise. The category passed to the last
 * two is built once in onCreate with cid "8", so both screens get the same object.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calsabex.vancouver.R;
import com.calsabex.vancouver.bean.ParentCategory;
import com.calsabex.vancouver.util.ShareProUtils;

public class DiscoverActivity1 extends Activity implements View.OnClickListener {

	private RelativeLayout cf, discovercomment, discovernear, discoverrec;
	private ParentCategory category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover);

		// Built by hand rather than read from the category database. Only cid and name are set;
		// every other field keeps whatever the constructor leaves.
		category = new ParentCategory();
		category.setCid("8");
		category.setName("美食");

		initView();
	}

	private void initView() {
		cf = (RelativeLayout) findViewById(R.id.discover_cf);
		cf.setOnClickListener(this);

		discovercomment = (RelativeLayout) findViewById(R.id.discover_comment);
		discovercomment.setOnClickListener(this);

		discovernear = (RelativeLayout) findViewById(R.id.discover_near);
		discovernear.setOnClickListener(this);

		discoverrec = (RelativeLayout) findViewById(R.id.discover_rec);
		discoverrec.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.discover_cf:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url",
					"http://info.forum.example/eat/EatDissList.aspx?id=3");
			startActivity(intent);
			break;

		case R.id.discover_comment:
			// The check here is on the stored login session rather than the user id; an empty
			// session leads to LoginActivity and skips the list.
			if (TextUtils.isEmpty(ShareProUtils.getLoginSession(this))) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {

				intent = new Intent(this, RecommendListActivity.class);
				intent.putExtra("category", category);
				startActivity(intent);
			}
			break;

		case R.id.discover_near:
			// No login check here, unlike the comment row; the "from" and "back" extras go along
			// with the shared category.
			intent = new Intent(this, NearCateringActivity.class);
			intent.putExtra("category", category);
			intent.putExtra("from", "near");
			intent.putExtra("back", true);
			startActivity(intent);
			break;

		case R.id.discover_rec:

			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", "http://cn.api.example/infoiphone/1521720.html");
			startActivity(intent);

			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As on the list screen, every key press is left unconsumed and the default Activity key
		// handling is skipped.
		return false;
	}
}
