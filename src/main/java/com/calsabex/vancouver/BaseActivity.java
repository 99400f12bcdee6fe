/*
 * Base screen that adds two shared helpers. A gesture detector calls onBackPressed on a rightward
 * fling of more than 500 pixels, and isNet shows a network-error toast and returns false when
 * NetUtil reports no connection. Events reach the detector only if a subclass forwards them, since
 * onTouchEvent here passes straight to the framework.
 */
package com.calsabex.vancouver;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.TipsToast;

public class BaseActivity extends Activity {

	protected GestureDetector mGestureDetector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGestureDetector = new GestureDetector(this,new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
				// Raw X is screen-relative, so a fling from x=100 to x=700 (600 > 500) goes back;
				// a leftward or shorter fling falls through to the default handling.
				if (e2.getRawX() - e1.getRawX() > 500) {
					onBackPressed();
					return true;
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	protected boolean isNet() {
		if (NetUtil.cheackNet(this)) {
		} else {
			TipsToast.show(this,
					UItools.getStringById(R.string.neterror));
			return false;
		}
		return true;
	}

}
