/*
 * Reads and writes keys of the "express" preference file through the application object, fetching
 * the SharedPreferences afresh on each call.
 */
package com.dorrezo.kuaidibang.comm;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrezo.kuaidibang.BaseApplication;

/**
 * Static access to the app's SharedPreferences "express".
 */
public class Preference {

	private static SharedPreferences shared() {
		return BaseApplication.getApp().getSharedPreferences("express", Context.MODE_PRIVATE);
	}

	public static String getString(String key) {
		// A missing key reads as an empty string, not null.
		return shared().getString(key, "");
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return shared().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		// commit writes synchronously on the calling thread.
		shared().edit().putBoolean(key, value).commit();
	}
}
