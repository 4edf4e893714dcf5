/*
 * Holds shared static state for picking pictures and decodes an image file shrunk by a power of
 * two, so that both sides fit within 1000 pixels. The static fields belong to the class, so every
 * caller in the process shares one list and one max value.
 */
package com.dorrezo.kuaidibang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dorrezo.kuaidibang.model.ImageItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 操作图片
 */
public class Bimp {
	public static int max = 0;
	/**
	 * One static list for the whole process; entries stay until some caller removes them.
	 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();   //选择的图片的临时列表
    private static final String TAG = "Bimp";
	/**
	 * Opens the file twice. The first pass decodes only the bounds to learn the size. The second
	 * pass decodes the pixels with the chosen inSampleSize.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		Bitmap bitmap = null;
		while (true) {
			// Finds the smallest i at which both sides shifted right by i are 1000 or less. For
			// 3000x2000: at i=0 3000 is too big, at i=1 1500 is too big, at i=2 the sides are 750
			// and 500, so inSampleSize becomes 4.
			if ((options.outWidth >> i <= 1000) && (options.outHeight >> i <= 1000)) {
				in = new BufferedInputStream(
						new FileInputStream(new File(path)));
				// Logs the sample size as it was before it is set below, not the value used for
				// decoding.
				int sampleSize = options.inSampleSize;
				Log.i(TAG, "sampleSize" + sampleSize);
				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				break;
			}
			i += 1;
		}
		return bitmap;

	}
}
