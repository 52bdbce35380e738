/*
 * Collects a merchant's basic registration details as one step of a multi-screen registration
 * flow. It parses the JSON registration object and phone number passed in the starting Intent. For
 * first-level category, second-level category and city, it fetches option lists from the server in
 * AsyncTasks, then opens SelectQuestionActivity for a result. The shared reqCode field links each
 * click to its picker launch and to the branch in onActivityResult that stores the chosen name and
 * id. On submit it validates the fields, merges ids and texts into the JSON and forwards it with
 * the phone number to BuisnessInfo.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.ExitApplication;
import com.example.merchants.util.IntentUtil;
import com.example.merchants.util.SharedPreferenceUtil;
import com.example.merchants.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家基础信息
 */
public class MerchantBaseInfo extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Used only as the Log.e tag when a background request fails.
	 */
	private static String TAG = "MerchantBaseInfo";
	private EditText etMerchantType, etStyle, etAllName, etSimpleName, etNet,
			etCity, etLable, etAbstract;
	private TextView etPhone;
	private Activity mActivity = this;
	/**
	 * The three ids hold the server ids returned by the pickers, while the matching EditTexts show
	 * only names; submission sends these ids, not the visible text.
	 */
	private String phoneString, firstId, secondId, CityId, cityType,
			merchantType;
	/**
	 * Request code of the most recent picker launch: 101 first-level category, 102 second-level
	 * category, 103 city. A click listener sets it before starting its task, and onPostExecute
	 * passes it on to the picker.
	 */
	private int reqCode;
	/**
	 * Replaced in onCreate by the parsed extra; onClick adds this screen's keys on top of whatever
	 * earlier screens stored, and a repeated submit overwrites the same keys.
	 */
	private JSONObject registInfo = new JSONObject(); // 注册商家取出的json
	/**
	 * Holds the last second-level list, read only to decide whether the picker is shown.
	 */
	private JSONArray item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_baseinfo);
		ExitApplication.getInstance().addActivity(this); // 将当前界面加入栈
		this.setBackButtonListener();

		// 获取上个页面传来的信息
		Intent intent = getIntent();
		// The phone number under "dianhua" is shown read-only and forwarded unchanged on submit.
		String registInfoStr = intent.getStringExtra("registInfo");
		phoneString = intent.getStringExtra("dianhua");
		// If the extra cannot be parsed, the exception is printed and registInfo keeps the empty
		// object from its declaration, so only this screen's fields are forwarded.
		try {
			registInfo = new JSONObject(registInfoStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Must run before setText and the listener setup below, because the view fields are null
		// until init assigns them.
		init();

		etPhone.setText(phoneString);
		// 点击选择商家类别
		etMerchantType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reqCode = 101;
				new MerchantOneTypeTask().execute("");
			}
		});
		// 点击选择商家二级类别
		etStyle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reqCode = 102;
				// The second-level request needs the first-level id as its classId, so until a
				// first-level pick sets firstId the user only gets a prompt.
				if (firstId == null || firstId.equals("")) {
					showLongToast("请先选择商户一级类别");
				} else {

					new MerchantSecondTypeTask().execute(firstId);
				}
			}
		});
		// 选择城市
		etCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reqCode = 103;
				new CityTask().execute("");
			}
		});
		// 提交按钮
		Button btn_next = (Button) findViewById(R.id.btnVerify);
		btn_next.setOnClickListener(this);
	}

	/**
	 * Checks required fields in screen order and stops at the first empty one with a toast; the
	 * website field (etNet) is optional. Only when all pass does it write to registInfo and move
	 * on.
	 */
	@Override
	public void onClick(View v) {
		try {
			String type = etMerchantType.getText().toString().trim();
			if (TextUtils.isEmpty(type)) {
				showLongToast("请选择商户类别");
			} else {
				String style = etStyle.getText().toString().trim();
				if (TextUtils.isEmpty(style)) {
					showLongToast("请选择商户二级类别");
				} else {
					String allName = etAllName.getText().toString().trim();
					if (TextUtils.isEmpty(allName)) {
						showLongToast("请输入商户全称");
					} else {
						String simpleName = etSimpleName.getText().toString()
								.trim();
						if (TextUtils.isEmpty(simpleName)) {
							showLongToast("请输入商户简称");
						} else {
							String city = etCity.getText().toString().trim();
							if (TextUtils.isEmpty(city)) {
								showLongToast("请选择城市");
							} else {
								String lable = etLable.getText().toString()
										.trim();
								if (TextUtils.isEmpty(lable)) {
									showLongToast("请输入商户标签");
								} else {
									String mctAbstract = etAbstract.getText()
											.toString().trim();
									if (TextUtils.isEmpty(mctAbstract)) {
										showLongToast("请输入商户简介");
									} else {
										String net = etNet.getText().toString()
												.trim();
										// 将输入的内容存入json
										registInfo.put("type", firstId);
										registInfo.put("style", secondId);
										registInfo.put("allName", allName);
										registInfo.put("simpleName",
												simpleName);
										registInfo.put("phone", phoneString);
										registInfo.put("net", net);
										registInfo.put("city", CityId);
										registInfo.put("lable", lable);
										registInfo.put("mctAbstract",
												mctAbstract);
										// 传入值
										NameValuePair dianhua = new BasicNameValuePair(
												"dianhua", phoneString);
										// The JSON is serialized to a string because values travel
										// as name/value pairs into the next Intent.
										NameValuePair registInfoP = new BasicNameValuePair(
												"registInfo",
												registInfo.toString());
										IntentUtil.pushActivityAndValues(
												mActivity, BuisnessInfo.class,
												registInfoP, dianhua);
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void init() {
		etMerchantType = (EditText) findViewById(R.id.etMerchantType);
		etStyle = (EditText) findViewById(R.id.etStyle);
		etAllName = (EditText) findViewById(R.id.etAllName);
		etSimpleName = (EditText) findViewById(R.id.etSimpleName);
		etPhone = (TextView) findViewById(R.id.etPhone);
		etNet = (EditText) findViewById(R.id.etNet);
		etCity = (EditText) findViewById(R.id.etCity);
		etLable = (EditText) findViewById(R.id.etLable);
		etAbstract = (EditText) findViewById(R.id.etAbstract);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All extras stay null when the picker returned no Intent.
		String name = null, id = null, cityName = null, cityId = null;
		if (data != null) {
			name = data.getStringExtra("ClassName");
			id = data.getStringExtra("ClassID");
			cityName = data.getStringExtra("CityName");
			cityId = data.getStringExtra("CityId");
		}
		// Only result code 100 counts as a selection; any other result leaves the earlier name and
		// id untouched.
		if (requestCode == 101 && resultCode == 100) {
			// A different first-level name clears the second-level text and id, since they
			// belonged to the old category. For example, changing from "A" to "B" clears them,
			// while picking "A" again keeps them.
			if (!name.equals(etMerchantType.getText().toString())) {
				etStyle.setText("");
				secondId = null;
			}
			etMerchantType.setText(name);
			firstId = id;
		}
		// Both category levels read the same ClassName/ClassID extras; only the request code tells
		// them apart.
		if (requestCode == 102 && resultCode == 100) {
			etStyle.setText(name);
			secondId = id;
		}
		if (requestCode == 103 && resultCode == 100) {
			etCity.setText(cityName);
			CityId = cityId;
		}
	}

	/**
	 * 城市
	 */
	private class CityTask extends AsyncTask<String, Integer, JSONObject> {
		/**
		 * The wait dialog is shown on the UI thread before the request and dismissed first thing
		 * in onPostExecute, whatever the outcome.
		 */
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
				// The city list is always requested with the fixed parentId "0" and no user
				// parameters.
				NameValuePair nParent = new BasicNameValuePair("parentId", "0");
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_CITY_LIST,
								nParent);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) { // 网络请求响应失败
				ToastUtil
						.showLongToast(mActivity,
								mActivity
										.getString(R.string.message_response_error));
			} else {
				try {
					// On status true the CityList array is passed as a string to the picker with
					// type "city". The server's msg is shown as a toast on success as well as on
					// failure.
					if (response.getBoolean("status")) {
						cityType = response.getJSONArray("CityList")
								.toString();
						NameValuePair itemArray = new BasicNameValuePair(
								"itemArray", cityType);
						NameValuePair type = new BasicNameValuePair("type",
								"city");
						IntentUtil.pushActivityForResult(mActivity,
								SelectQuestionActivity.class, reqCode, itemArray,
								type);
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					} else { // status=false，请求失败
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) { // JSON解析失败
					// A missing status, CityList or msg key lands here and only the exception text
					// is shown; no picker opens.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * 商户一级目录
	 */
	private class MerchantOneTypeTask extends
			AsyncTask<String, Integer, JSONObject> {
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
				// The stored user id and role from shared preferences go with the request as
				// "userId" and "Role".
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.USERID);
				NameValuePair nUserId = new BasicNameValuePair("userId", userId);
				String roleString = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.ROLE);
				NameValuePair role = new BasicNameValuePair("Role", roleString);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_MERCHANT_FIRST,
								role, nUserId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) { // 网络请求响应失败
				ToastUtil
						.showLongToast(mActivity,
								mActivity
										.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// The first-level list is passed to the picker with type "merchant", the
						// same type used for the second-level list.
						merchantType = response.getJSONArray("MerchantClassList").toString();
						NameValuePair itemArray = new BasicNameValuePair(
								"itemArray", merchantType);
						NameValuePair type = new BasicNameValuePair("type",
								"merchant");
						IntentUtil.pushActivityForResult(mActivity,
								SelectQuestionActivity.class, reqCode, itemArray,
								type);
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					} else { // status=false，请求失败
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) { // JSON解析失败
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * 商户二级目录
	 */
	private class MerchantSecondTypeTask extends
			AsyncTask<String, Integer, JSONObject> {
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
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.USERID);
				NameValuePair nUserId = new BasicNameValuePair("userId", userId);
				String roleString = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.ROLE);
				NameValuePair role = new BasicNameValuePair("Role", roleString);
				// params[0] is the firstId passed by the second-level click listener.
				NameValuePair classId = new BasicNameValuePair("classId", params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_MERCHANT_SECOND,
								role, nUserId, classId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) { // 网络请求响应失败
				ToastUtil
						.showLongToast(mActivity,
								mActivity
										.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						item = response.getJSONArray("MerchantClassList");
						// A non-empty list opens the picker as in MerchantOneTypeTask; an empty
						// list skips the picker entirely.
						if(item != null && item.length() != 0){
							merchantType = response.getJSONArray("MerchantClassList").toString();
							NameValuePair itemArray = new BasicNameValuePair(
									"itemArray", merchantType);
							NameValuePair type = new BasicNameValuePair("type",
									"merchant");
							IntentUtil.pushActivityForResult(mActivity,
									SelectQuestionActivity.class, reqCode, itemArray,
									type);
							ToastUtil.showLongToast(mActivity,
									response.getString("msg"));
						}else{
							// 没有二级类别时沿用一级类别
							etStyle.setText("暂无此二级类别");
							secondId = firstId;
							ToastUtil.showLongToast(mActivity,
									"暂无此二级类别");
						}
					} else { // status=false，请求失败
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) { // JSON解析失败
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
