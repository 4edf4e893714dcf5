/*
 * Message dialog built from dlg_phone with the given text in tv_content. Its width comes from
 * BaseApplication's getWidth(.8f) and its height wraps the content.
 */
package com.dorrezo.kuaidibang.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;

public class PhoneDialog extends Dialog {

	public PhoneDialog(Context context, String content) {
		super(context, R.style.loading_dialog);
		View view = View.inflate(context, R.layout.dlg_phone, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText(content);
		setContentView(view, new ViewGroup.LayoutParams(
				BaseApplication.getApp().getWidth(.8f),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Call this after construction. The same listener receives clicks from both buttons and should
	 * check the view id.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.btn_canncel).setOnClickListener(listener);
		findViewById(R.id.btn_ok).setOnClickListener(listener);
	}

}
