/*
 * Full-screen, swipeable viewer for the image URLs passed as "images", opening at "image_index".
 * Each page is a new ImageView filled by the image loader and removed again when the pager drops
 * it.
 */
package com.dorrezo.kuaidibang.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrezo.kuaidibang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片浏览：全屏左右滑动查看"images"里的图片，从"image_index"那张开始
 */
public class ImagePagerActivity extends Activity {

	private String[] images;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null, in which case getCount gives 0 and no pages are shown.
		images = getIntent().getStringArrayExtra("images");
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_stub)
				.showImageOnFail(R.drawable.icon_stub).cacheInMemory(true).build();
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new ImagePagerAdapter());
		// Called after setAdapter, because before that the pager has no pages and ignores the
		// index. An out-of-range index is clamped to the valid pages.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
		setContentView(pager);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images == null ? 0 : images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so each page's key object is its view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ImagePagerActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The stub drawable shows while the image loads and when it fails to load.
			ImageLoader.getInstance().displayImage(images[position], image, options);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
