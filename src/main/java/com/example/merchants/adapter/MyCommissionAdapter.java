/*
 * Lists commission entries from a JSONArray, using the commission_detail_item layout with a fixed
 * icon, the amount, the date and the source name. Row views are reused through a ViewHolder stored
 * as each view's tag. A JSONException while binding is printed and the view is returned as it
 * stands. clearData, setDatas and addDatas call notifyDataSetChanged after changing mItems;
 * setDatas and addDatas ignore null input.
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

public class MyCommissionAdapter extends BaseAdapter {

	private static String TAG = "MyCommissionAdapter";
	private JSONArray mItems = new JSONArray();// json数组转换为向量组

	@Override
	public int getCount() {
		return mItems.length();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		try {
			obj = mItems.get(position); // 取得该项的json对象
		} catch (JSONException e) {
			// A bad position is logged under TAG, and null is returned instead of an element.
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
			// The layout is inflated and the views looked up only when no recycled view is
			// offered.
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
			viewHolder.imageView.setImageResource(R.drawable.jin1);
			// WageNum is shown as its string form with the currency suffix, e.g. "30" becomes
			// "30元".
			viewHolder.txt_money.setText(jsonObject.getString("WageNum") + "元");
			viewHolder.txt_gradeDate.setText(jsonObject.getString("CreateDate"));
			// The caption is SourceName exactly as stored, with no suffix added.
			viewHolder.txt_commission.setText(jsonObject.getString("SourceName"));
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
			// The caller's array itself is stored, not a copy of it.
			this.mItems = list;
			notifyDataSetChanged();
		}
	}

	public void addDatas(JSONArray list) throws JSONException {
		if (list != null) {
			// All elements are appended first, then the list is refreshed once.
			for (int i = 0; i < list.length(); i++) {
				mItems.put(list.get(i));
			}
			notifyDataSetChanged();
		}
	}
}
