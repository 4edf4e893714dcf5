/*
 * Builds the cache root path under external storage once, when the class first loads.
 */
package com.dorrezo.kuaidibang.utils;

import android.os.Environment;

public class External {
	
	public static final String PATH_CACHE_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/Express/";//缓存根目录
}
