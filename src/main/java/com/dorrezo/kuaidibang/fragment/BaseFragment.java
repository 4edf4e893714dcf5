/*
 * Subclasses supply a layout id and an init step. onCreateView inflates the root and creates the
 * loading dialog before running init, so both are ready inside init.
 */
package com.dorrezo.kuaidibang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrezo.kuaidibang.weight.NetLoadingDailog;

/**
 * Inflates getContextView(), then calls init(), which looks its views up with findViewById.
 */
public abstract class BaseFragment extends Fragment {

	private View mRootView;

	private NetLoadingDailog dlgLoad;

	protected abstract void init();

	protected abstract int getContextView();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(getContextView(), container, false);
		dlgLoad = new NetLoadingDailog(getActivity());
		init();
		return mRootView;
	}

	public View findViewById(int id) {
		// Valid only after onCreateView has stored the root; before that, mRootView is null.
		return mRootView.findViewById(id);
	}

	public void showCustomDialog(String msg) {
		dlgLoad.loading();
	}

	public void dismissCustomDialog() {
		dlgLoad.dismissDialog();
	}
}
