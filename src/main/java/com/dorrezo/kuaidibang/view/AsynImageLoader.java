package com.dorrezo.kuaidibang.view;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads an image from a url into an ImageView off the main thread, showing resId meanwhile and on
 * failure.
 */
public class AsynImageLoader {

	public void showImageAsyn(ImageView imageView, String url, int resId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(resId)
				.showImageOnFail(resId).cacheInMemory(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
