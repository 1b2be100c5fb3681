/*
 * Click handler that sends message -1 to the handler passed to its constructor, skipping that step
 * when the handler is null, and then dismisses the dialog.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

final class HandlerCancelListener implements View.OnClickListener {

    final Handler handler;
    final ReaderDialog dialog;

    HandlerCancelListener(Handler handler, ReaderDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        if (handler != null) {
            handler.sendEmptyMessage(-1);
        }

        dialog.dismiss();
    }
}
