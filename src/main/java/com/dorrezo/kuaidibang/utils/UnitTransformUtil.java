package com.dorrezo.kuaidibang.utils;

import android.content.Context;

public class UnitTransformUtil {

	/** dp to px on this screen. */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
