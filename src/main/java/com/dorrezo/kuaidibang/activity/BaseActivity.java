/*
 * Base class for the app's screens. It creates one loading dialog per activity and gives
 * subclasses short calls to show it, hide it and start another activity.
 */
package com.dorrezo.kuaidibang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorrezo.kuaidibang.weight.NetLoadingDailog;

public class BaseActivity extends FragmentActivity {

	protected NetLoadingDailog dlgLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, so subclasses must call super.onCreate before they show or dismiss the
		// dialog.
		dlgLoad = new NetLoadingDailog(this);
	}

	/** Shows the loading dialog (dlg_loading, a spinner without text). */
	public void showCustomDialog(String msg) {
		dlgLoad.loading();
	}

	public void dismissCustomDialog() {
		dlgLoad.dismissDialog();
	}

	public void gotoActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
