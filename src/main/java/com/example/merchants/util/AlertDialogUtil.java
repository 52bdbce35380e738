/*
 * Keeps one ProgressDialog per context, reusing it across show calls and only updating its title
 * and message; dismissing drops it from the map.
 */
package com.example.merchants.util;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 请求网络时的等待框，每个界面一个
 */
public class AlertDialogUtil {
	/**
	 * Weak keys let an entry disappear once its context is no longer referenced elsewhere.
	 */
	private static Map<Context, ProgressDialog> dialogs = new WeakHashMap<Context, ProgressDialog>();

	public static void showAlertDialog(Context context, String title, String msg) {
		ProgressDialog dialog = dialogs.get(context);
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			dialogs.put(context, dialog);
		}
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.show();
	}

	/** 没有显示等待框时什么也不做 */
	public static void dismissAlertDialog(Context context) {
		// Removing the entry first means the next show builds a fresh dialog, even if this one was
		// not showing.
		ProgressDialog dialog = dialogs.remove(context);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
