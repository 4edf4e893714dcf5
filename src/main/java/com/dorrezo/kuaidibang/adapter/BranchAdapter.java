package com.dorrezo.kuaidibang.adapter;

import android.content.Context;

import com.dorrezo.kuaidibang.model.BranchItem;

import java.util.List;

/**
 * The branch picker's rows: one per branch showing its name.
 */
public class BranchAdapter extends AreaAdapter {

	public BranchAdapter(Context context, List<BranchItem> list) {
		super(context, list);
	}
}
