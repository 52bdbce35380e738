/*
 * Shows one staff member's header (photo, name, amount) above a paged, pull-to-refresh list of
 * wage records fetched by the YongJinID from the intent. onCreate reads the intent extras, builds
 * the header view in init, starts the first DetailDataTask, and wires the list and the edit
 * button. The task posts YongJinID and pageIndex, then on the main thread stores the returned
 * ListWageInfo array in item and either replaces or appends the adapter data. Tapping a record
 * opens CommissionDetailsActivity with its fields. The edit button opens ModifyStaffActivity with
 * the values this screen received.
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

import com.example.merchants.adapter.StaffDetailAdapter;
import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.CircleImageView;
import com.example.merchants.util.ImageManager2;
import com.example.merchants.util.IntentUtil;
import com.example.merchants.util.ToastUtil;
import com.example.merchants.widget.XListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static String TAG = "StaffDetailActivity";
	private LinearLayout layout_nograde;
	private Activity mActivity = StaffDetailActivity.this;
	private XListView listview;
	private StaffDetailAdapter mAdapter;
	/**
	 * One-based page number. onLoadMore raises it, and the task lowers it again when a later page
	 * fails or returns no records.
	 */
	private int pageIndex = 1;
	private String idString;
	private TextView nametv;
	/**
	 * Replaced by each response's ListWageInfo array, so it holds only the latest page.
	 */
	private JSONArray item;
	private String nameString;
	private TextView yongjintv;
	private String qianString;
	private String yongjinString;
	private CircleImageView logo_image;
	private String imageString;
	private String yuangongid;
	private String phoneString;
	private Button btn_edit;
	/**
	 * The staff_topitem header, inflated without a parent and added to the list before the adapter
	 * is set.
	 */
	private View convertView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_detail);
		setBackButtonListener();
		idString = getIntent().getStringExtra("yongjinid");
		imageString = getIntent().getStringExtra("image");
		nameString = getIntent().getStringExtra("name");
		qianString = getIntent().getStringExtra("money");
		yongjinString = getIntent().getStringExtra("yongjin");
		phoneString = getIntent().getStringExtra("phone");
		yuangongid = getIntent().getStringExtra("yuangongid");
		// init must run first, because the header's text and image views it looks up are filled
		// just below.
		init();
		// The task is started before mAdapter is created. This holds because onPostExecute runs on
		// the main thread only after onCreate has returned.
		loadData();
		ImageManager2.from(mActivity).displayImage(logo_image,
				imageString, R.drawable.invite_reg_no_photo);
		nametv.setText(nameString);
		yongjintv.setText(qianString);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new StaffDetailAdapter();
		listview.setXListViewListener(this);
		listview.addHeaderView(convertView);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards the values received from the intent; the staff id goes under the key
				// yuangong.
				Intent intent = new Intent();
				intent.putExtra("name", nameString);
				intent.putExtra("image", imageString);
				intent.putExtra("yongjinid", idString);
				intent.putExtra("yuangong", yuangongid);
				intent.putExtra("yongjin", yongjinString);
				intent.putExtra("phone", phoneString);
				intent.setClass(mActivity, ModifyStaffActivity.class);
				startActivity(intent);	
			}
		});
	}

	/**
	 * Header views are looked up in convertView, while the list, edit button and empty layout come
	 * from the activity layout.
	 */
	private void init() {
		convertView = LayoutInflater.from(this).inflate(
				R.layout.staff_topitem, null);
		listview = (XListView) findViewById(R.id.listView_record);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		nametv = (TextView) convertView.findViewById(R.id.name_tv);
		yongjintv = (TextView) convertView.findViewById(R.id.yongjin_tv);
		logo_image = (CircleImageView) convertView.findViewById(R.id.logo_image);
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
	}

	private void loadData() {
		new DetailDataTask().execute(pageIndex + "");
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		// 更新数据和视图
		pageIndex = 1;
		// Page 1 data replaces the adapter contents in onPostExecute, so nothing needs clearing
		// here.
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// 更新数据和视图
		pageIndex++;
		// The new page is appended by addDatas; if it comes back empty, the task lowers pageIndex
		// again.
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("几："+position);
		// Position 1 is skipped and other positions are shifted by two to reach adapter indices,
		// accounting for the rows placed ahead of the data, including the header added in
		// onCreate.
		if(position!=1){
			JSONObject detail;
			try {
				detail = (JSONObject)mAdapter.getItem(position-2);
				
				// Seven WageInfo fields are passed as extras. If any is missing, getString throws
				// and the catch only prints it, so the details screen is not opened.
				NameValuePair zongshu = new BasicNameValuePair("zongshu",detail.getString("WageNum"));
				NameValuePair desc = new BasicNameValuePair("remark",detail.getString("desc"));
				NameValuePair biaoti = new BasicNameValuePair("title",detail.getString("WageSouth"));
				NameValuePair riqi = new BasicNameValuePair("date",detail.getString("CreateDate"));
				NameValuePair qian = new BasicNameValuePair("money",detail.getString("RechargeNum"));
				NameValuePair zhuangtai = new BasicNameValuePair("state",detail.getString("State"));
				NameValuePair shuliang = new BasicNameValuePair("number",detail.getString("JinZZNum"));
				 
				IntentUtil.pushActivityAndValues(mActivity, CommissionDetailsActivity.class, zongshu,desc,biaoti,riqi,qian,zhuangtai,shuliang
						);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}

	private class DetailDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {				
				// Any exception in the request or JSON parsing is logged and yields null, which
				// onPostExecute reports as a response error.
				NameValuePair yongJinId = new BasicNameValuePair("YongJinID", idString);
				NameValuePair page = new BasicNameValuePair("pageIndex", params[0]);
				String resJson = HttpUtils
						.postByHttpClient(mActivity, Constants.URL_STAFF_COMMISION,
								 yongJinId, page);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response != null) {
				try {
					if (response.getBoolean("status")) {
						item = response.getJSONArray("ListWageInfo");
						// On page 1, an empty array hides the list, shows the no-record layout and
						// returns early. Otherwise the page either replaces or is appended to the
						// adapter data.
						if (pageIndex == 1) {
							// 判断数据是否为空
							if (item == null || item.length()==0) {
								mAdapter.clearData();
								listview.setVisibility(View.GONE);
								layout_nograde.setVisibility(View.VISIBLE);
								return;
							}else{
								listview.setVisibility(View.VISIBLE);
								layout_nograde.setVisibility(View.GONE);
							    mAdapter.setDatas(item);
							}
						} else {
							if (item == null || item.length()==0) {
								pageIndex--;
							} else {
								mAdapter.addDatas(item);
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						// Rolling back keeps pageIndex equal to the last page loaded: if page 2 is
						// rejected, it returns to 1 and the next pull requests 2 again.
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					// A malformed reply shows the parser's message and leaves pageIndex unchanged,
					// unlike the network-error path.
					ToastUtil.showLongToast(mActivity,
							e.getMessage());
				}
			} else {
				if (pageIndex > 1) {
					pageIndex--;
				}
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			}
		}
	}

}
