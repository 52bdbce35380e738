/*
 * Binds recharge records from a JSONArray to rows inflated from merchandetail_item. Each row shows
 * the recharged amount, a commission amount, the date and a "+" count. The holder fields
 * txt_commission and txt_gradeDate are bound to the layout ids txt_yongjin and txt_date. Rows are
 * reused through a ViewHolder tag, and the data methods share mItems; clearData, setDatas and
 * addDatas call notifyDataSetChanged after changing it, while setDatas and addDatas skip null
 * input.
 */
package com.example.merchants.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.merchants.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMerchantDetailAdapter extends BaseAdapter {
	private static String TAG = "NewMerchantDetailAdapter";
	private JSONArray mItems = new JSONArray();

	@Override
	public int getCount() {
		return mItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			// An index out of range throws JSONException, which is logged, and null is returned.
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
			// Inflation and view lookup happen only for a new row; a recycled row reuses the
			// holder in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchandetail_item, null);
				viewHolder.txt_money = ((TextView) convertView.findViewById(R.id.txt_money));
				// The holder name and the layout id differ here and on the next line, so changing
				// either side means matching them by hand.
				viewHolder.txt_commission = ((TextView) convertView.findViewById(R.id.txt_yongjin));
				viewHolder.txt_gradeDate = ((TextView) convertView.findViewById(R.id.txt_date));
				viewHolder.txt_jinzhongzi = ((TextView) convertView.findViewById(R.id.txt_jinzhongzi));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Values are shown as strings with fixed prefixes, e.g. RealJin "100" gives "充值:¥100"
			// and Jinzhongzi "5" gives "+5". The key RturnMoney is read exactly as spelled.
			viewHolder.txt_money.setText("充值:¥" + jsonObject.getString("RealJin"));
			viewHolder.txt_commission.setText("佣金:" + jsonObject.getString("RturnMoney"));
			viewHolder.txt_gradeDate.setText(jsonObject.getString("CreateDate"));
			viewHolder.txt_jinzhongzi.setText("+" + jsonObject.getString("Jinzhongzi"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		TextView txt_money;
		TextView txt_commission;
		TextView txt_gradeDate;
		TextView txt_jinzhongzi;
	}

	public void clearData() {
		mItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray list) {
		if (list != null) {
			// The given array is kept by reference, so addDatas later appends to it.
			this.mItems = list;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray list) throws JSONException {
		if (list != null) {
			// Elements are appended in order, then the list is notified once.
			for (int i = 0; i < list.length(); i++) {
				mItems.put(list.get(i));
			}
			notifyDataSetChanged();
		}
	}
}
