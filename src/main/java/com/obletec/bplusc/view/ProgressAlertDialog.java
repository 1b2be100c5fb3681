package com.obletec.bplusc.view;

import android.content.Context;

import com.obletec.bplusc.app.LoadingDialog;

/**
 * The loading dialog shown while the store's main page checks for an update.
 */
public class ProgressAlertDialog extends LoadingDialog {

    public ProgressAlertDialog(Context context, boolean cancelable) {
        super(context, 0, cancelable);
        setCancelable(cancelable);
    }

    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }
}
