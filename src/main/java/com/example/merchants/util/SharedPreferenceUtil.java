/*
 * Reads strings from the private preferences file named by Constants.SHARED_NAME, giving an empty
 * string for an absent key.
 */
package com.example.merchants.util;

import android.content.Context;

import com.example.merchants.common.Constants;

/**
 * 读取登录后保存的用户信息（与BaseActivity写入的是同一个文件）
 */
public class SharedPreferenceUtil {

	public static String getSharedPreferenceValue(Context context, String key) {
		return context.getSharedPreferences(Constants.SHARED_NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
