/*
 * Lists the tracking lines of an order, each row showing a time and a content text from the
 * caller's list. There is no holder, so the two TextViews are found by id on every bind, including
 * for recycled rows.
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.model.OrderLogisticsItem;

import java.util.List;

/**
 * 订单物流跟踪适配器: time and content of each trace line.
 */
public class OrderLogisticsAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<OrderLogisticsItem> list;

	public OrderLogisticsAdapter(Context context, List<OrderLogisticsItem> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order_logistics, parent, false);
		}
		// Both texts are set each time, overwriting whatever a recycled row showed before.
		OrderLogisticsItem item = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(item.getTime());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(item.getContent());
		return convertView;
	}
}
