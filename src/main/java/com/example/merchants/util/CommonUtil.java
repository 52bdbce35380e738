/*
 * Builds the serverKey request parameter from the local clock shifted by a stored server offset.
 */
package com.example.merchants.util;

import android.content.Context;
import android.text.TextUtils;

import com.example.merchants.common.Constants;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonUtil {

	/**
	 * 请求参数serverKey：按登录时记下的服务器时间差校正后的当前时间（毫秒）
	 */
	public static NameValuePair getServerKey(Context context) {
		String diff = SharedPreferenceUtil.getSharedPreferenceValue(context, Constants.SERVER_TIME_DIFF);
		// An empty or absent offset counts as 0. For example, local 1000 ms with a stored "-200"
		// gives 800.
		long serverTime = System.currentTimeMillis() + (TextUtils.isEmpty(diff) ? 0 : Long.parseLong(diff));
		return new BasicNameValuePair("serverKey", String.valueOf(serverTime));
	}
}
