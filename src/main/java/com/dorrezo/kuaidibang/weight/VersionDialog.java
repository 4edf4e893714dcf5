/*
 * Dialog built from dlg_version with no text set in code. Its width comes from getWidth(.8f) and
 * its height wraps the content.
 */
package com.dorrezo.kuaidibang.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;

public class VersionDialog extends Dialog {

	public VersionDialog(Context context) {
		super(context, R.style.loading_dialog);
		View view = View.inflate(context, R.layout.dlg_version, null);
		setContentView(view, new ViewGroup.LayoutParams(
				BaseApplication.getApp().getWidth(.8f),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Call this after construction. The same listener handles both buttons, so it should check the
	 * view id.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.btn_canncel).setOnClickListener(listener);
		findViewById(R.id.btn_ok).setOnClickListener(listener);
	}

}
