/*
 * The cell count follows phones, and names is read at the same index. setDatas swaps both list
 * references and redraws.
 */
package com.dorrezo.kuaidibang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrezo.kuaidibang.R;

import java.util.List;

/**
 * The recipients of SendSMSActivity, one cell each: the name, or the number when there is no
 * name. The two lists are paired by index.
 */
public class SmsNewdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<String> names;
	private List<String> phones;

	public SmsNewdapter(Context context, List<String> names, List<String> phones) {
		this.inflater = LayoutInflater.from(context);
		this.names = names;
		this.phones = phones;
	}

	/**
	 * Stores the given lists themselves, not copies.
	 */
	public void setDatas(List<String> names, List<String> phones) {
		this.names = names;
		this.phones = phones;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// phones sets the count, so names needs at least as many entries for names.get below to
		// succeed.
		return phones.size();
	}

	@Override
	public Object getItem(int position) {
		return phones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sms_number, parent, false);
		}
		String name = names.get(position);
		((TextView) convertView).setText(TextUtils.isEmpty(name) ? phones.get(position) : name);
		return convertView;
	}
}
