/*
 * Shows a courier's level page built only from string extras in the launching Intent: avatar URL,
 * nickname, company, level and points. onCreate must call init before initData, because initData
 * reads the fields and views that init sets. initData fills the header, passes the points to the
 * level bar view, and labels the current level and the next two. Tapping the rules row opens
 * LevelRulesActivity with the avatar, level and points strings forwarded unchanged, and the back
 * icon closes the screen.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.view.MyLevelView;

/**
 * 我的等级
 */
public class MyLevelActivity extends BaseActivity implements View.OnClickListener {
	private MyLevelView mLevelBarView;
	private TextView tv_name, tv_express_company, tv_dengji;
	private String headImgUrl, nickName, company, dengji, jifen;
	private ImageView iv_head;
	private static final String TAG = "MyLevelActivity";
	private TextView mLeftLevelView, mRightLevelView, mMiddleLevelView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_level);
		init();
		initData();
	}

	/**
	 * Extras are read before the views are looked up. Any missing extra stays null, and initData
	 * reads these fields.
	 */
	private void init() {
		headImgUrl = getIntent().getStringExtra("headImgUrl");
		nickName = getIntent().getStringExtra("nickName");
		company = getIntent().getStringExtra("company");
		dengji = getIntent().getStringExtra("dengji");
		jifen = getIntent().getStringExtra("jifen");
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_express_company = (TextView) findViewById(R.id.tv_express_company);
		tv_dengji = (TextView) findViewById(R.id.tv_dengji);
		mLevelBarView = (MyLevelView) findViewById(R.id.my_level_view);
		mLeftLevelView = (TextView) findViewById(R.id.tv_left_level);
		mRightLevelView = (TextView) findViewById(R.id.tv_right_level);
		mMiddleLevelView = (TextView) findViewById(R.id.tv_middle_level);
		Log.i(TAG, "I've got " + jifen + "points");
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_level_rules).setOnClickListener(this);
	}

	private void initData() {
		BaseApplication.getApp().displayHeader(iv_head, headImgUrl);
		tv_name.setText(nickName);
		tv_express_company.setText(company);
		// When the level extra is missing, string concatenation turns the null into the text
		// "null", so the label reads "null级快递员".
		tv_dengji.setText(dengji + "级快递员");
		// Null or empty points count as 0. Any other value must be a plain integer, because a text
		// such as "12.5" makes parseInt throw NumberFormatException, which nothing here catches.
		int jif = TextUtils.isEmpty(jifen) ? 0 : Integer.parseInt(jifen);
		// Null or empty levels become 0 and follow the same parse rule as the points. Only the bar
		// labels below use this number, while tv_dengji above shows the raw string.
		int level = TextUtils.isEmpty(dengji) ? 0 : Integer.parseInt(dengji);
		mLevelBarView.drawLevelBar(jif);
		// The labels show the current level and the next two. For example, level 3 gives "3级",
		// "4级" and "5级". In level + 1 + "级" the int sum is computed first, because evaluation runs
		// left to right, so the result is "4级" and not "31级".
		mLeftLevelView.setText(level + "级");
		mMiddleLevelView.setText(level + 1 + "级");
		mRightLevelView.setText(level + 2 + "级");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			MyLevelActivity.this.finish();
			break;
		case R.id.rl_level_rules:
			// The raw extra strings are passed on, not the parsed ints, so a missing value stays
			// null in the next screen as well.
			Intent levelIntent = new Intent(this, LevelRulesActivity.class);
			levelIntent.putExtra("headImgUrl", headImgUrl);
			levelIntent.putExtra("dengji", dengji);
			levelIntent.putExtra("jifen", jifen);
			startActivity(levelIntent);
			break;
		default:
			break;
		}
	}
}
