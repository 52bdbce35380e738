/*
 * Lets the user withdraw cash to one of their verified bank cards. Every onResume runs
 * LoadDataTask, which fetches the card list into bankList and then calls setViewValue to refresh
 * the swipeable card pager or show the no-card text. Swiping updates selectIndex through
 * BankPageChangeListener. The submit button checks the typed amount against a minimum and against
 * the balance passed in by the caller. GetCashTask then posts the amount with the card at
 * selectIndex and closes the screen when the server accepts it.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.CommonUtil;
import com.example.merchants.util.SharedPreferenceUtil;
import com.example.merchants.util.ToastUtil;
import com.example.merchants.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCashActivity extends BaseActivity {
	/**
	 * Filled alongside bankStatus by LoadDataTask, with one entry per card in bankList order.
	 */
	private String[] bankCardIds;
	private static String TAG = GetCashActivity.class.getSimpleName();
	private ImageButton btnAddBank;
	private Activity mActivity = this;
	private ImageButton btnAddBank1;
	/**
	 * Index of the card page currently shown. GetCashTask reads the card at this index from
	 * bankList, so it has to point inside bankList.
	 */
	private int selectIndex;
	/**
	 * Starts as an empty array so the pager adapter reports zero pages until the first load
	 * replaces it.
	 */
	private JSONArray bankList;
	private CustomViewPager bankPage;
	private List<ViewGroup> bankViewList;
	private TextView txtBankNone;
	private EditText txtGetcash;
	private String[] bankStatus;
	private TextView balance;

	/**
	 * Balance text from the caller's intent, expected with a one-character currency prefix such as
	 * "￥250.00". The submit check drops that first character before parsing.
	 */
	private String balance_cash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_cash);
		setBackButtonListener();
		bankViewList = new ArrayList<ViewGroup>();
		bankList = new JSONArray();
		selectIndex = 0;
		balance_cash = getIntent().getStringExtra("balance");
		balance = (TextView) findViewById(R.id.balance);
		balance.setText(balance_cash);
		txtBankNone = (TextView) findViewById(R.id.txtBankNone);
		bankPage = (CustomViewPager) findViewById(R.id.cashbankPage);
		bankPage.setAdapter(new BankListAdapter());
		bankPage.setOnPageChangeListener(new BankPageChangeListener());
		txtGetcash = (EditText) findViewById(R.id.txtGetcash);// 提现金额
		Button btnSubmit = (Button) findViewById(R.id.btnGetCash);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cashValue = txtGetcash.getText().toString().trim();// 提现金额
				if (TextUtils.isEmpty(cashValue)) {
					showLongToast("请输入提现金额");
				} else if (!cashValue.matches("\\d+\\.?\\d*|\\.\\d+")) {
					showLongToast("请输入正确的提现金额");
				} else {
					// For example, "99.9" is rejected here, while "150" goes on to the balance
					// check.
					if (Double.parseDouble(cashValue) < 100.0) {
						showLongToast("提现金额不能小于100元");
					} else {
						// With balance_cash "￥200.00", substring(1) gives "200.00", so an amount
						// of 250 is refused and 150 is sent.
						if (Double.parseDouble(cashValue) > Double
								.parseDouble(balance_cash.substring(1))) {
							showLongToast("提现金额不能大于可提现金额");
						} else {
							// The server receives the trimmed text the user typed, not the parsed
							// number.
							new GetCashTask().execute(cashValue);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the card list current when the user comes back from
		// another screen.
		new LoadDataTask().execute("");
	}

	/**
	 * Fetches the member's bank cards and keeps a wait dialog up from start to finish. A null
	 * result from doInBackground means the request or the parsing failed.
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

		private Context mActivity;

		public LoadDataTask() {
			mActivity = GetCashActivity.this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity,
					mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String memberId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.MEMBER_ID);

				NameValuePair uid = new BasicNameValuePair("memberid", memberId);
				NameValuePair key = CommonUtil.getServerKey(mActivity);
				// Only cards in the VerificationSucc state are requested.
				NameValuePair type = new BasicNameValuePair("bnkListType",
						"VerificationSucc");

				String resJson = HttpUtils
						.postByHttpClient(mActivity, Constants.URL_BANK_LIST,
								uid, key, type);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (json == null) {
				ToastUtil.showLongToast(mActivity, mActivity
						.getString(R.string.message_response_error));
			} else {
				try {
					// When status is false, the server's msg is shown as a toast and the current
					// card list is left unchanged.
					if (json.getBoolean("status")) {
						bankList = json.getJSONArray("memberBankCard");
						if (bankList != null && bankList.length() != 0) {
							// Both arrays are reallocated to the new list length and filled index
							// by index, so they line up with bankList positions.
							bankStatus = new String[bankList.length()];
							bankCardIds = new String[bankList.length()];
							for (int i = 0; i < bankList.length(); i++) {
								JSONObject bankJsonObject = (JSONObject) bankList
										.get(i);
								bankStatus[i] = bankJsonObject.getString("Status");
								bankCardIds[i] = bankJsonObject
										.getString("MemberBankCardId");
							}
						}
						// This runs even when the list is empty, so the no-card text takes the
						// pager's place.
						setViewValue();
					} else {
						ToastUtil.showLongToast(mActivity,
								json.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing key such as memberBankCard throws, and its message is shown as a
					// toast.
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}

	}

	/**
	 * Scans every card and keeps the last one whose IsDefault is true. With no default it returns
	 * 0; on a parse error it returns the last default found before the error.
	 */
	private int getDefaultIndex() {
		int defaultIndex = 0;
		try {
			for (int i = 0; i < bankList.length(); i++) {
				boolean isDefault = bankList.getJSONObject(i).getBoolean(
						"IsDefault");
				if (isDefault) {
					defaultIndex = i;
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "解析失败", e);
		}

		return defaultIndex;
	}

	/**
	 * Submits the withdrawal with the user id, role, amount string and the id of the card at
	 * selectIndex. The wait dialog stays up until the server answers.
	 */
	private class GetCashTask extends AsyncTask<String, Integer, JSONObject> {

		private Activity mActivity;

		public GetCashTask() {
			mActivity = GetCashActivity.this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil
					.showAlertDialog(
							mActivity,
							mActivity
									.getString(R.string.message_title_tip),
							mActivity
									.getString(R.string.message_wait_load_bank));
		}

		@Override
		protected JSONObject doInBackground(String... strings) {
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("userId", userId);
				String role = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.ROLE);
				NameValuePair roles = new BasicNameValuePair("Role", role);
				NameValuePair amount = new BasicNameValuePair("amount",
						strings[0]);
				// The card id is read from bankList when the task runs, so it follows the page
				// selected at that moment. With an empty bankList this lookup throws, and the task
				// yields null.
				NameValuePair memberBankCardId = new BasicNameValuePair(
						"memberBankCardId",
						bankList.getJSONObject(selectIndex).getString(
								"MemberBankCardId"));

				String resJson = HttpUtils.postByHttpClient(mActivity,
						Constants.URL_GETCASH, uid, roles,
						amount, memberBankCardId);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (json != null) {
				try {
					// On success the server message is shown as a toast and the screen finishes,
					// returning to the caller. On failure a dialog shows the message and the
					// screen stays open for another try.
					if (json.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity, json
								.getString("msg"));
						mActivity.finish();
					} else {
						String msg = json.getString("msg");
						AlertDialog.Builder builder = new AlertDialog.Builder(GetCashActivity.this);
						builder.setMessage(msg);
						builder.setTitle("提示");

						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			} else {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			}
		}

	}

	/**
	 * The page count comes from bankList's length, so notifyDataSetChanged in setViewValue is what
	 * makes the pager pick up a newly loaded list.
	 */
	private class BankListAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return bankList.length();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewGroup view = (ViewGroup) object;
			// Removes the view cached in bankViewList for this position when there is one;
			// otherwise it removes the object the pager handed back.
			if (bankViewList.size() > position) {
				view = bankViewList.get(position);
			}

			if (view != null) {
				container.removeView(view);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ViewGroup view = null;
			try {
				// Reuses a cached view for this position when bankViewList holds one. Otherwise it
				// inflates a fresh card_info layout and fills it from the card's JSON.
				if (bankViewList.size() > position) {
					view = bankViewList.get(position);
				} else {
					JSONObject data = bankList.getJSONObject(position);
					view = (ViewGroup) getLayoutInflater().inflate(
							R.layout.card_info, null);
					
					ImageView logoView = (ImageView) view
							.findViewById(R.id.bankLogo);
					// The logo drawable is looked up by name: OrgCode "ABC" gives "bank_logo_ABC".
					// getIdentifier returns 0 when no drawable has that name.
					String logo = String.format("bank_logo_%s",
							data.getString("OrgCode"));
					int resId = getResources().getIdentifier(
							getPackageName() + ":drawable/" + logo, null, null);

					logoView.setImageResource(resId);
					TextView bankCardNo = (TextView) view
							.findViewById(R.id.bankCardNo);
					bankCardNo.setText(data.getString("CardNumber"));

					TextView bankIdCard = (TextView) view
							.findViewById(R.id.bankIdCard);
					bankIdCard.setText("身份证号："
							+ data.getString("IDCard"));
					
				}
				container.addView(view);
			} catch (JSONException e) {
				Log.e(TAG, "解析失败", e);
			}
			return view;
		}
	}

	private class BankPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// This is the only listener callback in use. It keeps selectIndex in step with the
			// visible card for GetCashTask.
			selectIndex = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private void setViewValue() {
		int count = bankList.length();
		// With no cards the pager is hidden. Otherwise the pager is refreshed and moved to the
		// default card before it is shown.
		if (count <= 0) {
			txtBankNone.setVisibility(View.VISIBLE);
			bankPage.setVisibility(View.GONE);
		} else {
			txtBankNone.setVisibility(View.GONE);
			bankPage.getAdapter().notifyDataSetChanged();
			bankPage.setCurrentItem(getDefaultIndex());
			bankPage.setVisibility(View.VISIBLE);
		}

	}

}
