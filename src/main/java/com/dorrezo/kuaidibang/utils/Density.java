/*
 * Reads the screen width in pixels from the context's display metrics on each call, with nothing
 * cached.
 */
package com.dorrezo.kuaidibang.utils;

import android.content.Context;

public class Density {

	/** Screen width in px. */
	public static int getSceenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
