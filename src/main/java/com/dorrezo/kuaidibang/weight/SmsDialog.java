package com.dorrezo.kuaidibang.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dorrezo.kuaidibang.R;

public class SmsDialog extends Dialog {

    public SmsDialog(Context context) {
        super(context, R.style.sms_dialog);
        View v = View.inflate(context, R.layout.dlg_sms, null);
        setContentView(v);
        // Full width and wrapped height. This must follow setContentView.
        getWindow().setLayout(-1, -2);
        setCanceledOnTouchOutside(true);
    }

    /**
     * One listener handles both buttons and tells them apart by id.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_canncel).setOnClickListener(listener);
        findViewById(R.id.btn_ok).setOnClickListener(listener);
    }

}
