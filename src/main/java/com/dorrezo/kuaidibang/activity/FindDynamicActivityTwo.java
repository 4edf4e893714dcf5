/*
 * Two tabs over a ViewPager: all dynamics and friends' dynamics. Swiping checks the matching radio
 * button, and checking a button moves the pager, so the two stay in step. Checking a button that
 * is already checked fires no change, so this does not loop. The back icon closes the screen and
 * the release icon opens SendDynamicActivity.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.FragmentViewPagerAdapter;
import com.dorrezo.kuaidibang.fragment.FindAllDynamicFragment;
import com.dorrezo.kuaidibang.fragment.FindFriendDynamicFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态: all dynamics and friends' dynamics as two tabs over a ViewPager, with back and release.
 */
public class FindDynamicActivityTwo extends BaseActivity implements View.OnClickListener {

	private RadioGroup rg_nav_content;
	private ViewPager mViewPager;
	/**
	 * The list order is the tab order.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_dynamic_two);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_release).setOnClickListener(this);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		mViewPager = (ViewPager) findViewById(R.id.view_pager_list);

		// The page index and the tab index go together: tab i shows fragment i.
		fragments.add(new FindAllDynamicFragment());
		fragments.add(new FindFriendDynamicFragment());
		// The adapter gets the pager itself and reports page changes through
		// setOnExtraPageChangeListener.
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(
				getSupportFragmentManager(), mViewPager, fragments);
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int i) {
				((RadioButton) rg_nav_content.getChildAt(i)).setChecked(true);
			}
		});
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The page index is the button's position in the group, so the buttons must be the
				// group's only children, in tab order.
				mViewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_release:
			startActivity(new Intent(this, SendDynamicActivity.class));
			break;
		default:
			break;
		}
	}
}
