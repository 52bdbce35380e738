/*
 * Shows one commission record on a read-only screen. onCreate copies seven string extras from the
 * launching intent into fields, then init finds each TextView and writes the matching value into
 * it, so init must run after the extras are read.
 */
package com.example.merchants.ui;

import android.os.Bundle;
import android.widget.TextView;

public class CommissionDetailsActivity extends BaseActivity {
	private TextView tv_title;
	private TextView tv_zongshu;
	private TextView tv_money;
	private TextView tv_date;
	private TextView tv_states;
	private TextView tv_number;
	private TextView tv_remark;
	private String zongshu;
	private String money;
	private String remark;
	private String title;
	private String date;
	private String state;
	private String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commission_details);
		setBackButtonListener();
		// Each extra is read by key. An absent key yields null, which setText shows as empty text,
		// though the two amount fields below would show the currency sign followed by "null".
		zongshu = getIntent().getStringExtra("zongshu");
		remark = getIntent().getStringExtra("remark");
		title = getIntent().getStringExtra("title");
		date = getIntent().getStringExtra("date");
		money = getIntent().getStringExtra("money");
		state = getIntent().getStringExtra("state");
		number = getIntent().getStringExtra("number");
		init();
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.title_tv);
		tv_title.setText(title);
		tv_zongshu = (TextView) findViewById(R.id.zongshu);
		// Both amounts get a yuan sign prefix, so an extra of "12.50" displays as "￥12.50".
		tv_zongshu.setText("￥" + zongshu);
		tv_money = (TextView) findViewById(R.id.money);
		tv_money.setText("￥" + money);
		tv_number = (TextView) findViewById(R.id.number);
		tv_number.setText(number);
		tv_states = (TextView) findViewById(R.id.states);
		tv_states.setText(state);
		tv_date = (TextView) findViewById(R.id.date);
		tv_date.setText(date);
		tv_remark = (TextView) findViewById(R.id.remark);
		tv_remark.setText(remark);
	}
}
