/*
 * Collects a payment password and three security questions with answers during registration,
 * merges them into the registInfo JSON passed in by the previous screen, and forwards it to
 * RegisterHeadActivity. Tapping a question field records its slot (101, 102 or 103) in reqCode,
 * fetches the question list with QuestionTask, and opens SelectQuestionActivity for a result under
 * that code. onActivityResult then writes the chosen text and id back into the matching slot. The
 * submit path validates every field before building the answer string, while the skip button
 * forwards blank values instead.
 */
package com.example.merchants.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

public class SecuritySettingActivity extends BaseActivity implements
		View.OnClickListener {

	private static String TAG = SecuritySettingActivity.class.getSimpleName();
	/**
	 * Registration data gathered by earlier screens; this screen adds PaymentPwd,
	 * ConfirmPaymentPwd and questionAnswer and passes the whole object on as a string extra.
	 */
	private JSONObject registInfo;
	private EditText txtPassword; // 支付密码
	private EditText txtConfirmPassword; // 确认支付密码
	private EditText txtFirstQ; // 第一个密保问题
	private EditText txtFirstA; // 第一个密保问题答案
	private EditText txtSecondQ; // 第二个密保问题
	private EditText txtSecondA; // 第二个密保问题答案
	private EditText txtThirdQ; // 第三个密保问题
	private EditText txtThirdA; // 第三个密保问题答案
	/**
	 * Question ids returned by the picker, kept apart from the displayed text because only the ids
	 * go into questionAnswer.
	 */
	private String firstId;
	private String secondId;
	private String thirdId;
	private String questionList;
	/**
	 * Slot that the pending question request is for; it is set before QuestionTask starts and
	 * reused as the request code when the picker opens, so the result lands in the right field.
	 */
	private int reqCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_setting);
		ExitApplication.getInstance().addActivity(this);
		setBackButtonListener();

		String registInfoStr = getIntent().getStringExtra("registInfo");
		try {
			registInfo = new JSONObject(registInfoStr);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}

		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);

		txtFirstQ = (EditText) findViewById(R.id.txtFirstQ);
		txtFirstQ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reqCode = 101;
				new QuestionTask().execute("");
			}
		});
		txtFirstA = (EditText) findViewById(R.id.txtFirstA);

		txtSecondQ = (EditText) findViewById(R.id.txtSecondQ);
		txtSecondQ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reqCode = 102;
				new QuestionTask().execute("");
			}
		});
		txtSecondA = (EditText) findViewById(R.id.txtSecondA);

		txtThirdQ = (EditText) findViewById(R.id.txtThirdQ);
		txtThirdQ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reqCode = 103;
				new QuestionTask().execute("");
			}
		});
		txtThirdA = (EditText) findViewById(R.id.txtThirdA);

		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		Button btnJump = (Button) findViewById(R.id.btnJump);
		btnJump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Same id,answer|id,answer|id,answer layout as the submit path, with every id
					// and answer left empty.
					String question = ",|,|,";
					registInfo.put("PaymentPwd", "");
					registInfo.put("ConfirmPaymentPwd", "");
					registInfo.put("questionAnswer", question);
					NameValuePair infoKey = new BasicNameValuePair(
							"registInfo", registInfo.toString());
					IntentUtil.pushActivityAndValues(
							SecuritySettingActivity.this, RegisterHeadActivity.class, infoKey);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		String value = null;
		String questionId = null;

		// A null intent leaves all fields unchanged; resultCode is not checked, so any returned
		// intent is applied.
		if (intent == null) {
			return;
		}
		value = intent.getStringExtra("Question");
		questionId = intent.getStringExtra("QuestionValue");

		// These request codes match the reqCode values set by the three question-field listeners.
		if (requestCode == 101) {
			txtFirstQ.setText(value);
			firstId = questionId;
		}

		if (requestCode == 102) {
			txtSecondQ.setText(value);
			secondId = questionId;
		}

		if (requestCode == 103) {
			txtThirdQ.setText(value);
			thirdId = questionId;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: the password, its
	 * confirmation, each question and answer in turn, and finally that no two question texts are
	 * equal.
	 */
	public void onClick(View view) {
		try {
			String password = txtPassword.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				showLongToast("请输入支付密码");
				return;
			}

			String confirmPassword = txtConfirmPassword.getText().toString()
					.trim();
			if (TextUtils.isEmpty(confirmPassword)) {
				showLongToast("请输入确认支付密码");
				return;
			}

			String firstQ = txtFirstQ.getText().toString().trim();
			if (TextUtils.isEmpty(firstQ)) {
				showLongToast("请选择第一个提示问题");
				return;
			}

			String firstA = txtFirstA.getText().toString().trim();
			if (TextUtils.isEmpty(firstA)) {
				showLongToast("请输入第一个提示问题答案");
				return;
			}

			String secondQ = txtSecondQ.getText().toString().trim();
			if (TextUtils.isEmpty(secondQ)) {
				showLongToast("请选择第二个提示问题");
				return;
			}

			String secondA = txtSecondA.getText().toString().trim();
			if (TextUtils.isEmpty(secondA)) {
				showLongToast("请输入第二个提示问题答案");
				return;
			}

			String thirdQ = txtThirdQ.getText().toString().trim();
			if (TextUtils.isEmpty(thirdQ)) {
				showLongToast("请选择第三个提示问题");
				return;
			}

			String thirdA = txtThirdA.getText().toString().trim();
			if (TextUtils.isEmpty(thirdA)) {
				showLongToast("请输入第三个提示问题答案");
				return;
			}

			// Duplicates are detected by comparing the displayed question text, not the stored
			// ids.
			if (firstQ.equals(secondQ)) {
				showLongToast("第一个和第二个提示问题相同，请选择不同提示问题");
				return;
			}

			if (firstQ.equals(thirdQ)) {
				showLongToast("第一个和第三个提示问题相同，请选择不同提示问题");
				return;
			}

			if (secondQ.equals(thirdQ)) {
				showLongToast("第二个和第三个提示问题相同，请选择不同提示问题");
				return;
			}

			// Example: ids 3, 7 and 9 with answers a, b and c give "3,a|7,b|9,c"; an answer
			// containing a comma or bar is inserted unchanged.
			String question = firstId + "," + firstA + "|" + secondId + ","
					+ secondA + "|" + thirdId + "," + thirdA;
			registInfo.put("PaymentPwd", password);
			registInfo.put("ConfirmPaymentPwd", confirmPassword);
			registInfo.put("questionAnswer", question);
			NameValuePair infoKey = new BasicNameValuePair("registInfo",
					registInfo.toString());
			IntentUtil.pushActivityAndValues(this, RegisterHeadActivity.class, infoKey);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class QuestionTask extends AsyncTask<String, Integer, JSONObject> {

		/**
		 * Context used for the dialogs, the strings and the HTTP call; it refers to the enclosing
		 * activity.
		 */
		private Context mActivity = SecuritySettingActivity.this;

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
				// Posts to Constants.URL_QUESTIONS with no parameters; the "" passed to execute is
				// not read.
				String resJson = HttpUtils.postByHttpClient(mActivity,
						Constants.URL_QUESTIONS);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);

			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					// On success the Questions array is handed to the picker as a JSON string
					// together with type "question", and the server msg is still toasted after the
					// picker is launched.
					if (response.getBoolean("status")) {
						questionList = response.getJSONArray("Questions")
								.toString();
						NameValuePair itemArray = new BasicNameValuePair(
								"itemArray", questionList);
						NameValuePair type = new BasicNameValuePair(
								"type", "question");
						IntentUtil.pushActivityForResult(
								SecuritySettingActivity.this,
								SelectQuestionActivity.class, reqCode, itemArray,
								type);

						ToastUtil
								.showLongToast(mActivity,
										response.getString("msg"));
					} else {
						ToastUtil
								.showLongToast(mActivity,
										response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

}
