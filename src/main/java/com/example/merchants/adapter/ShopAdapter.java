/*
 * Shows shop records held as a list of string-keyed maps, inflated from shop_records_item. getView
 * cuts long shop names and fills the phone, opening hours and modify date with fixed prefixes.
 * Rows are reused through a ViewHolder tag. setDatas copies the entries into the adapter's own
 * list, and addDatas appends to it; clearData, setDatas and addDatas notify the list after each
 * change, and setDatas and addDatas ignore null input.
 */
package com.example.merchants.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.merchants.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopAdapter extends BaseAdapter{
	List<Map<String,Object>> mItems = new ArrayList<Map<String,Object>>();
	/**
	 * Replaced on each getView call with the map of the row being bound.
	 */
	Map<String,Object> Value = new HashMap<String, Object>();
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Value = mItems.get(position);
		ViewHolder holder = null;
		// The views are looked up only once per inflated row; recycled rows supply them from their
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_records_item, null);
			holder.shopName=(TextView) convertView.findViewById(R.id.shopName);
			holder.shopPhone=(TextView) convertView.findViewById(R.id.shopPhone);
			holder.shopOpeningtime=(TextView) convertView.findViewById(R.id.shopOpeningtime);
			holder.shopDate=(TextView) convertView.findViewById(R.id.shopDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Names longer than 18 characters keep their first 16 and get "...". For example, a
		// 20-character name becomes 16 characters plus "...", while an 18-character name is shown
		// whole.
		if(Value.get("ShopName").toString().length()>18){
			holder.shopName.setText(Value.get("ShopName").toString().substring(0, 16)+"...");
		}else{
			holder.shopName.setText(Value.get("ShopName").toString()); 
		}
		// Each value is read through toString, so every map needs these keys with non-null values.
		holder.shopPhone.setText("联系电话："+Value.get("Phone").toString());
		holder.shopOpeningtime.setText("营业时间："+Value.get("OpeningHours").toString());
		// The key is read as Modifydate, spelled exactly like this.
		holder.shopDate.setText(Value.get("Modifydate").toString());
		return convertView;
	}

	static class ViewHolder {
		TextView shopName;
		TextView shopPhone;
		TextView shopOpeningtime;	
		TextView shopDate;
	}
	
	public void clearData() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public void setDatas(List<Map<String,Object>> list){
		if (list != null) {
			// Clearing and then copying means the adapter does not share the caller's list.
			mItems.clear();
			mItems.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void addDatas(List<Map<String,Object>> list) {
		if (list != null) {
			mItems.addAll(list);
			notifyDataSetChanged();
		}
	}
}
