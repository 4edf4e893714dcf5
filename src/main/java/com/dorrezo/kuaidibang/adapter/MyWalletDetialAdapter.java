/*
 * Binds wallet movements to rows showing amount, description and time, reading the caller's list
 * directly. Rows are recycled with a static ViewHolder stored in the row's tag, so each row's
 * three TextViews are looked up only when it is first inflated.
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrezo.kuaidibang.R;
import com.dorrezo.kuaidibang.model.MyWalletDetailItem;

import java.util.List;

/**
 * 余额明细List适配器: one row per movement with its amount, description and time.
 */
public class MyWalletDetialAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<MyWalletDetailItem> list;

	public MyWalletDetialAdapter(Context context, List<MyWalletDetailItem> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching gives the row the list's layout
			// params and leaves attaching to the ListView.
			convertView = inflater.inflate(R.layout.item_wallet_detail, parent, false);
			holder = new ViewHolder();
			holder.money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three texts are set on every call, so a recycled row never keeps the previous
		// movement's values.
		MyWalletDetailItem item = list.get(position);
		holder.money.setText(item.getMoney());
		holder.desc.setText(item.getDesc());
		holder.time.setText(item.getTime());
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter.
	 */
	private static class ViewHolder {
		TextView money;
		TextView desc;
		TextView time;
	}
}
