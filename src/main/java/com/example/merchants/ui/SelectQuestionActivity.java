/*
 * Shows a tappable list of questions, merchant categories or cities. The list is built from a JSON
 * array string that the launching intent passes as "itemArray". The "type" extra sets the title,
 * which field each row shows and which two fields are sent back. The inner adapter reads the
 * shared items and type fields. Tapping a row returns that row's name and id to the caller and
 * closes the screen.
 */
package com.example.merchants.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  功  能：选择问题
 *
 */
public class SelectQuestionActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static String TAG = "SelectQuestionActivity";
	private ListView listView;
	private MyListAdapter listAdapter;
	private TextView txtTitle;

	/**
	 * Starts empty so the adapter reports zero rows if the extra fails to parse.
	 */
	private JSONArray items = new JSONArray();

	/**
	 * Expected to be question, merchant or city; any other value leaves the title, row text and
	 * result extras unset.
	 */
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_question);

		setBackButtonListener();

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		listAdapter = new MyListAdapter(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		String itemArray = getIntent().getStringExtra("itemArray");
		type = getIntent().getStringExtra("type");

		if (type.equals("question")) {
			txtTitle.setText("请选择问题");
		} else if (type.equals("merchant")) {
			txtTitle.setText("请选择商户类别");
		} else if (type.equals("city")) {
			txtTitle.setText("请选择城市");
		}
		try {
			// If the extra is not a valid JSON array, the error is logged and items stays empty,
			// giving an empty list.
			items = new JSONArray(itemArray);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
		// Makes the list re-query getCount now that items has been replaced.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			JSONObject item = items.getJSONObject(position);

			Intent intent = new Intent();
			if (type.equals("question")) {
				intent.putExtra("Question", item.getString("Question"));
				intent.putExtra("QuestionValue",
						item.getString("QuestionValue"));
			} else if (type.equals("merchant")) {
				intent.putExtra("ClassName", item.getString("ClassName"));
				intent.putExtra("ClassID", item.getString("ClassID"));
			} else if (type.equals("city")) {
				intent.putExtra("CityName", item.getString("CityName"));
				intent.putExtra("CityId", item.getString("CityId"));
			}
			// Returns result code 100 with the row's name and id, e.g. CityName and CityId when
			// type is city.
			setResult(100, intent);
			finish();
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
	}

	private class MyListAdapter extends BaseAdapter {
		private Context context;

		private MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the outer items field live, so replacing it and notifying refreshes the list.
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			try {
				item = items.get(position);
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id that onItemClick receives.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				JSONObject item = items.getJSONObject(position);

				// A recycled row is reused, and a new one is inflated only when none is offered.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.search_list_item, null);
				}

				TextView textView = (TextView) convertView
						.findViewById(R.id.text1);

				// Only the name field is shown, and the id field is used only when a row is
				// clicked.
				if (type.equals("question")) {
					textView.setText(item.getString("Question"));
				} else if (type.equals("merchant")) {
					textView.setText(item.getString("ClassName"));
				} else if (type.equals("city")) {
					textView.setText(item.getString("CityName"));
				}
			} catch (JSONException e) {
				Log.e(TAG, "", e);
			}
			return convertView;
		}
	}
}
