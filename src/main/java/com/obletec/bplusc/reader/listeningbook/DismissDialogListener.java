/*
 * Click listener that only dismisses the ReaderDialog given to its constructor, leaving activity
 * state and playback untouched.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * 对话框的OnClickListener实现，直接关闭对话框。
 */
class DismissDialogListener implements View.OnClickListener {
    
    final ListeningBookActivity activity;
    /**
     * The one dialog instance this listener closes, fixed at construction.
     */
    final ReaderDialog dialog;
    
    DismissDialogListener(ListeningBookActivity activity, ReaderDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
