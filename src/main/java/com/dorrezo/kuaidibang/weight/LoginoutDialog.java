/*
 * Dialog that reuses the dlg_del layout but sets no text, so it shows the layout's own message and
 * labels. Its width comes from getWidth(.95f).
 */
package com.dorrezo.kuaidibang.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;

public class LoginoutDialog extends Dialog {

	public LoginoutDialog(Context context) {
		super(context, R.style.loading_dialog);
		View v = View.inflate(context, R.layout.dlg_del, null);
		setContentView(v, new ViewGroup.LayoutParams(
				BaseApplication.getApp().getWidth(.95f),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(true);
	}

	/**
	 * One listener handles both btn_canncel and btn_ok; it should branch on the clicked view's id.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.btn_canncel).setOnClickListener(listener);
		findViewById(R.id.btn_ok).setOnClickListener(listener);
	}

}
