/*
 * Loads the merchant registration agreement from the server in a background task and shows its
 * title in a text view and its HTML body in a web view. A wait dialog is shown before the request
 * and dismissed when it finishes, whatever the result.
 */
package com.example.merchants.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户注册协议
 * 
 */
public class RegisterAgreement extends BaseActivity {

	private static final String TAG = "RegisterAgreement";
	private RegisterAgreement mActivity;
	private TextView txtTitle;
	private WebView agreement;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_agreement);
		setBackButtonListener();
		mActivity = this;
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		agreement = (WebView) findViewById(R.id.register_webView);
		// The empty-string argument is not read by doInBackground.
		new AgreementTask().execute("");
	}

	/**
	 * 协议异步任务
	 */
	private class AgreementTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity
					.getString(R.string.message_title_tip), mActivity
					.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			// Any exception, from the network or from JSON parsing, is logged and leaves response
			// null, which onPostExecute reports as a generic error.
			try {
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_AGREEMENT);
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
				ToastUtil.showLongToast(mActivity, mActivity
						.getString(R.string.message_response_error));
			} else {
				try {
					// A false status shows the server's msg instead of the content.
					if (response.getBoolean("status")) {
						JSONObject data = response.getJSONObject("infoAbout");
						txtTitle.setText(data.getString("Title"));
						// The HTML content is loaded with no base URL, as UTF-8 text/html.
						agreement.loadDataWithBaseURL(null, data.getString("Content"), "text/html", "UTF-8", null);
					} else {
						ToastUtil.showLongToast(mActivity, response
								.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing key, such as infoAbout or Title, shows the exception message as a
					// toast.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
