/*
 * Hosts three message tabs as a row of radio buttons above a ViewPager that holds one fragment per
 * tab. initView sizes each tab and the indicator line to a third of the screen, builds the
 * buttons, creates the fragments and the adapter, and checks the first button. setListener runs
 * afterwards, so that first check fires no listener; the defaults of page 0, a blue first title
 * and an indicator offset of 0 already match it. From then on a tap changes the checked button and
 * runs the listener, and a swipe reaches the same listener through the adapter's page callback,
 * which clicks the matching button.
 */
package com.dorrezo.kuaidibang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.FragmentViewPagerAdapter;
import com.dorrezo.kuaidibang.fragment.ConversationListFragment;
import com.dorrezo.kuaidibang.fragment.DirectMsgFragment;
import com.dorrezo.kuaidibang.fragment.SystemMsgFragment;
import com.dorrezo.kuaidibang.view.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息
 * 
 */
@SuppressLint("NewApi")
public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
	public static final String ARGUMENTS_NAME = "arg";
	/**
	 * The title order must match the fragment order in initView, because button id i, title i and
	 * page i all refer to the same tab.
	 */
	public String[] tabTitle = { "私信", "动态消息", "系统信息", };
	private RelativeLayout rl_nav;
	private SyncHorizontalScrollView mHsv; // 顶部导航条
	private RadioGroup rg_nav_content; // 顶部导航按钮
	private ImageView iv_nav_indicator; // 底部导航指示线
	private ViewPager mViewPager; // 内容区
	private LayoutInflater mInflater;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * One third of the screen width, using integer division. For example, 1080 px gives 360 px per
	 * tab.
	 */
	private int indicatorWidth; // 每个item宽度
	/**
	 * The x position the indicator animation last ended at. It is the start point of the next
	 * slide, so it must be updated after every move.
	 */
	private int currentIndicatorLeft = 0; // 当前底部导航指示线左边距

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_my_message);

		initView();
		setListener();

	}

	private void setListener() {
		// RadioGroup点击事件
		rg_nav_content
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						// checkId equals the child index only because initNavigationHSV gives each
						// button its loop index as its id. Each branch paints the checked button
						// blue and the other two rgb(51,51,51), and ids other than 0, 1 or 2
						// recolor nothing.
						if (checkId == 0) {

							RadioButton radioButton = (RadioButton) rg_nav_content
									.getChildAt(checkId);
							radioButton.setTextColor(getResources().getColor(
									R.color.blue));
							RadioButton radioButton1 = (RadioButton) rg_nav_content
									.getChildAt(checkId + 1);
							radioButton1.setTextColor(Color.rgb(51, 51, 51));
							RadioButton radioButton2 = (RadioButton) rg_nav_content
									.getChildAt(checkId + 2);
							radioButton2.setTextColor(Color.rgb(51, 51, 51));
						} else if (checkId == 1) {

							RadioButton radioButton = (RadioButton) rg_nav_content
									.getChildAt(checkId);
							radioButton.setTextColor(getResources().getColor(
									R.color.blue));
							RadioButton radioButton1 = (RadioButton) rg_nav_content
									.getChildAt(checkId + 1);
							radioButton1.setTextColor(Color.rgb(51, 51, 51));
							RadioButton radioButton2 = (RadioButton) rg_nav_content
									.getChildAt(checkId - 1);
							radioButton2.setTextColor(Color.rgb(51, 51, 51));
						} else if (checkId == 2) {

							RadioButton radioButton = (RadioButton) rg_nav_content
									.getChildAt(checkId);
							radioButton.setTextColor(getResources().getColor(
									R.color.blue));
							RadioButton radioButton1 = (RadioButton) rg_nav_content
									.getChildAt(checkId - 2);
							radioButton1.setTextColor(Color.rgb(51, 51, 51));
							RadioButton radioButton2 = (RadioButton) rg_nav_content
									.getChildAt(checkId - 1);
							radioButton2.setTextColor(Color.rgb(51, 51, 51));
						}
						// 切换底部指示线的位置
						if (rg_nav_content.getChildAt(checkId) != null) {

							// The slide runs from the previous position to the new button's left
							// edge. setFillAfter keeps the drawn line at the end point, because
							// the animation never moves the view's layout position, which stays at
							// 0. That is why the absolute left values work as offsets.
							TranslateAnimation animation = new TranslateAnimation(
									currentIndicatorLeft, ((RadioButton) rg_nav_content
											.getChildAt(checkId)).getLeft(),
									0f, 0f);
							animation.setInterpolator(new LinearInterpolator());
							animation.setDuration(100);
							animation.setFillAfter(true);

							// 执行位移动画
							iv_nav_indicator.startAnimation(animation);

							// Changing the page can call back into onExtraPageSelected, which
							// clicks this button again. Clicking an already checked RadioButton
							// does not change its state, so the listener does not run a second
							// time.
							mViewPager.setCurrentItem(checkId); // ViewPager
																// 跟随一起 切换

							// 记录当前 下标的距最左侧的 距离
							currentIndicatorLeft = ((RadioButton) rg_nav_content
									.getChildAt(checkId)).getLeft();

							// The target is the checked button's left edge minus the third
							// button's left edge when checkId is above 1, and 0 minus that edge
							// otherwise. With 360 px tabs, checkId 2 gives 720 − 720 = 0, and
							// checkIds 0 and 1 give −720, so the strip never aims right of its
							// start.
							mHsv.smoothScrollTo((checkId > 1 ? ((RadioButton) rg_nav_content
									.getChildAt(checkId)).getLeft() : 0)
									- ((RadioButton) rg_nav_content
											.getChildAt(2)).getLeft(), 0);

						}
					}
				});

	}

	private void initView() {
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		mViewPager = (ViewPager) findViewById(R.id.view_pager_list); // 内容ViewPager

		// 屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 每个Item(Tab)的宽度
		indicatorWidth = dm.widthPixels / 3;

		// 设置底部指示线宽度
		LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
		// The indicator line is exactly one tab wide, so each animation target (a button's left
		// edge) lines it up under that tab.
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(cursor_Params);

		// The inflater must be set before initNavigationHSV, which uses it to build the buttons.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 初始化顶部Nav菜单并绑定数据
		initNavigationHSV();
		// These are added in title order, so page index i shows the fragment for tab i.
		fragments.add(new ConversationListFragment());
		fragments.add(new DirectMsgFragment());
		fragments.add(new SystemMsgFragment());

		findViewById(R.id.iv_back).setOnClickListener(this);

		// 初始化内容区
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(
				getSupportFragmentManager(), mViewPager, fragments);
		// ViewPager 的 状态事件监听
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			// Swiping to page i clicks button i, so a swipe gets the same recoloring, indicator
			// slide and scroll as a tap. The child count check skips page indexes that have no
			// button.
			@Override
			public void onExtraPageSelected(int i) {
				// 设置RadioBtn 点击事件(为了触发mRadioGroup监听事件)
				if (rg_nav_content != null
						&& rg_nav_content.getChildCount() > i) {
					((RadioButton) rg_nav_content.getChildAt(i)).performClick();
				}
			}
		});
		((RadioButton) rg_nav_content.getChildAt(0)).performClick();// 设置默认选中第一页

	}

	private void initNavigationHSV() {
		// Clearing the group first means a repeated call rebuilds exactly three buttons instead of
		// adding more.
		rg_nav_content.removeAllViews();

		RadioButton rb = null;
		// 向RadioGroup中加入RadioButton
		for (int i = 0; i < tabTitle.length; i++) {
			// 通过布局加载RadioButton
			rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item,
					null);
			// The id is the loop index 0–2, which the checked-change listener reads both as the
			// child index and as the page number.
			rb.setId(i);
			rb.setText(tabTitle[i]);
			if (i == 0) {
				rb.setTextColor(getResources().getColor(R.color.blue));
			} else {
				rb.setTextColor(getResources().getColor(R.color.black));
			}
			// 设置每一个RadioButton的宽度
			rb.setLayoutParams(new LayoutParams(indicatorWidth,
					LayoutParams.MATCH_PARENT));
			// 将RadioButton加入到RadioGroup
			rg_nav_content.addView(rb);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
