/*
 * The header and footer are TextViews added as non-selectable rows, and their text follows two
 * flags, mRefreshing and mLoading. This view sets each flag when it fires the listener, and only
 * stopRefresh and stopLoadMore clear them, so callers must call those methods when their data
 * arrives or later pulls are ignored. Gestures are judged on ACTION_UP from the vertical distance
 * since ACTION_DOWN.
 */
package com.dorrezo.kuaidibang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a refresh header (list position 0) and a load-more footer. Pulling down at the
 * top calls onRefresh; pulling up at the bottom, or a tap on the footer, calls onLoadMore.
 */
public class XListView extends ListView {

	/**
	 * Raw pixels, compared directly with MotionEvent coordinates, so this distance is not scaled
	 * for screen density.
	 */
	private static final int PULL_DISTANCE = 60;

	private final TextView mHeader;
	private final TextView mFooter;
	private IXListViewListener mListener;
	private boolean mPullRefresh = true;
	private boolean mPullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private String mRefreshTime = "";
	private float mDownY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = label(context);
		mFooter = label(context);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The header occupies list position 0 and is counted by getCount, and the same holds for
		// the footer at the end.
		addHeaderView(mHeader, null, false);
		addFooterView(mFooter, null, false);
		updateHeader();
		// Load-more starts disabled, with the footer GONE, until a caller calls
		// setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	private TextView label(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		// These padding values are pixels, not dp.
		view.setPadding(0, 16, 0, 16);
		return view;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		updateHeader();
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooter.setVisibility(enable ? VISIBLE : GONE);
		mFooter.setText("查看更多");
	}

	public void stopRefresh() {
		mRefreshing = false;
		updateHeader();
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
		updateHeader();
	}

	private void updateHeader() {
		mHeader.setVisibility(mPullRefresh ? VISIBLE : GONE);
		mHeader.setText(mRefreshing ? "正在刷新..." : "下拉刷新  最后更新: " + mRefreshTime);
	}

	private void startLoadMore() {
		// This guard makes a second tap or pull during a load do nothing, and it also blocks
		// loading while no listener is set.
		if (mPullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Example: down at y=100 and up at y=180 gives dy=80, which exceeds 60; if position 0
			// (the header) is visible, a refresh starts. Going up from 300 to 200 gives -dy=100,
			// which starts a load only when the footer row is the last visible one.
			float dy = ev.getY() - mDownY;
			if (dy > PULL_DISTANCE && getFirstVisiblePosition() == 0 && mPullRefresh && !mRefreshing
					&& mListener != null) {
				mRefreshing = true;
				updateHeader();
				mListener.onRefresh();
			} else if (-dy > PULL_DISTANCE && getLastVisiblePosition() == getCount() - 1) {
				// startLoadMore checks mPullLoad again, so pulling up while load-more is disabled
				// does nothing.
				startLoadMore();
			}
		}
		// The event is always passed on to ListView, so normal scrolling and clicks keep working
		// alongside the pull checks.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
