/*
 * A full-size ViewPager is added as the only child. setImageResources stores the ad list and the
 * listener, installs an adapter that builds one ImageView per ad, and then starts the cycle. The
 * cycle is a Runnable that reposts itself on this view's message queue. startImageCycle first
 * removes any pending copy so that only one copy runs, and pushImageCycle stops it.
 */
package com.dorrezo.kuaidibang.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrezo.kuaidibang.model.ADInfo;

import java.util.ArrayList;

/**
 * 广告轮播：每 3 秒翻到下一张，图片由监听器加载
 */
public class ImageCycleView extends FrameLayout {

	/**
	 * Delay in milliseconds between page turns, and also before the first turn.
	 */
	private static final long CYCLE_DELAY = 3000;

	private final ViewPager mPager;
	private ArrayList<ADInfo> mInfos = new ArrayList<ADInfo>();
	private ImageCycleViewListener mListener;

	private final Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			// With an empty list no page is set, but the Runnable still reposts itself, so it
			// keeps polling until it is removed.
			if (mInfos.size() > 0) {
				// The index wraps around: with 3 ads on page 2, (2 + 1) % 3 = 0, so the pager
				// returns to the first ad.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mInfos.size());
			}
			postDelayed(this, CYCLE_DELAY);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageResources(ArrayList<ADInfo> infos, ImageCycleViewListener listener) {
		// The list is kept by reference, and getCount and instantiateItem read mInfos when they
		// are called, so later changes to that list show up in the pager.
		mInfos = infos;
		mListener = listener;
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mInfos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				final ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is captured per page, so each click reports the ad that the
						// page was built for.
						mListener.onImageClick(mInfos.get(position), position, imageView);
					}
				});
				// The listener is asked again every time ViewPager rebuilds a page, so it should
				// load cheaply or from a cache.
				mListener.displayImage(mInfos.get(position).getUrl(), imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the very view that instantiateItem returned, which is the identity that
				// isViewFromObject checks.
				container.removeView((View) object);
			}
		});
		startImageCycle();
	}

	/** 开始轮播 */
	public void startImageCycle() {
		// Removing the callback first means repeated starts, including the one made by every
		// setImageResources call, never stack extra cycles.
		pushImageCycle();
		postDelayed(mCycle, CYCLE_DELAY);
	}

	/** 暂停轮播 */
	public void pushImageCycle() {
		removeCallbacks(mCycle);
	}

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int postion, View imageView);

		void displayImage(String imageURL, ImageView imageView);
	}
}
