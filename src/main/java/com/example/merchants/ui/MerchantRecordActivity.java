/*
 * Lists the logged-in user's merchants one page at a time and hosts a sliding side menu with
 * profile, commission, staff and agent entries. onCreate binds the views through init, reads the
 * logo, alias and role from shared preferences and wires the listeners. onResume, onRefresh and
 * onLoadMore each reset or advance the shared pageIndex, clear item and call loadData. loadData's
 * LoadDataTask posts that page and fills item from the JSON reply before handing it to the
 * adapter. pageIndex is rolled back after a failed or empty later page so the next pull retries
 * it, and the back key is turned into an exit confirmation.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.merchants.adapter.MerchantAdapter;
import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.CircleImageView;
import com.example.merchants.util.ImageManager2;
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

public class MerchantRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener {
	private XListView listview;
	private ImageButton add;
	private MerchantAdapter mAdapter;
	private Activity mActivity;
	/**
	 * Holds the row map of the most recently tapped list entry; onItemClick overwrites it on every
	 * tap.
	 */
	private Map<String,Object> merchant = new HashMap<String,Object>();
	private TextView name;
	private TextView ceshi;
	private LinearLayout staff_layout;
	private LinearLayout agent_layout;
	
	private CircleImageView logo;
	private SlidingLayout slidingLayout;
	private CircleImageView menuButton;
	private String Logo;
	private String namesString;
	private LinearLayout mine_info_layout;
	private LinearLayout commissView;
	private String role;
	
	private Button btn_add;
	
	private LinearLayout layout_nomerchant;
	/**
	 * One-based page number sent to the server; LoadDataTask steps it back after a failed,
	 * rejected or empty later page so it points at the last page that loaded.
	 */
	private int pageIndex =1;
	private static String TAG = "MerchantRecordActivity";
	
	/**
	 * Holds only the rows of the page being loaded, since every caller of loadData clears it
	 * first; LoadDataTask appends to it and then gives it to the adapter as either the full data
	 * set or an addition.
	 */
	private List<Map<String,Object>> item=new ArrayList<Map<String,Object>>();
	public List<Map<String, Object>> getItem() {
		return item;
	}
	public void setItem(List<Map<String, Object>> item) {
		this.item = item;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		setContentView(R.layout.merchant_records);
		init();
		
		Logo = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.LOGO);
		namesString = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.NAME);//显示登陆者的别名
		 role = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.ROLE);
		// Role "0" shows the staff management entry and "1" hides it; any other value leaves the
		// layout's own visibility as it is.
		if(role.equals("0")){
			staff_layout.setVisibility(View.VISIBLE);
		}else if(role.equals("1")){
			staff_layout.setVisibility(View.GONE);
		}
		
		// Both pulls are enabled; they arrive as onRefresh and onLoadMore through the listener set
		// below.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		mAdapter = new MerchantAdapter();
		listview.setXListViewListener(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		// The header add button and btn_add both open the same merchant registration screen.
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, RegisterMerchant.class);
			}
		});
		
		//按钮响应事件
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, RegisterMerchant.class);
			}
		});
		ImageManager2.from(mActivity).displayImage(menuButton, Logo, R.drawable.invite_reg_no_photo);
		
		slidingLayout.setScrollEvent(listview);
		
		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

			    // Toggles the side menu: when it is showing, scroll back to the content; otherwise
			    // the left layout may be hidden, so make it visible first and then scroll to it.
			    if (slidingLayout.isLeftLayoutVisible()) {
			    	slidingLayout.scrollToRightLayout();
                } else {
                	if (slidingLayout.getLeftLayout().getVisibility() != View.VISIBLE) {
                		slidingLayout.getLeftLayout().setVisibility(View.VISIBLE);
                	}
                	slidingLayout.scrollToLeftLayout();
                }
			}
		});
		
		//显示我的头像
		ImageManager2.from(mActivity).displayImage(logo, Logo, R.drawable.invite_reg_no_photo);
		name.setText(namesString); //在我的界面显示别名
		
		commissView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.pushActivity(mActivity, MyCommissionActivity.class); //我的页面中的佣金点击事件
			}
		});
		
		//我的页面中的头像点击事件
		mine_info_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, MineInfoActivity.class);
				startActivity(intent);
			}
		});
		staff_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, ChangeNickActivity.class);
				startActivity(intent);
			}
		});
		
		//代理中的点击事件
		agent_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, AgentActivity.class);
				startActivity(intent);
			}
		});
	}
	
	//初始化控件
	private void init(){		
		layout_nomerchant = (LinearLayout)findViewById(R.id.layout_nomerchant);
		listview = (XListView)findViewById(R.id.listView_record);
		staff_layout = (LinearLayout)findViewById(R.id.staff_management);
		agent_layout = (LinearLayout)findViewById(R.id.layout_agent);
		
		mine_info_layout = (LinearLayout)findViewById(R.id.mine_info);
		commissView =(LinearLayout) findViewById(R.id.commission);
		logo = (CircleImageView)findViewById(R.id.logo);
		name = (TextView)findViewById(R.id.name);
		btn_add = (Button)findViewById(R.id.btn_record_merchant);
		
		add = (ImageButton)findViewById(R.id.record_merchant);
		
		slidingLayout = (SlidingLayout)findViewById(R.id.slidingLayout);
		menuButton = (CircleImageView)findViewById(R.id.menuButton);
	}
	
	@Override
	protected void onResume() {
		// Reloads from page one on every resume, including after returning from registration or a
		// detail screen, so new or changed merchants appear.
		pageIndex = 1;
		item.clear();
		loadData();
		super.onResume();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's positions are offset by one from the adapter's indexes, so 1 is subtracted
		// before the lookup.
		merchant = (Map<String, Object>)mAdapter.getItem(position-1);
		// MerchantID, Status and AllName are keys that LoadDataTask writes for every row.
		NameValuePair merchantId = new BasicNameValuePair("merchantId", merchant.get("MerchantID").toString());
		NameValuePair status= new BasicNameValuePair("status", merchant.get("Status").toString());
		NameValuePair allName= new BasicNameValuePair("allName", merchant.get("AllName").toString());
		// Merchants with status "Projecting" open MerchantDetailActivity; every other status opens
		// NewMerchantDetailActivity, and both receive the same three values.
		if(merchant.get("Status").toString().equals("Projecting")){
			IntentUtil.pushActivityAndValues(mActivity, MerchantDetailActivity.class,merchantId,status,allName);//正在拓展的
		}else{
			IntentUtil.pushActivityAndValues(mActivity, NewMerchantDetailActivity.class,merchantId,status,allName);
		}
	}

	/**
	 * Fetches one page of merchants on a background thread and applies it on the UI thread; the
	 * page number arrives as the single string parameter.
	 */
	private class LoadDataTask extends AsyncTask<String,Integer,JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A waiting dialog stays up from here until onPostExecute dismisses it.
			AlertDialogUtil.showAlertDialog(mActivity, mActivity.getString(R.string.message_title_tip),
					mActivity.getString(R.string.message_wait_load_data));
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(mActivity,Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("userId", userId);
				String role = SharedPreferenceUtil.getSharedPreferenceValue(mActivity, Constants.ROLE);
				NameValuePair roles = new BasicNameValuePair("role", role);
				// This local pageIndex is the request parameter built from params[0], and it
				// shadows the field of the same name.
				NameValuePair pageIndex = new BasicNameValuePair("pageIndex", params[0]);
				
				String resJson = HttpUtils.postByHttpClient(
						mActivity,
						Constants.URL_MERCHANT_LIST,uid,pageIndex,roles);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG,"网络请求失败",e);
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if(response == null){
				// Undoes the increment made by onLoadMore so the next pull retries the same page:
				// with page 2 loaded, load more moves to 3, the request fails, and pageIndex
				// returns to 2.
				if(pageIndex > 1){
					pageIndex = pageIndex - 1;
				}
				ToastUtil.showLongToast(mActivity,mActivity.getString(R.string.message_response_error));
			}else{
				try {
					if(response.getBoolean("status")){
						JSONArray Merchants = response.getJSONArray("MchantList");
						for (int i = 0; i < Merchants.length(); i++) {
							Map<String, Object> value = new HashMap<String, Object>();
							JSONObject MerchantInfo = Merchants.getJSONObject(i);
							// The server's MerchantId is stored under the key MerchantID that
							// onItemClick reads, and CreateDate is stored under ModifyDate.
							String MerchantID = MerchantInfo.getString("MerchantId");
							value.put("MerchantID", MerchantID);
							String AllName = MerchantInfo.getString("AllName");
							value.put("AllName", AllName);
							String OfficialContactsPhone = MerchantInfo.getString("OfficialContactsPhone");
							value.put("OfficialContactsPhone", OfficialContactsPhone);
							String OfficialContacts = MerchantInfo.getString("OfficialContacts");
							value.put("OfficialContacts", OfficialContacts);
							String ModifyDate = MerchantInfo.getString("CreateDate");
							value.put("ModifyDate", ModifyDate);
							String Status = MerchantInfo.getString("Status");
							value.put("Status", Status);
							String Name = MerchantInfo.getString("Name");
							value.put("Name", Name);
							item.add(value);
						}
						// A first page replaces the adapter's data. With zero rows the adapter is
						// cleared, the no-merchant layout is shown, and the method returns before
						// load-more is re-enabled.
						if (pageIndex == 1) {
							if (item == null || item.size() == 0) {
								mAdapter.clearData();
								listview.setVisibility(View.VISIBLE);
								layout_nomerchant.setVisibility(View.VISIBLE);
								return ;
							}
							listview.setVisibility(View.VISIBLE);
							layout_nomerchant.setVisibility(View.GONE);
							mAdapter.setDatas(item);
						} else {
							// A later page is appended. An empty one means no more rows came back,
							// so pageIndex steps back and the next load more asks for the same
							// page again.
							if (item != null && item.size() != 0) {
								mAdapter.addDatas(item);
							} else {
								pageIndex = pageIndex - 1;
							}
						}
						listview.setPullLoadEnable(true);
						listview.setEnabled(true);
					}else{
						// A false status rolls back a later page the same way a network failure
						// does, and shows the server's msg.
						if(pageIndex > 1){
							pageIndex = pageIndex - 1;
						}
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void loadData(){
		// A new task is created for each load because an AsyncTask instance can run only once.
		LoadDataTask task = new LoadDataTask();
		task.execute(pageIndex + "");
	}
	
	@Override
	public void onRefresh() {
		// The pull indicators are stopped at once, before any data arrives; the waiting dialog
		// covers the load instead.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
		pageIndex = 1;
		item.clear();
		loadData();
	}
	@Override
	public void onLoadMore() {
		listview.stopLoadMore();
		// Moves to the next page; item is cleared so the task hands the adapter only the new rows
		// to append.
		pageIndex++;
		item.clear();
		loadData();
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is always consumed here, so the activity never closes on it directly. The
        // dialog opens only on the first key-down, not on repeats or key-up, so one press shows
        // one dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            	dialog();
            }
        	return true;
        }
        return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Asks for confirmation before leaving: confirm dismisses the dialog and finishes this
	 * activity, and cancel only dismisses it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setMessage("您确定要退出云帆平台？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MerchantRecordActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
