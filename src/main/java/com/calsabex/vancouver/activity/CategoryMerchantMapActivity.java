/*
 * Shows one place on a Google map. onCreate reads a LatLng from the "latlng" extra and a title
 * from the "title" extra, puts the title in the header and then asks the map fragment for its map
 * asynchronously. When the map is ready, onMapReady drops one marker at that point, labelled with
 * the same title, and centres the camera on it. Both fields are assigned before getMapAsync is
 * called, so the callback finds them already set.
 */
package com.calsabex.vancouver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsabex.vancouver.AppGl;
import com.calsabex.vancouver.BaseFragmentActivity;
import com.calsabex.vancouver.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * 商家位置地图: 在传入的 latlng 处显示一个标记, title 为地址
 */
public class CategoryMerchantMapActivity extends BaseFragmentActivity implements OnMapReadyCallback {
	private static final String TAG = "CategoryMerchantMapActivity";

	private ImageView back;
	private TextView tittle;

	private LatLng latLng;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_map);
		AppGl.getInstance().addActivity(this);

		Bundle bundle = getIntent().getExtras();
		// LatLng is Parcelable, so the caller must put it under exactly this key for it to come
		// back here.
		latLng = bundle.getParcelable("latlng");
		title = bundle.getString("title");

		back = (ImageView) findViewById(R.id.merchant_map_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tittle = (TextView) findViewById(R.id.merchant_map_tittle);
		tittle.setText(title);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// The activity itself is the callback, so the marker and camera are handled in onMapReady
		// rather than here.
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		map.addMarker(new MarkerOptions().position(latLng).title(title)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_mark)));
		// Zoom level 15 gives a street-level view, and moveCamera jumps there without animating.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
	}
}
