/*
 * Closes the clear-cart confirmation dialog and does nothing else, so the cart and its shown items
 * stay exactly as they were before the dialog opened.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Keeps the cart as it is.
 */
class ClearCartCancelListener implements View.OnClickListener {
    final ShoppingCartPanel panel;
    final ReaderDialog dialog;

    ClearCartCancelListener(ShoppingCartPanel panel, ReaderDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
