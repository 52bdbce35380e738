/*
 * Screen for adding an agent. Typing an 11-character phone number looks the member up on the
 * server, fills in the real name and photo, and allows saving. A level is picked from a dialog,
 * and save sends the user ID, phone, level text and name to the add-staff URL, then closes the
 * screen when the server reports success. Both requests run in AsyncTasks that show a wait dialog
 * before the work and dismiss it afterwards. The status field links the lookup result to the save
 * check.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAgentActivity extends BaseActivity {
	private Activity mActivity = this;
	private static final String TAG = "AddAgentActivity";
	private ImageView image_touxiang;
	private TextView name, nickName, address, dengji_txt;
	private EditText phone;
	
	private Button btn_save;
	/**
	 * True only after a lookup whose response has status true for the number now in the box; every
	 * edit resets it, and save is refused while it is false.
	 */
	private Boolean status = false;
	/**
	 * The chosen label itself, not its index, is what save sends as yongJinLevelID.
	 */
	private String[] dengjis = { "省级", "市级", "区级" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_agent);
		setBackButtonListener();
		init();
		phone.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            	
            	String dianhua = s.toString().trim();
            	// Reset before any new lookup, so a number edited after a successful check must be
            	// checked again.
            	status = false;
            	// Length is counted after trimming; reaching 11 characters starts a lookup, and
            	// each later edit that again leaves 11 characters starts another one.
            	if( dianhua.length()==11 ){
            		new LoadDataTask().execute(dianhua);
            	}
            	
            }
        });
		dengji_txt.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// The dialog always opens with the first level marked, whatever dengji_txt shows;
				// picking an entry writes its label and closes the dialog.
				new AlertDialog.Builder(mActivity)
						.setTitle("请选择代理商等级")
						.setSingleChoiceItems(dengjis, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dengji_txt.setText(dengjis[which]);
										dialog.dismiss();
									}
								}).show();

			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				String nameString = name.getText().toString();
				String phoneString = phone.getText().toString();
				String yongjinString = dengji_txt.getText().toString();
				// Checks run in this order and stop at the first failure, so an empty name is
				// reported before an unchecked phone number.
				if(TextUtils.isEmpty(nameString)){
					showLongToast("请输入真实姓名");
				}else if (!status) {
					showLongToast("请确认该用户手机号是否注册城与城");
				} else if(TextUtils.isEmpty(phoneString)){
					showLongToast("请输入手机号码");
				}else if(TextUtils.isEmpty(yongjinString)){
					showLongToast("请输入佣金比例");
				}else {
					// Argument order matters: the task reads name, phone and level as params 0, 1
					// and 2.
					new StaffSubmitTask().execute(nameString,phoneString,yongjinString);
				}
			}
		});
	}
	private void init() {
		image_touxiang = (ImageView) findViewById(R.id.touxiang);
		name = (TextView) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		dengji_txt = (TextView) findViewById(R.id.dengji_txt);
		btn_save = (Button) findViewById(R.id.btn_save);
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					getString(R.string.message_title_tip),
					getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String resJson = "";
			JSONObject json = null;
			try {
				// 参数
				NameValuePair dianhua = new BasicNameValuePair("phoneNumber",
						params[0]);
				// 接收返回的JSON,转化成JSON对象
				resJson = HttpUtils.postByHttpClient(mActivity,
						Constants.URL_CHECK_MEMBER, dianhua); 
				// Any failure here, including the RuntimeException that HttpUtils rethrows or text
				// that is not JSON, leaves json null, which onPostExecute turns into a generic
				// error toast.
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

				ToastUtil.showLongToast(mActivity,
						getString(R.string.message_response_error));

			} else {
				try {
					// A missing status key throws before status is touched, leaving it false as
					// the text watcher set it; the exception message is shown as a toast.
					if (response.getBoolean("status")) {
						status = true;
						name.setText(response.getString("RealName"));
						
						image_touxiang.setTag(0);
						ImageManager2.from(mActivity).displayImage(image_touxiang,
								response.getString("PhotoBigUrl"),
								R.drawable.invite_reg_no_photo, 80);
						
						
					} else {
						// Clearing the name and photo stops details from an earlier successful
						// lookup from showing beside a number the server rejected.
						status = false;
						name.setText("");
						image_touxiang.setImageResource(R.drawable.invite_reg_no_photo);
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
					
			}
		}
		 
	}
	
	
	private class StaffSubmitTask extends AsyncTask<String, Integer, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String resJson = "";
			JSONObject json = null;
			try {
				// The stored user ID is read from shared preferences on the background thread and
				// sent as UsersID.
				String userid =SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("UsersID", userid);
				NameValuePair phone = new BasicNameValuePair("account", params[1]);
				NameValuePair yongjin = new BasicNameValuePair("yongJinLevelID", params[2]);
				NameValuePair mingzi = new BasicNameValuePair("realName", params[0]);
				resJson = HttpUtils.postByHttpClient(mActivity,
						Constants.URL_ADD_STAFF, uid, phone, yongjin, mingzi);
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

				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));

			} else {
				try {
					// msg is shown before status is checked, so a response without msg throws here
					// and the screen stays open; finish runs only when status is true.
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
					
					if(response.getBoolean("status")){
						finish();
					}
					 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		}
	}
}
