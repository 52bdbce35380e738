/*
 * Lets the user search bank branch entries under an org code and returns the chosen one to the
 * caller. loadData runs BankSearchTask with the org code from the Intent and the current search
 * text, once on creation and again on each search-button press. A successful response replaces the
 * shared items array through the adapter. Tapping a row sends its OrgName and OrgValue back with
 * result code 100 and closes the screen.
 */
package com.example.merchants.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.CommonUtil;
import com.example.merchants.util.SharedPreferenceUtil;
import com.example.merchants.util.ToastUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBankStationActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static String TAG = SelectBankStationActivity.class.getSimpleName();
	private EditText txtSearch; // 关键字
	private MyListAdapter listAdapter; // 银行分理处
	private ListView listView; // 银行分理处
	/**
	 * Shared by the activity and the adapter; it starts empty so the list shows no rows before the
	 * first response, and it is swapped whole, never appended to.
	 */
	private JSONArray items = new JSONArray();
	private String orgCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_station);
		setBackButtonListener();

		txtSearch = (EditText) findViewById(R.id.txtSearch);

		// 银行分理处
		listAdapter = new MyListAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

		// Read before the first loadData so that the initial search carries the org code; the
		// search box is still empty at that point, so the first query sends an empty OrgName.
		orgCode = getIntent().getStringExtra("orgCode");
		loadData();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Position indexes items directly, since the adapter shows one row per array entry.
			JSONObject item = items.getJSONObject(position);
			Intent intent = new Intent();
			intent.putExtra("OrgName", item.getString("OrgName"));
			intent.putExtra("OrgValue", item.getString("OrgValue"));
			// Callers receive code 100 with the OrgName and OrgValue extras.
			setResult(100, intent);
			finish();
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
	}

	public void onClick(View v) {
		loadData();
	}

	private void loadData() {
		// Argument order is fixed: doInBackground turns index 0 into OrgCode and index 1 into
		// OrgName.
		new BankSearchTask().execute(orgCode, txtSearch.getText().toString());
	}

	private class MyListAdapter extends BaseAdapter {
		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Replacing the array and notifying here keeps getCount and the rows in step; it must run
		 * on the UI thread, as it does from onPostExecute.
		 */
		public void setItems(JSONArray infos) {
			items = infos;
			notifyDataSetChanged();
		}

		public int getCount() {
			return items.length();
		}

		public Object getItem(int position) {
			try {
				return items.get(position);
			} catch (JSONException e) {
				Log.e(TAG, "", e);
				return null;
			}
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given; if reading the item fails, the error is logged and
		 * the view is returned as it stands.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				JSONObject item = items.getJSONObject(position);
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.search_list_item, null);
				}

				TextView textView = (TextView) convertView
						.findViewById(R.id.text1);
				textView.setText(item.getString("OrgName"));

			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return convertView;
		}
	}

	private class BankSearchTask extends AsyncTask<String, Integer, JSONObject> {

		private SelectBankStationActivity mActivity = SelectBankStationActivity.this;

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
				// User id and role are read from shared preferences on each request and sent
				// together with the key from CommonUtil.getServerKey.
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("userId", userId);

				String roleString = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.ROLE);
				NameValuePair role = new BasicNameValuePair("Role", roleString);

				NameValuePair key = CommonUtil.getServerKey(mActivity);
				NameValuePair orgCode = new BasicNameValuePair("OrgCode",
						params[0]);
				NameValuePair orgName = new BasicNameValuePair("OrgName",
						params[1]);

				// 用POST请求从服务器获取数据
				String resJson = HttpUtils
						.postByHttpClient(mActivity,
								Constants.URL_NET,
								role, uid, key, orgName, orgCode);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			// On a null response or a false status the previous items stay on screen; only a true
			// status with a cNAPSInfo array replaces them.
			if (response == null) {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			} else {
				try {
					if (response.getBoolean("status")) {
						// "cNAPSInfo":[{"OrgName":"*","OrgValue":"*"}],
						JSONArray infos = response.getJSONArray("cNAPSInfo");
						listAdapter.setItems(infos);
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
					Log.e(TAG, "解析失败", e);
				}
			}
		}
	}

}
