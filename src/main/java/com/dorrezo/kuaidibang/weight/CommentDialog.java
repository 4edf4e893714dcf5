/*
 * Dialog built from the dlg_comment layout. Its width comes from BaseApplication's getWidth(.95f)
 * and its height wraps the content. One listener serves both of its buttons.
 */
package com.dorrezo.kuaidibang.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;

public class CommentDialog extends Dialog {

	public CommentDialog(Context context) {
		super(context, R.style.sms_dialog);
		View v = View.inflate(context, R.layout.dlg_comment, null);
		setContentView(v, new ViewGroup.LayoutParams(
				BaseApplication.getApp().getWidth(.95f),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Call this after construction. The same listener gets clicks from btn_canncel and btn_ok, so
	 * it must branch on the view id.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.btn_canncel).setOnClickListener(listener);
		findViewById(R.id.btn_ok).setOnClickListener(listener);
	}

}
