/*
 * Confirmation dialog built from dlg_del that shows a given message. A second constructor also
 * relabels the two buttons. Both constructors set the width through BaseApplication's
 * getWidth(.95f), wrap the height, and close the dialog on a touch outside it.
 */
package com.dorrezo.kuaidibang.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorrezo.kuaidibang.BaseApplication;
import com.dorrezo.kuaidibang.R;

public class DelDialog extends Dialog {

    public DelDialog(Context context, String content) {
        super(context, R.style.loading_dialog);
        View view = View.inflate(context, R.layout.dlg_del, null);
        // The message is set on the inflated view before it becomes the content.
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(content);
        setContentView(view, new ViewGroup.LayoutParams(
                BaseApplication.getApp().getWidth(.95f),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(true);
    }


    /**
     * leftText goes on btn_canncel and rightText on btn_ok. Without this constructor the buttons
     * keep the labels from the layout.
     */
    public DelDialog(Context context, String content, String leftText, String rightText) {
        super(context, R.style.loading_dialog);
        View view = View.inflate(context, R.layout.dlg_del, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        Button tv_left = (Button) view.findViewById(R.id.btn_canncel);
        Button tv_right = (Button) view.findViewById(R.id.btn_ok);
        tv_left.setText(leftText);
        tv_right.setText(rightText);
        tv_content.setText(content);
        setContentView(view, new ViewGroup.LayoutParams(
                BaseApplication.getApp().getWidth(.95f),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(true);
    }


    /**
     * Works only after construction, once the content view holds both buttons. One listener gets
     * both clicks and should tell them apart by id.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_canncel).setOnClickListener(listener);
        findViewById(R.id.btn_ok).setOnClickListener(listener);
    }

}
