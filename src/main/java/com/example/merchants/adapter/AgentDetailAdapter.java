/*
 * Binds a JSONArray of commission records to list rows. getView inflates commission_detail_item
 * only when no recycled view is passed in, and caches its views in a ViewHolder tag. It then fills
 * each row from the WageNum, CreateDate and CreateBy keys. setDatas swaps in the caller's array,
 * addDatas appends to the current one, and clearData installs a new empty array; each calls
 * notifyDataSetChanged when it changes the data, so the list re-reads getCount and getView.
 */
package com.example.merchants.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.merchants.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter that shows one commission row for each JSON object in mItems, using the shared
 * commission_detail_item layout.
 */
public class AgentDetailAdapter extends BaseAdapter {
	/**
	 * Tag under which getItem logs lookup failures.
	 */
	private static String TAG = "AgentDetailAdapter";
	/**
	 * Starts empty rather than null, so getCount returns 0 before any data is set.
	 */
	private JSONArray mItems = new JSONArray();

	@Override
	public int getCount() {
		return mItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			// An out-of-range position makes JSONArray.get throw; the exception is logged and null
			// is returned instead.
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
			// A recycled row already carries its ViewHolder as its tag, so findViewById runs only
			// once per inflated view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.commission_detail_item, null);
				viewHolder.txt_money = ((TextView) convertView.findViewById(R.id.txt_money));
				viewHolder.txt_commission = ((TextView) convertView.findViewById(R.id.txt_commission));
				viewHolder.txt_gradeDate = ((TextView) convertView.findViewById(R.id.txt_gradeDate));
				viewHolder.imageView = ((ImageView) convertView.findViewById(R.id.image));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, so every row shows the same drawable whether it is new or
			// recycled.
			viewHolder.imageView.setImageResource(R.drawable.jin1);
			// The raw string is shown with the currency suffix added, e.g. WageNum "12.5" becomes
			// "12.5元".
			viewHolder.txt_money.setText(jsonObject.getString("WageNum") + "元");
			viewHolder.txt_gradeDate.setText(jsonObject.getString("CreateDate"));
			viewHolder.txt_commission.setText(jsonObject.getString("CreateBy") + "的服务佣金");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		TextView txt_money;
		TextView txt_commission;
		TextView txt_gradeDate;
		ImageView imageView;
	}

	public void clearData() {
		mItems = new JSONArray();
		notifyDataSetChanged();
	}

	public void setDatas(JSONArray list) {
		if (list != null) {
			// Keeps a reference to the caller's array rather than a copy, so a later addDatas also
			// appends to that array.
			this.mItems = list;
			notifyDataSetChanged();
		}
	}

	/**
	 * Every element is appended before a single notifyDataSetChanged, so the list redraws once per
	 * batch rather than once per element.
	 */
	public void addDatas(JSONArray list) throws JSONException {
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				mItems.put(list.get(i));
			}
			notifyDataSetChanged();
		}
	}
}
