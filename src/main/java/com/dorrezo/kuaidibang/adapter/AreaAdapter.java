/*
 * Adapts a list of LocationItem or any of its subtypes to single-text rows with the platform's
 * simple_list_item_1 layout; the item id is the position. The list reference is stored as given,
 * so later changes show after notifyDataSetChanged.
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrezo.kuaidibang.model.LocationItem;

import java.util.List;

/**
 * One row per item showing its name; positions map 1:1 to the caller's list.
 */
public class AreaAdapter extends BaseAdapter {

	private final Context mContext;
	/**
	 * The wildcard lets subclasses such as BranchAdapter pass a List<BranchItem>.
	 */
	private final List<? extends LocationItem> list;

	public AreaAdapter(Context context, List<? extends LocationItem> list) {
		this.mContext = context;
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
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}
