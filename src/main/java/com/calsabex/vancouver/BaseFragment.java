/*
 * Fragment base whose isNet checks connectivity for the hosting activity, showing a network-error
 * toast and returning false when offline.
 */
package com.calsabex.vancouver;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calsabex.vancouver.util.NetUtil;
import com.calsabex.vancouver.util.UItools;
import com.calsabex.vancouver.widget.TipsToast;

public class BaseFragment extends Fragment {
	
	private Activity activiy;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activiy=activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Uses the activity saved in onAttach, so it must be called while the fragment is attached.
	 */
	protected boolean isNet() {
		if (NetUtil.cheackNet(activiy)) {
		} else {
			TipsToast.show(activiy,
					UItools.getStringById(R.string.neterror));
			return false;
		}
		return true;
	}

}
