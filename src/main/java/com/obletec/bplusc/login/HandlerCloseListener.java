/*
 * Click handler that notifies the optional handler with message -1 and then dismisses the dialog;
 * a null handler is skipped and the dialog still closes.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

final class HandlerCloseListener implements View.OnClickListener {

    final Handler handler;
    final ReaderDialog dialog;

    HandlerCloseListener(Handler handler, ReaderDialog readerDialog) {
        this.handler = handler;
        this.dialog = readerDialog;
    }

    public void onClick(View view) {
        if (handler != null) {
            handler.sendEmptyMessage(-1);
        }

        dialog.dismiss();
    }
}
