/*
 * Shows one merchant's profile header and transaction list. onCreate reads merchantId, status and
 * allName from the launching intent, then starts two background requests: one for the profile
 * fields and one for the list. DetailDataTask fills the header views from the "Merchant" object.
 * LoadDataTask fills the totals and hands the "ybtrList" array to NewMerchantDetailAdapter. The
 * header view is inflated and attached to the XListView in the same onCreate call, after both
 * tasks have started. Pull-to-refresh reruns only the list request, and the "see more" row opens
 * MerchantDetailActivity with the same three intent values.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.merchants.adapter.NewMerchantDetailAdapter;
import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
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

/**
 * 
 *	    获取商户历史详情界面 
 */
public class NewMerchantDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static String TAG = "NewMerchantDetailActivity";
	/**
	 * Merchant key from the launching intent; it is sent to both endpoints and forwarded by the
	 * see-more row.
	 */
	private String merchantId;
	private Activity mActivity = this;
	private String moneysString;
	private XListView listview;
	private ImageView merchant_logo;
	private ImageView image_sex;
	private LinearLayout layout_zong;
	private LinearLayout layout_more;
	private LinearLayout layout_nomerchant;// 无交易记录模块
	/**
	 * Latest ybtrList array from LoadDataTask, replaced on every successful load.
	 */
	private JSONArray item;
	private String status;
	private String merchantStatus;
	private TextView number_all;
	private TextView number_last;

	private RadioGroup radioGroup_list;// 列表RadioGroup
	private RadioButton radio_jin;// 金额RadioButton
	private RadioButton radio_hua;// 划化RadioButton

	private View convertView;
	private NewMerchantDetailAdapter mAdapter;

	private TextView name;
	private TextView tv_date;
	private TextView tv_adress;
	private TextView tv_shop;
	private TextView tv_phone;
	private TextView tv_yongjin;
	private String logoString;
	private String names;
	private String allName;
	private String role;
	private JSONArray detailitem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_merchant_detail);// 这里加载历史详情布局
		setBackButtonListener();

		merchantId = getIntent().getStringExtra("merchantId");
		merchantStatus = getIntent().getStringExtra("status");
		allName = getIntent().getStringExtra("allName");

		// Both tasks start before the header views below are looked up. This works because
		// onPostExecute runs on the main thread, which cannot reach it until onCreate returns and
		// these fields are set.
		new DetailDataTask().execute(merchantId); // 获取顶部详情数据

		loadData(); // 获取列表数据

		// ListView 头部
		convertView = LayoutInflater.from(this).inflate(
				R.layout.newmerchantdetail_top_layout, null);
		merchant_logo = (ImageView) convertView
				.findViewById(R.id.merchants_logo);// 商户头像
		image_sex = (ImageView) convertView.findViewById(R.id.master_sex);// 商户性别
		name = (TextView) convertView.findViewById(R.id.master_name);// 商户名称
		tv_shop = (TextView) convertView.findViewById(R.id.shop);// 商户所属业务
		tv_phone = (TextView) convertView.findViewById(R.id.number);// 商户电话
		tv_date = (TextView) convertView.findViewById(R.id.date);// 商户注册时间
		tv_adress = (TextView) convertView.findViewById(R.id.adress);// 商户地址
		tv_yongjin = (TextView) convertView.findViewById(R.id.money);// 商户带来佣金

		number_all = (TextView) convertView.findViewById(R.id.number_all);// 商户交易条数
		number_last = (TextView) convertView.findViewById(R.id.number_last);// 收益
		layout_zong = (LinearLayout) convertView
				.findViewById(R.id.linear_zong);// 标题项
		layout_more = (LinearLayout) convertView.findViewById(R.id.see_more);// 查看详细条
		// Forwards the three intent values unchanged as name/value pairs, so
		// MerchantDetailActivity gets the same merchantId, status and allName this screen was
		// opened with.
		layout_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NameValuePair mctId = new BasicNameValuePair("merchantId",
						merchantId);
				NameValuePair mctStatus = new BasicNameValuePair("status",
						merchantStatus);
				NameValuePair mctAllName = new BasicNameValuePair("allName",
						allName);
				IntentUtil.pushActivityAndValues(mActivity,
						MerchantDetailActivity.class, mctId, mctStatus,
						mctAllName);
			}
		});

		layout_nomerchant = (LinearLayout) findViewById(R.id.layout_nomerchant);
		listview = (XListView) findViewById(R.id.listView_record1);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new NewMerchantDetailAdapter();
		listview.setXListViewListener(this);
		// The header goes in before setAdapter, because older Android ListView releases reject
		// headers added after an adapter is set.
		listview.addHeaderView(convertView);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);

	}

	public void loadData() {
		new LoadDataTask().execute();// 列表
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRefresh() {
		// The indicators are stopped right away rather than when the reload finishes, so no
		// progress is shown while LoadDataTask runs.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		loadData();

	}

	@Override
	public void onLoadMore() {
		// All rows arrive in one request, so pulling up only clears the indicator and fetches
		// nothing.
		listview.stopLoadMore();
	}

	/**
	 * 异步加载头数据
	 */
	private class DetailDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				NameValuePair mctId = new BasicNameValuePair("merchantId",
						params[0]);
				// The stored role is sent with the id as "Role". Any failure here, in the post or
				// in parsing returns null, and onPostExecute then skips the header without a
				// message.
				String roleString = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.ROLE);
				NameValuePair role = new BasicNameValuePair("Role",
						roleString);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_SHOP_DETAIL_YONG,
								mctId, role);
				json = new JSONObject(resJson);

			} catch (Exception e) {

				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result != null) {
				try {
					Boolean status = result.getBoolean("status");
					if (status) {
						JSONObject MerchantInfo = result
								.getJSONObject("Merchant");
						// An empty Merchant object leaves the header as inflated. Each getString
						// throws JSONException if its key is missing, which stops filling the
						// remaining views and shows the exception text.
						if (null != MerchantInfo && 0 != MerchantInfo.length()) {
							name.setText(MerchantInfo.getString("ResMemRealName"));// 名称
							tv_shop.setText(MerchantInfo.getString("Allname"));// 商户所属业务
							tv_phone.setText(MerchantInfo
									.getString("ResMemAccount"));// 商户电话
							tv_date.setText(MerchantInfo.getString("CreateDate"));// 时间
							tv_adress.setText(MerchantInfo.getString("Address"));// 地址
							// Prefixes the yen sign, e.g. a TotalNum of "35.5" shows as ¥35.5.
							tv_yongjin.setText("\u00a5"
									+ MerchantInfo.getString("TotalNum"));
							// Only the exact string "Male" picks gr_xingbie2; "Female", any other
							// value or a different letter case falls to gr_xingbie.
							if (MerchantInfo.getString("ResMemSex").equals(
									"Male")) {
								image_sex
										.setImageResource(R.drawable.gr_xingbie2);
							} else {
								image_sex
										.setImageResource(R.drawable.gr_xingbie);
							}
							ImageManager2
									.from(mActivity)
									.displayImage(
											merchant_logo,
											MerchantInfo.getString("Logo") ,
											R.drawable.kong);
						}
					} else {
						ToastUtil.showLongToast(mActivity,
								result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}
	}

	/**
	 * 异步加载数据
	 */
	private class LoadDataTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = null;
			try {
				// This endpoint takes the key as "MerchantID", unlike "merchantId" in the header
				// request.
				NameValuePair valuePair = new BasicNameValuePair("MerchantID",
						merchantId);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_EDUANDHUAFEI,
								valuePair);
				result = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (result != null) {
				try {
					Boolean status = result.getBoolean("status");
					if (status) {
						layout_zong.setVisibility(View.VISIBLE);
						number_all.setText(result.getString("total"));// 顶部信息累计
						number_last.setText(result.getString("left"));// 顶部信息获得
						item = result.getJSONArray("ybtrList"); // 获取列表数据
						// A non-empty array fills the adapter and keeps the list touchable. An
						// empty one clears the adapter and disables both the list and pull-up,
						// while the totals above stay visible.
						if (null != item && 0 != item.length()) {
							mAdapter.setDatas(item);
							listview.setPullLoadEnable(true);
							listview.setEnabled(true);
						} else {
							mAdapter.clearData();
							listview.setEnabled(false);
							listview.setPullLoadEnable(false);
						}
					} else {
						// A false status hides the totals row and shows the server's msg; the
						// adapter keeps whatever rows it already had.
						layout_zong.setVisibility(View.GONE);
						ToastUtil.showLongToast(mActivity,
								result.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			}
		}

	}

}
