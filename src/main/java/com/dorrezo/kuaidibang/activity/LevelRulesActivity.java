/*
 * Shows the level, points and avatar passed in the intent, plus how many points the next level
 * still needs. The points left are computed from MyLevelView.LEVEL_POINTS, the size of one level
 * step.
 */
package com.dorrezo.kuaidibang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.view.MyLevelView;

/**
 * 等级规则: the user's level and points, the points the next level still needs, and the rules.
 */
public class LevelRulesActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_rules);
		String dengji = getIntent().getStringExtra("dengji");
		String jifen = getIntent().getStringExtra("jifen");
		// An empty or missing "jifen" counts as 0; any other text that is not a number makes
		// parseInt throw. points % LEVEL_POINTS is the progress inside the current level, so at an
		// exact multiple the remaining shown is a full LEVEL_POINTS.
		int points = TextUtils.isEmpty(jifen) ? 0 : Integer.parseInt(jifen);
		BaseApplication.getApp().displayHeader((ImageView) findViewById(R.id.iv_head),
				getIntent().getStringExtra("headImgUrl"));
		((TextView) findViewById(R.id.tv_dengji)).setText(dengji + "级快递员");
		((TextView) findViewById(R.id.tv_jifen)).setText("积分：" + points);
		((TextView) findViewById(R.id.tv_next)).setText("距下一级还差"
				+ (MyLevelView.LEVEL_POINTS - points % MyLevelView.LEVEL_POINTS) + "积分");
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
