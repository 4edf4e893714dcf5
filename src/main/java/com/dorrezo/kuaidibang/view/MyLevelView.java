package com.dorrezo.kuaidibang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorrezo.kuaidibang.R;

/**
 * Level bar of MyLevelActivity: it spans the current level and the next one (the labels under it
 * show the current level, the next and the one after) and fills up to the points reached.
 * Every LEVEL_POINTS points make one level.
 */
public class MyLevelView extends View {

	public static final int LEVEL_POINTS = 100;

	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mProgress;

	public MyLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTrackPaint.setColor(getResources().getColor(R.color.level_track));
		mFillPaint.setColor(getResources().getColor(R.color.blue));
	}

	/** Fills the bar with the points past the start of the current level, out of two levels. */
	public void drawLevelBar(int points) {
		mProgress = (points % LEVEL_POINTS) / (2f * LEVEL_POINTS);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, mTrackPaint);
		canvas.drawRoundRect(0, 0, getWidth() * mProgress, getHeight(), radius, radius, mFillPaint);
	}
}
