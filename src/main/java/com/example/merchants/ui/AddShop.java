/*
 * Collects the details of a new branch shop and submits them for the merchant saved in shared
 * preferences. City, area and town are picked in three cascading steps: each click runs CityTask
 * with the parent id from the level above, then opens a selection screen whose result comes back
 * through onActivityResult and fills the field and its id. Map coordinates and the address arrive
 * through static fields in Constants that onResume reads and resets. The submit click checks the
 * fields in order and, if all pass, ShopSubmitTask posts them and closes the screen when the
 * server reports success.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.example.baidumapsdk.demo.PoiSearchDemo;
import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.IntentUtil;
import com.example.merchants.util.SharedPreferenceUtil;
import com.example.merchants.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddShop extends BaseActivity implements View.OnClickListener {

	private EditText mctAllName;
	private EditText shopName;
	private EditText city;
	private EditText area;
	private EditText towns;
	private EditText shopAddress;
	private EditText busInfo;
	private EditText businessInfo;
	private EditText advisoryTelephone;

	private Button btnDelete;
	private Button btn_submit;
	private String allName;
	private String merchantId;
	/**
	 * Log tag used by both background tasks.
	 */
	private static String TAG="AddShop";
	private String cityName;
	/**
	 * Request code for the pending selection screen, written by each picker click and read later
	 * by CityTask.onPostExecute, so it must be set before the task starts. 101, 102 and 103 select
	 * city, area and town in onActivityResult.
	 */
	private int reqCode;
	private String cityType;
	private String cityId;
	private String areaName;
	private String areaId;
	private String townId;
	private Activity mActivity;
	private String mapX;
	private String mapY;
	private String level;
	private String Address;
	private AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.add_shop);
		setBackButtonListener();
		init();
		// The merchant id is read once here and reused as the first submit parameter.
		merchantId = getSharedPreferenceValue(Constants.MERCHANTID);
		allName = getSharedPreferenceValue(Constants.ALLNAME);
		mctAllName.setText(allName);
		shopAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity, PoiSearchDemo.class);
			}
		});
		city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remembers the city shown before picking so the watcher below can tell whether
				// the choice really changed.
				cityName = city.getText().toString();
				reqCode = 101;
				// The city lookup passes the literal "0" as parentId; the area and town lookups
				// pass the id chosen one level up.
				new CityTask().execute("0");
			}
		});

		city.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires for every edit, including setText from onActivityResult. If a new city
				// replaces the one remembered at click time, the area and town below it are
				// cleared so they cannot belong to a different city. cityName stays null until the
				// first click, so nothing is cleared before then.
				if (cityName != null) {
					if (!s.toString().equals(cityName)) {
						area.setText("");
						towns.setText("");
					}
				}
			}
		});

		area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				areaName = area.getText().toString();
				cityName = city.getText().toString();
				reqCode = 102;
				// An area list needs cityId, which is only set after a city has been picked.
				if (cityName == null || cityName.equals("")) {
					showLongToast("请先选择城市");
				} else {
					new CityTask().execute(cityId);
				}
			}
		});

		area.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same cascade one level down: choosing a different area clears the town.
				if (areaName != null) {
					if (!s.toString().equals(areaName)) {
						towns.setText("");
					}
				}
			}
		});

		towns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				areaName = area.getText().toString();
				reqCode = 103;
				// A town list needs areaId, so an area must be chosen first.
				if (areaName == null || areaName.equals("")) {
					showLongToast("请先选择区域");
				} else {
					new CityTask().execute(areaId);
				}
			}
		});

		btn_submit.setOnClickListener(this);


	}

	/**
	 * Constants.MAPX, MAPY, LEVEL and ADDRESS act as a one-shot mailbox from the map search
	 * screen. Each holds its own name until a new value is written. A real value is copied into
	 * this activity and the field is reset, so a later resume does not apply it again. For
	 * example, if MAPX holds a coordinate, mapX takes it and MAPX goes back to "MapX". Only the
	 * address is shown on screen. The coordinates and level are kept for submission and stay null
	 * if no map result ever arrived.
	 */
	@Override
	protected void onResume()
	{
		if(!Constants.MAPX.equals("MapX"))
		{
				 mapX=Constants.MAPX;
			     Constants.MAPX="MapX";
		}
		if(!Constants.MAPY.equals("MapY"))
		{
			mapY=Constants.MAPY;
			Constants.MAPY="MapY";
		}
		if(!Constants.LEVEL.equals("Level"))
		{
			level=Constants.LEVEL;
			Constants.LEVEL="Level";
		}
		if(!Constants.ADDRESS.equals("Address"))
		{
			 Address=Constants.ADDRESS;
			 shopAddress.setText(Address);
			Constants.ADDRESS="Address";
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// 商户全称
		String allName = mctAllName.getText().toString().trim();
		if (TextUtils.isEmpty(allName)) {
			showLongToast("请输入商户全称");
		} else {
			// 分店名称
			String ShopName = shopName.getText().toString().trim();
			if (TextUtils.isEmpty(ShopName)) {
				showLongToast("请输入商户全称");
			} else {
				// 城市
				String City = city.getText().toString().trim();
				if (TextUtils.isEmpty(City)) {
					showLongToast("请选择城市");
				} else {
					// 地区
					String Area = area.getText().toString().trim();
					if (TextUtils.isEmpty(Area)) {
						showLongToast("请选择地区");
					} else {
						// 商圈
						String Town = towns.getText().toString().trim();
						if (TextUtils.isEmpty(Town)) {
							showLongToast("请选择商圈");
						} else {
							// 地址
							String ShopAddress = shopAddress.getText()
									.toString().trim();
							if (TextUtils.isEmpty(ShopAddress)) {
								showLongToast("请输入商户全称");
							} else {
								// 公交路线
								String BusInfo = busInfo.getText().toString()
										.trim();
								// 营业时间
								String businessDate = businessInfo.getText()
										.toString().trim();
								if (TextUtils.isEmpty(businessDate)) {
									showLongToast("请输入营业时间");
								} else {
									// 咨询电话
									String phone = advisoryTelephone.getText()
											.toString().trim();
									if (TextUtils.isEmpty(phone)) {
										showLongToast("请输入咨询电话");
									} else {
										// Only phone numbers of 11 or 12 characters are accepted.
										// A 10-character entry, for example, is rejected.
										if (phone.length() < 11
												|| phone.length() > 12) {
											showLongToast("请输入正确的咨询电话");
										} else {
											// The argument order is a contract with
											// ShopSubmitTask.doInBackground, which reads params by
											// index 0 to 11. The ids come from the pickers, not
											// from the text fields.
											new ShopSubmitTask()
													.execute(merchantId,
															ShopName, cityId,
															areaId, townId,
															ShopAddress,
															BusInfo,
															businessDate,
															phone,mapX,mapY,level);

										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Handles results from the selection screen. Only resultCode 100 applies a choice, and
	 * requestCode decides which field and id receive it. The extras are named CityName and CityId
	 * at every level.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		String City = null;
		String CityId = null;
		if (intent != null) {
			City = intent.getStringExtra("CityName");
			CityId = intent.getStringExtra("CityId");
		}
		if (requestCode == 101 && resultCode == 100) {
			city.setText(City);
			cityId = CityId;
		}
		if (requestCode == 102 && resultCode == 100) {
			area.setText(City);
			areaId = CityId;
		}
		if (requestCode == 103 && resultCode == 100) {
			towns.setText(City);
			townId = CityId;
		}
	}

	private void init() {
		mctAllName = (EditText) findViewById(R.id.mctAllName);
		shopName = (EditText) findViewById(R.id.shopName);
		city = (EditText) findViewById(R.id.city);
		area = (EditText) findViewById(R.id.area);
		towns = (EditText) findViewById(R.id.towns);
		shopAddress = (EditText) findViewById(R.id.shopAddress);
		busInfo = (EditText) findViewById(R.id.busInfo);
		businessInfo = (EditText) findViewById(R.id.businessInfo);
		advisoryTelephone = (EditText) findViewById(R.id.advisoryTelephone);
		btn_submit = (Button) findViewById(R.id.btnSubmit);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		// The delete button is hidden because this screen only creates shops.
		btnDelete.setVisibility(View.GONE);

	}


	/**
	 * Posts the new shop to Constants.URL_SHOP_SUBMIT, with a wait dialog shown from onPreExecute
	 * until onPostExecute.
	 */
	private class ShopSubmitTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				// User id and role come from shared preferences and are sent with every submit.
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("userId", userId);
				String roleString = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.ROLE);
				NameValuePair role = new BasicNameValuePair("Role", roleString);
				// option is fixed to "1" and merchantShopId to "0" for every request sent from
				// this screen.
				NameValuePair option = new BasicNameValuePair("option", "1");
				NameValuePair merchantID = new BasicNameValuePair("merchantID",
						params[0]);
				NameValuePair merchantShopId = new BasicNameValuePair(
						"merchantShopId", "0");
				NameValuePair shopName = new BasicNameValuePair("shopName",
						params[1]);
				NameValuePair cityID = new BasicNameValuePair("cityID",
						params[2]);
				NameValuePair areaID = new BasicNameValuePair("areaID",
						params[3]);
				NameValuePair districtID = new BasicNameValuePair(
						"districtID", params[4]);
				NameValuePair address = new BasicNameValuePair("address",
						params[5]);
				NameValuePair busInfo = new BasicNameValuePair("busInfo",
						params[6]);
				NameValuePair openingHours = new BasicNameValuePair(
						"openingHours", params[7]);
				NameValuePair tel = new BasicNameValuePair("tel", params[8]);
				NameValuePair mapX = new BasicNameValuePair("mapX",
						params[9]);
				NameValuePair mapY = new BasicNameValuePair("mapY",
						params[10]);
				// The level taken from the map screen goes out under the key "hc".
				NameValuePair hc = new BasicNameValuePair("hc",
						params[11]);

				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_SHOP_SUBMIT,
								role, uid, option, merchantID, merchantShopId,
								shopName, cityID, areaID, districtID, address,
								busInfo, openingHours, tel,mapX,mapY,hc);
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
					// The server's msg is always shown. The activity closes only when status is
					// true, so on failure the user can correct the form and submit again.
					ToastUtil.showLongToast(mActivity,response.getString("msg"));
					boolean status = response.getBoolean("status");
					if (status) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Fetches the child list for one parent id from Constants.URL_CITY_LIST and opens the
	 * selection screen for the level recorded in reqCode.
	 */
	private class CityTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				NameValuePair parentId = new BasicNameValuePair("parentId", params[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity,Constants.URL_CITY_LIST, parentId);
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
					boolean status = response.getBoolean("status");
					if (status) {
						// The CityList array is passed on as a JSON string, along with type
						// "city", to SelectQuestionActivity. The picked item returns via
						// onActivityResult under the current reqCode.
						cityType = response.getJSONArray("CityList").toString();
						NameValuePair itemArray = new BasicNameValuePair("itemArray",cityType);
						NameValuePair type = new BasicNameValuePair("type","city");
						IntentUtil.pushActivityForResult(mActivity,SelectQuestionActivity.class, reqCode, itemArray, type);
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}else{
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
		}
	}

	/**
	 * Builds the choice dialog once and caches it in dialog, so repeated calls return the same
	 * instance.
	 */
	private AlertDialog selectDialog(){
		if(dialog != null){
			return dialog;
		}
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String cancel = "取消";
		String[] choices = new String[2];
		choices[0] = "定位"; // 定位
		choices[1] = "手动搜索"; // 手动搜索
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选择");
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					break;
				case 1:
					// Choosing manual search opens the map search screen, which sends its result
					// back through the Constants fields read in onResume.
					IntentUtil.pushActivityAndValues(mActivity, PoiSearchDemo.class);
					break;
				default:
					break;
				}
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		return dialog;
	}

}
