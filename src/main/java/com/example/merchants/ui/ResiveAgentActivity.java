/*
 * Shows an agent's details passed in through Intent extras and lets the user pick one of three
 * level labels from a single-choice dialog. It then posts the edited name, the chosen label and
 * the yuangong id to Constants.URL_REVISE_STAFF on a background task. onCreate reads the extras
 * before init so that init can fill the views with them. The save button reads the views back and
 * starts DetailDataTask, whose result decides whether the screen closes.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.ImageManager2;
import com.example.merchants.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResiveAgentActivity extends BaseActivity{
	
	private final static String TAG = "ResiveAgentActivity";
	private Activity mActivity=this;
	private TextView name_tv,phone_tv,dengji_txt,address,nickName;
	private Button btn_save;
	private ImageView image_touxiang,image_logo;
	private String phoneString,imageString,nameString,yongjinString,yuangongidString;
	/**
	 * Labels offered by the level dialog; the tapped label's text itself, not its index, is what
	 * save later sends.
	 */
	private String[] dengjis={"省级","市级","区级"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resive_agent);
		setBackButtonListener();
		// Extras are read before init(), which copies them into the views; a missing extra leaves
		// the field null and the view shows empty text.
		yuangongidString = getIntent().getStringExtra("yuangong");
		imageString = getIntent().getStringExtra("image");
		nameString = getIntent().getStringExtra("name");
		yongjinString = getIntent().getStringExtra("yongjin");
		phoneString = getIntent().getStringExtra("phone");
		init();
		dengji_txt.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// Always preselects index 0, whatever the current label is; choosing an item
				// writes its text into dengji_txt and closes the dialog.
				new AlertDialog.Builder(mActivity).setTitle("请选择代理商等级").setSingleChoiceItems(dengjis, 0, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dengji_txt.setText(dengjis[which]);
						dialog.dismiss();
					}
				}).show();
			}
		});
		
		btn_save.setOnClickListener(new View.OnClickListener() {
			
		
			
			@Override
			public void onClick(View v) {
				String mingziString = name_tv.getText().toString();
				String yongjin = dengji_txt.getText().toString();
				// Parameters are positional: doInBackground maps index 0 to realName, 1 to
				// yongJinLevelID and 2 to YuanGongID, so this order must stay in step with it.
				new DetailDataTask().execute(mingziString,yongjin,yuangongidString);
			}
		});
		
	}

	private void init() {
        name_tv = (TextView) findViewById(R.id.name);
        phone_tv = (TextView) findViewById(R.id.phone);
        dengji_txt = (TextView) findViewById(R.id.yongjin);
        image_logo = (ImageView) findViewById(R.id.image);
        btn_save = (Button) findViewById(R.id.btn_save);
        
        name_tv.setText(nameString);
        phone_tv.setText(phoneString);
        dengji_txt.setText(yongjinString);
        
        image_logo.setScaleType(ImageView.ScaleType.FIT_XY);
        // Loads imageString into the logo view, with invite_reg_no_photo as the fallback drawable.
        ImageManager2.from(mActivity).displayImage(image_logo, imageString,  R.drawable.invite_reg_no_photo);
		
	}

	private class DetailDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Any failure, whether a network error or a body that is not JSON, is logged and
			// leaves json null, which onPostExecute turns into the generic error toast.
			JSONObject json = null;
			try {
				NameValuePair name = new BasicNameValuePair("realName", params[0]);
				NameValuePair yongjin = new BasicNameValuePair("yongJinLevelID", params[1]);
				NameValuePair id = new BasicNameValuePair("YuanGongID", params[2]);
				String resJson = HttpUtils.postByHttpClient(mActivity, Constants.URL_REVISE_STAFF, name,yongjin,id);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					// On a true status the server's msg is toasted and the activity finishes; on
					// false the msg is shown and the user stays to retry. A missing status or msg
					// key lands in the JSONException branch and toasts the exception message.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						finish();
					} else {
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
						
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			} else {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			}
		}
	} 

}
