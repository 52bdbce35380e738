/*
 * Lists the user's staff, with swipe menus for delete, call and text. ListDataTask fetches the
 * staff list and fills seven parallel lists, one per field, which MyAdapter and the click handlers
 * index by the same position. Tapping a row opens the staff detail screen with that entry's
 * values, and the add button opens MyCode. Deleting removes the entry locally at once and starts
 * DeleteDataTask, which reloads the list if the server does not confirm. The list is fetched again
 * on every onResume, so changes made on other screens show on return.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.merchants.common.Constants;
import com.example.merchants.http.HttpUtils;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.ImageManager2;
import com.example.merchants.util.SharedPreferenceUtil;
import com.example.merchants.util.ToastUtil;
import com.extemple.view.TListView;
import com.extemple.view.TSlidLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNickActivity extends BaseActivity {
	private TListView lv;
	/**
	 * Parallel lists: entry i of each belongs to the same staff member, filled from RealName,
	 * YongJinLevelID, PhotoBigUrl, YuanGongID, Account, YongJin and YongJinID respectively. Every
	 * add or remove must touch all seven to keep the indexes aligned.
	 */
	private List<String> str = new ArrayList<String>();
	private List<String> yongjin = new ArrayList<String>();
	private List<String> image = new ArrayList<String>();
	private List<String> yuangongid = new ArrayList<String>();
	private List<String> phone = new ArrayList<String>();
	private List<String> YongJinID = new ArrayList<String>();
	private List<String> money = new ArrayList<String>();

	private static final String TAG = "ChangeNickActivity";
	private MyAdapter adapter;
	private Button btn_add;
	private Activity mActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_nick);
		setBackButtonListener();
		// Called before lv and adapter are assigned; this works because onPostExecute runs on the
		// main thread after onCreate returns.
		loadData();

		lv = (TListView) findViewById(R.id.lv);
		adapter = new MyAdapter();

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// These extras use the same keys AgentDetailActivity reads, taken from the
				// parallel lists at the tapped position.
				intent.putExtra("yuangongid", yuangongid.get(position));
				intent.putExtra("name", str.get(position));
				intent.putExtra("image", image.get(position));
				intent.putExtra("money", money.get(position));
				intent.putExtra("yongjinid", YongJinID.get(position));
				intent.putExtra("yongjin", yongjin.get(position));
				intent.putExtra("phone", phone.get(position));
				intent.setClass(mActivity, StaffDetailActivity.class);
				startActivity(intent);
			}
		});

		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, MyCode.class);
				startActivity(intent);
			}
		});
	}

	private void loadData() {
		new ListDataTask().execute();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows str, and the other lists are read at the same positions, so they
			// must have the same length.
			return str.size();
		}

		@Override
		public Object getItem(int position) {
			return str.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HolderView holder;
			// A new row builds a TSlidLayout that pairs the content view with the right-side menu;
			// recycled rows reuse both through the holder.
			if (convertView == null) {
				holder = new HolderView();
				convertView = View.inflate(mActivity, R.layout.slidmenuitem,
						null);
				holder.tsl = (TSlidLayout) convertView.findViewById(R.id.tsl);

				holder.content = View.inflate(mActivity,
						R.layout.slid_layout_menu3, null);
				holder.imView = (ImageView) holder.content
						.findViewById(R.id.touxiang);
				holder.menu = View.inflate(mActivity,
						R.layout.slidmenuright, null);

				holder.tsl.addItemAndMenu(holder.content, holder.menu);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// Set on every bind, since a recycled row's layout may still carry an earlier
			// position.
			holder.tsl.pos = position;
			// Listeners are reattached on each bind so that the captured position matches the row
			// now shown.
			holder.menu.findViewById(R.id.menu_delete).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The request is started with the id before the lists are trimmed; all
							// seven lists lose the same index, so the remaining rows stay aligned.
							new DeleteDataTask().execute(yuangongid.get(position));
							str.remove(position);
							image.remove(position);
							yuangongid.remove(position);
							yongjin.remove(position);
							phone.remove(position);
							money.remove(position);
							YongJinID.remove(position);
							notifyDataSetChanged();
							lv.hideAllMenuView();
						}
					});
			holder.menu.findViewById(R.id.menu_hello).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							// Both call and SMS use the Account value as the phone number.
							intent.setData(Uri.parse("tel:" + phone.get(position)));
							mActivity.startActivity(intent);
						}
					});
			holder.menu.findViewById(R.id.menu_send).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SENDTO);
							intent.setData(Uri.parse("smsto:" + phone.get(position)));
							mActivity.startActivity(intent);
						}
					});
			((TextView) holder.content.findViewById(R.id.tv_top)).setText(str
					.get(position));
			((TextView) holder.content.findViewById(R.id.tv_yongjin))
					.setText("佣金:"+yongjin.get(position) + "%");
			// 设置图片填充方式
			holder.imView.setScaleType(ImageView.ScaleType.FIT_XY);
			// 请求获取员工头像
			ImageManager2.from(mActivity).displayImage(holder.imView,
					image.get(position), R.drawable.invite_reg_no_photo);

			return convertView;
		}
	}

	/**
	 * Holds one row's views so a recycled row skips inflation and view lookups.
	 */
	static class HolderView {
		public View content;
		public View menu;
		public View yongjin;
		public ImageView imView;
		public TSlidLayout tsl;
	}

	/**
	 * 网络获取员工列表
	 */
	private class ListDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("UsersID", userId);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_STAFF_LIST,
								uid);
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
						// Lists are cleared only when the status is true, so a failed reload keeps
						// the current rows.
						str.clear();
						yongjin.clear();
						image.clear();
						yuangongid.clear();
						phone.clear();
						money.clear();
						YongJinID.clear();
						JSONArray yuangongList = response
								.getJSONArray("YuanGongModelList"); // 可用员工数组
						for (int i = 0; i < yuangongList.length(); i++) {
							JSONObject yuangong = (JSONObject) yuangongList
									.get(i);
							str.add(yuangong.getString("RealName"));
							yongjin.add(yuangong.getString("YongJinLevelID"));
							image.add(yuangong.getString("PhotoBigUrl"));
							yuangongid.add(yuangong.getString("YuanGongID"));
							phone.add(yuangong.getString("Account"));
							money.add(yuangong.getString("YongJin"));
							YongJinID.add(yuangong.getString("YongJinID"));
						}
						// Setting the adapter again makes the list rebuild its rows from the
						// refilled lists.
						lv.setAdapter(adapter);
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			} else {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first display the list is requested
		// twice; afterwards it refreshes whenever the user returns from the detail or add screens.
		loadData();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 员工删除
	 */
	private class DeleteDataTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				NameValuePair uid = new BasicNameValuePair("yuanGongID",
						params[0]);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_DELETE_STAFF,
								uid);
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
					// Success only shows the server message, because the row was already removed
					// locally.
					if (response.getBoolean("status")) {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
					} else {
						ToastUtil.showLongToast(mActivity,
								response.getString("msg"));
						// On failure the list is reloaded, so the locally removed row comes back
						// if the server still has it.
						loadData();
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity, e.getMessage());
				}
			} else {
				ToastUtil.showLongToast(mActivity,
						mActivity.getString(R.string.message_response_error));
				loadData();
			}
		}
	}

}
