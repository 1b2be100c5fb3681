/*
 * Click handler that sends message -1 to the handler given at construction, skipping it when null,
 * then turns on offline mode in ReaderPreferences, commits it, and dismisses the dialog.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.view.View;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ReaderDialog;

final class HandlerCancelDismissListener implements View.OnClickListener {

    final Handler handler;
    final ReaderDialog dialog;

    HandlerCancelDismissListener(Handler handler,
            ReaderDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        if (handler != null) {
            handler.sendEmptyMessage(-1);
        }

        // 进入离线模式
        ReaderPreferences.setOffline(true);
        ReaderPreferences.commit();

        dialog.dismiss();
    }
}
