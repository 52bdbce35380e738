/*
 * Shows one merchant's full record, lets the user edit and resubmit it, and lets them send it for
 * review or delete it. LoadDataTask fills the form from the server. Clicks on the category, city
 * and bank-branch fields open picker activities whose results come back through onActivityResult
 * and set the id fields that the submit sends. Photos from the camera or gallery are written as
 * JPEG files under a fixed folder; the flagL, flagO and flagB flags decide which of those files
 * MerchantSubmitTask uploads. All five AsyncTasks show a wait dialog before the request, dismiss
 * it afterwards, and reduce any failure to a null result that becomes a generic error toast.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.AsyncImageLoader;
import com.example.merchants.util.ImageManager2;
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

/**
 * Implements OnClickListener only for the three image buttons, which init registers with this
 * activity; every other view gets its own anonymous listener in onCreate.
 */
public class MerchantDetailActivity extends BaseActivity implements
		OnClickListener {
	private static String TAG = "MerchantDetailActivity";
	/**
	 * Root folder for every image this screen writes; saveImage creates it when it is missing.
	 */
	public static final String SD_CARD_TEMP_DIR = Environment
			.getExternalStorageDirectory() + "/merchant";
	/**
	 * The three full-size uploads: L is sent as upload_logo_img, O as upload_app_img and B as
	 * upload_zhizhao_img. Each file is overwritten by the next pick for its button.
	 */
	public static final String SD_CARD_IMAGE_L = SD_CARD_TEMP_DIR
			+ "/image_l.jpg";
	public static final String SD_CARD_IMAGE_O = SD_CARD_TEMP_DIR
			+ "/image_o.jpg";
	public static final String SD_CARD_IMAGE_B = SD_CARD_TEMP_DIR
			+ "/image_b.jpg";
	/**
	 * Resized copies of the logo at 136, 80 and 68 pixels square, sent as logoBigUrl, logoMidUrl
	 * and logoSmllUrl whenever flagL is set.
	 */
	public static final String SD_CARD_IMAGE_X = SD_CARD_TEMP_DIR
			+ "/image_x.jpg";
	public static final String SD_CARD_IMAGE_M = SD_CARD_TEMP_DIR
			+ "/image_m.jpg";
	public static final String SD_CARD_IMAGE_S = SD_CARD_TEMP_DIR
			+ "/image_s.jpg";
	/**
	 * Request codes for the camera and gallery intents; onActivityResult tells them apart from the
	 * picker codes 100 to 103.
	 */
	private static final int TAKE_CAMERA_ID = 1001;
	private static final int TAKE_GALLERY_ID = 1002;
	private Activity mActivity;
	/**
	 * The image button the user last tapped; onActivityResult uses it to choose the file and the
	 * button background for the returned photo, so it must survive recreation.
	 */
	private View pressBtn;
	private Drawable logoImage, businessImage, openImage;
	private ImageView ivLogo, ivOpen, ivBusiness;
	private EditText etUserNumber, etName, etSex, etMerchantType, etStyle,
			etAllName, etSimpleName, etNet, etCity, etLable, etAbstract,
			business_licence_number, legal_person, authority_person,
			finance_person, finance_person_number, portraiture,
			authority_email, legal_person_number, account_type, bank_name,
			bank_net, bank_UserName, bank_account, identification_cardNumber;
	private Bitmap bitmapL, bitmapO, bitmapB;
	/**
	 * Set when the matching image files were written without an IOException; MerchantSubmitTask
	 * attaches a file only when its flag is true.
	 */
	private boolean flagL, flagO, flagB;
	private TextView txt_reason;
	/**
	 * Request code for the next SelectQuestionActivity launch: 101 first-level category, 102
	 * second-level category, 103 city; the async task reads it when the list arrives.
	 */
	private int reqCode;
	/**
	 * firstId, secondId, cityId, orgValue, bankCode and accountTypeId are the ids the submit
	 * sends, while the form shows only display names; status decides whether the form is editable.
	 */
	private String merchantType, firstId, secondId, cityType, cityId, orgValue,
			accountTypeId, bankCode, merchantId, status, allName;
	private ImageButton btnLogo, btnBusiness, btnOpen;
	private AlertDialog dialog, accountTypeDialog, bankDialog;
	private TextView etPhone;
	private Button btn_manager, btnVerify, btnEdit, btnDelete;

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.merchants_detail);
		setBackButtonListener();
		// status must be present in the intent, because init calls status.equals and would throw
		// on null.
		merchantId = getIntent().getStringExtra("merchantId");
		status = getIntent().getStringExtra("status");
		allName = getIntent().getStringExtra("allName");
		init();
		// Restores the tapped button from its saved view id and the upload flags, so a photo that
		// returns after the activity is recreated still reaches the right button and file.
		if (savedInstanceState != null) {
			pressBtn = findViewById(savedInstanceState.getInt("pressBtn"));
			flagL = savedInstanceState.getBoolean("flagL");
			flagO = savedInstanceState.getBoolean("flagO");
			flagB = savedInstanceState.getBoolean("flagB");
		}
		// Loads the merchant record on every creation, including after a restore, so the server
		// values refill the form.
		new LoadDataTask().execute(merchantId);
		etMerchantType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker result comes back to onActivityResult under this code once
				// MerchantOneTypeTask has fetched the list.
				reqCode = 101;
				new MerchantOneTypeTask().execute("");
			}
		});
		etStyle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reqCode = 102;
				// The second-level list is fetched for firstId, which is set only by a first-level
				// pick in onActivityResult, so a freshly loaded record needs a first-level pick
				// before this works.
				if (firstId != null && !firstId.equals("")) {
					new MerchantSecondTypeTask().execute(firstId);
				} else {
					showLongToast("请先选择商户一级类别");
				}

			}
		});
		etCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fetches the city list; the pick returns under code 103 and sets cityId.
				reqCode = 103;
				new CityTask().execute("");
			}
		});
		account_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDialog().show();
			}
		});
		bank_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getBankSelectDialog().show();
			}
		});
		bank_net.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current bankCode so the station picker can list branches of that
				// bank; the result returns under request code 100 with OrgName and OrgValue.
				NameValuePair orgCode = new BasicNameValuePair("orgCode",
						bankCode);
				IntentUtil.pushActivityForResult(mActivity,
						SelectBankStationActivity.class, 100, orgCode);
			}
		});
		// 商户管理
		btn_manager = (Button) this.findViewById(R.id.managerShop);
		// Opens the shop list for this merchant, passing the id, status and name from the
		// launching intent rather than the edited form values.
		btn_manager.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NameValuePair mctId = new BasicNameValuePair("merchantId",
						merchantId);
				NameValuePair Status = new BasicNameValuePair("status", status);
				NameValuePair AllName = new BasicNameValuePair("allName",
						allName);
				IntentUtil.pushActivityAndValues(mActivity,
						ShopRecordActivity.class, mctId, Status, AllName);
			}
		});
		// 编辑
		btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 手机号
				String phoneNumber = etUserNumber.getText().toString().trim();
				// Validation stops at the first failed field with a toast; the phone must be
				// exactly 11 characters after trimming, so "138 0013 800" (12 characters with
				// inner spaces) is rejected.
				if (TextUtils.isEmpty(phoneNumber)) {
					showLongToast("请输入手机号码");
					return;
				} else if (phoneNumber.length() != 11) {
					showLongToast("请输入正确的手机号码");
					return;
				}
				// 姓名
				String name = etName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					showLongToast("姓名不能为空");
					return;
				}
				// 性别
				String sex = etSex.getText().toString().trim();
				if (TextUtils.isEmpty(sex)) {
					showLongToast("性别不能为空");
					return;
				}
				// 商户类别
				String type = etMerchantType.getText().toString().trim();
				if (TextUtils.isEmpty(type)) {
					showLongToast("请选择商户类别");
					return;
				}
				// 商户二级类别
				String style = etStyle.getText().toString().trim();
				if (TextUtils.isEmpty(style)) {
					showLongToast("请选择商户二级类别");
					return;
				}
				// 商户全称
				String allName = etAllName.getText().toString().trim();
				if (TextUtils.isEmpty(allName)) {
					showLongToast("请输入商户全称");
					return;
				}
				// 商户简称
				String simpleName = etSimpleName.getText().toString().trim();
				if (TextUtils.isEmpty(simpleName)) {
					showLongToast("请输入商户简称");
					return;
				}
				// 商户电话
				String phone = etPhone.getText().toString().trim();
				// 商户官网
				String net = etNet.getText().toString().trim();
				// 城市
				String city = etCity.getText().toString().trim();
				if (TextUtils.isEmpty(city)) {
					showLongToast("请选择城市");
					return;
				}
				// 商户标签
				String lable = etLable.getText().toString().trim();
				if (TextUtils.isEmpty(lable)) {
					showLongToast("请输入商户标签");
					return;
				}
				// 商户简介
				String mctAbstract = etAbstract.getText().toString().trim();
				if (TextUtils.isEmpty(mctAbstract)) {
					showLongToast("请输入商户简介");
					return;
				}
				// 营业执照号
				String business_number = business_licence_number.getText()
						.toString().trim();
				if (TextUtils.isEmpty(business_number)) {
					showLongToast("请输入营业执照号");
					return;
				}
				// 税务证号
				String tax_number = "111";
				// 法人代表
				String legal_personName = legal_person.getText().toString()
						.trim();
				if (TextUtils.isEmpty(legal_personName)) {
					showLongToast("请输入法人代表");
					return;
				}
				// 官方联系人
				String authority_personName = authority_person.getText()
						.toString().trim();
				if (TextUtils.isEmpty(authority_personName)) {
					showLongToast("请输入官方联系人");
					return;
				}
				// 财务联系人
				String finance_personName = finance_person.getText()
						.toString().trim();
				// 财务电话
				String finance_number = finance_person_number.getText()
						.toString().trim();
				// 传真
				String fax = portraiture.getText().toString().trim();
				// 官方邮箱
				String authorityEmail = authority_email.getText().toString()
						.trim();
				if (TextUtils.isEmpty(authorityEmail)) {
					showLongToast("请输入官方邮箱");
					return;
				}
				// 法人电话
				String legal_personNumber = legal_person_number.getText()
						.toString().trim();
				if (TextUtils.isEmpty(legal_personNumber)) {
					showLongToast("请输入法人手机");
					return;
				} else if (legal_personNumber.length() != 11) {
					showLongToast("请输入正确的法人手机号码");
					return;
				}
				// 账户类型
				String accountType = account_type.getText().toString().trim();
				if (TextUtils.isEmpty(accountType)) {
					showLongToast("请选择账户类型");
					return;
				} else {
					// Maps the shown account type back to the id the server expects: personal
					// account gives 1, any other text gives 3. The same mapping is read in reverse
					// in LoadDataTask.
					if (accountType.equals("个人账户")) {
						accountTypeId = "1";
					} else {
						accountTypeId = "3";
					}
				}
				// 银行网点
				String bankNet = bank_net.getText().toString().trim();
				if (TextUtils.isEmpty(bankNet)) {
					showLongToast("请输入银行网点");
					return;
				}
				// 账户名
				String bankUserName = bank_UserName.getText().toString()
						.trim();
				if (TextUtils.isEmpty(bankUserName)) {
					showLongToast("请输入账户名");
					return;
				}
				// 账号
				String bankAccount = bank_account.getText().toString().trim();
				if (TextUtils.isEmpty(bankAccount)) {
					showLongToast("请输入账号");
					return;
				}
				// 身份证号
				String idCard = identification_cardNumber.getText().toString()
						.trim();
				// The ID card number is required only for a personal account; for the other type
				// an empty value is sent.
				if (TextUtils.isEmpty(idCard)) {
					if (accountType.equals("个人账户")) {
						showLongToast("请输入身份证号");
						return;
					}
				}
				String bankName = bank_name.getText().toString().trim();
				if (TextUtils.isEmpty(bankName)) {
					showLongToast("请选择银行");
					return;
				}
				// Argument order matters: MerchantSubmitTask reads these by index, from params[0]
				// for the member account to params[25] for the ID card, so adding or moving a
				// value means changing both places.
				new MerchantSubmitTask().execute(phoneNumber, secondId,
						allName, simpleName, phone, net, lable, cityId,
						mctAbstract, business_number, tax_number,
						legal_personName, authority_personName,
						finance_personName, finance_number, fax, authorityEmail,
						legal_personNumber, accountTypeId, bankName, bankCode,
						bankNet, orgValue, bankUserName, bankAccount, idCard);
			}
		});
		// 审核
		btnVerify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogVerify();
			}
		});
		// 删除
		btnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogDelete();
			}
		});

	}

	private void init() {
		etUserNumber = (EditText) this.findViewById(R.id.etUserNumber);
		etName = (EditText) this.findViewById(R.id.etName);
		etSex = (EditText) this.findViewById(R.id.etSex);
		etMerchantType = (EditText) this.findViewById(R.id.etMerchantType);
		etStyle = (EditText) this.findViewById(R.id.etStyle);
		etAllName = (EditText) this.findViewById(R.id.etAllName);
		etSimpleName = (EditText) this.findViewById(R.id.etSimpleName);
		etPhone = (TextView) this.findViewById(R.id.etPhone);
		etNet = (EditText) this.findViewById(R.id.etNet);
		etCity = (EditText) this.findViewById(R.id.etCity);
		etLable = (EditText) this.findViewById(R.id.etLable);
		etAbstract = (EditText) this.findViewById(R.id.etAbstract);
		business_licence_number = (EditText) this
				.findViewById(R.id.business_licence_number);
		legal_person = (EditText) this.findViewById(R.id.legal_person);
		authority_person = (EditText) this.findViewById(R.id.authority_person);
		finance_person = (EditText) this.findViewById(R.id.finance_person);
		finance_person_number = (EditText) this
				.findViewById(R.id.finance_person_number);
		portraiture = (EditText) this.findViewById(R.id.portraiture);
		authority_email = (EditText) this.findViewById(R.id.authority_email);
		legal_person_number = (EditText) this
				.findViewById(R.id.legal_person_number);
		account_type = (EditText) this.findViewById(R.id.account_type);
		bank_name = (EditText) this.findViewById(R.id.bankName);
		bank_net = (EditText) this.findViewById(R.id.bank_net);
		bank_UserName = (EditText) this.findViewById(R.id.bank_UserName);
		bank_account = (EditText) this.findViewById(R.id.bank_account);
		identification_cardNumber = (EditText) this
				.findViewById(R.id.identification_cardNumber);
		btnVerify = (Button) this.findViewById(R.id.btnVerify);
		btnEdit = (Button) this.findViewById(R.id.btnEdit);
		btnDelete = (Button) this.findViewById(R.id.btnDelete);
		btnLogo = (ImageButton) this.findViewById(R.id.btnLogo);
		btnLogo.setOnClickListener(this);
		btnOpen = (ImageButton) this.findViewById(R.id.btnOpen);
		btnOpen.setOnClickListener(this);
		btnBusiness = (ImageButton) this.findViewById(R.id.btnBusiness);
		btnBusiness.setOnClickListener(this);
		ivLogo = (ImageView) this.findViewById(R.id.uploadLogo);
		ivOpen = (ImageView) this.findViewById(R.id.uploadOpen);
		ivBusiness = (ImageView) this.findViewById(R.id.uploadBusiness);

		txt_reason = (TextView) this.findViewById(R.id.txt_reason);
		// The reason label is shown only for Returned and Stop records; LoadDataTask later fills
		// it from the Description field.
		if (status.equals("Returned") || status.equals("Stop")) {
			txt_reason.setVisibility(View.VISIBLE);
		}
		// 仅Projecting(项目中)和Returned(打回)状态可编辑
		if (!status.equals("Projecting")) {
			if (!status.equals("Returned")) {
				// Every other status disables the merchant, bank and image inputs and hides the
				// verify, edit and delete buttons. The image buttons are disabled too, so the
				// photo chooser cannot be opened.
				etMerchantType.setEnabled(false);
				etStyle.setEnabled(false);
				etAllName.setEnabled(false);
				etSimpleName.setEnabled(false);
				etPhone.setEnabled(false);
				etNet.setEnabled(false);
				etCity.setEnabled(false);
				etLable.setEnabled(false);
				etAbstract.setEnabled(false);
				business_licence_number.setEnabled(false);
				legal_person.setEnabled(false);
				authority_person.setEnabled(false);
				finance_person.setEnabled(false);
				finance_person_number.setEnabled(false);
				portraiture.setEnabled(false);
				authority_email.setEnabled(false);
				legal_person_number.setEnabled(false);
				account_type.setEnabled(false);
				bank_name.setEnabled(false);
				bank_net.setEnabled(false);
				bank_UserName.setEnabled(false);
				bank_account.setEnabled(false);
				identification_cardNumber.setEnabled(false);
				btnLogo.setEnabled(false);
				btnOpen.setEnabled(false);
				btnBusiness.setEnabled(false);
				btnVerify.setVisibility(View.GONE);
				btnEdit.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
			}
		}
	}

	// 账户类型Dialog
	private AlertDialog selectDialog() {
		// The dialog is built once and reused, so its listeners keep writing to the same
		// account_type field on every later show.
		if (accountTypeDialog != null) {
			return accountTypeDialog;
		}
		final Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String title = "请选择";
		String btnText = "取消";

		String[] items = new String[] { "个人账户", "公有账户" };

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, items);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle(title);
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// which is the row index in items: 0 sets the personal account text and 1
						// the public account text. The edit handler maps that text back to an id.
						switch (which) {
						case 0:
							account_type.setText("个人账户");
							break;
						case 1:
							account_type.setText("公有账户");
							break;
						}
					}
				});
		builder.setNegativeButton(btnText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		accountTypeDialog = builder.create();
		return accountTypeDialog;
	}

	/**
	 * Works only for a BitmapDrawable; any other Drawable makes the cast throw ClassCastException.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap();
	}

	// 银行名称Dialog
	private AlertDialog getBankSelectDialog() {
		if (bankDialog != null) {
			return bankDialog;
		}
		final Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String title = "请选择";
		String btnText = "取消";

		String[] items = new String[] { "中国邮政储蓄银行", "中国工商银行",
				"中国农业银行", "中国银行", "中国建设银行", "中信银行", "中国光大银行",
				"中国民生银行", "广发发展银行", "招商银行", "兴业银行" };

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, items);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle(title);
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The previous code is kept so that choosing a different bank can
						// invalidate the branch selected for the old one.
						String oldCode = bankCode;
						switch (which) {
						case 0:
							bank_name.setText("中国邮政储蓄银行");
							bankCode = "0100";
							break;
						case 1:
							bank_name.setText("中国工商银行");
							bankCode = "0102";
							break;
						case 2:
							bank_name.setText("中国农业银行");
							bankCode = "0103";
							break;
						case 3:
							bank_name.setText("中国银行");
							bankCode = "0104";
							break;
						case 4:
							bank_name.setText("中国建设银行");
							bankCode = "0105";
							break;
						case 5:
							bank_name.setText("中信银行");
							bankCode = "0302";
							break;
						case 6:
							bank_name.setText("中国光大银行");
							bankCode = "0303";
							break;
						case 7:
							bank_name.setText("中国民生银行");
							bankCode = "0305";
							break;
						case 8:
							bank_name.setText("广发发展银行");
							bankCode = "0306";
							break;
						case 9:
							bank_name.setText("招商银行");
							bankCode = "0308";
							break;
						case 10:
							bank_name.setText("兴业银行");
							bankCode = "0309";
							break;
						}
						// When the bank changes, the branch text and orgValue are cleared, so the
						// validation forces a new branch pick; picking the same bank again keeps
						// them. bankCode is non-null here because each of the eleven rows sets it.
						if (!bankCode.equals(oldCode)) {
							bank_net.setText("");
							orgValue = null;
						}
					}
				});
		builder.setNegativeButton(btnText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		bankDialog = builder.create();
		return bankDialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores View.NO_ID when no button was tapped yet, so the restore in onCreate always finds
		// an int under pressBtn.
		outState.putInt("pressBtn", pressBtn == null ? View.NO_ID : pressBtn.getId());
		outState.putBoolean("flagL", flagL);
		outState.putBoolean("flagO", flagO);
		outState.putBoolean("flagB", flagB);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final Bitmap photo;
		String className = null, classId = null, city = null, CityId = null;
		// The picker extras are read only when an intent came back; with no data all four stay
		// null.
		if (data != null) {
			className = data.getStringExtra("ClassName");
			classId = data.getStringExtra("ClassID");
			city = data.getStringExtra("CityName");
			CityId = data.getStringExtra("CityId");
		}
		// A first-level pick whose name differs from the current one clears the second-level text
		// and secondId, because the old sub-category belongs to another parent. Re-picking the
		// same name keeps both.
		if (requestCode == 101 && resultCode == 100) {
			if (!className.equals(etMerchantType.getText().toString())) {
				etStyle.setText("");
				secondId = null;
			}
			etMerchantType.setText(className);
			firstId = classId;
		}
		if (requestCode == 102 && resultCode == 100) {
			etStyle.setText(className);
			secondId = classId;
		}
		if (requestCode == 103 && resultCode == 100) {
			etCity.setText(city);
			cityId = CityId;
		}
		// Request 100 is the bank-station picker; its display name goes into the form and its
		// value into orgValue, which is sent as branchCode.
		if (requestCode == 100 && resultCode == 100) {
			bank_net.setText(data.getStringExtra("OrgName"));
			orgValue = data.getStringExtra("OrgValue");
		}
		// Camera result: the picture is taken from the data extra of the returned intent; a cancel
		// or any other non-OK result stops here and leaves the flags unchanged.
		if (TAKE_CAMERA_ID == requestCode) {
			if (resultCode != RESULT_OK) {
				return;
			}
			Bundle extras = data.getExtras();
			photo = (Bitmap) extras.get("data");
		} else if (TAKE_GALLERY_ID == requestCode) {
			if (resultCode != RESULT_OK) {
				return;
			}
			// Gallery result: the content URI is opened through the ContentResolver and decoded;
			// an IOException is logged and nothing is saved.
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream in = cr.openInputStream(uri);
				photo = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				Log.e("Exception", e.getMessage(), e);
				return;
			}
		} else {
			photo = null;
		}
		// Each tapped button writes only its own full-size file and flag; the other flags keep
		// their earlier values, so photos picked for different buttons all stay queued for the
		// next submit.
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
			// The preview is stretched to exactly 200 by 300 pixels and set as the tapped button's
			// background; it does not change the saved files.
			Bitmap newphoto = setImageSize(photo, 200, 300);
			pressBtn.setBackgroundDrawable(new BitmapDrawable(newphoto));
			if (pressBtn == btnLogo) {
				// The three logo sizes are combined into flagL with &=, so flagL stays true only
				// if the full-size save and all three resized saves succeed; one IOException drops
				// all four logo files from the upload.
				flagL &= saveImage(setImageSize(photo, 136, 136), SD_CARD_IMAGE_X);
				flagL &= saveImage(setImageSize(photo, 80, 80), SD_CARD_IMAGE_M);
				flagL &= saveImage(setImageSize(photo, 68, 68), SD_CARD_IMAGE_S);
			}
		}
	}

	// 设置bitmap大小
	private Bitmap setImageSize(Bitmap mBitmap, int sWidth, int sHeight) {
		// Scales each axis on its own to hit the exact target size, so the aspect ratio is not
		// kept.
		int bmpWidth = mBitmap.getWidth();
		int bmpHeight = mBitmap.getHeight();
		// Example: a 400 by 400 photo scaled to 200 by 300 gives scaleWidth 0.5 and scaleHeight
		// 0.75, so the result is 200 by 300 and taller in proportion than the source.
		float scaleWidth = (float) sWidth / bmpWidth;
		float scaleHeight = (float) sHeight / bmpHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
		return Bitmap.createBitmap(mBitmap, 0, 0, bmpWidth,
				bmpHeight, matrix, false);
	}

	/**
	 * Writes the bitmap as a JPEG at path, replacing any old file, and returns false only when an
	 * IOException is thrown; the caller stores the result in the upload flags.
	 */
	private boolean saveImage(Bitmap image, String path) {
		File dir = new File(SD_CARD_TEMP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(path);
		// The old file is deleted before createNewFile; otherwise createNewFile would return false
		// for an existing file, although the stream write that follows would still overwrite it.
		if (file.exists()) {
			file.delete();
		}
		try {

			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			try {
				image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				// When the quality-100 JPEG is over 400 KB, a quality-40 encoding is written into
				// the same buffer after it, without a reset, so the loop below still sees a buffer
				// over 400 KB and runs.
				if ((baos.toByteArray().length / 1024) > 400) {
					image.compress(Bitmap.CompressFormat.JPEG, 40, baos);
				}

				// Each pass clears the buffer and encodes at 10 lower quality: 90, 80, 70 and so
				// on, until the result is at most 400 KB. A photo that is 350 KB at quality 100
				// skips the loop and is written as it is.
				int options = 100;
				while ((baos.toByteArray().length / 1024) > 400) { // 循环判断如果压缩后图片是否大于400kb,大于继续压缩
					baos.reset(); // 重置baos即清空baos
					options -= 10;// 每次都减少10
					image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 压缩options%，把压缩后的数据存放到baos中
				}
				byte[] photoBytes = baos.toByteArray();
				fos.write(photoBytes);
			} finally {
				fos.close();
				baos.close();
			}
			// Reached only after the bytes were written and both streams closed without an
			// exception.
			return true;
		} catch (IOException e) {
			Log.e(TAG, "保存图片失败", e);
			return false;
		}
	}

	@Override
	public void onClick(View view) {
		// Remembers which image button was tapped before the chooser opens, because the photo
		// comes back later in onActivityResult.
		pressBtn = view;
		getSelectDialog().show();
	}

	private AlertDialog getSelectDialog() {
		// Built once and shared by all three image buttons; the target is told apart only by
		// pressBtn.
		if (dialog != null) {
			return dialog;
		}
		final Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String title = "请选择";
		String btnText = "取消";

		String[] items = new String[] { "马上拍照 ", "相册选择" };

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, items);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle(title);
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Row 0 starts the camera and row 1 the gallery; both results arrive in
						// onActivityResult under their own request codes.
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
		builder.setNegativeButton(btnText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		return dialog;
	}

	private void doTakePhoto() {
		// No output URI is given, so the camera app returns its picture in the data extra that
		// onActivityResult reads.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, TAKE_CAMERA_ID);
	}

	private void doPickPhotoFromGallery() {
		// ACTION_GET_CONTENT limited to image types returns a content URI that onActivityResult
		// opens through the ContentResolver.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");// 相片类型
		startActivityForResult(intent, TAKE_GALLERY_ID);
	}

	/**
	 * Builds a crop intent for the given image that asks for a 1:1 crop, an 80 by 80 output and
	 * the result returned inline in the intent.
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

	// 编辑对话框
	protected void dialogEdit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要修改商户信息么？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 审核对话框
	protected void dialogVerify() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("提交以后商户将不能修改，您确定要提交审核么？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Option 1 is sent for a review request; OptionTask posts it together with
						// this merchant's id.
						String option = "1";
						new OptionTask().execute(merchantId, option);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 删除对话框
	protected void dialogDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要删除商户？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Option 2 is sent for a deletion; it goes through the same OptionTask and
						// endpoint as the review request.
						String option = "2";
						new OptionTask().execute(merchantId, option);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 编辑Task
	private class MerchantSubmitTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil
					.showAlertDialog(mActivity, mActivity
							.getString(R.string.message_title_tip), mActivity
							.getString(R.string.message_wait_load_data));
		}

		/**
		 * Builds the form parameters from the positional params passed by the edit handler, adds
		 * the user id and role from shared preferences, and posts them with the image files; any
		 * exception, including a body that is not valid JSON, is logged and gives null.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("userId", userId);
				String roleString = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.ROLE);
				NameValuePair role = new BasicNameValuePair("Role", roleString);
				// The submit always sends option 2; it is a separate endpoint from OptionTask,
				// where option 2 means delete.
				NameValuePair option = new BasicNameValuePair("option", "2");
				NameValuePair merchantID = new BasicNameValuePair(
						"merchantID", merchantId);
				NameValuePair memAccount = new BasicNameValuePair("memAccount",
						params[0]);
				NameValuePair classID = new BasicNameValuePair("classID",
						params[1]);
				NameValuePair allName = new BasicNameValuePair("allName",
						params[2]);
				NameValuePair abbreviation = new BasicNameValuePair(
						"abbreviation", params[3]);
				NameValuePair tel = new BasicNameValuePair("tel", params[4]);
				NameValuePair webSite = new BasicNameValuePair("webSite",
						params[5]);
				NameValuePair merchantTags = new BasicNameValuePair(
						"merchantTags", params[6]);
				NameValuePair cityID = new BasicNameValuePair("cityID",
						params[7]);
				NameValuePair briefIntro = new BasicNameValuePair("briefIntro",
						params[8]);
				NameValuePair businessLicense = new BasicNameValuePair(
						"businessLicense", params[9]);
				NameValuePair taxCertificate = new BasicNameValuePair(
						"taxCertificate", params[10]);
				NameValuePair legal = new BasicNameValuePair("legal",
						params[11]);
				NameValuePair officialContacts = new BasicNameValuePair(
						"officialContacts", params[12]);
				NameValuePair treasurer = new BasicNameValuePair("treasurer",
						params[13]);
				NameValuePair treasurerPhone = new BasicNameValuePair(
						"treasurerPhone", params[14]);
				NameValuePair fax = new BasicNameValuePair("fax", params[15]);
				NameValuePair officialMail = new BasicNameValuePair(
						"officialMail", params[16]);
				NameValuePair officialContactsPhone = new BasicNameValuePair(
						"officialContactsPhone", params[17]);
				NameValuePair accountCategory = new BasicNameValuePair(
						"accountCategory", params[18]);
				NameValuePair bankName = new BasicNameValuePair("bankName",
						params[19]);
				NameValuePair bankCode = new BasicNameValuePair("bankCode",
						params[20]);
				NameValuePair branchName = new BasicNameValuePair("branchName",
						params[21]);
				NameValuePair branchCode = new BasicNameValuePair("branchCode",
						params[22]);
				NameValuePair name = new BasicNameValuePair("name", params[23]);
				NameValuePair accountNo = new BasicNameValuePair("accountNo",
						params[24]);
				NameValuePair iDCard = new BasicNameValuePair("iDCard",
						params[25]);
				// Only files whose flag is set are attached, so an edit without new photos sends
				// no files. The three logo sizes follow flagL, so they are sent together with the
				// full-size logo or not at all.
				List<Map<String, String>> files = new ArrayList<Map<String, String>>();
				Map<String, String> logoFile = new HashMap<String, String>();
				logoFile.put("name", "upload_logo_img");
				logoFile.put("path", SD_CARD_IMAGE_L);
				if (flagL) {
					files.add(logoFile);
				}
				Map<String, String> appFile = new HashMap<String, String>();
				appFile.put("name", "upload_app_img");
				appFile.put("path", SD_CARD_IMAGE_O);
				if (flagO) {
					files.add(appFile);
				}
				Map<String, String> licenceFile = new HashMap<String, String>();
				licenceFile.put("name", "upload_zhizhao_img");
				licenceFile.put("path", SD_CARD_IMAGE_B);
				if (flagB) {
					files.add(licenceFile);
				}
				Map<String, String> bigLogoFile = new HashMap<String, String>();
				bigLogoFile.put("name", "logoBigUrl");
				bigLogoFile.put("path", SD_CARD_IMAGE_X);
				if (flagL) {
					files.add(bigLogoFile);
				}
				Map<String, String> midLogoFile = new HashMap<String, String>();
				midLogoFile.put("name", "logoMidUrl");
				midLogoFile.put("path", SD_CARD_IMAGE_M);
				if (flagL) {
					files.add(midLogoFile);
				}
				Map<String, String> smallLogoFile = new HashMap<String, String>();
				smallLogoFile.put("name", "logoSmllUrl");
				smallLogoFile.put("path", SD_CARD_IMAGE_S);
				if (flagL) {
					files.add(smallLogoFile);
				}
				// The name-value pairs are passed in their own order, which differs from the
				// params order; the server matches them by name, not by position.
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_MERCHANT_SUBMIT,
								files, role, uid, option, merchantID, memAccount,
								classID, allName, abbreviation, tel, webSite,
								merchantTags, cityID, briefIntro,
								businessLicense, taxCertificate, legal,
								officialContacts, treasurer, treasurerPhone,
								fax, officialMail, officialContactsPhone,
								accountCategory, bankName, bankCode,
								branchCode, branchName, name, iDCard, accountNo);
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
					ToastUtil.showLongToast(mActivity,
							response.getString("msg"));
					// On success the message is shown and the screen closes; on failure it stays
					// open with the entered values so the user can correct them and submit again.
					if (response.getBoolean("status") == true) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	// 商户详情Task
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil
					.showAlertDialog(mActivity, mActivity
							.getString(R.string.message_title_tip), mActivity
							.getString(R.string.message_wait_load_data));
		}

		/**
		 * Posts only the merchant id and parses the reply; a failure at any step gives null.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				NameValuePair mctId = new BasicNameValuePair("merchantId",
						params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_MERCHANT_DETAIL,
								mctId);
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
					if (response.getBoolean("status") == true) {
						JSONObject MerchantInfo = response
								.getJSONObject("Merchant");
						// The Merchant object fills every field, and the display names and ids are
						// kept apart: names go into the views, and secondId, cityId, bankCode,
						// orgValue and accountTypeId into the fields the submit sends. firstId is
						// not set here.
						if (status.equals("Returned") || status.equals("Stop")) {
							txt_reason.setText("原因："
									+ MerchantInfo.getString("Description"));
						}
						etUserNumber.setText(MerchantInfo
								.getString("ResMemAccount"));
						etName.setText(MerchantInfo.getString("ResMemRealName"));
						if (MerchantInfo.getString("ResMemSex").equals("Male")) {
							etSex.setText("男");
						} else {
							etSex.setText("女");
						}
						// A parent class name that reads as the text null means the stored class
						// has no parent: the class is then shown as the first level and a
						// placeholder as the second level.
						if (!"null".equals(MerchantInfo.getString("Parentclassname"))
								&& MerchantInfo.getString("Parentclassname") != null) {
							etMerchantType.setText(MerchantInfo
									.getString("Parentclassname"));
							etStyle.setText(MerchantInfo.getString("Classname"));
						} else {
							etMerchantType.setText(MerchantInfo
									.getString("Classname"));
							etStyle.setText("暂无二级类别");
						}
						// secondId is always the stored Classid, whether or not a parent exists,
						// so an unchanged category is resubmitted with the same id.
						secondId = MerchantInfo.getString("Classid");
						etAllName.setText(MerchantInfo.getString("Allname"));
						etSimpleName.setText(MerchantInfo
								.getString("Abbreviation"));
						etPhone.setText(MerchantInfo.getString("Tel"));
						etNet.setText(MerchantInfo.getString("Website"));
						etCity.setText(MerchantInfo.getString("Cityname"));
						cityId = MerchantInfo.getString("Cityid");
						etLable.setText(MerchantInfo
								.getString("Merchanttags"));
						etAbstract.setText(MerchantInfo
								.getString("Briefintro"));
						business_licence_number.setText(MerchantInfo
								.getString("Businesslicense"));
						legal_person.setText(MerchantInfo.getString("Legal"));
						authority_person.setText(MerchantInfo
								.getString("Officialcontacts"));
						finance_person.setText(MerchantInfo
								.getString("Treasurer"));
						finance_person_number.setText(MerchantInfo
								.getString("Treasurerphone"));
						portraiture.setText(MerchantInfo.getString("Fax"));
						authority_email.setText(MerchantInfo
								.getString("Officialmail"));
						legal_person_number.setText(MerchantInfo
								.getString("Officialcontactsphone"));
						accountTypeId = MerchantInfo
								.getString("Accountcategory");
						// Account category 1 shows as personal and 3 as public; any other value
						// leaves the field empty, which the edit validation then rejects.
						if (accountTypeId.equals("1")) {
							account_type.setText("个人账户");
						} else if (accountTypeId.equals("3")) {
							account_type.setText("公有账户");
						}
						bank_name.setText(MerchantInfo.getString("Bankname"));
						bankCode = MerchantInfo.getString("Bankcode");
						bank_net.setText(MerchantInfo.getString("Branchname"));
						orgValue = MerchantInfo.getString("Branchcode");
						bank_UserName.setText(MerchantInfo
								.getString("Bankcardname"));
						bank_account.setText(MerchantInfo
								.getString("Cardnumber"));
						identification_cardNumber.setText(MerchantInfo
								.getString("Idcard"));

						// The three stored images are loaded into the preview views with a
						// placeholder; these are separate from the image buttons and are not
						// uploaded again unless a new photo is picked.
						ivLogo.setScaleType(ScaleType.FIT_XY);
						ImageManager2.from(mActivity).displayImage(ivLogo,MerchantInfo.getString("Logo"),R.drawable.invite_reg_no_photo);
						ivOpen.setScaleType(ScaleType.FIT_XY);
						ImageManager2.from(mActivity).displayImage(ivOpen,MerchantInfo.getString("Applactionformphoto"),R.drawable.invite_reg_no_photo);
						ivBusiness.setScaleType(ScaleType.FIT_XY);
						ImageManager2.from(mActivity).displayImage(ivBusiness,MerchantInfo.getString("Businesslicensephoto"),R.drawable.invite_reg_no_photo);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 商户类别Task
	private class MerchantOneTypeTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil
					.showAlertDialog(mActivity, mActivity
							.getString(R.string.message_title_tip), mActivity
							.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("userId", userId);
				String roleString = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.ROLE);
				NameValuePair role = new BasicNameValuePair("Role", roleString);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_MERCHANT_FIRST, role,
								uid);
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
					// The returned list is passed as a JSON array string to SelectQuestionActivity
					// under the current reqCode; the choice comes back in onActivityResult as
					// ClassName and ClassID.
					if (response.getBoolean("status") == true) {
						merchantType = response
								.getJSONArray("MerchantClassList").toString();
						NameValuePair itemArray = new BasicNameValuePair(
								"itemArray", merchantType);
						NameValuePair type = new BasicNameValuePair("type",
								"merchant");
						IntentUtil.pushActivityForResult(mActivity,
								SelectQuestionActivity.class, reqCode, itemArray,
								type);
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	// 商户二级类别Task
	private class MerchantSecondTypeTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil
					.showAlertDialog(mActivity, mActivity
							.getString(R.string.message_title_tip), mActivity
							.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("userId", userId);
				String roleString = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.ROLE);
				NameValuePair role = new BasicNameValuePair("Role", roleString);
				NameValuePair classId = new BasicNameValuePair("classId",
						params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_MERCHANT_SECOND,
								role, uid, classId);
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
					if (response.getBoolean("status") == true) {
						merchantType = response
								.getJSONArray("MerchantClassList").toString();
						NameValuePair itemArray = new BasicNameValuePair(
								"itemArray", merchantType);
						NameValuePair type = new BasicNameValuePair("type",
								"merchant");
						IntentUtil.pushActivityForResult(mActivity,
								SelectQuestionActivity.class, reqCode, itemArray,
								type);
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	// 选择城市Task
	private class CityTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil
					.showAlertDialog(mActivity, mActivity
							.getString(R.string.message_title_tip), mActivity
							.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// Requests the city list under a fixed parentId of 0; the list is passed to the
				// same picker with type city, and the choice returns as CityName and CityId.
				NameValuePair parentId = new BasicNameValuePair("parentId", "0");
				String resJson = HttpUtils.postByHttpClient(mActivity,
						Constants.URL_CITY_LIST, parentId);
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
					if (response.getBoolean("status") == true) {
						cityType = response.getJSONArray("CityList").toString();
						NameValuePair itemArray = new BasicNameValuePair(
								"itemArray", cityType);
						NameValuePair type = new BasicNameValuePair("type",
								"city");
						IntentUtil.pushActivityForResult(mActivity,
								SelectQuestionActivity.class, reqCode, itemArray,
								type);
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	// 审核/删除Task
	private class OptionTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil
					.showAlertDialog(mActivity, mActivity
							.getString(R.string.message_title_tip), mActivity
							.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("userId", userId);
				String roleString = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.ROLE);
				NameValuePair role = new BasicNameValuePair("Role", roleString);
				NameValuePair merchantId = new BasicNameValuePair(
						"merchantID", params[0]);
				NameValuePair option = new BasicNameValuePair("option",
						params[1]);
				String resJson = HttpUtils.postByHttpClient(mActivity,
						Constants.URL_MERCHANT_OPTION, uid,
						merchantId, option, role);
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
					// On success the activity finishes and the server message is still shown as a
					// toast; a failed review or delete leaves the screen open with the server
					// message.
					if (response.getBoolean("status") == true) {
						finish();
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
