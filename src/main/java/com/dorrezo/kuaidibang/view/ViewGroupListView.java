/*
 * Subclasses ListView only to replace the height spec in onMeasure; the width spec passes through
 * unchanged.
 */
package com.dorrezo.kuaidibang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView：显示全部条目，放在ScrollView里
 */
public class ViewGroupListView extends ListView {

	public ViewGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with Integer.MAX_VALUE >> 2 makes ListView measure every row, and the shift
		// keeps the size within the bits that MeasureSpec leaves beside its mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
