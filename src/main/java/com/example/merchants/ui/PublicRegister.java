/*
 * Collects a public user's registration details, gets an SMS code for the phone number and submits
 * everything to the registration endpoint. onCreate reads pubInvCode and the already-entered phone
 * from the intent, wires the views through init and shows the phone in a locked field. The
 * send-SMS button runs RegisterSendSmsTask. When that succeeds it sets the status flag, which
 * together with sendTime blocks a resend for two minutes. The verify button runs onClick, which
 * validates each field in order, copies the values into registInfo and starts RegisterTask; on
 * success that JSON is passed on as a string to SecuritySettingActivity.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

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

public class PublicRegister extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * 标识----TAG
	 */
	private static final String TAG = "PublicRegister";

	/**
	 * 注册信息
	 */
	private JSONObject registInfo = new JSONObject();
	/**
	 * 真实姓名----name
	 */
	private String name;
	/**
	 * 昵称----nickName
	 */
	private String nickName;
	/**
	 * 性别----sex
	 */
	private String sex;
	/**
	 * 手机号码-----phone
	 */
	private String phone;
	/**
	 * 电子邮箱----email
	 */
	private String email;
	/**
	 * 密码----set
	 */
	private String set;
	/**
	 * 确认密码----passWord
	 */
	private String passWord;
	/**
	 * 邀请码---pubInvCode
	 */
	private String pubInvCode;
	/**
	 * 短信验证----auth
	 */
	private String auth;

	/**
	 * 上一个页面传递过来手机号码----phonenumber
	 */
	private String phonenumber;

	/**
	 * 真实姓名输入框----etName
	 */
	private EditText etName;
	/**
	 * 昵称输入框----etNickName
	 */
	private EditText etNickName;
	/**
	 * 性别选择----etSex
	 */
	private EditText etSex;
	/**
	 * 手机号码输入框----etPhone
	 */
	private EditText etPhone;
	/**
	 * 电子邮箱输入框----etEmail
	 */
	private EditText etEmail;
	/**
	 * 密码输入框----etSet
	 */
	private EditText etSet;
	/**
	 * 确认密码输入框----etPassWord
	 */
	private EditText etPassWord;
	/**
	 * 短信验证输入框----etAuth
	 */
	private EditText etAuth;

	/**
	 * 选择性别对话框
	 */
	private AlertDialog dialog;

	/**
	 * 短信验证按钮
	 */
	private Button btnVerify;
	/**
	 * 短信发送标示
	 */
	private Boolean status = false;
	/**
	 * 上次发送短信时间
	 */
	private long sendTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_register);

		ExitApplication.getInstance().addActivity(this);// 添加注册的Activity到集合

		setBackButtonListener();

		pubInvCode = getIntent().getStringExtra("pubInvCode");
		phonenumber = getIntent().getStringExtra("phone");

		// init must run before setText because it assigns etPhone and disables it, so the phone
		// number can only come from the intent.
		init();

		etPhone.setText(phonenumber);

		Button btnSelectSex = (Button) findViewById(R.id.btnSelectSex);// 选择性别
		btnSelectSex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getSelectDialog().show();
			}
		});

		Button btnSendSms = (Button) findViewById(R.id.btnSendSms);
		btnSendSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A resend is refused only when a previous send succeeded and fewer than 120000 ms
				// (2 minutes) have passed. For example, a click 90 s after a successful send gives
				// 90000 < 120000 and shows the toast. After a failed send, status stays false, so
				// an immediate retry goes through.
				if (status && sendTime > 0
						&& System.currentTimeMillis() - sendTime < 1000 * 120) {
					ToastUtil.showLongToast(PublicRegister.this,
							"短信已发送，请过2分钟后再试。");
				} else {
					// The timestamp is taken when the request starts, not when it succeeds, so the
					// two-minute window counts from the click.
					sendTime = System.currentTimeMillis();
					phone = etPhone.getText().toString().trim();
					new RegisterSendSmsTask().execute(phone);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Validation stops at the first failing field and shows its toast, so only one message
		// appears per click. The order is name, nickname, sex, phone, email, password,
		// confirmation, SMS code.
		try {
			// 真实姓名
			name = etName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				showLongToast("请输入真实姓名");
				return;
			}
			// 昵称
			nickName = etNickName.getText().toString().trim();
			if (TextUtils.isEmpty(nickName)) {
				showLongToast("请输入昵称");
				return;
			}
			// 性别
			sex = etSex.getText().toString().trim();
			if (TextUtils.isEmpty(sex)) {
				showLongToast("请选择性别");
				return;
			} else if ("男".equals(sex)) {
				sex = "Male";
			} else if ("女".equals(sex)) {
				sex = "Female";
			}
			// 手机号码
			phone = etPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showLongToast("请输入手机号码");
				return;
			}
			// Only the length is checked, so any 11 characters pass, e.g. "13800000000", while a
			// 10-digit number is rejected.
			if (phone.length() != 11) {
				showLongToast("请输入正确的手机号码");
				return;
			}

			// 邮箱地址
			email = etEmail.getText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				showLongToast("请输入邮箱");
				return;
			}

			// 密码
			set = etSet.getText().toString().trim();
			if (TextUtils.isEmpty(set)) {
				showLongToast("请输入密码");
				return;
			}
			// 确认密码
			passWord = etPassWord.getText().toString().trim();
			if (TextUtils.isEmpty(passWord)) {
				showLongToast("请输入确认密码");
				return;
			}

			// The comparison happens after trimming, so "abc " and "abc" count as matching.
			if (!passWord.equals(set)) {
				showLongToast("输入密码和确认密码不一致，请重新输入密码");
				return;
			}
			// 短信验证码
			auth = etAuth.getText().toString().trim();
			if (TextUtils.isEmpty(auth)) {
				showLongToast("请输入短信验证码");
				return;
			}

			// 注册信息
			registInfo.put("pubInvCode", pubInvCode);
			registInfo.put("name", name);
			registInfo.put("NickName", nickName);
			registInfo.put("sex", sex);
			registInfo.put("phone", phone);
			registInfo.put("Email", email);
			registInfo.put("PassWord", passWord);
			registInfo.put("smsCode", auth);

			// Argument order matters: RegisterTask reads params[0] to params[7] as name, nickname,
			// phone, email, password, confirmation, SMS code and sex.
			new RegisterTask().execute(name, nickName, phone, email, set,
					passWord, auth, sex);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 控件初始化
	 */
	private void init() {
		// 真实姓名
		etName = (EditText) findViewById(R.id.etName);
		// 昵称
		etNickName = (EditText) findViewById(R.id.etNickname);
		// 选择性别
		etSex = (EditText) findViewById(R.id.etSex);
		// 手机号码
		etPhone = (EditText) findViewById(R.id.etPhone);
		// 电子邮箱
		etEmail = (EditText) findViewById(R.id.etEmail);
		// 密码
		etSet = (EditText) findViewById(R.id.etSet);
		// 确认密码
		etPassWord = (EditText) findViewById(R.id.etAffirmPassWord);
		// 短信验证码
		etAuth = (EditText) findViewById(R.id.etAuth);

		// 短信验证
		btnVerify = (Button) findViewById(R.id.btnVerify);
		// The activity itself handles this button, so a tap goes to onClick's validation and
		// submit path.
		btnVerify.setOnClickListener(this);

		etPhone.setEnabled(false);

	}

	/**
	 * 性别选择对话框
	 */
	private AlertDialog getSelectDialog() {
		// The dialog is built once and cached in the field, so later clicks reuse the same
		// instance.
		if (dialog != null) {
			return dialog;
		}

		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);

		String cancel = "取消";
		String[] menus = { "男", "女" };
		ListAdapter adapter = new ArrayAdapter<String>(contextThemeWrapper,
				android.R.layout.simple_list_item_1, menus);
		AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
		builder.setTitle("请选择");
		// -1 starts with no item checked. which is the index into menus, so 0 writes "男" and 1
		// writes "女" into etSex; these are the values onClick maps to Male and Female.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							etSex.setText("男");
							break;

						case 1:
							etSex.setText("女");
							break;

						default:
							break;
						}
					}
				});

		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog = builder.create();
		return dialog;

	}

	/**
	 * 异步发送短信验证码
	 */
	private class RegisterSendSmsTask extends
			AsyncTask<String, Integer, JSONObject> {
		private Context mActivity = PublicRegister.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A wait dialog is shown here and dismissed in onPostExecute whatever the outcome.
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				NameValuePair valuePair = new BasicNameValuePair("phone",
						params[0]);
				// Any network or parse failure is logged and yields null, which onPostExecute
				// reports as a response error.
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_PUBLIC_SMSVLD,
								valuePair);
				result = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// Only a true status updates the outer status field, which arms the two-minute
					// resend guard; the server's msg is shown either way.
					if (result.getBoolean("status")) {
						status = result.getBoolean("status");
						ToastUtil.showLongToast(mActivity,
								result.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity,
								result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * 异步注册任务
	 */
	private class RegisterTask extends AsyncTask<String, Integer, JSONObject> {
		private Activity mActivity = PublicRegister.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {

				// Each value is taken by its index in the execute call, not by the order the pairs
				// are sent. The outgoing order is realName, phoneNumber, email, nickName,
				// password, confirmPassword, smsCode, Sex.
				NameValuePair realName = new BasicNameValuePair("realName",
						params[0]);
				NameValuePair phoneNumber = new BasicNameValuePair("phoneNumber",
						params[2]);
				NameValuePair email = new BasicNameValuePair("email",
						params[3]);
				NameValuePair nickName = new BasicNameValuePair("nickName",
						params[1]);
				NameValuePair password = new BasicNameValuePair("password",
						params[4]);
				NameValuePair confirmPassword = new BasicNameValuePair(
						"confirmPassword", params[5]);
				NameValuePair smsCode = new BasicNameValuePair("smsCode",
						params[6]);
				NameValuePair sex = new BasicNameValuePair("Sex",
						params[7]);

				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_PUBLIC_VID,
								realName, phoneNumber, email, nickName,
								password, confirmPassword, smsCode, sex);
				Log.w(TAG, "resJson" + resJson);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (result == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {

					// On success, the registInfo JSON built in onClick is handed to
					// SecuritySettingActivity as a name/value pair called registInfo. The server's
					// reply is not what gets passed on.
					if (result.getBoolean("status")) {
						NameValuePair registInfo = new BasicNameValuePair(
								"registInfo", PublicRegister.this.registInfo
										.toString());
						IntentUtil.pushActivityAndValues(PublicRegister.this,
								SecuritySettingActivity.class, registInfo);
						ToastUtil.showLongToast(mActivity,
								result.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity,
								result.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing status or msg key in the reply lands here and shows the exception
					// text instead.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}

	}

}
