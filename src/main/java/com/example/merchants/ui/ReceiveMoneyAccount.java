/*
 * Collects the merchant's payout account during registration. It takes the registration JSON
 * passed in from the previous screen and lets the user pick the account type and bank from cached
 * dialogs. The bank branch is picked on a separate screen, which receives the chosen bankCode as
 * orgCode and returns the branch name and id through onActivityResult. Pressing next validates
 * every field, merges the values into that JSON and forwards it to the merchant photo screen.
 * Choosing a different bank clears the branch name and id, so a new branch has to be picked.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.example.merchants.util.ExitApplication;
import com.example.merchants.util.IntentUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款账号
 */
public class ReceiveMoneyAccount extends BaseActivity implements OnClickListener {
	private static String TAG = "ReceiveMoneyAccount";
	private Activity mActivity = this;
	/**
	 * Starts as an empty object, so if the extra fails to parse below, the later puts still work
	 * on an empty object instead of failing.
	 */
	private JSONObject registInfo = new JSONObject();

	private EditText account_type;// 账户类型
	private EditText bank_name;// 银行名称
	private EditText bank_net;// 收款账号（银行网点）
	private EditText bank_UserName;// 收款账号（账户名）
	private EditText bank_account;// 收款账号（账号）
	private EditText identification_cardNumber;// 收款账号（身份证）

	private AlertDialog accountTypeDialog;
	private AlertDialog bankDialog;
	
