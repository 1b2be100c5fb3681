/*
 * Click listener that dismisses the ReaderDialog passed to its constructor. It acts on that one
 * dialog instance, not on any dialog field of the activity.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * 关闭对话框的OnClickListener实现。
 */
class CloseDialogListener implements View.OnClickListener {
    
    final ListeningBookActivity activity;
    final ReaderDialog dialog;

    CloseDialogListener(ListeningBookActivity activity, 
            ReaderDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
