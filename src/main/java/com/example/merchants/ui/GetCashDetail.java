/*
 * Shows one withdrawal record passed in as a JSON string under the "cash" extra. It parses the
 * string, then fills in the bank name, account number, date, a coloured status label, the amount
 * and the HTML description. Bad JSON or a missing field stops the filling at that point, so later
 * views keep whatever the layout defines.
 */
package com.example.merchants.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCashDetail extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_cash_detail);
		setBackButtonListener();
        String cash=getIntent().getStringExtra("cash");
        JSONObject item = null;
		try {
			item = new JSONObject(cash);
			TextView bankType=(TextView) findViewById(R.id.bankType);
	        bankType.setText("银行卡类型："+item.getString("BankName"));
	        TextView bankCode=(TextView) findViewById(R.id.bankCode);
	        bankCode.setText("银行卡卡号："+item.getString("AccountNo"));
	        TextView getcashDate=(TextView) findViewById(R.id.getcashDate);
	        getcashDate.setText("提现时间："+item.getString("CreateDate"));
	        TextView txt_status=(TextView) findViewById(R.id.txt_status);
	        String status=item.getString("Status");
	        // HasCompleted shows green "已完成" and HasRefused shows red "失败". Pending, or any other
	        // value, shows red "处理中".
	        if(status.equals("HasCompleted")){
	        	txt_status.setText(Html.fromHtml("状态："+"<font color='#339900'>"+"已完成"+"</font>"));
	        }else if(status.equals("Pending")){
	        	txt_status.setText(Html.fromHtml("状态："+"<font color='#FF0000'>"+"处理中"+"</font>"));
	        }else if(status.equals("HasRefused")){
	        	txt_status.setText(Html.fromHtml("状态："+"<font color='#FF0000'>"+"失败"+"</font>"));
	        }else{
	        	txt_status.setText(Html.fromHtml("状态："+"<font color='#FF0000'>"+"处理中"+"</font>"));
	        }
	        TextView txt_amount=(TextView) findViewById(R.id.txt_amount);
	        // Formatted to two decimals, so 150.5 becomes "150.50".
	        txt_amount.setText(String.format("%.2f", item.getDouble("Amount")));
	        TextView txt_description=(TextView) findViewById(R.id.txt_description);
	        // Descript is rendered as HTML, so tags inside it format the text rather than
	        // appearing literally.
	        txt_description.setText(Html.fromHtml(item.getString("Descript")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
