/*
 * Shows a paged, pull-to-refresh list of a merchant's shops, fetched from the shop-list endpoint.
 * onCreate saves the merchant id, status and full name from the launching intent into shared
 * preferences, then wires the list and two add buttons that open AddShop. onResume, onRefresh and
 * onLoadMore all call loadData, which starts a LoadDataTask for the current pageIndex. The task
 * posts the user id, role, merchant id and page in the background. Back on the main thread it
 * turns the JSON into maps, replacing the adapter rows for page 1 or appending them for later
 * pages; pageIndex and item are shared between the callbacks and the task.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.merchants.adapter.ShopAdapter;
import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.IntentUtil;
import com.example.merchants.util.SharedPreferenceUtil;
import com.example.merchants.util.ToastUtil;
import com.example.merchants.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private Activity mActivity;
	private static String TAG = "ShopRecordActivity";
	private XListView listview;
	private ShopAdapter mAdapter;
	/**
	 * One-based page number sent to the server. onLoadMore raises it, and the task lowers it again
	 * when a later page fails or comes back empty, so the next pull asks for the same page again.
	 */
	private int pageIndex = 1;
	/**
	 * Holds only the rows of the most recent request: every caller of loadData clears it first,
	 * and the task fills it before handing it to the adapter.
	 */
	private List<Map<String, Object>> item = new ArrayList<Map<String, Object>>();
	private ImageButton add;
	private String merchantId;
	private String status;
	private Map<String, Object> shop = new HashMap<String, Object>();
	private String allName;
	private LinearLayout layout_noshop;
	private Button btn_add;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.shop_record);
		setBackButtonListener();
		merchantId = getIntent().getStringExtra("merchantId");
		status = getIntent().getStringExtra("status");
		allName = getIntent().getStringExtra("allName");
		// The intent values are saved under Constants keys through BaseActivity before any view
		// setup.
		setSharedPreferenceValue(Constants.ALLNAME, allName);
		setSharedPreferenceValue(Constants.MERCHANTID, merchantId);
		setSharedPreferenceValue(Constants.STATUS, status);
		layout_noshop = (LinearLayout) findViewById(R.id.layout_noshop);
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new ShopAdapter();
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		add =(ImageButton) findViewById(R.id.add_shop);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity, AddShop.class);
			}
		});
		
		btn_add =(Button) findViewById(R.id.btn_record_shop);
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.pushActivityAndValues(mActivity, AddShop.class);
			}
		});
	}

	@Override
	protected void onResume() {
		// Reloads from page one every time the screen becomes visible, including the first launch
		// and the return from AddShop or ShopDetailActivity, so new shops appear without a manual
		// refresh.
		pageIndex = 1;
		item.clear();
		loadData();
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is one less than the list position, because position 0 is taken by a
		// row ahead of the data; the shop id from that row is passed on as shopId.
		shop = (Map<String, Object>) mAdapter.getItem(position - 1);
		NameValuePair param = new BasicNameValuePair("shopId", shop.get("MerchantShopId").toString());
		IntentUtil.pushActivityAndValues(mActivity, ShopDetailActivity.class, param);
	}

	public void loadData() {
		new LoadDataTask().execute(pageIndex + "");
	}

	@Override
	public void onRefresh() {
		// The refresh and load-more indicators are stopped right away rather than when the
		// response arrives.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		// 更新数据和视图
		pageIndex = 1;
		item.clear();
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// 更新数据和视图
		pageIndex++;
		// item is cleared here too, so only the new page is passed to addDatas while earlier pages
		// stay in the adapter.
		item.clear();
		loadData();
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {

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
				// userId and Role come from shared preferences. Any failure in the request or in
				// parsing the reply ends in the catch, and the null result is handled as a network
				// error.
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("userId", userId);
				String roleString = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.ROLE);
				NameValuePair role = new BasicNameValuePair("Role", roleString);
				NameValuePair mctId = new BasicNameValuePair(
						"merchantId", merchantId);
				NameValuePair page = new BasicNameValuePair("pageIndex",
						params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_SHOP_LIST,
								role, uid, mctId, page);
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
				// Rolling back keeps the page counter in step with what the adapter holds: if page
				// 3 fails, pageIndex returns to 2 and the next pull asks for 3 again.
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						JSONArray MerchantShops = response
								.getJSONArray("merchantShop");
						// Each shop is copied into a map under the same key names. A missing field
						// makes getString throw, and the catch only prints it, so nothing from
						// this response reaches the adapter.
						for (int i = 0; i < MerchantShops.length(); i++) {
							Map<String, Object> value = new HashMap<String, Object>();
							JSONObject MerchantInfo = MerchantShops
									.getJSONObject(i);
							String MerchantShopId = MerchantInfo
									.getString("MerchantShopId");
							value.put("MerchantShopId", MerchantShopId);
							String ShopName = MerchantInfo.getString("ShopName");
							value.put("ShopName", ShopName);
							String OpeningHours = MerchantInfo
									.getString("OpeningHours");
							value.put("OpeningHours", OpeningHours);
							String Phone = MerchantInfo.getString("Phone");
							value.put("Phone", Phone);
							String ModifyDate = MerchantInfo.getString("Modifydate");
							value.put("Modifydate", ModifyDate);
							item.add(value);
						}

						Log.d(TAG, "item:" + item.size());
						// Page 1 replaces the adapter contents or, when empty, hides the list and
						// shows the no-shop layout. On a later page, an empty result only undoes
						// the increment.
						if (pageIndex == 1) {
							// 判断数据是否为空
							if (item == null || item.size()==0) {
							   mAdapter.clearData();
							   listview.setVisibility(View.GONE);
							   layout_noshop.setVisibility(View.VISIBLE);
							   return;
							} else {
								listview.setVisibility(View.VISIBLE);
								layout_noshop.setVisibility(View.GONE);
								mAdapter.setDatas(item);
							}
						} else {
							if (item == null || item.size()==0) {
								pageIndex--;
							} else {
								mAdapter.addDatas(item);
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
