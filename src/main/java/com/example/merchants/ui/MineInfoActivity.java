/*
 * Shows the logged-in user's authorization details. On creation it binds four views and starts
 * DetailDataTask, which posts the stored user id and role. On success the task fills the views
 * with the reply's date range, level, company name and picture. A network or parsing failure, or a
 * false status, ends in a toast instead.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

public class MineInfoActivity extends BaseActivity {
	private static String TAG = "MineInfoActivity";
	private Activity mActivity = this;
	
	private PhotoTypePickerDialog mPhotoPickDlg;
	//图片来自相机
	private static final int REQ_CODE_CAMERA = 100;
	//图片来自相册
	private static final int REQ_CODE_IMAGE = 101;
	//裁剪图片
	private static final int REQ_CODE_CROP = 102;
	//临时文件盘符
	private static final String TEMP_PHOTO_FILE = "temp_avatar.png";
	//临时文件相机盘符
	public static final String TEMP_CAPTURE_FILE = "temp_capture.png";
	private TextView name_txt;
	private TextView grade_txt;
	private TextView address_txt;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_info);
		
		setBackButtonListener();
		init();
		// Loading starts only after init, because onPostExecute writes straight into the views
		// that init binds.
		loadData();
		
	}
	private void init(){
		name_txt = (TextView)findViewById(R.id.name);
		grade_txt = (TextView)findViewById(R.id.grade);
		address_txt = (TextView)findViewById(R.id.address);
		image = (ImageView)findViewById(R.id.image);
	}
	private void loadData(){
		new DetailDataTask().execute();
	}
	private class DetailDataTask extends AsyncTask<String,Integer,JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("UsersID", userId);
				String role = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.ROLE);
				NameValuePair roles = new BasicNameValuePair("role", role);
				// The user id is sent under the name UsersID, alongside the stored role.
				String resJson = HttpUtils.postByHttpClient(
					mActivity,
					Constants.URL_SHOUQUAN_XINXI,uid,roles);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG,"网络请求失败",e);
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(response != null){
				try {
					if(response.getBoolean("status")){
						// Shows the period as the start date and the end date joined by 至.
						name_txt.setText(response.getString("Startdate")+ "至" + response.getString("EndDate"));
						grade_txt.setText(response.getString("level"));
						address_txt.setText(response.getString("ComName"));
						ImageManager2.from(mActivity).displayImage(
								image, response.getString("Picture"), R.drawable.invite_reg_no_photo);
					}else{
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing field in the reply shows the exception message as a toast; views
					// already set before it keep their new text.
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}else{
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			}
		}
	}
}
