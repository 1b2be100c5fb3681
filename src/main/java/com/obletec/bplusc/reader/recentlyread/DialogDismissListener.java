/*
 * Closes the given ReaderDialog when its cancel button is clicked; the controller reference is
 * stored, but onClick only dismisses the dialog.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * 点击弹出对话框取消按钮<br>
 */
class DialogDismissListener implements View.OnClickListener {
    final RecentlyReadMoreView controller;

    final ReaderDialog dialog;

    /**
     * 构造<br>
     */
    DialogDismissListener(RecentlyReadMoreView controller, ReaderDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
