package com.example.merchants.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.ExitApplication;
import com.example.merchants.util.IntentUtil;
import com.example.merchants.util.SharedPreferenceUtil;
import com.example.merchants.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantPicture extends BaseActivity implements View.OnClickListener {
	private static final int TAKE_CAMERA_ID = 1001;
	private static final int TAKE_GALLERY_ID = 1002;
	private static String TAG = "RegisterPicture";
	private Activity mActivity = MerchantPicture.this;
	private JSONObject registInfo = new JSONObject();
	private ImageButton btnLogo;
	private ImageButton btnOpen;
	private ImageButton btnBusiness;

	private boolean flagL;
	private boolean flagO;
	private boolean flagB;

	private View pressBtn;
	private AlertDialog dialog;

	public static final String SD_CARD_TEMP_DIR = Environment
			.getExternalStorageDirectory() + "/merchant";
	public static final String SD_CARD_IMAGE_L = SD_CARD_TEMP_DIR
			+ "/image_l.jpg";
	public static final String SD_CARD_IMAGE_O = SD_CARD_TEMP_DIR
			+ "/image_o.jpg";
	public static final String SD_CARD_IMAGE_B = SD_CARD_TEMP_DIR
			+ "/image_b.jpg";
	public static final String SD_CARD_IMAGE_X = SD_CARD_TEMP_DIR
			+ "/image_x.jpg";
	public static final String SD_CARD_IMAGE_M = SD_CARD_TEMP_DIR
			+ "/image_m.jpg";
	public static final String SD_CARD_IMAGE_S = SD_CARD_TEMP_DIR
			+ "/image_s.jpg";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_picture);
		setBackButtonListener();
		String registInfoStr = getIntent().getStringExtra("registInfo");
		try {
			registInfo = new JSONObject(registInfoStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		btnLogo = (ImageButton) findViewById(R.id.btnLogo);
		btnLogo.setOnClickListener(this);
		btnOpen = (ImageButton) findViewById(R.id.btnOpen);
		btnOpen.setOnClickListener(this);
		btnBusiness = (ImageButton) findViewById(R.id.btnBusiness);
		btnBusiness.setOnClickListener(this);
		if (savedInstanceState != null) {
			pressBtn = findViewById(savedInstanceState.getInt("pressBtn"));
			flagL = savedInstanceState.getBoolean("flagL");
			flagO = savedInstanceState.getBoolean("flagO");
			flagB = savedInstanceState.getBoolean("flagB");
		}

		Button btn_success = (Button) findViewById(R.id.btnSuccess);
		btn_success.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!flagL) {
					showLongToast("请上传商户Logo");
					return;
				}
				if (!flagO) {
					showLongToast("请上传商户开通申请表");
					return;
				}
				if (!flagB) {
					showLongToast("请上传营业执照的照片");
					return;
				}
				new MerchantSubmitTask().execute("");
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pressBtn", pressBtn == null ? View.NO_ID : pressBtn.getId());
		outState.putBoolean("flagL", flagL);
		outState.putBoolean("flagO", flagO);
		outState.putBoolean("flagB", flagB);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap photo = null;
		switch (requestCode) {
		// 如果是调用相机拍照时
		case TAKE_CAMERA_ID:
			if (resultCode != RESULT_OK) {
				return;
			}
			photo = (Bitmap) data.getExtras().get("data");
			break;
		// 如果是直接从相册获取
		case TAKE_GALLERY_ID:
			if (resultCode != RESULT_OK) {
				return;
			}
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream in = cr.openInputStream(uri);
				photo = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				Log.e("Exception", e.getMessage(), e);
			}
			break;
		}
		if (photo != null) {
			if (pressBtn == btnLogo) {
				flagL = saveImage(photo, SD_CARD_IMAGE_L);
			}
			if (pressBtn == btnOpen) {
				flagO = saveImage(photo, SD_CARD_IMAGE_O);
			}

			if (pressBtn == btnBusiness) {
				flagB = saveImage(photo, SD_CARD_IMAGE_B);
			}

			Bitmap newphoto = setImageSize(photo, 200, 300);
			pressBtn.setBackgroundDrawable(new BitmapDrawable(newphoto));

			// Logo另存大、中、小三种尺寸
			if (pressBtn == btnLogo) {
				Bitmap big_photo = setImageSize(photo, 136, 136);
				Bitmap middle_photo = setImageSize(photo, 80, 80);
				Bitmap small_photo = setImageSize(photo, 68, 68);
				flagL &= saveImage(big_photo, SD_CARD_IMAGE_X);
				flagL &= saveImage(middle_photo, SD_CARD_IMAGE_M);
				flagL &= saveImage(small_photo, SD_CARD_IMAGE_S);
			}
			photo.recycle();
		}
	}

	private Bitmap setImageSize(Bitmap mBitmap, int sWidth, int sHeight) {
		int bmpWidth = mBitmap.getWidth();
		int bmpHeight = mBitmap.getHeight();
		float scaleWidth = ((float) sWidth) / bmpWidth;
		float scaleHeight = ((float) sHeight) / bmpHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizeBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bmpWidth,
				bmpHeight, matrix, false);
		return resizeBitmap;
	}

	// 将得到的照片进行存储到SD卡中
	private boolean saveImage(Bitmap image, String path) {
		File ft = new File(SD_CARD_TEMP_DIR);
		if (!ft.exists()) {
			ft.mkdirs();
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 将100%的图像写入文件
				byte[] photoBytes = baos.toByteArray();
				fos.write(photoBytes);
			} finally {

				fos.close();
				baos.close();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "保存图片失败", e);
			return false;
		}

	}

	public void onClick(View v) {
		pressBtn = v;
		getSelectDialog().show();
	}

	private AlertDialog getSelectDialog() {
		if (dialog != null) {
			return dialog;
		}
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = "取消";
		String[] choices;
		choices = new String[2];
		choices[0] = "马上拍照 ";
		choices[1] = "相册选择";

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选择");
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							doTakePhoto();
							break;
						case 1:
							doPickPhotoFromGallery();
							break;
						}
					}
				});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		return dialog;
	}

	/**
	 * 调用照相
	 */

	private void doTakePhoto() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, TAKE_CAMERA_ID);

	}

	/**
	 * 从相册获取图片
	 */
	private void doPickPhotoFromGallery() {

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, TAKE_GALLERY_ID);

	}

	/**
	 * 剪裁图片
	 */

	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		return intent;
	}

	private class MerchantSubmitTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data) );
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.USERID);
				NameValuePair pair0 = new BasicNameValuePair("userId", userId);
				String roleString = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.ROLE);
				
				 NameValuePair pair1 = new BasicNameValuePair("Role",
				 roleString);
				 
				 NameValuePair pair2 = new BasicNameValuePair("option","1");
				 NameValuePair pair3 = new BasicNameValuePair("merchantID"
				 ,"0");
				 NameValuePair pair4 = new BasicNameValuePair("memAccount", registInfo.getString("phoneNumber"));
				 NameValuePair pair5 = new BasicNameValuePair("classID", registInfo.getString("style"));
				 NameValuePair pair6 = new BasicNameValuePair("allName", registInfo.getString("allName"));
				 NameValuePair pair7 = new BasicNameValuePair("abbreviation", registInfo.getString("simpleName"));
				 NameValuePair pair8 = new BasicNameValuePair("tel", registInfo.getString("phone"));
				 NameValuePair pair9 = new BasicNameValuePair("webSite", registInfo.getString("net"));
				 NameValuePair pair10 = new BasicNameValuePair("merchantTags", registInfo.getString("lable"));
				 NameValuePair pair11 = new BasicNameValuePair("cityID", registInfo.getString("city"));
				 NameValuePair pair12 = new BasicNameValuePair("briefIntro", registInfo.getString("mctAbstract"));
				 NameValuePair pair13 = new BasicNameValuePair("businessLicense", registInfo.getString("businessNumber"));
				 NameValuePair pair14 = new BasicNameValuePair("taxCertificate", registInfo.getString("taxNumber"));
				 NameValuePair pair15 = new BasicNameValuePair("legal", registInfo.getString("legalPersonName"));
				 NameValuePair pair16 = new BasicNameValuePair("officialContacts", registInfo.getString("authorityPersonName"));
				 NameValuePair pair17 = new BasicNameValuePair("treasurer", registInfo.getString("financePersonName"));
				 NameValuePair pair18 = new BasicNameValuePair("treasurerPhone", registInfo.getString("financeNumber"));
				 NameValuePair pair19 = new BasicNameValuePair("fax", registInfo.getString("fax"));
				 NameValuePair pair20 = new BasicNameValuePair("officialMail", registInfo.getString("authorityEmail"));
				 NameValuePair pair21 = new BasicNameValuePair("officialContactsPhone", registInfo.getString("legalPersonNumber"));
				 NameValuePair pair22 = new BasicNameValuePair("accountCategory", registInfo.getString("accountType"));
				 NameValuePair pair23 = new BasicNameValuePair("bankName", registInfo.getString("bankName"));
				 NameValuePair pair24 = new BasicNameValuePair("bankCode", registInfo.getString("bankCode"));
				 NameValuePair pair25 = new BasicNameValuePair("branchName", registInfo.getString("bankNet"));
				 NameValuePair pair26 = new BasicNameValuePair("branchCode", registInfo.getString("bankNetId"));
				 NameValuePair pair27 = new BasicNameValuePair("name", registInfo.getString("bankUserName"));
				 NameValuePair pair28 = new BasicNameValuePair("accountNo", registInfo.getString("bankAccount"));
				 NameValuePair pair29 = new BasicNameValuePair("iDCard", registInfo.getString("idCard"));
				 
				List<Map<String, String>> files = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", "upload_logo_img");
				map.put("path", SD_CARD_IMAGE_L);
				files.add(map);

				map = new HashMap<String, String>();
				map.put("name", "upload_app_img");
				map.put("path", SD_CARD_IMAGE_O);
				files.add(map);

				map = new HashMap<String, String>();
				map.put("name", "upload_zhizhao_img");
				map.put("path", SD_CARD_IMAGE_B);
				files.add(map);

				map = new HashMap<String, String>();
				map.put("name", "logoBigUrl");
				map.put("path", SD_CARD_IMAGE_X);
				files.add(map);

				map = new HashMap<String, String>();
				map.put("name", "logoMidUrl");
				map.put("path", SD_CARD_IMAGE_M);
				files.add(map);

				map = new HashMap<String, String>();
				map.put("name", "logoSmllUrl");
				map.put("path", SD_CARD_IMAGE_S);
				files.add(map);
				
				String url = Constants.URL_MERCHANT_SUBMIT;
				String resJson = HttpUtils.postByHttpClient(mActivity, url, files, pair0, pair1,pair2,pair3,pair4,pair5,pair6,pair7,pair8,pair9,pair10,pair11,pair12,pair13,pair14,pair15,pair16,pair17,pair18,pair19,pair20,pair21,pair22,pair23,pair24,pair26,pair25,pair27,pair29,pair28);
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
				return;
			}
			try {
				if (response.getBoolean("status")) {
					IntentUtil.pushActivity(mActivity, MerchantRecordActivity.class);
					ExitApplication.getInstance().exit();
					finish();
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
				} else {
					ToastUtil.showLongToast(mActivity, response.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
