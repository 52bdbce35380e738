/*
 * Second registration step: collects business licence and contact details, validates them, and
 * merges them into the registration JSON handed over by the previous step. The enlarged JSON is
 * then passed on to ReceiveMoneyAccount as a string extra. onCreate restores the JSON and shows
 * the phone number passed in, while onClick does all the validation and the hand-off.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.merchants.util.CheckPhoneAndEmail;
import com.example.merchants.util.ExitApplication;
import com.example.merchants.util.IntentUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册-基本信息2-营业执照号等
 */
public class BuisnessInfo extends BaseActivity implements View.OnClickListener {

	private Activity mActivity = this;
	private static String TAG = "BuisnessInfo";
	private EditText business_licence_number, legal_person;
	private EditText tax_registration_number;
	private EditText authority_person, finance_person, finance_person_number,
			portraiture, authority_email;
	private TextView legal_person_number;

	/**
	 * Starts as an empty object, so if the incoming extra throws JSONException while parsing, the
	 * keys added in onClick still go into a valid object.
	 */
	private JSONObject registInfo = new JSONObject();

	/**
	 * Phone number from the previous step; it is shown read-only and stored as legalPersonNumber.
	 */
	private String dianhua;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buisness_info);
		// 把activity 放入application中管理
		ExitApplication.getInstance().addActivity(this);
		setBackButtonListener();
		Intent intent = getIntent();
		String registInfoStr = intent.getStringExtra("registInfo");
		dianhua = intent.getStringExtra("dianhua");
		try {
			registInfo = new JSONObject(registInfoStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		init();

		legal_person_number.setText(dianhua);

		Button btn_next = (Button) findViewById(R.id.btnVerify);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Checks stop at the first empty required field with a toast, so the user fixes one field
		// at a time. Licence number, legal person, official contact and email are required; the
		// finance name and number are taken as entered, even if empty.
		try {
			// 营业执照号
			String business_number = business_licence_number.getText()
					.toString().trim();
			if (TextUtils.isEmpty(business_number)) {
				showLongToast("请输入营业执照号");
				return;
			}

			// 法人代表
			String legal_personName = legal_person.getText().toString().trim();
			if (TextUtils.isEmpty(legal_personName)) {
				showLongToast("请输入法人代表");
				return;
			}

			// 官方联系人
			String authority_personName = authority_person.getText().toString()
					.trim();
			if (TextUtils.isEmpty(authority_personName)) {
				showLongToast("请输入官方联系人");
				return;
			}

			// 财务负责人
			String finance_personName = finance_person.getText().toString()
					.trim();
			// 财务负责人电话
			String finance_number = finance_person_number.getText().toString()
					.trim();
			// 传真
			String fax = portraiture.getText().toString().trim();
			// Fax is optional: an empty value passes, and only a non-empty value must match
			// isTelNO.
			if (fax != null && !CheckPhoneAndEmail.isTelNO(fax)
					&& !fax.equals(""))// 电话号码的正则表达式
			{
				showLongToast("请输入正确的传真号码");
				return;
			}

			// 官方邮箱
			String authorityEmail = authority_email.getText().toString().trim();
			if (TextUtils.isEmpty(authorityEmail)) {
				showLongToast("请输入官方邮箱");
				return;
			}

			registInfo.put("businessNumber", business_number);
			// taxNumber is always the fixed string shown and is not read from any input on this
			// form.
			registInfo.put("taxNumber", "111");
			registInfo.put("legalPersonName", legal_personName);
			registInfo.put("authorityPersonName", authority_personName);
			registInfo.put("financePersonName", finance_personName);
			registInfo.put("financeNumber", finance_number);
			registInfo.put("fax", fax);
			registInfo.put("authorityEmail", authorityEmail);
			// Taken from the intent extra rather than from an input field.
			registInfo.put("legalPersonNumber", dianhua);

			// The whole accumulated object travels as one JSON string, so the next screen receives
			// every key from the earlier steps as well.
			NameValuePair registInfoP = new BasicNameValuePair("registInfo",
					registInfo.toString());
			IntentUtil.pushActivityAndValues(mActivity,
					ReceiveMoneyAccount.class, registInfoP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void init() {
		business_licence_number = (EditText) findViewById(R.id.business_licence_number);
		legal_person = (EditText) findViewById(R.id.legal_person);
		authority_person = (EditText) findViewById(R.id.authority_person);
		finance_person = (EditText) findViewById(R.id.finance_person);
		finance_person_number = (EditText) findViewById(R.id.finance_person_number);
		portraiture = (EditText) findViewById(R.id.portraiture);
		authority_email = (EditText) findViewById(R.id.authority_email);
		legal_person_number = (TextView) findViewById(R.id.legal_person_number);
	}
}
