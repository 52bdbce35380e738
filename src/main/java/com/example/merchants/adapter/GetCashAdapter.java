/*
 * Shows withdrawal records from a JSONArray, one row per object, inflated from get_cash_item. Each
 * row shows the amount with two decimals, a status label, the bank name, the date and the account
 * number. The status comes from a fixed string mapping, and any unrecognised value is shown like
 * Pending. The data methods share one mItems array; clearData, setDatas and addDatas call
 * notifyDataSetChanged after changing it, and setDatas and addDatas skip null input.
 */
package com.example.merchants.adapter;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.merchants.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCashAdapter extends BaseAdapter {

	private static String TAG = "GetCashAdapter";
	private JSONArray mItems = new JSONArray();// json数组填充向量组

	@Override
	public int getCount() {
		return mItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			// A position past the end throws JSONException; it is logged under TAG and null is
			// returned.
			obj = mItems.get(position);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			JSONObject jsonObject = mItems.getJSONObject(position);
			ViewHolder viewHolder;
			// The layout is inflated and its five text views looked up only for a new row; a
			// recycled row gets them back from its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.get_cash_item, null);
				viewHolder.cash = ((TextView) convertView.findViewById(R.id.cash));
				viewHolder.cash_status = ((TextView) convertView.findViewById(R.id.cash_status));
				viewHolder.cash_bank = ((TextView) convertView.findViewById(R.id.cash_bank));
				viewHolder.cash_date = ((TextView) convertView.findViewById(R.id.cash_date));
				viewHolder.cash_bankCode = ((TextView) convertView.findViewById(R.id.cash_bankCode));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// getDouble needs a numeric or number-like Amount, e.g. 1234.5 becomes "￥1234.50".
			// String.format uses the default locale, so the decimal separator follows the device
			// settings.
			viewHolder.cash.setText(String.format("￥%.2f", jsonObject.getDouble("Amount")));
			// HasCompleted is shown unstyled, HasRefused in red as a failure, and Pending and any
			// other value in red as processing. getString throws when Status is missing, which
			// skips the remaining fields of that row.
			String status = jsonObject.getString("Status");
			if (status.equals("HasCompleted"))
				viewHolder.cash_status.setText("（已完成）");
			else if (status.equals("Pending"))
				viewHolder.cash_status.setText(Html.fromHtml("<font color='#FF0000'>（处理中）</font>"));
			else if (status.equals("HasRefused"))
				viewHolder.cash_status.setText(Html.fromHtml("<font color='#FF0000'>（失败）</font>"));
			else
				viewHolder.cash_status.setText(Html.fromHtml("<font color='#FF0000'>（处理中）</font>"));
			viewHolder.cash_bank.setText(jsonObject.getString("BankName"));
			viewHolder.cash_date.setText(jsonObject.getString("CreateDate"));
			viewHolder.cash_bankCode.setText(jsonObject.getString("AccountNo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		TextView cash;
		TextView cash_status;
		TextView cash_bank;
		TextView cash_date;
		TextView cash_bankCode;
		Button btn_look;
	}

	public void clearData() {
		mItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray list) {
		if (list != null) {
			// The array is kept by reference, so appends made later by addDatas also land in the
			// caller's array.
			this.mItems = list;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray list) throws JSONException {
		if (list != null) {
			// Appends are done in order before one notify call, so the list refreshes once for the
			// whole batch.
			for (int i = 0; i < list.length(); i++) {
				mItems.put(list.get(i));
			}
			notifyDataSetChanged();
		}
	}
}
