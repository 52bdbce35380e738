/*
 * Shows one agent's commission records: the header card is filled from Intent extras, and the list
 * below it is fetched page by page from the commission endpoint. onCreate reads the extras, binds
 * views in init, starts the first DetailDataTask, then wires up the XListView. The XListView's
 * pull-refresh and load-more callbacks change the shared pageIndex and start another task.
 * onPostExecute reads pageIndex to decide whether a page replaces or extends the adapter data, and
 * steps it back when a later page fails or comes back empty. Tapping a row opens that record's
 * detail page, and the edit button opens the agent edit screen with the same extras.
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

import com.example.merchants.adapter.AgentDetailAdapter;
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

/**
 * 员工提成
 */
public class AgentDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private Activity mActivity = this;
	private static String TAG = "StaffDetailActivity";
	private XListView listview;
	private TextView nametv, yongjintv;
	private String imageString, nameString, qianString, yongjinString,
			phoneString;
	private CircleImageView logo_image;
	private Button btn_edit;
	private LinearLayout layout_nograde;
	private JSONArray item;
	private AgentDetailAdapter mAdapter;
	/**
	 * 1-based page number shared by the load callbacks and DetailDataTask; it is advanced before a
	 * request and moved back if that page brings nothing.
	 */
	private int pageIndex = 1;
	private String idString, yuangongid,mingzi;
	private TextView mingzi_tv;
	private View convertView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_detail);
		setBackButtonListener();
		idString = getIntent().getStringExtra("yongjinid");
		imageString = getIntent().getStringExtra("image");
		nameString = getIntent().getStringExtra("name");
		qianString = getIntent().getStringExtra("money");
		yongjinString = getIntent().getStringExtra("yongjin");
		phoneString = getIntent().getStringExtra("phone");
		yuangongid = getIntent().getStringExtra("yuangongid");
		mingzi = getIntent().getStringExtra("mingzi");
		// init must run first because the header TextViews set below live in the header view it
		// inflates.
		init();
		// Although mAdapter is only assigned a few lines later, the task's onPostExecute is
		// delivered on the main thread after onCreate returns, so the adapter exists by then.
		loadData();
		ImageManager2.from(mActivity).displayImage(logo_image, imageString,
				R.drawable.invite_reg_no_photo); // 店铺logo
		nametv.setText(nameString);
		mingzi_tv.setText(mingzi);
		yongjintv.setText(qianString);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new AgentDetailAdapter();
		listview.setXListViewListener(this);
		// The header is added before setAdapter, which older ListView versions require; it
		// occupies a list position that onItemClick has to subtract.
		listview.addHeaderView(convertView);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the agent id under the key "yuangong" along with the header values, so
				// the edit screen starts from what is shown here.
				Intent intent = new Intent(mActivity, ResiveAgentActivity.class);
				intent.putExtra("yuangong", yuangongid);
				intent.putExtra("image", imageString);
				intent.putExtra("name", nameString);
				intent.putExtra("yongjin", yongjinString);
				intent.putExtra("phone", phoneString);
				startActivity(intent);
			}
		});
	}

	private void init() {
		// Inflated without a parent because it becomes a list header; the name, commission and
		// logo views are looked up inside it, not in the activity layout.
		convertView = LayoutInflater.from(this).inflate(
				R.layout.agent_topitem, null);
		listview = (XListView) findViewById(R.id.listView_record);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		nametv = (TextView) convertView.findViewById(R.id.name_tv);
		mingzi_tv = (TextView) convertView.findViewById(R.id.name_create);
		yongjintv = (TextView) convertView.findViewById(R.id.yongjin_tv);
		logo_image = (CircleImageView) convertView.findViewById(R.id.logo_image);
		layout_nograde = (LinearLayout) findViewById(R.id.layout_nograde);
	}

	private void loadData() {
		// Sends the current pageIndex as a string; the request uses this snapshot, while
		// onPostExecute reads the field itself.
		new DetailDataTask().execute(String.valueOf(pageIndex));
	}

	@Override
	public void onRefresh() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		// Resetting to the first page makes the next response replace, rather than append to, the
		// adapter data.
		pageIndex = 1; // 初始化列表页
		loadData();
	}

	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Advanced before the request; onPostExecute steps it back if the page is empty or fails,
		// so a failed page 3 leaves pageIndex at 2 and the next pull asks for 3 again.
		pageIndex++;
		loadData();
	}

	/**
	 * 网络获取我的提成详情数据
	 */
	private class DetailDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null on any exception, including a reply that is not JSON, and onPostExecute
			// treats null as a network error.
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("userid", userId);
				String role = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.ROLE);
				NameValuePair roles = new BasicNameValuePair("role", role);
				NameValuePair auid = new BasicNameValuePair("AgentID",
						yuangongid); // 代理商id
				// This local name shadows the pageIndex field; it only wraps the page number
				// passed to execute.
				NameValuePair pageIndex = new BasicNameValuePair("PageIndex",
						params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_AGLENT_COMMISION,
								uid, pageIndex, roles, auid);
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
						item = response.getJSONArray("WageList");
						// Page 1 replaces the adapter content; an empty first page clears it and
						// returns early, skipping the re-enable calls below.
						if (pageIndex == 1) {
							if (item == null || item.length() == 0) {
								mAdapter.clearData();
								return; // 列表没有数据
							} else {
								listview.setVisibility(View.VISIBLE);
								layout_nograde.setVisibility(View.GONE);
							}
							mAdapter.setDatas(item);
						} else {
							if (item == null || item.length() == 0) {
								// An empty later page means no more records; undoing the increment
								// lets a later pull ask for the same page again.
								pageIndex--;
							} else {
								mAdapter.addDatas(item);
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					} else {
						// Page 1 is never decremented, so pageIndex stays at least 1.
						if (pageIndex > 1) {
							pageIndex--;
						}
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("数据：" + position);
		// Position 1 is skipped and data rows start at list position 2, so for example position 3
		// reads adapter item 1.
		if (position != 1) {
			try {
				JSONObject detail = (JSONObject) mAdapter.getItem(position - 2);

				// 传参给我的提成详情页
				NameValuePair zongshu = new BasicNameValuePair("zongshu",
						detail.getString("WageNum"));
				NameValuePair desc = new BasicNameValuePair("remark",
						detail.getString("Desc"));
				NameValuePair biaoti = new BasicNameValuePair("title",
						detail.getString("WageSouth"));
				NameValuePair riqi = new BasicNameValuePair("date",
						detail.getString("CreateDate"));
				NameValuePair qian = new BasicNameValuePair("money",
						detail.getString("RechargeNum"));
				NameValuePair zhuangtai = new BasicNameValuePair("state",
						detail.getString("State"));
				NameValuePair shuliang = new BasicNameValuePair("number",
						detail.getString("JinZZNum"));
				// Copies the record's fields into string extras for CommissionDetailsActivity; if
				// any key is missing, JSONException is thrown and nothing opens.
				IntentUtil.pushActivityAndValues(mActivity,
						CommissionDetailsActivity.class, zongshu, desc,
						biaoti, riqi, qian, zhuangtai, shuliang);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
