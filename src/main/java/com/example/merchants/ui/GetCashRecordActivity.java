/*
 * Lists the user's past withdrawals page by page in a pull-to-refresh list, and opens a tapped
 * record in GetCashDetail. pageIndex is shared state: onResume and onRefresh reset it to 1, and
 * onLoadMore increments it. LoadDataTask's result handler decrements it again when a later page
 * fails or comes back empty, so the next load-more retries the same page. Each successful response
 * also refreshes balance, which the two withdrawal buttons pass to GetCashActivity as a formatted
 * string.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.merchants.adapter.GetCashAdapter;
import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.IntentUtil;
import com.example.merchants.util.SharedPreferenceUtil;
import com.example.merchants.util.ToastUtil;
import com.example.merchants.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCashRecordActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private Activity mActivity = this;
	/**
	 * Holds the latest Income value from the server. It stays 0 until the first successful load,
	 * so pressing a button before then passes "￥0.00".
	 */
	private double balance;
	/**
	 * 1-based number of the page most recently requested.
	 */
	private int pageIndex = 1;
	private String flag = "0";
	private static String TAG = GetCashRecordActivity.class.getSimpleName();
	private String url1;
	private LinearLayout layout_nocash;
	private XListView listview;
	private GetCashAdapter mAdapter;
	private String imageurl1;
	private String title1;
	private JSONObject aditem1;
	private Button btn_record_Mycash;
	private Button btn_record_cash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_cash_record);
		setBackButtonListener();
		listview = (XListView) findViewById(R.id.listView_record);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new GetCashAdapter();
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		layout_nocash = (LinearLayout) findViewById(R.id.layout_nocash);
		btn_record_Mycash = (Button) findViewById(R.id.btn_record_Mycash);
		btn_record_Mycash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(GetCashRecordActivity.this,
						GetCashActivity.class);
				// Formats to two decimals with a yuan sign, so 1234.5 becomes "￥1234.50", the form
				// GetCashActivity expects when it drops the first character.
				intent.putExtra("balance", String.format("￥%.2f", balance));
				// Whatever the outcome, returning to this screen triggers onResume, which reloads
				// page 1 and the balance.
				startActivityForResult(intent, 10);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_remain);
			}
		});

		btn_record_cash = (Button) findViewById(R.id.btn_record_cash);
		btn_record_cash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(GetCashRecordActivity.this,
						GetCashActivity.class);
				intent.putExtra("balance", String.format("￥%.2f", balance));
				startActivityForResult(intent, 10);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_remain);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		pageIndex = 1;
		loadData();
	}

	public void loadData() {
		// The page number is captured as a string when the task starts, so later changes to
		// pageIndex do not alter a request already under way.
		new LoadDataTask().execute(String.valueOf(pageIndex));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one from the list position to index the adapter, so position 1 maps to item 0.
		// The item's JSON text is passed under the "cash" key that GetCashDetail reads.
		JSONObject item = (JSONObject) mAdapter.getItem(position - 1);
		NameValuePair cash = new BasicNameValuePair("cash", item.toString());
		IntentUtil.pushActivityAndValues(mActivity, GetCashDetail.class, cash);
	}

	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject response = null;
			try {
				String userId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("userId", userId);
				String role = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.ROLE);
				NameValuePair roles = new BasicNameValuePair("Role", role);
				// This local variable shadows the pageIndex field; the value actually sent is
				// params[0].
				NameValuePair pageIndex = new BasicNameValuePair("pageIndex",
						params[0]);

				String resJson = HttpUtils.postByHttpClient(mActivity,
						Constants.URL_GETCASH_RECORD, uid, roles,
						pageIndex);
				response = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				// A failed request undoes a load-more increment, and page 1 never drops below 1.
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						balance = response.getDouble("Income");
						JSONArray item = response
								.getJSONArray("WithdrawalsRecord");
						// Page 1 replaces the list; with no records it shows the empty layout and
						// returns early. Later pages are appended, and an empty later page marks
						// the end, so pageIndex steps back.
						if (pageIndex == 1) {
							if (item == null || item.length() == 0) {
								mAdapter.clearData();
								listview.setVisibility(View.GONE);
								layout_nocash.setVisibility(View.VISIBLE);
								return;
							} else {
								listview.setVisibility(View.VISIBLE);
								layout_nocash.setVisibility(View.GONE);
								mAdapter.setDatas(item);
							}
						} else {
							if (item == null || item.length() == 0) {
								pageIndex--;
							} else {
								mAdapter.addDatas(item);
							}
						}
						// Paging and the list are re-enabled after any successful page, including
						// an empty later one.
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

	@Override
	public void onRefresh() {
		// Stops the header and footer indicators at once rather than when the load finishes, then
		// reloads from page 1.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Stops the footer indicator at once and requests the next page. The result handler rolls
		// pageIndex back if that page fails or is empty.
		listview.stopLoadMore();
		pageIndex++;
		loadData();
	}
}
