/*
 * Checks external storage through Environment; only the mounted state counts, so read-only media
 * reports false.
 */
package com.example.merchants.util;

import android.os.Environment;

public class CommonUtils {

	/** SD卡是否可用 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
