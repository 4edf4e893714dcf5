/*
 * Shows a pull-to-refresh list of order entries that are built locally, with no network call
 * behind them, and lets the user open an order's details or add a new order. `init` fills the list
 * with five generated entries and wires the `XListView` to this activity as its listener. Refresh
 * and load-more each post a two-second delayed task through `mHandler`. That task changes `items`,
 * updates the adapter and then calls `onLoad` to close the list's indicators. A successful
 * add-order result puts the returned id at the top of the list.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.OrderManageAdapter;
import com.dorrezo.kuaidibang.model.OrderItem;
import com.dorrezo.kuaidibang.net.param.BaseParams;
import com.dorrezo.kuaidibang.net.response.BaseResponse;
import com.dorrezo.kuaidibang.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class OrderManageActivity extends BaseActivity implements
		Response.Listener<BaseResponse>,  View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private BaseParams params;
	private List<OrderItem> items = new ArrayList<>();
	private OrderManageAdapter mAdapter;
	private XListView mListView;
	private Handler mHandler;
    /**
     * Static, so the count carries over between instances of this screen for as long as the
     * process lives.
     */
    private static int refreshCnt = 0;
    /**
     * Counter for the next generated order id; `geneItems` pre-increments it for each entry.
     */
    private int start = 0;
	/**
	 * Request code that `onActivityResult` matches to pick out results from `OrderAddActivity`.
	 */
	private static final int REQUEST_ADD_ORDER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manage);
		
		init();
	}

	private void init() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_add_order).setOnClickListener(this);
		geneItems();
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mAdapter = new OrderManageAdapter(this, items);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mHandler = new Handler();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_add_order:
			startActivityForResult(new Intent(this, OrderAddActivity.class), REQUEST_ADD_ORDER);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_ORDER && resultCode == RESULT_OK) {
			OrderItem mOrderItem = new OrderItem();
			mOrderItem.setOrderId(data.getStringExtra(OrderAddActivity.KEY_ORDER_ID));
			// The new entry goes in at index 0, so it shows first, and only its order id is set.
			items.add(0, mOrderItem);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResponse(BaseResponse response) {
		dlgLoad.dismissDialog();

	}

	private void geneItems() {
		for (int i = 0; i < 5; i++) {
			OrderItem mOrderItem = new OrderItem();
			// Pre-increment means that after `start` = 0 the five ids end in 1 to 5, and `start`
			// is left at 5.
			mOrderItem.setOrderId("201511191706 ->" + ++start);
			items.add(mOrderItem);
		}
	}

	/**
	 * Called at the end of every delayed refresh or load so that both list indicators are closed,
	 * whichever one was running.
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
                // On the first refresh `refreshCnt` becomes 1, so `start` = 1 and the new ids end
                // in 2 to 6.
                start = ++refreshCnt;
                items.clear();
				geneItems();
				// A fresh adapter is built and set on the list, rather than notifying the old one.
				mAdapter = new OrderManageAdapter(OrderManageActivity.this,
						items);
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
				// Appends the next five ids; for example, right after `init` (`start` = 5) they
				// end in 6 to 10.
				geneItems();
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		// Ignores position and id and always opens the same detail screen with no extras.
		startActivity(new Intent(this, OrderDetailActivity.class));
	}
}
