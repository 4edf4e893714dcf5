/*
 * Wraps a loading Dialog built from dlg_loading. loading shows it, dismissDialog hides it, and
 * isShow reports whether it is on screen.
 */
package com.dorrezo.kuaidibang.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dorrezo.kuaidibang.R;

public class NetLoadingDailog {
    private Dialog mDialog;

    private Context context;


    public NetLoadingDailog(Context context) {
        super();
        this.context = context;
        mDialog = new Dialog(context, R.style.loading_dialog);
        mDialog.setContentView(View.inflate(context, R.layout.dlg_loading, null));
        // A touch outside the dialog does not close it; it stays until dismissDialog is called or
        // the back key cancels it.
        mDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 显示Loading框
     */
    public void loading() {
        mDialog.show();
    }


    /**
     * 隐藏Loading框
     */
    private void hideLoadingDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * hide loadingDialog
     */
    public void dismissDialog() {
        // Delegates to the private hide method, which checks for null before dismissing.
        hideLoadingDialog();
    }

    public boolean isShow() {
        return mDialog.isShowing();
    }
}
