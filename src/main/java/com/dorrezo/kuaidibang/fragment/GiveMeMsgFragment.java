/*
 * Shows a list of generated placeholder messages, five per call to geneItems, each numbered from
 * the counter start. A pull-to-refresh posts a two-second delayed task that restarts numbering
 * from the static refreshCnt and rebuilds the adapter. Loading more appends five items after the
 * same delay. Delayed tasks are removed when the view is destroyed.
 */
package com.dorrezo.kuaidibang.fragment;

import android.os.Handler;
import android.view.View;

import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.DirectMsgAdapter;
import com.dorrezo.kuaidibang.model.DirectMsgItem;
import com.dorrezo.kuaidibang.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class GiveMeMsgFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
	private Handler mHandler;
	private List<DirectMsgItem> items = new ArrayList<DirectMsgItem>();
	private DirectMsgAdapter mAdapter;
	private XListView mListView;
	/**
	 * Number of the last generated message. geneItems pre-increments it, so items are numbered
	 * from start+1.
	 */
	private int start = 0;
	
	@Override
	protected void init() {
		geneItems();
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mAdapter = new DirectMsgAdapter(getActivity(), items);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A refresh or load still waiting has no list left to fill.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected int getContextView() {
		return R.layout.frag_direct_msg;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	private void geneItems() {
		// Five items per call. Starting from start 0, the contents end in 1 to 5 and start becomes
		// 5.
		for (int i = 0; i != 5; ++i) {
			DirectMsgItem mDirectMsgItem = new DirectMsgItem();
			mDirectMsgItem.setContent("美女，你节操掉了->"+(++start));
			items.add(mDirectMsgItem);
		}
	}

	/**
	 * Stops both the refresh and load-more indicators, since this runs after either kind of
	 * request.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// refreshCnt is static, so it keeps counting across fragment instances. The first
				// refresh sets start to 1, giving items 2 to 6.
				start = ++refreshCnt;
				items.clear();
				geneItems();
				mAdapter=new DirectMsgAdapter(getActivity(), items);
				mListView.setAdapter(mAdapter);
				onLoad();
			}
		}, 2000);
	}
	
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				geneItems();
				// Load-more appends to the same items list the adapter holds, so notifying it is
				// enough.
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}
	
	private static int refreshCnt = 0;
}
