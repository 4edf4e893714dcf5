/*
 * Editable message dialog built from dlg_sms. The given text is prefilled in et_content, and the
 * window is set to full width and wrapped height.
 */
package com.dorrezo.kuaidibang.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorrezo.kuaidibang.R;

public class SmsEditDialog extends Dialog {

	public SmsEditDialog(Context context, String content) {
		super(context, R.style.sms_dialog);
		View view = View.inflate(context, R.layout.dlg_sms, null);
		EditText et_content = (EditText) view.findViewById(R.id.et_content);
		// Nothing here returns the edited text; a caller reads it through
		// findViewById(R.id.et_content) on this dialog.
		et_content.setText(content);
		setContentView(view);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Call this after construction. One listener gets both button clicks.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.btn_canncel).setOnClickListener(listener);
		findViewById(R.id.btn_ok).setOnClickListener(listener);
	}

}
