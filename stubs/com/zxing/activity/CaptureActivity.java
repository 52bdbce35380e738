// Stand-in (stubs/): the camera QR-code scanner screen; the scanned text is typed in.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.merchants.ui.PublicRegister;
import com.example.merchants.ui.R;

/**
 * Stand-in for the camera QR-code scanner screen (the camera is a device, not available here).
 * In place of the camera preview, the scanned text (the inviter's invite code) is typed into
 * {@code viewfinder_view}; {@code cancel_scan} confirms it. Like the inviter lookup on Invite, it
 * then opens PublicRegister with {@code pubInvCode} = the scanned code and {@code phone} = the
 * phone it was started with.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		final EditText scanned = (EditText) findViewById(R.id.viewfinder_view);
		findViewById(R.id.cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaptureActivity.this, PublicRegister.class);
				intent.putExtra("pubInvCode", scanned.getText().toString().trim());
				intent.putExtra("phone", getIntent().getStringExtra("phone"));
				startActivity(intent);
				finish();
			}
		});
	}
}
