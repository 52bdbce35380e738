/*
 * Base screen bundling helpers its subclasses share: closing on the title-bar back button, long
 * toasts, starting screens, the waiting dialog, hiding the keyboard and one private preferences
 * file. Writes go through this class's own editor, while string reads go through
 * SharedPreferenceUtil. Both open Constants.SHARED_NAME, so they see the same values.
 */
package com.example.merchants.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.example.merchants.common.Constants;
import com.example.merchants.util.AlertDialogUtil;
import com.example.merchants.util.IntentUtil;
import com.example.merchants.util.SharedPreferenceUtil;
import com.example.merchants.util.ToastUtil;

/**
 * @描述 所有界面的基类：标题栏返回、提示、跳转、偏好设置、等待框、软键盘
 *
 */
public class BaseActivity extends Activity {

	/** 标题栏的返回按钮关闭当前界面 */
	protected void setBackButtonListener() {
		// Needs the subclass layout to contain btnTopBack, so call this after setContentView.
		View back = findViewById(R.id.btnTopBack);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void showLongToast(String msg) {
		ToastUtil.showLongToast(this, msg);
	}

	protected void openActivity(Class<?> cls) {
		IntentUtil.pushActivity(this, cls);
	}

	private SharedPreferences preferences() {
		return getSharedPreferences(Constants.SHARED_NAME, Context.MODE_PRIVATE);
	}

	protected void setSharedPreferenceValue(String key, String value) {
		// commit writes synchronously, so a read right after returns the new value.
		preferences().edit().putString(key, value).commit();
	}

	protected void setSharedPreferenceValue(String key, boolean value) {
		preferences().edit().putBoolean(key, value).commit();
	}

	protected String getSharedPreferenceValue(String key) {
		return SharedPreferenceUtil.getSharedPreferenceValue(this, key);
	}

	protected boolean getSharedPreferenceBooleanValue(String key) {
		// A key never written reads as false.
		return preferences().getBoolean(key, false);
	}

	protected void showAlertDialog(String title, String msg) {
		AlertDialogUtil.showAlertDialog(this, title, msg);
	}

	protected void dismissAlertDialog() {
		AlertDialogUtil.dismissAlertDialog(this);
	}

	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies the window token; any view in the same window gives the same
		// result.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
