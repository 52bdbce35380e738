/*
 * Edits one staff member's real name and commission level. The caller passes the member's id,
 * picture, name, commission value and phone as intent extras. onCreate reads them before init so
 * that init can copy them into the views. Pressing save posts the current name and commission text
 * with the id through DetailDataTask. A successful reply closes the screen, and a failed one
 * leaves it open for another try.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.example.merchants.util.ToastUtil;
import com.example.merchants.widget.PhotoTypePickerDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyStaffActivity extends BaseActivity {
	private static final String TAG = "ModifyStaffActivity";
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
	private ImageView image_touxiang;
	private TextView address;
	private TextView nickName;
	private String phoneString;
	private String imageString;
	private String nameString;
	private String yongjinString;
	private TextView phone_tv;
	private TextView name_tv;
	private EditText yongjin_edit;
	private String yuangongidString;
	private ImageView image_logo;
	private Button btn_save;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_staff);

		setBackButtonListener();
		// The extras must be read before init runs, because init fills the views from these
		// fields; a missing extra yields null.
		yuangongidString = getIntent().getStringExtra("yuangong");
		imageString = getIntent().getStringExtra("image");
		nameString = getIntent().getStringExtra("name");
		yongjinString = getIntent().getStringExtra("yongjin");
		phoneString = getIntent().getStringExtra("phone");
		init();
		btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mingziString = name_tv.getText().toString();
				String yongjin = yongjin_edit.getText().toString();
				// The order name, commission, id matches the params[0], params[1] and params[2]
				// indexes the task reads.
				new DetailDataTask().execute(mingziString,yongjin,yuangongidString);
			}
		});
	}
	private void init(){
		
		name_tv = (TextView) findViewById(R.id.name);
		phone_tv = (TextView) findViewById(R.id.phone);
		yongjin_edit = (EditText) findViewById(R.id.yongjin);
		image_logo = (ImageView) findViewById(R.id.image);
		btn_save = (Button) findViewById(R.id.btn_save);
		
		//加载数据
		name_tv.setText(nameString);
		phone_tv.setText(phoneString);
		yongjin_edit.setText(yongjinString);

		// FIT_XY stretches the picture to the view's bounds and ignores its aspect ratio.
		image_logo.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageManager2.from(mActivity).displayImage(image_logo, imageString, R.drawable.invite_reg_no_photo);
	
		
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
				// The commission text is sent as yongJinLevelID exactly as typed, with no
				// conversion or checking.
				NameValuePair name = new BasicNameValuePair("realName", params[0]);
				NameValuePair yongjin = new BasicNameValuePair("yongJinLevelID", params[1]);
				NameValuePair id = new BasicNameValuePair("YuanGongID", params[2]);
				
				String resJson = HttpUtils.postByHttpClient(
					mActivity,
					Constants.URL_REVISE_STAFF,name,yongjin,id);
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
					// On success the server's msg is shown and the screen finishes; on a false
					// status only the msg is shown, so the user can edit and save again.
					if(response.getBoolean("status")){
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
						ModifyStaffActivity.this.finish();
					}else{
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply without status or msg shows the exception text as a toast.
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}else{
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			}
		}
	}

}
