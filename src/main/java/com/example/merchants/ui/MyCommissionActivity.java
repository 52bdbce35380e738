/*
 * Shows the logged-in user's name, total and picture in a header row above a paged list fetched
 * from the commission URL. The pageIndex field ties the parts together. onRefresh resets it to 1
 * and onLoadMore increments it before calling loadData. DetailDataTask then posts the user ID,
 * role and page, and steps the index back when a later page fails or comes back empty. Page 1
 * replaces the adapter's data and later pages append to it. Tapping a row sends that row's fields
 * to CommissionDetailsActivity, and a button opens GetCashRecordActivity.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.merchants.adapter.MyCommissionAdapter;
import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.CircleImageView;
import com.example.merchants.util.ImageManager2;
import com.example.merchants.util.IntentUtil;
import com.example.merchants.util.SharedPreferenceUtil;
import com.example.merchants.util.ToastUtil;
import com.example.merchants.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommissionActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener {

	private Activity mActivity = this;
	private static String TAG="MyCommissionActivity";
	private MyCommissionAdapter mAdapter;
	private XListView listview;
	private View convertView;
	private TextView name;
	private TextView money;
	private CircleImageView logo_image;
	private LinearLayout layout_nograde;
	/**
	 * The page last requested, starting at 1; it is rolled back after a failed or empty later
	 * page, so the next load-more asks for that same page again.
	 */
	private int pageIndex = 1;// 默认
	private Button getcash_btn;
	private String role;
	private String names;
	private String logoString;
	private JSONArray item;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_commission);
		
		setBackButtonListener();
		init();
		// The request starts before the adapter exists, which works because onPostExecute runs on
		// the main thread and so cannot run until onCreate has returned.
		loadData();		
			
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyCommissionAdapter();
		listview.setXListViewListener(this);
		// This header row shifts every data row's position, which onItemClick compensates for.
		listview.addHeaderView(convertView);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		getcash_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(mActivity, GetCashRecordActivity.class);
				startActivity(intent);
			}
		});
	}
	private void init(){
		convertView = LayoutInflater.from(this).inflate(R.layout.commission_item, null);
		listview = (XListView) findViewById(R.id.listView_record);
		name = (TextView) convertView.findViewById(R.id.name);
		money = (TextView) convertView.findViewById(R.id.money);
		logo_image = (CircleImageView) convertView.findViewById(R.id.logo_image);
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
		getcash_btn=(Button) findViewById(R.id.cash_btn);
	}
	private String moneysString;
	private void loadData(){

		new DetailDataTask().execute(String.valueOf(pageIndex));
	}
	@Override
	public void onRefresh() {
		// The pull indicators are stopped at once rather than when data arrives; resetting to page
		// 1 makes the response replace the list instead of appending.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		loadData();
	}
	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Incremented before the request: from page 2 this asks for page 3, and DetailDataTask
		// steps back to 2 if page 3 fails or is empty.
		pageIndex++;
		loadData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows sit two positions after their adapter index, so position 2 maps to item 0 and
		// position 5 to item 3; position 1 is skipped.
		if(position==1)
			return;		
		try {
			// Every field is read with getString, so one missing key throws and no detail screen
			// opens.
			JSONObject tag = (JSONObject)mAdapter.getItem(position - 2);//减去列表头部占用的位置
			NameValuePair zongshu=new BasicNameValuePair("zongshu", tag.getString("WageNum"));
			NameValuePair desc=new BasicNameValuePair("remark", tag.getString("desc"));
			NameValuePair biaoti=new BasicNameValuePair("title", tag.getString("WageSouth"));
			NameValuePair riqi=new BasicNameValuePair("date", tag.getString("CreateDate"));
			NameValuePair qian=new BasicNameValuePair("money", tag.getString("RechargeNum"));
			NameValuePair zhuangtai=new BasicNameValuePair("state", tag.getString("State"));
			NameValuePair shuliang=new BasicNameValuePair("number", tag.getString("JinZZNum"));
			IntentUtil.pushActivityAndValues(mActivity, CommissionDetailsActivity.class, zongshu,desc,biaoti,riqi,qian,zhuangtai,shuliang);
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}
	
	private class DetailDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		@Override
		protected JSONObject doInBackground(String... param) {
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.USERID);//获取用户ID 
				NameValuePair uid=new BasicNameValuePair("userid", userId);

				role = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.ROLE);
				NameValuePair roles=new BasicNameValuePair("role", role);
				NameValuePair page=new BasicNameValuePair("pageIndex", param[0]);
				String resJson = HttpUtils.postByHttpClient(mActivity, Constants.URL_MY_COMMISION, uid,roles,page);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
     		// Page 1 is never decremented, so the index never drops below 1.
     		if (response == null) {
     			if(pageIndex>1)
					pageIndex--;
				ToastUtil.showLongToast(mActivity, getString(R.string.message_response_error));
			} else {

				try {
					if(response.getBoolean("status")){
					// The header is refreshed from every successful response, whichever page was
					// asked for.
					names = response.getString("Name");	
					moneysString = response.getString("TotalNum");

					logoString = response.getString("HeadStr");	

					name.setText(names);
	     			money.setText(moneysString);
	     			ImageManager2.from(mActivity).displayImage(
							logo_image, logoString,	R.drawable.invite_reg_no_photo);	
	     			item = response.getJSONArray("ListWageInfo");
	     			if (pageIndex == 1) {
						// 清除调
						if (item == null || item.length() == 0) {
							mAdapter.clearData();
							return;
						}
						listview.setVisibility(View.VISIBLE);
						layout_nograde.setVisibility(View.GONE);
						mAdapter.setDatas(item);
					} else {
						// An empty later page means the end was reached: with pageIndex 3 it goes
						// back to 2 and the existing rows are kept.
						if (item == null || item.length() == 0) {
							// 表示已经没有更多的数据调了
							pageIndex--;
						} else {
							mAdapter.addDatas(item);
						}
					}
	     			listview.setPullLoadEnable(true);
					listview.setEnabled(true);
					}else{
						// A false status also undoes a load-more step, just like a network
						// failure.
						if(pageIndex>1)
							pageIndex--;
						ToastUtil.showLongToast(mActivity, response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}
}
