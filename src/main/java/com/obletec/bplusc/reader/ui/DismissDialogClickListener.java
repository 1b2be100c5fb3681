/*
 * Click handler that dismisses the ReaderDialog it was built with. ConsumeWarningDialog wires it
 * to the dialog's close control.
 */
package com.obletec.bplusc.reader.ui;

import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
    final ReaderDialog dialog;

    DismissDialogClickListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
