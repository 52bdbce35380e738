/*
 * Signs a user in with account and password and remembers credentials according to two checkboxes.
 * onCreate restores the saved account and password into the fields when their flags are set, and
 * each checkbox writes its flag to shared preferences as soon as it changes. onClick validates
 * both fields and starts LoginTask. Its onPostExecute either stores the returned profile fields
 * and opens MerchantRecordActivity, or shows an error and leaves the user on this screen.
 */
package com.example.merchants.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.DateUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 登录
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private static String TAG = "LoginActivity";
	/**
	 * Preference keys for the two remember flags. Both are read in onCreate, and the password flag
	 * is read again when saving after a successful login.
	 */
	private static String USER_NAME_CHECKED = "userNameChecked";
	private static String PASSWORD_CHECKED = "passwordChecked";

	private Button login;
	private EditText userName;
	private EditText password;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		userName = (EditText) findViewById(R.id.userName);
		CheckBox userNameChecker = (CheckBox) findViewById(R.id.checkBox_userName);
		userNameChecker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// The flag is saved on every toggle, not at login time, so unchecking alone stops
				// the account being restored on the next launch.
				setSharedPreferenceValue(USER_NAME_CHECKED,isChecked);
			}
		});
		boolean userNameChecked = getSharedPreferenceBooleanValue(USER_NAME_CHECKED);
		if(userNameChecked){
			// The restored text is the server's Account value saved at the last successful login,
			// not necessarily what the user typed.
			userName.setText(getSharedPreferenceValue(Constants.ACCOUNT));
			userNameChecker.setChecked(true);
		}

		password = (EditText) findViewById(R.id.password);
		CheckBox passWordChecker = (CheckBox) findViewById(R.id.checkBox_password);
		passWordChecker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				setSharedPreferenceValue(PASSWORD_CHECKED,isChecked);
			}
		});
		boolean passwordChecked = getSharedPreferenceBooleanValue(PASSWORD_CHECKED);
		if(passwordChecked){
			// PWD holds the password only if the password flag was on at the last successful
			// login; otherwise an empty string was saved.
			password.setText(getSharedPreferenceValue(Constants.PWD));
			passWordChecker.setChecked(true);
		}
		
		login = (Button) findViewById(R.id.login);
        login.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View view) {
		// The keyboard is hidden before validation, so it closes even when a field turns out
		// empty.
		hideKeyboard(view);
		String user = userName.getText().toString().trim();
		if(TextUtils.isEmpty(user)){
			showLongToast(getString(R.string.check_account_not_null));
			return;
		}
		String pw = password.getText().toString().trim();
		if(TextUtils.isEmpty(pw)){
            showLongToast(getString(R.string.check_password_not_null));
			return;
		}
		// Arguments reach doInBackground in order: params[0] is the account and params[1] is the
		// password.
		new LoginTask().execute(user,pw);
	}

	private class LoginTask extends AsyncTask<String,Integer,JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showAlertDialog(getString(R.string.message_title_tip),
					getString(R.string.message_login_wait));
		}
		@Override
		protected JSONObject doInBackground(String... params) {
            // A network or parse failure leaves this null, which onPostExecute reports as login
            // failed.
            JSONObject response = null;
			try {
                NameValuePair uid = new BasicNameValuePair("account", params[0]);
                NameValuePair pw = new BasicNameValuePair("password", params[1]);
				String resJson = HttpUtils.postByHttpClient(LoginActivity.this,
                        Constants.URL_LOGIN, uid,pw);
                response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG,"网络请求失败",e);
			}
            return response;
		}
		@Override
		protected void onPostExecute(JSONObject response) {
            dismissAlertDialog();
			if(response == null){
				showLongToast(getString(R.string.message_login_failed));
			}else{
				try {
					if(response.getBoolean("status")) {
						// The keys are written one by one. If a later field is missing, the
						// JSONException stops the sequence with the earlier values already saved
						// and shows login failed.
						setSharedPreferenceValue(Constants.SERVER_TIME_DIFF,DateUtil.computerServerTimeDiff(response.getString("SstateTime")));
						setSharedPreferenceValue(Constants.USERID, response.getJSONObject("agentinfos").getString("UserId"));
						setSharedPreferenceValue(Constants.ACCOUNT, response.getJSONObject("agentinfos").getString("Account"));
						// The password is saved only when the password flag is on at this moment.
						// Otherwise PWD is overwritten with an empty string, erasing any earlier
						// saved password.
						setSharedPreferenceValue(Constants.PWD, getSharedPreferenceBooleanValue(PASSWORD_CHECKED) ? password.getText().toString().trim() : "");
						setSharedPreferenceValue(Constants.NAME,response.getJSONObject("agentinfos").getString("Name"));
						setSharedPreferenceValue(Constants.MERCHANTID,response.getJSONObject("agentinfos").getString("MctID"));
						setSharedPreferenceValue(Constants.TYPE,response.getJSONObject("agentinfos").getString("Type"));
						setSharedPreferenceValue(Constants.ROLE,response.getJSONObject("agentinfos").getString("Role"));
						setSharedPreferenceValue(Constants.LOGO, response.getJSONObject("agentinfos").getString("HeadUrl"));
						setSharedPreferenceValue(Constants.MEMBER_ID,response.getJSONObject("agentinfos").getString("MemberId"));
						openActivity(MerchantRecordActivity.class);
						// finish removes the login screen, so going back from
						// MerchantRecordActivity does not return here.
						finish();
					}else{
                        String msg = response.getString("msg");
                        // When status is false, the server's msg text is shown as it is and the
                        // fields keep their input.
                        showLongToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showLongToast(getString(R.string.message_login_failed));
				}
			}
		}
	}

}
