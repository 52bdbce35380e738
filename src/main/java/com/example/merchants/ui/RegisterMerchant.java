/*
 * First registration step: reads phone, name and sex, can look up an existing member by phone, and
 * passes the values on. The check button validates the phone and runs ConfirmPhoneTask. That task
 * either fills name and sex from the reply or opens Invite with the phone. The next button
 * validates all three fields and stores them in registInfo. It then opens MerchantBaseInfo with
 * registInfo as a JSON string plus the phone as dianhua.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.ExitApplication;
import com.example.merchants.util.IntentUtil;
import com.example.merchants.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户注册：手机号码、姓名、性别.
 */
public class RegisterMerchant extends BaseActivity implements View.OnClickListener {
	private static String TAG = RegisterMerchant.class.getSimpleName();
	private EditText phoneNumber;
	private EditText realName;
	private EditText Sex;
	private Activity mActivity = this;

	/**
	 * Reused across taps of the next button; each tap overwrites the same three keys before it is
	 * serialized.
	 */
	private JSONObject registInfo = new JSONObject();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_merchants);
		/** 添加Activity到堆栈 */
		ExitApplication.getInstance().addActivity(RegisterMerchant.this);
		setBackButtonListener();
		phoneNumber = (EditText) findViewById(R.id.etUserNumber);
		realName = (EditText) findViewById(R.id.etName);
		Sex = (EditText) findViewById(R.id.etSex);
		// All three callbacks are empty, so typing triggers nothing.
		phoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		Button btn_next = (Button) findViewById(R.id.btnVerify);
		btn_next.setOnClickListener(this);
		
		Button btnCheck = (Button) findViewById(R.id.btnCheck);
		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String phone = phoneNumber.getText().toString().trim();
				boolean isPhone = isMobileNO(phone);
	            if (TextUtils.isEmpty(phone)) {
	            	showLongToast("请输入手机号码");	
	            	return;
				}
	            // Length is checked before the pattern; both failures give the same message.
	            if (phone.length() != 11) {
	            	showLongToast("请输入正确的手机号码");
	            	return;
				}
	            if (!isPhone) {
	            	showLongToast("请输入正确的手机号码");
	            	return;
				}
	            else{
	            	// Passes the trimmed phone as params[0] of the request.
	            	new ConfirmPhoneTask().execute(phoneNumber.getText().toString().trim());
	            }
			}
		});
	}
	
	//验证手机号码
	public  boolean isMobileNO(String mobiles){
	                        
	   // Eleven characters: a 1, then one of 3, 4, 5, 7 or 8, then nine digits. For example,
	   // 13000000000 matches and 16000000000 does not.
	   String telRegex = "[1][34578]\\d{9}";
	    // Empty or null input returns false before the pattern is tried.
	    if (TextUtils.isEmpty(mobiles)) return false;
		else
	    return  mobiles.matches(telRegex);
	 }

	
	@Override
	public void onClick(View v) {
		try {
			String phone = phoneNumber.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showLongToast("请输入手机号码");
				return;
			}
			// Same phone rules as the check button, joined into one test.
			if (phone.length() != 11 || !isMobileNO(phone)) {
				showLongToast("请输入正确的手机号码");
				return;
			}
			String name = realName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				showLongToast("姓名不能为空");
				return;
			}
			String sex = Sex.getText().toString().trim();

			if (TextUtils.isEmpty(sex)) {
				showLongToast("性别不能为空");
				return;
			}

			// dianhua carries the phone apart from the JSON, so the next screen gets it as a
			// separate value.
			NameValuePair dianhua = new BasicNameValuePair("dianhua",phone);
			registInfo.put("phoneNumber", phone);
			registInfo.put("realName", name);
			registInfo.put("sex", sex);
			NameValuePair registInfoP = new BasicNameValuePair("registInfo",
					registInfo.toString());
			IntentUtil.pushActivityAndValues(mActivity, MerchantBaseInfo.class,
					registInfoP, dianhua);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server whether the phone belongs to an existing member, with a wait dialog shown
	 * before the request and dismissed after it.
	 */
	private class ConfirmPhoneTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil
					.showAlertDialog(
							mActivity,
							mActivity
									.getString(R.string.message_title_tip),
							mActivity
									.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				NameValuePair phone = new BasicNameValuePair("phoneNumber",
						params[0]);
				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						Constants.URL_CHECK_MEMBER, phone);
				// Any network or parse failure is logged and gives null.
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;

		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (response == null) {
				ToastUtil.showLongToast(
						mActivity,
						mActivity.getString(R.string.message_response_error));
				return;
			} else {
				try {

					boolean status = response.getBoolean("status");

					// If status is true, fill name and sex from the reply, mapping Male to 男 and
					// any other value to 女. If it is false, open Invite with the phone under the
					// key phone and show the server message.
					if (status) {
						realName.setText(response.getString("RealName"));
						if (response.getString("Sex").equals("Male")) {
							Sex.setText("男");
						} else {
							Sex.setText("女");
						}						
					} else {
						NameValuePair phone = new BasicNameValuePair("phone",
								phoneNumber.getText().toString().trim());
						IntentUtil.pushActivityAndValues(mActivity,
								Invite.class, phone);
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing key stops processing here, and fields set before it keep their new
					// text.
					e.printStackTrace();
				}
			}
		}
	}
}
