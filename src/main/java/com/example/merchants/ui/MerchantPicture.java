/*
 * Collects three merchant registration photos and submits them to a server together with the
 * registration fields. Each image button stores itself in pressBtn and opens a shared chooser
 * dialog. The camera or gallery result comes back to onActivityResult, which saves the bitmap as a
 * JPEG in a fixed external-storage folder, shows a thumbnail on the pressed button and sets that
 * button's flag; the logo also gets three square copies. The submit button checks all three flags
 * before starting MerchantSubmitTask, which posts the saved files and the JSON fields passed in
 * through the intent, and on success opens the record screen and closes this one.
 */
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
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int TAKE_CAMERA_ID = 1001;
	private static final int TAKE_GALLERY_ID = 1002;
	private static String TAG = "RegisterPicture";
	/**
	 * The background task uses this reference to the activity as its context.
	 */
	private Activity mActivity = MerchantPicture.this;
	/**
	 * Starts as an empty object, so it is never null if the intent extra fails to parse; the
	 * submit task's getString calls then throw, and the user sees the response-error toast.
	 */
	private JSONObject registInfo = new JSONObject();
	private ImageButton btnLogo;
	private ImageButton btnOpen;
	private ImageButton btnBusiness;

	/**
	 * Each flag is true only once its picture file was written successfully. Together they gate
	 * submission, and they are saved across activity recreation.
	 */
	private boolean flagL;
	private boolean flagO;
	private boolean flagB;

	/**
	 * The button that the next camera or gallery result belongs to. It is set in onClick before
	 * the chooser opens, because the result arrives later through a separate callback.
	 */
	private View pressBtn;
	/**
	 * Built on first use by getSelectDialog and reused for every button.
	 */
	private AlertDialog dialog;

	/**
	 * Every save overwrites one of these fixed files. L, O and B hold the three uploaded pictures;
	 * X, M and S hold the logo at 136, 80 and 68 pixels square.
	 */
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
		// The registration fields arrive as a JSON string in the "registInfo" extra. If parsing
		// fails, the empty object from the field initializer remains.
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
		// After recreation, for example while the camera app was in front, the pressed button is
		// found again by its saved view id so that a pending result still reaches the right
		// button.
		if (savedInstanceState != null) {
			pressBtn = findViewById(savedInstanceState.getInt("pressBtn"));
			flagL = savedInstanceState.getBoolean("flagL");
			flagO = savedInstanceState.getBoolean("flagO");
			flagB = savedInstanceState.getBoolean("flagB");
		}

		Button btn_success = (Button) findViewById(R.id.btnSuccess);
		btn_success.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in the order logo, application form, licence; the first missing
				// picture shows its toast and stops the submission.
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
				// doInBackground ignores its parameters, so the empty string is never read.
				new MerchantSubmitTask().execute("");
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the id rather than the view, because views are recreated; NO_ID is saved when no
		// button has been pressed yet.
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
			// A cancelled or failed capture returns early, leaving the flag and the button's
			// picture unchanged.
			if (resultCode != RESULT_OK) {
				return;
			}
			// With no output URI requested, the camera app returns its bitmap in the "data" extra.
			photo = (Bitmap) data.getExtras().get("data");
			break;
		// 如果是直接从相册获取
		case TAKE_GALLERY_ID:
			if (resultCode != RESULT_OK) {
				return;
			}
			// The gallery returns a content URI, which is decoded at full size through the content
			// resolver.
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream in = cr.openInputStream(uri);
				photo = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				// On failure photo stays null, so nothing below runs and no flag changes.
				Log.e("Exception", e.getMessage(), e);
			}
			break;
		}
		if (photo != null) {
			if (pressBtn == btnLogo) {
				// The flag takes the result of this save, so a failed re-save clears an earlier
				// success.
				flagL = saveImage(photo, SD_CARD_IMAGE_L);
			}
			if (pressBtn == btnOpen) {
				flagO = saveImage(photo, SD_CARD_IMAGE_O);
			}

			if (pressBtn == btnBusiness) {
				flagB = saveImage(photo, SD_CARD_IMAGE_B);
			}

			// The 200x300 preview is stretched to those exact dimensions and becomes the pressed
			// button's background.
			Bitmap newphoto = setImageSize(photo, 200, 300);
			pressBtn.setBackgroundDrawable(new BitmapDrawable(newphoto));

			// Logo另存大、中、小三种尺寸
			if (pressBtn == btnLogo) {
				Bitmap big_photo = setImageSize(photo, 136, 136);
				Bitmap middle_photo = setImageSize(photo, 80, 80);
				Bitmap small_photo = setImageSize(photo, 68, 68);
				// The &= chain keeps flagL true only if all four logo files were written; one
				// failure blocks submission.
				flagL &= saveImage(big_photo, SD_CARD_IMAGE_X);
				flagL &= saveImage(middle_photo, SD_CARD_IMAGE_M);
				flagL &= saveImage(small_photo, SD_CARD_IMAGE_S);
			}
			// The source is recycled only after every scaled copy has been made from it.
			photo.recycle();
		}
	}

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept. For example, 640x480 to
	 * 136x136 uses factors 0.2125 horizontally and about 0.2833 vertically.
	 */
	private Bitmap setImageSize(Bitmap mBitmap, int sWidth, int sHeight) {
		int bmpWidth = mBitmap.getWidth();
		int bmpHeight = mBitmap.getHeight();
		float scaleWidth = ((float) sWidth) / bmpWidth;
		float scaleHeight = ((float) sHeight) / bmpHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(mBitmap, 0, 0, bmpWidth,
				bmpHeight, matrix, false);
	}

	// 将得到的照片进行存储到SD卡中
	private boolean saveImage(Bitmap image, String path) {
		// Creates the folder on first use so the file can be created inside it.
		File ft = new File(SD_CARD_TEMP_DIR);
		if (!ft.exists()) {
			ft.mkdirs();
		}
		File file = new File(path);
		// The old file is deleted so each save fully replaces it.
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// The JPEG at quality 100 is built in memory first and then written to the file
				// with a single write.
				image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 将100%的图像写入文件
				byte[] photoBytes = baos.toByteArray();
				fos.write(photoBytes);
			} finally {

				// The finally block closes both streams even when the write throws; the
				// IOException then makes the method return false.
				fos.close();
				baos.close();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "保存图片失败", e);
			return false;
		}

	}

	/**
	 * Shared by the three image buttons; recording the view here is what routes the later result
	 * to the right button and file.
	 */
	public void onClick(View v) {
		pressBtn = v;
		getSelectDialog().show();
	}

	private AlertDialog getSelectDialog() {
		// The dialog is built once; later clicks show the same instance.
		if (dialog != null) {
			return dialog;
		}
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = "取消";
		String[] choices = new String[2];
		choices[0] = "马上拍照 ";
		choices[1] = "相册选择";

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选择");
		// Passing -1 preselects no item. Choosing one dismisses the dialog first, then index 0
		// opens the camera and index 1 opens the gallery.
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

		// No output location is given, so the result carries the bitmap in its extras, as
		// onActivityResult expects.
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
		// Builds a crop request for a 1:1 aspect ratio and 80x80 output, with the cropped bitmap
		// returned in the result data.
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

	/**
	 * Shows a wait dialog, then builds and posts the multipart request off the UI thread, and
	 * finally dismisses the dialog and reacts to the JSON reply.
	 */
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
				// The user id and role come from shared preferences rather than from the
				// registration JSON.
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("userId", userId);
				String roleString = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.ROLE);
				
				 NameValuePair role = new BasicNameValuePair("Role",
				 roleString);
				 
				 // The values "1" and "0" are sent exactly as given for every submission.
				 NameValuePair option = new BasicNameValuePair("option","1");
				 NameValuePair merchantID = new BasicNameValuePair("merchantID"
				 ,"0");
				 // getString throws JSONException for any missing key, which aborts the whole
				 // request; the catch then leaves json null.
				 NameValuePair memAccount = new BasicNameValuePair("memAccount", registInfo.getString("phoneNumber"));
				 NameValuePair classID = new BasicNameValuePair("classID", registInfo.getString("style"));
				 NameValuePair allName = new BasicNameValuePair("allName", registInfo.getString("allName"));
				 NameValuePair abbreviation = new BasicNameValuePair("abbreviation", registInfo.getString("simpleName"));
				 NameValuePair tel = new BasicNameValuePair("tel", registInfo.getString("phone"));
				 NameValuePair webSite = new BasicNameValuePair("webSite", registInfo.getString("net"));
				 NameValuePair merchantTags = new BasicNameValuePair("merchantTags", registInfo.getString("lable"));
				 NameValuePair cityID = new BasicNameValuePair("cityID", registInfo.getString("city"));
				 NameValuePair briefIntro = new BasicNameValuePair("briefIntro", registInfo.getString("mctAbstract"));
				 NameValuePair businessLicense = new BasicNameValuePair("businessLicense", registInfo.getString("businessNumber"));
				 NameValuePair taxCertificate = new BasicNameValuePair("taxCertificate", registInfo.getString("taxNumber"));
				 NameValuePair legal = new BasicNameValuePair("legal", registInfo.getString("legalPersonName"));
				 NameValuePair officialContacts = new BasicNameValuePair("officialContacts", registInfo.getString("authorityPersonName"));
				 NameValuePair treasurer = new BasicNameValuePair("treasurer", registInfo.getString("financePersonName"));
				 NameValuePair treasurerPhone = new BasicNameValuePair("treasurerPhone", registInfo.getString("financeNumber"));
				 NameValuePair fax = new BasicNameValuePair("fax", registInfo.getString("fax"));
				 NameValuePair officialMail = new BasicNameValuePair("officialMail", registInfo.getString("authorityEmail"));
				 NameValuePair officialContactsPhone = new BasicNameValuePair("officialContactsPhone", registInfo.getString("legalPersonNumber"));
				 NameValuePair accountCategory = new BasicNameValuePair("accountCategory", registInfo.getString("accountType"));
				 NameValuePair bankName = new BasicNameValuePair("bankName", registInfo.getString("bankName"));
				 NameValuePair bankCode = new BasicNameValuePair("bankCode", registInfo.getString("bankCode"));
				 NameValuePair branchName = new BasicNameValuePair("branchName", registInfo.getString("bankNet"));
				 NameValuePair branchCode = new BasicNameValuePair("branchCode", registInfo.getString("bankNetId"));
				 NameValuePair name = new BasicNameValuePair("name", registInfo.getString("bankUserName"));
				 NameValuePair accountNo = new BasicNameValuePair("accountNo", registInfo.getString("bankAccount"));
				 NameValuePair iDCard = new BasicNameValuePair("iDCard", registInfo.getString("idCard"));
				 
				// Six file parts pair each form field name with one of the fixed paths that
				// onActivityResult wrote.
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
				String resJson = HttpUtils.postByHttpClient(mActivity, url, files, uid, role,option,merchantID,memAccount,classID,allName,abbreviation,tel,webSite,merchantTags,cityID,briefIntro,businessLicense,taxCertificate,legal,officialContacts,treasurer,treasurerPhone,fax,officialMail,officialContactsPhone,accountCategory,bankName,bankCode,branchCode,branchName,name,iDCard,accountNo);
				// The response body is parsed as JSON. Any exception here or earlier is logged and
				// null is returned.
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			// The wait dialog is dismissed first, so it closes whatever the outcome.
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
				return;
			}
			try {
				// When "status" is true, the record screen is pushed, ExitApplication's exit is
				// called and this activity finishes; "msg" is toasted in both branches. A missing
				// key only prints the stack trace, with no toast.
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
