/*
 * Displays the more-merchant-detail layout with only setBackButtonListener wired and no data
 * loaded.
 */
package com.example.merchants.ui;

import android.os.Bundle;

public class MoreMerchantDetail extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_merchant_detail);
		setBackButtonListener();
	}
}
