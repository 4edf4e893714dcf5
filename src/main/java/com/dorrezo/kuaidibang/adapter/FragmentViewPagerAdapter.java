/*
 * Supplies a fixed list of fragments to a ViewPager and wires itself in from the constructor, so
 * callers only pass the pager. Of the page events, only selection is forwarded.
 */
package com.dorrezo.kuaidibang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Pages of fragments; it sets itself as the ViewPager's adapter and page listener, and hands
 * page selection on to an OnExtraPageChangeListener.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	private final List<Fragment> fragments;
	/**
	 * Optional, and may stay null.
	 */
	private OnExtraPageChangeListener onExtraPageChangeListener;

	public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		super(fragmentManager);
		this.fragments = fragments;
		// setOnPageChangeListener replaces any listener set on the pager before. A listener set
		// after this one would stop this adapter's forwarding.
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// With no extra listener set, a page selection is simply dropped.
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public interface OnExtraPageChangeListener {
		void onExtraPageSelected(int position);
	}
}
