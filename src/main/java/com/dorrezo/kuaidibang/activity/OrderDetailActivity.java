/*
 * Shows an order's logistics entries in a ListView whose height is fixed to fit all its rows. The
 * five entries are built locally by geneItems before the adapter is created, so the height
 * calculation in init sees every row. onResponse only closes the base class's dlgLoad dialog, and
 * the back icon finishes the screen.
 */
package com.dorrezo.kuaidibang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.adapter.OrderLogisticsAdapter;
import com.dorrezo.kuaidibang.model.OrderLogisticsItem;
import com.dorrezo.kuaidibang.net.param.BaseParams;
import com.dorrezo.kuaidibang.net.response.BaseResponse;
import com.dorrezo.kuaidibang.utils.ListVUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity implements Response.Listener<BaseResponse>, View.OnClickListener {
    private OrderLogisticsAdapter mAdapter;
    private List<OrderLogisticsItem> items = new ArrayList<OrderLogisticsItem>();
    private ListView mListView;
    private BaseParams params;
    private Handler mHandler;
    private static int refreshCnt = 0;
    /**
     * Incremented twice per entry. The time strings end in 1, 3, 5, 7 and 9 after their fixed
     * prefix, and the content strings end in 2, 4, 6, 8 and 10.
     */
    private int start = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        init();
    }

    private void init() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Runs before the adapter is created, so the list already holds its five entries when it
        // is shown and measured.
        geneItems();
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new OrderLogisticsAdapter(this, items);
        mListView.setAdapter(mAdapter);
        // Must come after setAdapter, because the height is taken from the rows the adapter
        // produces.
        ListVUtils.setListViewHeightBasedOnChildren(mListView);
        mHandler = new Handler();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

        }

    }

    @Override
    public void onResponse(BaseResponse response) {
        dlgLoad.dismissDialog();
    }



    private void geneItems() {
        for (int i = 0; i < 5; i++) {
            OrderLogisticsItem mOrderLogisticsItem = new OrderLogisticsItem();
            mOrderLogisticsItem.setTime("2015-11-20 11:56:2" + (++start));
            mOrderLogisticsItem.setContent("快件已被签收，感谢你使用申通快递！" + "->" + (++start));
            items.add(mOrderLogisticsItem);
        }
    }
}
