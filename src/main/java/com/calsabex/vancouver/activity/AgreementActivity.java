/*
 * Shows the agreement layout, registers itself with AppGl, and closes when its back image is
 * tapped.
 */
package com.calsabex.vancouver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.R;

public class AgreementActivity extends Activity {

	private static final String TAG = "AgreementActivity";

	private ImageView backImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		AppGl.getInstance().addActivity(this);
		backImageView = (ImageView) findViewById(R.id.agreement_back);
		// Finishes without setting any result for the caller.
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
