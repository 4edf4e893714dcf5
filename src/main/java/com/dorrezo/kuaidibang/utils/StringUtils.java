/*
 * Two static checks: whether a string is null or blank, and whether the active network reports
 * itself connected.
 */
package com.dorrezo.kuaidibang.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class StringUtils {

	public static boolean isEmpty(String str) {
		// A whitespace-only string counts as empty, because "  " trims to length 0.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
