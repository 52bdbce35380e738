/*
 * Lets the user look up a person by phone number and then send an invitation with a name, phone
 * and yongjin value. Every edit to the phone field clears the shared status flag. Once the trimmed
 * text reaches 11 characters, LoadDataTask posts it to the staff-check URL and, on a true status,
 * sets the flag, fills the name and loads the picture. The save button checks its inputs and the
 * flag, then runs StaffSubmitTask. That task posts the stored user ID with the three values and
 * closes the screen only when the reply's status is true.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.ImageManager2;
import com.example.merchants.util.SharedPreferenceUtil;
import com.example.merchants.util.ToastUtil;
import com.example.merchants.widget.PhotoTypePickerDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//邀请员工
public class MyCode extends BaseActivity{
	private static final String TAG = "Code";
	private Activity mActivity = this;
	private static final int REQ_CODE_CAMERA = 100;
	private static final int REQ_CODE_IMAGE = 101;
	private static final int REQ_CODE_CROP = 102;
	private static final String TEMP_PHOTO_FILE = "temp_avatar.png";
	/** 临时拍摄的文件名 */
	public static final String TEMP_CAPTURE_FILE = "temp_capture.png";

	private PhotoTypePickerDialog mPhotoPickDlg;
	
	private EditText phone;
	private TextView name;
	private EditText yongjin;
	private TextView nickName;
	private TextView address;
	private Button btn_save;
	/**
	 * True only after the latest lookup for the current phone text came back with status true, so
	 * saving requires a fresh successful lookup for the number now shown.
	 */
	private Boolean status = false;
 	private ImageView image_touxiang;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_code);		
		setBackButtonListener();
		init();
		phone.addTextChangedListener(new TextWatcher() {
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
				// Cleared on every edit, even when no lookup starts, so a result fetched for an
				// earlier number can never authorise a save for the new one.
				status = false;
				// Only the trimmed text counts: " 13800000000 " has 11 characters and starts a
				// lookup, while 10 characters start none; each edit that leaves 11 characters
				// starts its own task.
				if(s.toString().trim().length()==11){
					new LoadDataTask().execute(s.toString().trim());
				}
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nameString = name.getText().toString();
				String phoneString = phone.getText().toString();
				String yongjinString = yongjin.getText().toString();
				if (TextUtils.isEmpty(nameString)) {
					showLongToast("请输入真实姓名");
					return;
				}		
				// The name field is filled only by a successful lookup, so in practice an empty
				// name or a false flag both mean the number has not been confirmed yet.
				if (!status) {
					showLongToast("请确认该用户手机号是否注册城与城");
					return;
				}		
				if (TextUtils.isEmpty(phoneString)) {
					showLongToast("请输入手机号码");
					return;
				}					
				if (TextUtils.isEmpty(yongjinString)) {
					showLongToast("请输入佣金比例");
					return;
				}
				
		
				// Argument order matters: StaffSubmitTask reads param[0] as realName, param[1] as
				// account and param[2] as yongJinLevelID.
				new StaffSubmitTask().execute(nameString,phoneString,yongjinString);
			}
		});
	}
	private void init() {
		 image_touxiang=(ImageView) findViewById(R.id.touxiang);
		 name=(TextView) findViewById(R.id.name);
		 phone=(EditText) findViewById(R.id.phone);
		 yongjin =(EditText) findViewById(R.id.yongjin);
		 btn_save=(Button) findViewById(R.id.btn_save);
	}
	//查询用户是否注册城与城
			private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The wait dialog opened here is dismissed first thing in onPostExecute, on
					// both the success and the failure path.
					AlertDialogUtil.showAlertDialog(mActivity, getString(R.string.message_title_tip), getString(R.string.message_wait_load_data));
				}
				@Override
				protected JSONObject doInBackground(String... param) {
					JSONObject json = null;
					try {
						NameValuePair dianhua=new BasicNameValuePair("phoneNumber", param[0]);
						String resJson = HttpUtils.postByHttpClient(mActivity, Constants.URL_STAFF_CHECKED, dianhua);
						json = new JSONObject(resJson);
					} catch (Exception e) {
						Log.e(TAG, "网络请求失败", e);
					}
					return json;
				}

				@Override
				protected void onPostExecute(JSONObject response) {
					AlertDialogUtil.dismissAlertDialog(mActivity);
		     		if (response == null) {
						ToastUtil.showLongToast(mActivity, getString(R.string.message_response_error));
						return;
					}
					try {
						if(response.getBoolean("status")){
							status=true;
							name.setText(response.getString("RealName"));
							image_touxiang.setTag(0);
							ImageManager2.from(mActivity).displayImage(image_touxiang,
									response.getString("PhotoBigUrl"),
									R.drawable.invite_reg_no_photo, 80);

						}else{
							// A refused number clears the name and picture so details from an
							// earlier lookup do not stay beside the new number, then shows the
							// server's msg.
							status=false;
							name.setText("");
							image_touxiang.setImageResource(R.drawable.invite_reg_no_photo);
							ToastUtil.showLongToast(mActivity, response.getString("msg"));
						}
						
					} catch (JSONException e) {
						// A missing key shows the exception text; status keeps whatever was set
						// before the failing read, so it stays true if only RealName or
						// PhotoBigUrl is absent.
						ToastUtil.showLongToast(mActivity, e.getMessage());
					}
				}
			}
			//邀请
			private class StaffSubmitTask extends AsyncTask<String, Integer, JSONObject> {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip), mActivity.getString(R.string.message_wait_load_data));
				}
				@Override
				protected JSONObject doInBackground(String... param) {
					JSONObject json = null;
					try {
						// The inviter's ID comes from shared preferences and is read on the
						// background thread together with the request.
						String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.USERID);
						NameValuePair uid=new BasicNameValuePair("UsersID", userId);
						NameValuePair phone=new BasicNameValuePair("account", param[1]);
						NameValuePair yongjin=new BasicNameValuePair("yongJinLevelID", param[2]);
						NameValuePair mingzi=new BasicNameValuePair("realName", param[0]);
					
						String resJson = HttpUtils.postByHttpClient(mActivity, Constants.URL_ADD_STAFF, uid,phone,yongjin,mingzi);
						json = new JSONObject(resJson);
					} catch (Exception e) {
						Log.e(TAG, "网络请求失败", e);
					}
					return json;
				}

				@Override
				protected void onPostExecute(JSONObject response) {
					AlertDialogUtil.dismissAlertDialog(mActivity);
		     		if (response == null) {
						ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
					} else {
						try {
							// The server's msg is shown on both outcomes; if msg is absent, the
							// exception skips the status check and the screen stays open.
							ToastUtil.showLongToast(mActivity, response.getString("msg"));
							// Only a true status closes the screen; otherwise the user stays to
							// correct the input and try again.
							if(response.getBoolean("status")==true){
								
								finish();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
}
