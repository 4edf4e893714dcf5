/*
 * Shows each DirectMsgItem as one plain text row, reading the caller's list directly, so changes
 * the caller makes appear after notifyDataSetChanged.
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrezo.kuaidibang.model.DirectMsgItem;

import java.util.List;

/**
 * 消息List适配器: one row per message with its text.
 */
public class DirectMsgAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<DirectMsgItem> list;

	public DirectMsgAdapter(Context context, List<DirectMsgItem> list) {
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
		// Row ids are just positions, so they shift when rows are inserted or removed ahead of a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform layout simple_list_item_1 has a TextView as its root, which is why the
			// row view itself is cast below.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getContent());
		return convertView;
	}
}
