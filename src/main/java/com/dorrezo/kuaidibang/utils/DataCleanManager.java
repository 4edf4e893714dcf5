/*
 * getTotalCacheSize sums file lengths recursively under the internal cache dir, adds the external
 * cache dir only when external storage reports MEDIA_MOUNTED, and formats the total. clearAllCache
 * walks the same directories and deletes their contents but leaves the directories themselves in
 * place.
 */
package com.dorrezo.kuaidibang.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/** Size and clearing of the app's cache directories (internal and, when mounted, external). */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	/**
	 * A null or missing file counts as 0 bytes, so an unavailable external cache dir adds nothing
	 * to the total.
	 */
	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		for (File child : file.listFiles()) {
			size += getFolderSize(child);
		}
		return size;
	}

	private static void deleteContents(File dir) {
		// A plain file passed in directly is left alone here; files are deleted by the parent's
		// loop instead.
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File child : dir.listFiles()) {
			deleteContents(child);
			// The child is deleted after its own contents because File.delete removes a directory
			// only when it is empty.
			child.delete();
		}
	}

	/** e.g. "0.0KB", "12.3KB", "1.2MB", "1.0GB" */
	private static String getFormatSize(long size) {
		// Worked example: 5,000,000 bytes gives 4882.8 KB, which is 4.77 MB, formatted as "4.8MB".
		// Locale.US keeps the decimal point a dot on every device.
		double kb = size / 1024.0;
		if (kb < 1024) {
			return String.format(Locale.US, "%.1fKB", kb);
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return String.format(Locale.US, "%.1fMB", mb);
		}
		return String.format(Locale.US, "%.1fGB", mb / 1024);
	}
}
