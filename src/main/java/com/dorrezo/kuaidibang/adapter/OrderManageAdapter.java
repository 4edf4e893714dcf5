/*
 * Shows the orders as rows that display only the order id. It inflates item_order_manage once per
 * row and finds its TextView by id on each bind.
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.model.OrderItem;

import java.util.List;

/**
 * 订单列表适配器; it keeps the caller's list, which the caller changes before notifyDataSetChanged.
 */
public class OrderManageAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<OrderItem> list;

	public OrderManageAdapter(Context context, List<OrderItem> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift when the caller inserts or removes orders ahead of a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the list without attaching, so the row gets the list's layout
			// params.
			convertView = inflater.inflate(R.layout.item_order_manage, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_order_id)).setText(list.get(position).getOrderId());
		return convertView;
	}
}
