/*
 * Collects a portrait image for registration and then submits it with the registration data from
 * the earlier step. Tapping the image view opens a two-choice dialog. The camera path writes to
 * image_N.jpg and then starts a system crop into image_L.jpg. The gallery path asks the picker to
 * crop straight into image_L.jpg. onActivityResult decodes the result, saves it back to
 * image_L.jpg, sets flagP and shows it as the tapped view's background. The submit button needs
 * flagP and the agreement box, then PubRegisterTask posts the JSON fields and image_L.jpg to the
 * server.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.CommonUtils;
import com.example.merchants.util.ExitApplication;
import com.example.merchants.util.IntentUtil;
import com.example.merchants.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：上传头像并提交注册信息.
 */
@SuppressWarnings("deprecation")
public class RegisterHeadActivity extends BaseActivity implements
		View.OnClickListener {
	private static String TAG = RegisterHeadActivity.class.getSimpleName();
	/**
	 * Last target path chosen by doTakePhoto, doPickPhotoFromGallery or getCropImageIntent; the
	 * file objects below are built from it.
	 */
	private String path;
	/**
	 * Set only by doTakePhoto; onActivityResult checks that this file exists before it starts the
	 * crop.
	 */
	private File cameraFile;
	/**
	 * Points at image_L.jpg once a gallery pick or crop begins; onActivityResult shows nothing
	 * while it is still null.
	 */
	private File cropFile;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell
	 * camera, gallery and crop results apart.
	 */
	private static final int TAKE_CAMERA_ID = 1001;
	private static final int TAKE_GALLERY_ID = 1002;
	private static final int CROP_PICTURE = 1003;
	/**
	 * Cached by getSelectDialog, so the choice dialog is built once and reused on later taps.
	 */
	private AlertDialog dialog;
	
	public static final String SD_CARD_TEMP_DIR = Environment
			.getExternalStorageDirectory() + "/MctCenterPic";// 图片临时目录
	/**
	 * Every use in this class treats this as the shared path for crop output, display and upload.
	 */
	public static String SD_CARD_IMAGE_L = SD_CARD_TEMP_DIR
			+ "/image_L.jpg";// 裁剪后的图片，用于显示
	public static final String SD_CARD_IMAGE_N = SD_CARD_TEMP_DIR
			+ "/image_N.jpg";// 原始图片
	private ImageView btnP;
	/**
	 * Set in onClick to the tapped view; onActivityResult draws the chosen photo as its
	 * background.
	 */
	private View pressBtn;
	/**
	 * Becomes true only after a photo is saved; the submit handler refuses to register until then.
	 */
	private boolean flagP;// 标识上传图片是否有更改
	private Activity mActivity = this;

	private static final int CWJ_HEAP_SIZE = 6 * 1024 * 1024;// 6M

	private CheckBox check_register;// 注册协议勾选框
	/**
	 * Parsed in onCreate from the registInfo extra; doInBackground reads every form field from it.
	 */
	private JSONObject registInfo;// 注册第一步信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_picture);
		ExitApplication.getInstance().addActivity(RegisterHeadActivity.this);
		setBackButtonListener();
		ExitApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		String registInfoStr = intent.getStringExtra("registInfo");
		try {
			// If the extra is not valid JSON, the exception is only printed and registInfo stays
			// null, so the task's field reads fail into its catch block.
			registInfo = new JSONObject(registInfoStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		btnP = (ImageView) findViewById(R.id.btnHead);
		btnP.setOnClickListener(this);

		check_register = (CheckBox) findViewById(R.id.check_register);
		// The box starts ticked, but the submit handler still checks it in case the user clears
		// it.
		check_register.setChecked(true);
		TextView txt_register = (TextView) findViewById(R.id.txt_register);
		// Html.fromHtml underlines the label so it reads as a link; tapping it opens
		// RegisterAgreement.
		txt_register.setText(Html.fromHtml("<u>注册协议</u>"));
		txt_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(RegisterHeadActivity.this,
						RegisterAgreement.class);
			}
		});

		Button btn_sub = (Button) findViewById(R.id.btnHeadSub);
		btn_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 注册
				if (!flagP) {
					showLongToast("请上传头像");
				} else if (!check_register.isChecked()) {
					showLongToast("请选择注册协议");
				} else {
					// doInBackground ignores this argument and reads registInfo and the image path
					// directly.
					new PubRegisterTask().execute("");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// photo stays null unless the gallery or crop branch decodes a file, and the display step
		// at the end runs only for a non-null photo.
		Bitmap photo = null;
		// A camera result never sets photo; it only chains into getCropImageIntent, whose result
		// comes back here as CROP_PICTURE.
		if (TAKE_CAMERA_ID == requestCode) {// 拍照
			if (resultCode != RESULT_OK) {
				return;
			} else {// 拍照返回
				if (cameraFile != null && cameraFile.exists()) {
					getCropImageIntent(Uri.fromFile(cameraFile));
				}
			}
		}
		// This is a separate if, not an else-if. After a camera result neither code below matches,
		// photo stays null, and nothing is displayed.
		if (TAKE_GALLERY_ID == requestCode) {
			if (resultCode != RESULT_OK) {
				return;
			} else {// 相册返回
				if (cropFile != null) {
					Uri uri = data.getData();
					// The picker's URI is turned into a file path with getRealFilePath and decoded
					// directly.
					photo = BitmapFactory.decodeFile(getRealFilePath(mActivity, uri), null);

				}
			}
		} else if (CROP_PICTURE == requestCode) {

			if (resultCode == RESULT_OK && cropFile != null
					&& cropFile.exists()) {
				// Reads the crop output from the fixed path rather than from cropFile; both name
				// image_L.jpg.
				photo = BitmapFactory.decodeFile(SD_CARD_IMAGE_L, null);

			} else {
				return;
			}
		}

		if (photo != null && cropFile != null) {

			System.out.println("图片：" + photo);
			// Re-encodes the bitmap to image_L.jpg, so both routes leave the upload file at the
			// same path.
			saveImage(photo, SD_CARD_IMAGE_L);
			flagP = true;
			// Clears the foreground image so the new background drawable can be seen.
			btnP.setImageBitmap(null);
			pressBtn.setBackgroundDrawable(new BitmapDrawable(photo));
		}
	}

	// 接受回调中data.getData()方法返回的uri，转为地址
	public static String getRealFilePath(final Context context, final Uri uri) {
		// Resolves a URI to a file path. With no scheme or a file scheme it returns the URI path.
		// With a content scheme it reads the DATA column of the first row. Any other scheme, an
		// empty cursor or a missing column gives null.
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * 缩放图片方法实现
	 * 
	 * @param mBitmap
	 * @param sWidth
	 * @param sHeight
	 * @return
	 */
	private Bitmap setImageSize(Bitmap mBitmap, int sWidth, int sHeight) {
		// Each scale factor is target size over source size, so a 630x1000 bitmap asked for
		// 315x500 scales by 0.5 on both axes; unequal factors stretch the image.
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		float scaleWidth = (float) sWidth / width;
		float scaleHeight = (float) sHeight / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix,
				false);
	}

	/**
	 * 保存图片到指定路径
	 * 
	 * @param image
	 * @param path
	 */
	private void saveImage(Bitmap image, String path) {

		// Creates the temp folder if needed and deletes any old file, so the write starts from a
		// new, empty file.
		File dir = new File(SD_CARD_TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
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
				// Encodes at JPEG quality 100 and buffers the whole image in memory before a
				// single write.
				image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] photoBytes = baos.toByteArray();
				fos.write(photoBytes);
			} finally {
				// Both streams are closed even if compress or write throws; an IOException is only
				// logged, and the caller is not told.
				fos.close();
				baos.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "保存图片失败", e);
		}
	}

	@Override
	public void onClick(View v) {
		// Remembers the tapped view before showing the dialog, because the picture arrives later
		// in onActivityResult.
		pressBtn = v;
		getSelectDialog().show();
	}

	/**
	 * 选择提示对话框
	 */
	private AlertDialog getSelectDialog() {
		// Returns the cached dialog; the first call builds it with a light-themed context.
		if (dialog != null) {
			return dialog;
		}
		// 实例化一个上下文与主题风格
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = "取消";
		String[] choices = new String[2];
		choices[0] = "马上拍照 ";
		choices[1] = "相册选择";
		// 定义一个列表适配器
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle("请选择");
		// -1 preselects no item. A choice dismisses the dialog, then index 0 starts the camera and
		// index 1 the gallery.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:// 拍照
							doTakePhoto();
							break;
						case 1:// 相册选择
							doPickPhotoFromGallery();
							break;

						default:
							break;
						}
					}
				});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		return dialog;
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	private void doTakePhoto() {

		// Without external storage the photo cannot be written to the temp folder, so the camera
		// is not started.
		if (!CommonUtils.isExitsSdcard()) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照",
					Toast.LENGTH_SHORT).show();
			return;
		}

		path = SD_CARD_IMAGE_N;
		File dir = new File(SD_CARD_TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs(); // 创建dirs;
		}

		cameraFile = new File(path);
		// Deleting any old image_N.jpg means the exists check in onActivityResult reflects only
		// this capture.
		if (cameraFile.exists()) { // 如果已存在，先删除
			cameraFile.delete();
		}

		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to cameraFile instead of returning a
		// thumbnail.
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(i, TAKE_CAMERA_ID);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}

	/**
	 * 相册中获取图片
	 * 
	 */
	private void doPickPhotoFromGallery() {

		path = SD_CARD_IMAGE_L;
		File dir = new File(SD_CARD_TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs(); // 创建dirs;
		}
		cropFile = new File(path);

		System.out.println("cropfile：" + cropFile);
		// Deleting any old copy means image_L.jpg can only come from this pick.
		if (cropFile.exists()) { // 如果已存在，先删除
			System.out.println("cropfile：执行");
			cropFile.delete();
		}

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");

		// These extras ask the picker to crop before it returns. The 63:100 ratio and the 315x500
		// size agree, since 315/63 and 500/100 are both 5.
		intent.putExtra("crop", "true");
		// aspectX,aspectY是裁剪比例
		intent.putExtra("aspectX", 63);
		intent.putExtra("aspectY", 100);

		// outputX,outputY是裁剪图片大小
		intent.putExtra("outputX", 315);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);

		// With return-data false, the cropped image goes to EXTRA_OUTPUT instead of into the
		// result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		startActivityForResult(intent, TAKE_GALLERY_ID);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}

	/** * 剪切图片 * */
	public void getCropImageIntent(Uri photoUri) {

		// Points cropFile at image_L.jpg and clears any old copy, so the exists check in
		// onActivityResult proves the crop wrote a new file.
		path = SD_CARD_IMAGE_L;
		File dir = new File(SD_CARD_TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs(); // 创建dirs;
		}

		cropFile = new File(path);
		if (cropFile.exists()) { // 如果已存在，先删除
			cropFile.delete();
		}

		// Uses the crop action with the same extras as the gallery path, so both routes end with a
		// 315x500 JPEG at image_L.jpg.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 63);
		intent.putExtra("aspectY", 100);
		intent.putExtra("outputX", 315);
		intent.putExtra("outputY", 500);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));

		startActivityForResult(intent, CROP_PICTURE);
	}

	/**
	 * Runs registration off the UI thread. onPreExecute shows a wait dialog, doInBackground posts
	 * the form, and onPostExecute dismisses the dialog and acts on the JSON reply.
	 */
	private class PubRegisterTask extends
			AsyncTask<String, Integer, JSONObject> {

		private Context mActivity = RegisterHeadActivity.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil
					.showAlertDialog(
							mActivity,
							mActivity
									.getString(R.string.message_title_tip),
							mActivity
									.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {

				// Each value comes from registInfo by its stored key; a missing key throws
				// JSONException, which is caught below, so the task returns null.
				NameValuePair realName = new BasicNameValuePair("realName",
						registInfo.getString("name"));
				NameValuePair sex = new BasicNameValuePair("sex",
						registInfo.getString("sex"));
				NameValuePair phoneNumber = new BasicNameValuePair(
						"phoneNumber", registInfo.getString("phone"));
				NameValuePair pubInvCode = new BasicNameValuePair("pubInvCode",
						registInfo.getString("pubInvCode"));
				NameValuePair nickName = new BasicNameValuePair("nickName",
						registInfo.getString("NickName"));
				NameValuePair email = new BasicNameValuePair("email", registInfo.getString("Email"));
				NameValuePair passWord = new BasicNameValuePair("passWord",registInfo.getString("PassWord") );
				NameValuePair smsCode = new BasicNameValuePair("smsCode",registInfo.getString("smsCode"));
				NameValuePair paymentPwd = new BasicNameValuePair("paymentPwd",
						registInfo.getString("PaymentPwd"));
				NameValuePair confirmPaymentPwd = new BasicNameValuePair(
						"confirmPaymentPwd", registInfo.getString("ConfirmPaymentPwd"));
				NameValuePair questionAnswer = new BasicNameValuePair(
						"questionAnswer", registInfo.getString("questionAnswer"));

				// The same image_L.jpg is sent under three part names, so all three photo fields
				// get the same file.
				List<Map<String, String>> files = new ArrayList<Map<String, String>>();
				Map<String, String> file = new HashMap<String, String>();
				file.put("name", "photoBigUrl");
				file.put("path", SD_CARD_IMAGE_L);
				files.add(file);
				file = new HashMap<String, String>();
				file.put("name", "photoMidUrl");
				file.put("path", SD_CARD_IMAGE_L);
				files.add(file);
				file = new HashMap<String, String>();
				file.put("name", "photoSmlUrl");
				file.put("path", SD_CARD_IMAGE_L);
				files.add(file);

				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_PUBLIC_SUBMIT, 
								files, realName, nickName, sex,
								phoneNumber, pubInvCode, email, passWord,
								smsCode, paymentPwd, confirmPaymentPwd,
								questionAnswer);

				// A reply that is not JSON also throws here and gives null.
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);

			// A null result covers network, missing-field and parse failures alike, all reported
			// with one generic message.
			if (response == null) {
				ToastUtil.showLongToast(
						mActivity,
						mActivity.getString(R.string.message_response_error));
				return;
			}

			try {
				boolean status = response.getBoolean("status");
				// On success the server message is shown, RegisterMerchant is opened and
				// ExitApplication's exit is called. On failure only the message is shown, so the
				// user can submit again.
				if (status) {

					ToastUtil
							.showLongToast(mActivity, response.getString("msg"));
					openActivity(RegisterMerchant.class);
					ExitApplication.getInstance().exit();
				} else {
					ToastUtil
							.showLongToast(mActivity, response.getString("msg"));
				}
			} catch (JSONException e) {
				// A reply without status or msg shows the parse error text to the user.
				ToastUtil.showLongToast(mActivity, e.getMessage());
				Log.e(TAG, "解析失败", e);
			}
		}
	}
}
