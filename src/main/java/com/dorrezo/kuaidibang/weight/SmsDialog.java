/*
 * Dialog built from dlg_sms whose window is set to full parent width and wrapped height.
 */
package com.dorrezo.kuaidibang.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrezo.kuaidibang.R;

public class SmsDialog extends Dialog {

    public SmsDialog(Context context) {
        super(context, R.style.sms_dialog);
        View v = View.inflate(context, R.layout.dlg_sms, null);
        setContentView(v);
        // This sizes the window itself rather than the content view, so the dialog spans the
        // available width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Both buttons share the listener; branch on the view id to tell them apart.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_canncel).setOnClickListener(listener);
        findViewById(R.id.btn_ok).setOnClickListener(listener);
    }

}
