/*
 * Single helper reading display metrics from the context's resources.
 */
package com.example.merchants.util;

import android.content.Context;

public class SystemUtils {

	/** 屏幕宽度（像素） */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
