/*
 * RelativeLayout that intercepts every touch event, so its children never get touches. Its three
 * constructors only pass their arguments to the superclass.
 */
package com.dorrezo.kuaidibang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class Container extends RelativeLayout {
    public Container(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Container(Context context) {
        super(context);
    }

    // 拦截所有触摸事件，子View不再接收
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on each event sends the whole gesture to this layout's own onTouchEvent
        // instead of to a child.
        return true;
    }
}
