/*
 * Shows merchant records held as a list of string-keyed maps, one row per map, inflated from
 * merchant_records_item. getView cuts long names, maps five known status codes to labels (some
 * coloured through Html), and fills the phone, contact, modify date and inviter fields. setDatas
 * copies the given entries into the adapter's own list, and addDatas appends to it. clearData,
 * setDatas and addDatas call notifyDataSetChanged after changing it; setDatas and addDatas ignore
 * null input.
 */
package com.example.merchants.adapter;

import android.text.Html;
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

public class MerchantAdapter extends BaseAdapter{
	/**
	 * The adapter's own list, which is never replaced; setDatas and clearData change it in place.
	 */
	List<Map<String,Object>> mItems = new ArrayList<Map<String,Object>>();
	/**
	 * Overwritten on each getView call, so between calls it holds the map of the row bound last.
	 */
	Map<String,Object> Value = new HashMap<String, Object>();
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// ArrayList.get throws IndexOutOfBoundsException for a bad position; no lookup error is
		// caught here.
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
		// The views are looked up only when a row is first inflated; after that the ViewHolder set
		// as the tag supplies them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchant_records_item, null);
			holder.mctName=(TextView) convertView.findViewById(R.id.mctName);
			holder.developStatus=(TextView) convertView.findViewById(R.id.developStatus);
			holder.developPhone=(TextView) convertView.findViewById(R.id.developPhone);
			holder.developName=(TextView) convertView.findViewById(R.id.developName);
			holder.developDate=(TextView) convertView.findViewById(R.id.developDate);
			holder.people=(TextView) convertView.findViewById(R.id.people2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Names longer than 22 characters are cut to their first 20 and given "...". For example,
		// a 25-character name is shown as 20 characters plus "...", while a 22-character name is
		// shown whole.
		if(Value.get("AllName").toString().length()>22){
			holder.mctName.setText(Value.get("AllName").toString().substring(0, 20)+"...");
		}else{
			holder.mctName.setText(Value.get("AllName").toString()); 
		}
		// A Status outside these five values sets no text, so developStatus keeps what the view
		// showed before.
		if(Value.get("Status").toString().equals("Projecting"))
			holder.developStatus.setText("状态：完善中");
		else if(Value.get("Status").toString().equals("Processing"))
			holder.developStatus.setText(Html.fromHtml("<font color='#5CACEE'>状态：审核中</font>"));
		else if(Value.get("Status").toString().equals("Contracted"))
			holder.developStatus.setText(Html.fromHtml("<font color='#5CACEE'>状态：已签约</font>"));
		else if(Value.get("Status").toString().equals("Stop"))
			holder.developStatus.setText(Html.fromHtml("<font color='#FF0000'>状态：冻结</font>"));
		else if(Value.get("Status").toString().equals("Returned"))
			holder.developStatus.setText(Html.fromHtml("<font color='#FF0000'>状态：已退回</font>"));
		// Each value is read through toString, so every row map needs these keys with non-null
		// values.
		holder.developPhone.setText(Value.get("OfficialContactsPhone").toString());
		holder.developName.setText("（"+Value.get("OfficialContacts").toString()+"）");
		holder.developDate.setText(Value.get("ModifyDate").toString());
		holder.people.setText("邀请人:"+Value.get("Name").toString());
		return convertView;
	}

	static class ViewHolder {
		TextView mctName;
		TextView developStatus;
		TextView developPhone;
		TextView developName;
		TextView developDate;
		TextView people;
	}
	
	public void clearData() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public void setDatas(List<Map<String,Object>> list){
		if (list != null) {
			// The list is cleared, then the entries are copied in, so later changes to the
			// caller's list do not reach the adapter.
			mItems.clear();
			mItems.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void addDatas(List<Map<String,Object>> list) {
		if (list != null) {
			// The entries are appended after the existing rows, followed by one notify call for
			// the whole batch.
			mItems.addAll(list);
			notifyDataSetChanged();
		}
	}
}
