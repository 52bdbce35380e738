// Stand-in (stubs/): the map SDK's place search screen; the address, point and level are typed in.
package com.example.baidumapsdk.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.merchants.common.Constants;
import com.example.merchants.ui.R;

/**
 * Stand-in for the map SDK's POI search screen (the map and the POI search are an online
 * service, not available here). In place of picking a point on the map, the address and the
 * point are typed in: {@code searchkey} = address, {@code city} = mapX, {@code map_next_data} =
 * mapY, {@code search} = the map zoom level. {@code save} hands them back the way the map screen
 * does, through {@code Constants.ADDRESS}, {@code MAPX}, {@code MAPY} and {@code LEVEL}, which
 * AddShop and ShopDetailActivity read in onResume, and closes the screen.
 */
public class PoiSearchDemo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poisearch);
		final EditText address = (EditText) findViewById(R.id.searchkey);
		final EditText mapX = (EditText) findViewById(R.id.city);
		final EditText mapY = (EditText) findViewById(R.id.map_next_data);
		final EditText level = (EditText) findViewById(R.id.search);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.ADDRESS = address.getText().toString().trim();
				Constants.MAPX = mapX.getText().toString().trim();
				Constants.MAPY = mapY.getText().toString().trim();
				Constants.LEVEL = level.getText().toString().trim();
				finish();
			}
		});
	}
}
