/*
 * Starts screens from an activity with explicit intents, optionally adding NameValuePair pairs as
 * string extras. The plain and for-result variants share buildIntent. There, a later pair with the
 * same name overwrites an earlier one, and an empty array adds no extras.
 */
package com.example.merchants.util;

import android.app.Activity;
import android.content.Intent;

import org.apache.http.NameValuePair;

/**
 * 界面跳转，参数以字符串放入Intent
 */
public class IntentUtil {

	public static void pushActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	public static void pushActivityAndValues(Activity activity, Class<?> cls, NameValuePair... values) {
		activity.startActivity(buildIntent(activity, cls, values));
	}

	public static void pushActivityForResult(Activity activity, Class<?> cls, int requestCode, NameValuePair... values) {
		activity.startActivityForResult(buildIntent(activity, cls, values), requestCode);
	}

	private static Intent buildIntent(Activity activity, Class<?> cls, NameValuePair... values) {
		Intent intent = new Intent(activity, cls);
		for (NameValuePair value : values) {
			intent.putExtra(value.getName(), value.getValue());
		}
		return intent;
	}
}
