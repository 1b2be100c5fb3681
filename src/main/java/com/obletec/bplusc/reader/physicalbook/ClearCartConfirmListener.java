/*
 * Confirming the clear-cart dialog closes it and then has the panel run cart operation 55; the
 * reply with that code is handled in ToolbarAnimationListener, which empties the shown items on
 * success.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Confirms emptying the cart (operation 55).
 */
class ClearCartConfirmListener implements View.OnClickListener {
    final ShoppingCartPanel panel;
    final ReaderDialog dialog;

    ClearCartConfirmListener(ShoppingCartPanel panel, ReaderDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        panel.handleCartOperation(55);
    }
}
