/*
 * Shows the current user's agents in a list whose rows slide open to reveal call and SMS actions.
 * ListDataTask posts the user id and role and fills seven parallel lists, one entry per agent.
 * MyAdapter and the click handlers index all seven by the same position. Tapping a row sends every
 * value for that agent to AgentDetailActivity, and the add button opens AddAgentActivity. The list
 * reloads in onResume, so agents added or edited elsewhere appear when the user returns.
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

/**
 * 客户经理初始界面 ListView
 */
public class AgentActivity extends BaseActivity {
	private TListView lv;
	private Button btn_add;
	/**
	 * str and the lists below are parallel: index i in each one describes the same agent, and they
	 * are filled together in ListDataTask.onPostExecute. str holds Name, yongjin holds Level,
	 * money holds YongJin and name holds AgentName.
	 */
	private List<String> str = new ArrayList<String>();
	private MyAdapter adapter;
	private List<String> yongjin = new ArrayList<String>();
	private List<String> image = new ArrayList<String>();
	private List<String> yuangongid = new ArrayList<String>();
	private Activity mActivity;
	private static final String TAG = "AgentActivity";
	private List<String> phone = new ArrayList<String>();
	private  List<String> name=new ArrayList<String>();
	private List<String> money=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_agent);
		setBackButtonListener();
		// Starting the load before lv is assigned still works, because onPostExecute runs on the
		// main thread, which cannot get to it until onCreate has returned.
		loadData();
		lv = (TListView) findViewById(R.id.lv);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				Intent intent = new Intent();
				// Every extra is read by the same position, which relies on all seven lists having
				// equal length.
				intent.putExtra("yuangongid", yuangongid.get(position));
				intent.putExtra("name", str.get(position));
				intent.putExtra("image", image.get(position));
				intent.putExtra("money",money.get(position));
				intent.putExtra("mingzi",name.get(position));
				intent.putExtra("yongjin",yongjin.get(position));
				intent.putExtra("phone",phone.get(position));
				intent.setClass(mActivity, AgentDetailActivity.class);
				startActivity(intent);
			}
		});
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, AddAgentActivity.class));
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return str.size();
		}

		@Override
		public Object getItem(final int position) {
			return str.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		/**
		 * Reuses inflated rows through HolderView. The content and menu views are attached to the
		 * slide layout once, at inflation.
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				holder = new HolderView();
				convertView = View.inflate(mActivity, R.layout.slidmenuitem, null);
				holder.tsl = (TSlidLayout) convertView.findViewById(R.id.tsl);
				holder.content = View.inflate(mActivity,R.layout.slid_layout_menu3, null);
				holder.imView = (ImageView) holder.content.findViewById(R.id.touxiang);
				holder.menu = View.inflate(mActivity, R.layout.slidmenuright1, null);
				holder.tsl.addItemAndMenu(holder.content, holder.menu);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// The position and the click listeners are set again on every bind, because a recycled
			// row may now show a different agent and the listeners capture position.
			holder.tsl.pos = position;
			holder.menu.findViewById(R.id.menu_hello).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setAction(Intent.ACTION_CALL);
							// Dials the agent's phone, taken from the phone list at this row's
							// position.
							intent.setData(Uri.parse("tel:"+phone.get(position)));
							mActivity.startActivity(intent);
						}
					});
			holder.menu.findViewById(R.id.menu_send).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							Intent intent=new Intent();
							intent.setAction(Intent.ACTION_SENDTO);
							intent.setData(Uri.parse("smsto:"+phone.get(position)));
							mActivity.startActivity(intent);
						}
					});


			((TextView) holder.content.findViewById(R.id.tv_top)).setText(str.get(position));
			((TextView) holder.content.findViewById(R.id.tv_yongjin)).setText("佣金:"+money.get(position));
			holder.imView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Loads the agent photo from its URL, with a default picture as the placeholder.
			ImageManager2.from(mActivity).displayImage(holder.imView,image.get(position), R.drawable.invite_reg_no_photo);
			return convertView;
		}
	}

	static class HolderView {
		public TSlidLayout tsl;
		public View content;
		public ImageView imView;
		public View menu;
		public View yongjin;

	}

	private void loadData() {
		new ListDataTask().execute();
	}

	private class ListDataTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(final String... params) {
			JSONObject json = null;
			try {
				String userId = SharedPreferenceUtil.getSharedPreferenceValue(
						mActivity, Constants.USERID);
				NameValuePair uid = new BasicNameValuePair("UsersID", userId);

				String roleString = SharedPreferenceUtil
						.getSharedPreferenceValue(mActivity, Constants.ROLE);
				NameValuePair role = new BasicNameValuePair("Role", roleString);
				String resJson = HttpUtils
						.postByHttpClient(
								mActivity,
								Constants.URL_AGLENT_LIST,
								uid, role);
				json = new JSONObject(resJson);
			} catch (Exception e) {
				Log.e(TAG, "网络请求失败", e);
			}
			return json;
		}

		@Override
		protected void onPostExecute(final JSONObject response) {
			AlertDialogUtil.dismissAlertDialog(mActivity);
			if (response == null) {
				ToastUtil.showLongToast(mActivity, mActivity.getString(R.string.message_response_error));
			} else {
				try {
					boolean status = response.getBoolean("status");
					if (status) {
						// All lists are cleared before refilling, so repeated loads from onResume
						// replace the entries instead of appending duplicates. A missing key
						// throws JSONException and stops the loop, and its message is shown as a
						// toast.
						str.clear();
						yongjin.clear();
						image.clear();
						yuangongid.clear();
						phone.clear();
						money.clear();
						name.clear();
						JSONArray yuangongList = response.getJSONArray("AgtModel");
						for (int i = 0; i < yuangongList.length(); i++) {
							JSONObject yuangong = (JSONObject) yuangongList.get(i);
							str.add(yuangong.getString("Name"));
							yongjin.add(yuangong.getString("Level"));
							image.add(yuangong.getString("Photo"));
							yuangongid.add(yuangong.getString("AgentID"));
							phone.add(yuangong.getString("Phone"));
							money.add(yuangong.getString("YongJin"));
							name.add(yuangong.getString("AgentName"));
						}
						// Setting the adapter again makes the list redraw with the new data.
						lv.setAdapter(adapter);
					} else {
						ToastUtil.showLongToast(mActivity,response.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtil.showLongToast(mActivity,e.getMessage());
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
		// Refreshes with the data currently held. The new data from the reload appears later, when
		// its onPostExecute resets the adapter.
		adapter.notifyDataSetChanged();
	}
}