	/**
	 * Branch id from the branch picker; null until a branch is returned, and reset to null
	 * whenever the bank changes.
	 */
	private String orgValue;
	/**
	 * Set only by the bank dialog, so it stays null until a bank has been chosen.
	 */
	private String bankCode;//银行代码
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_money_account);
		ExitApplication.getInstance().addActivity(this);
		setBackButtonListener();

		// 获取参数
		String registInfoStr = getIntent().getStringExtra("registInfo");
		// A parse failure is only printed; the screen keeps the empty registInfo and carries on.
		try {
			registInfo = new JSONObject(registInfoStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		init();
		
		//账户类型
		account_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog().show();
				
			}
		});

		//银行名称
		bank_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getBankSelectDialog().show();
			}
		});
		//收款账号（银行网点）
		bank_net.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// bankCode is passed even when null, that is, before any bank has been chosen.
				NameValuePair orgCode=new BasicNameValuePair("orgCode",bankCode);
				// Request code 100 must match the check in onActivityResult, or the picked branch
				// is ignored.
				IntentUtil.pushActivityForResult(mActivity,SelectBankStationActivity.class,100,orgCode);
			}
		});

		// 下一步
		Button btn_next = (Button) findViewById(R.id.btnVerify);
		btn_next.setOnClickListener(this);
	}

	private void init() {
		account_type = (EditText) findViewById(R.id.account_type);
		bank_name = (EditText) findViewById(R.id.bankName);
		bank_net = (EditText) findViewById(R.id.bank_net);
		bank_UserName = (EditText) findViewById(R.id.bank_UserName);
		bank_account = (EditText) findViewById(R.id.bank_account);
		identification_cardNumber = (EditText) findViewById(R.id.identification_cardNumber);
	}
	
	//得到返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both codes must be 100; any other result, such as leaving the picker with back, leaves
		// the branch text and orgValue unchanged.
		if (requestCode == 100 && resultCode == 100) {
			bank_net.setText(intent.getStringExtra("OrgName"));
			orgValue=intent.getStringExtra("OrgValue");
		}
	}

	@Override
	public void onClick(View v) {
		try {
			String accountType = account_type.getText().toString().trim();
			if (TextUtils.isEmpty(accountType)) {
				showLongToast("请选择账户类型");
				return;
			}
			// Any type other than the personal one becomes "3"; for example, "公有账户" gives "3" and
			// "个人账户" gives "1".
			String Type;
			if (accountType.equals("个人账户")) {
				Type = "1";
			} else {
				Type = "3";
			}
			
			String bankNet = bank_net.getText().toString().trim();
			if (TextUtils.isEmpty(bankNet)) {
				showLongToast("请输入银行网点");
				return;
			}

			String bankUserName = bank_UserName.getText().toString().trim();
			if (TextUtils.isEmpty(bankUserName)) {
				showLongToast("请输入账户名");
				return;
			}

			String bankAccount = bank_account.getText().toString().trim();
			if (TextUtils.isEmpty(bankAccount)) {
				showLongToast("请输入账号");
				return;
			}
			
			String idCard = identification_cardNumber.getText().toString().trim();
			// The ID number is required only for personal accounts; for a public account an empty
			// value passes and is stored as an empty string.
			if (TextUtils.isEmpty(idCard)&&accountType.equals("个人账户")) {
				showLongToast("请输入身份证号");
				return;
			}
			
			// For a personal account, only an exact length of 18 passes, so a 15-character number
			// is rejected; a public account accepts any length.
			if (idCard.length()!=18&&accountType.equals("个人账户")) {
				showLongToast("请输入正确的身份证号");
				return;
			}
			
			// The bank is checked last, so its prompt appears only after every other field has
			// passed.
			String bankName = bank_name.getText().toString().trim();
			if (TextUtils.isEmpty(bankName)) {
				showLongToast("请选择银行");
				return;
			}

			// Each press writes into the same registInfo, so pressing next again after editing
			// overwrites these keys instead of adding new ones.
			registInfo.put("accountType", Type);
			registInfo.put("bankName", bankName);
			// With org.json, putting a null value removes the key, so a null bankCode or orgValue
			// drops that key from the payload.
			registInfo.put("bankCode", bankCode);
			registInfo.put("bankNet", bankNet);
			registInfo.put("bankNetId", orgValue);
			registInfo.put("bankUserName", bankUserName);
			registInfo.put("bankAccount", bankAccount);
			registInfo.put("idCard", idCard);
			
			//打开商户相片页
			NameValuePair registInfoP = new BasicNameValuePair("registInfo",registInfo.toString());
			IntentUtil.pushActivityAndValues(mActivity, MerchantPicture.class, registInfoP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private AlertDialog selectDialog() {
		// The dialog is built once and then reused, so later clicks show the same instance.
		if (this.accountTypeDialog != null) {
			return this.accountTypeDialog;
		}
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String cancel = "取消";
		String[] choices = { "个人账户","公有账户" };
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选择");
		// Passing -1 means no item is preselected; the dialog is dismissed before the field text
		// is set.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0: //个人账户
					account_type.setText("个人账户");
					break;
				case 1:	//公有账户
					account_type.setText("公有账户");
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
		this.accountTypeDialog = builder.create();
		return this.accountTypeDialog;
	}

	private AlertDialog getBankSelectDialog() {
		if (this.bankDialog != null) {
			return this.bankDialog;
		}
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String cancel = "取消";
		String[] choices = { "中国邮政储蓄银行", "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", 
							"中信银行", "中国光大银行", "中国民生银行","广发发展银行","招商银行","兴业银行" };
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选择");
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The previous code is saved before the switch so that a change of bank can be
				// detected afterwards.
				String oldCode = bankCode;
				switch (which) {
				case 0: //中国邮政储蓄银行
					bank_name.setText("中国邮政储蓄银行");
					bankCode="0100";
					break;
				case 1: //中国工商银行
					bank_name.setText("中国工商银行");
					bankCode="0102";
					break;
				case 2: //中国农业银行
					bank_name.setText("中国农业银行");
					bankCode="0103";
					break;
				case 3: //中国银行
					bank_name.setText("中国银行");
					bankCode="0104";
					break;
				case 4: //中国建设银行
					bank_name.setText("中国建设银行");
					bankCode="0105";
					break;
				case 5: //中信银行
					bank_name.setText("中信银行");
					bankCode="0302";
					break;
				case 6: //中国光大银行
					bank_name.setText("中国光大银行");
					bankCode="0303";
					break;
				case 7: //中国民生银行
					bank_name.setText("中国民生银行");
					bankCode="0305";
					break;
				case 8: //广发发展银行
					bank_name.setText("广发发展银行");
					bankCode="0306";
					break;
				case 9: //招商银行
					bank_name.setText("招商银行");
					bankCode="0308";
					break;
				case 10: //兴业银行
					bank_name.setText("兴业银行");
					bankCode="0309";
					break;
				}
				// Picking the same bank again keeps the branch; a different bank clears it. On the
				// first pick, oldCode is null, so the branch is cleared even if it was already
				// empty.
				if (!bankCode.equals(oldCode)) {
					bank_net.setText("");
					orgValue = null;
				}
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		this.bankDialog = builder.create();
		return this.bankDialog;
	}
	
}
