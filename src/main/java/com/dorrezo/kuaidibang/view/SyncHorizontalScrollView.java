/*
 * Forwards the layout constructor to HorizontalScrollView and adds no fields or methods of its
 * own.
 */
package com.dorrezo.kuaidibang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 顶部导航条：可横向滚动，随选中的页滚动到对应的标签
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
