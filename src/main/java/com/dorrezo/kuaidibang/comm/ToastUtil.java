/*
 * Shows a toast at once; the two-argument form always uses the short duration.
 */
package com.dorrezo.kuaidibang.comm;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void doToast(Context context, String msg) {
		doToast(context, msg, false);
	}

	/**
	 * @param isLong true for Toast.LENGTH_LONG
	 */
	public static void doToast(Context context, String msg, boolean isLong) {
		Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
