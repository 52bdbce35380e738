/*
 * Answers connectivity questions through the system ConnectivityManager. Each static check fetches
 * the manager from the given context, asks it for one NetworkInfo and returns false whenever none
 * is reported, so callers never handle null.
 */
package com.example.merchants.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断
 */
public class NetWorkHelper {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getManager(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Unlike the active-network checks, this one and the Wi-Fi check ask for a single network
	 * type, and they also count a connection that is still being set up.
	 */
	public static boolean isMobileDataEnable(Context context) {
		NetworkInfo info = getManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean isWifiDataEnable(Context context) {
		NetworkInfo info = getManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean isNetworkRoaming(Context context) {
		NetworkInfo info = getManager(context).getActiveNetworkInfo();
		return info != null && info.isRoaming();
	}

	private static ConnectivityManager getManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
